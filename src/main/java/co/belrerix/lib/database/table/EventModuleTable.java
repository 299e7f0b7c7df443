/*
 * Records which modules an event has, each with an active flag and a priority, in one row per
 * event and module pair. addEventModule writes through replace-on-conflict. getEventModules reads
 * an event's modules back in ascending priority order, turning the stored flag back into a
 * boolean.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.EventModule;
import co.belrerix.lib.entities.support.EventModuleSupport;

import java.util.ArrayList;

public class EventModuleTable {

    /**
     * The composite key (id_event, module) allows each module once per event, so a second add for
     * the same pair hits the conflict path.
     */
    public static String CREATE_EVENT_MODULE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + EventModuleSupport.TABLE_NAME + " (" +
                    EventModuleSupport.ID_EVENT + " VARCHAR(36)," +
                    EventModuleSupport.MODULE + " VARCHAR(100)," +
                    EventModuleSupport.ACTIVE + " INTEGER," +
                    EventModuleSupport.PRIORITY + " INTEGER," +
                    "PRIMARY KEY (" + EventModuleSupport.ID_EVENT + "," + EventModuleSupport.MODULE + "))";

    public static String DROP_EVENT_MODULE_TABLE = "DROP TABLE IF EXISTS " + EventModuleSupport.TABLE_NAME;

    SQLdataHelper db = SQLdataHelper.getInstance();

    public EventModuleTable() {
    }

    /**
     * The full row goes to insertWithOnConflictReplace, so writing the same event and module again
     * uses the replace path.
     */
    public void addEventModule(EventModule eventModule) {
        ContentValues values = new ContentValues();
        values.put(EventModuleSupport.ID_EVENT, eventModule.getIdEvent());
        values.put(EventModuleSupport.MODULE, eventModule.getModule());
        values.put(EventModuleSupport.ACTIVE, eventModule.isActive() ? 1 : 0);
        values.put(EventModuleSupport.PRIORITY, eventModule.getPriority());
        db.insertWithOnConflictReplace(EventModuleSupport.TABLE_NAME, values);
    }

    /**
     * Rows come back by ascending priority, so priorities 3, 1, 2 are returned as 1, 2, 3. An
     * event with no rows gives an empty list.
     */
    public ArrayList<EventModule> getEventModules(String idEvent) {
        ArrayList<EventModule> eventModules = new ArrayList<>();
        String query = "SELECT * FROM " + EventModuleSupport.TABLE_NAME + " WHERE " + EventModuleSupport.ID_EVENT + " = " + sqlLiteral(idEvent) + " ORDER BY " + EventModuleSupport.PRIORITY;
        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {
            do {
                // The event id comes from the argument rather than the cursor; it equals the row's
                // value because the query filters on it.
                EventModule eventModule = new EventModule(idEvent, c.getString(c.getColumnIndex(EventModuleSupport.MODULE)), c.getInt(c.getColumnIndex(EventModuleSupport.ACTIVE)) == 1, c.getInt(c.getColumnIndex(EventModuleSupport.PRIORITY)));
                eventModules.add(eventModule);
            } while (c.moveToNext());
        }
        c.close();
        return eventModules;
    }

    /**
     * A null value becomes the literal 'null' here, as in the other table classes.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
