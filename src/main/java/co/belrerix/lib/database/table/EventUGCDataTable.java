/*
 * Holds the user's own data for each module of an event: a favourite flag and a note, each with
 * its own id and revision string. The set methods upsert by module id, with an update followed by
 * an ignore-on-conflict insert. The update methods find rows by favourite or note id, and the
 * revision getters return a module's stored revision. setNote also records a note interaction
 * through InteractionTable, which setNoteFromWeb does not.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Interaction;
import co.belrerix.lib.entities.support.EventUGCDataSupport;

public class EventUGCDataTable {

    /**
     * The key is the module id alone, so a module has a single row holding both its favourite and
     * its note; the event id is an ordinary column.
     */
    public static String CREATE_EVENT_UGC_DATA_TABLE =
            "CREATE TABLE IF NOT EXISTS " + EventUGCDataSupport.TABLE_NAME + " (" +
                    EventUGCDataSupport.ID_EVENT + " VARCHAR(36)," +
                    EventUGCDataSupport.ID_MODULE + " VARCHAR(36)," +
                    EventUGCDataSupport.NOTE + " TEXT," +
                    EventUGCDataSupport.FAVOURITE + " INTEGER," +
                    EventUGCDataSupport.REVISION_NOTE + " VARCHAR(32)," +
                    EventUGCDataSupport.REVISION_FAVOURITE + " VARCHAR(32)," +
                    EventUGCDataSupport.ID_NOTE + " VARCHAR(36)," +
                    EventUGCDataSupport.ID_FAVOURITE + " VARCHAR(36)," +
                    "PRIMARY KEY (" + EventUGCDataSupport.ID_MODULE + "))";

    public static String DROP_EVENT_UGC_DATA_TABLE = "DROP TABLE IF EXISTS " + EventUGCDataSupport.TABLE_NAME;

    SQLdataHelper db = SQLdataHelper.getInstance();

    public EventUGCDataTable() {
    }

    //Favourite
    public void setFavourite(String idEvent, String idModule, int favourite, String idFavourite, String revFavourite) {
        // The update runs first without key columns, then id_module and id_event are added and the
        // insert runs with ignore-on-conflict. An existing row keeps the updated values, and a
        // missing one is created. A null revFavourite keeps the stored revision on an existing row
        // and leaves it NULL on a new one. Note columns are not touched.
        ContentValues values = new ContentValues();
        values.put(EventUGCDataSupport.FAVOURITE, favourite);
        values.put(EventUGCDataSupport.ID_FAVOURITE, idFavourite);
        if(revFavourite != null) {
            values.put(EventUGCDataSupport.REVISION_FAVOURITE, revFavourite);
        }

        db.update(EventUGCDataSupport.TABLE_NAME, values, EventUGCDataSupport.ID_MODULE + " = " + sqlLiteral(idModule));

        values.put(EventUGCDataSupport.ID_MODULE, idModule);
        values.put(EventUGCDataSupport.ID_EVENT, idEvent);
        db.insertWithOnConflictIgnore(EventUGCDataSupport.TABLE_NAME, values);
    }

    /**
     * Finds the row by favourite id rather than module id, and always writes the revision, so a
     * null revFavourite stores NULL.
     */
    public void updateFavourite(int favourite, String idFavourite, String revFavourite) {
        ContentValues values = new ContentValues();
        values.put(EventUGCDataSupport.FAVOURITE, favourite);
        values.put(EventUGCDataSupport.REVISION_FAVOURITE, revFavourite);

        db.update(EventUGCDataSupport.TABLE_NAME, values, EventUGCDataSupport.ID_FAVOURITE + " = " + sqlLiteral(idFavourite));
    }

    //Note
    public void setNote(String idEvent, String module, String idModule, String note, String idNote, String revNote) {
        // Same upsert as setFavourite, on the note columns; an existing row keeps its favourite
        // columns.
        ContentValues values = new ContentValues();
        values.put(EventUGCDataSupport.NOTE, note);
        values.put(EventUGCDataSupport.ID_NOTE, idNote);
        if(revNote != null) {
            values.put(EventUGCDataSupport.REVISION_NOTE, revNote);
        }

        db.update(EventUGCDataSupport.TABLE_NAME, values, EventUGCDataSupport.ID_MODULE + " = " + sqlLiteral(idModule));

        values.put(EventUGCDataSupport.ID_MODULE, idModule);
        values.put(EventUGCDataSupport.ID_EVENT, idEvent);
        db.insertWithOnConflictIgnore(EventUGCDataSupport.TABLE_NAME, values);

        // After the note is stored, it is logged as an interaction of type note, carrying the
        // module name, module id, event id and note text.
        Interaction interaction = new Interaction();
        interaction.setInteractionModule(module);
        interaction.setInteractionIdModule(idModule);
        interaction.setInteractionType("note");
        interaction.setInteractionValue(note);
        interaction.setIdEvent(idEvent);
        new InteractionTable().addInteraction(interaction, false);
    }

    /**
     * Stores the same values as setNote but records no interaction.
     */
    public void setNoteFromWeb(String idEvent, String module, String idModule, String note, String idNote, String revNote) {
        ContentValues values = new ContentValues();
        values.put(EventUGCDataSupport.NOTE, note);
        values.put(EventUGCDataSupport.ID_NOTE, idNote);
        if(revNote != null) {
            values.put(EventUGCDataSupport.REVISION_NOTE, revNote);
        }

        db.update(EventUGCDataSupport.TABLE_NAME, values, EventUGCDataSupport.ID_MODULE + " = " + sqlLiteral(idModule));

        values.put(EventUGCDataSupport.ID_MODULE, idModule);
        values.put(EventUGCDataSupport.ID_EVENT, idEvent);
        db.insertWithOnConflictIgnore(EventUGCDataSupport.TABLE_NAME, values);
    }

    /**
     * Finds the row by note id, and a null revNote is written as NULL.
     */
    public void updateNote(String note, String idNote, String revNote) {
        ContentValues values = new ContentValues();
        values.put(EventUGCDataSupport.NOTE, note);
        values.put(EventUGCDataSupport.REVISION_NOTE, revNote);

        db.update(EventUGCDataSupport.TABLE_NAME, values, EventUGCDataSupport.ID_NOTE + " = " + sqlLiteral(idNote));
    }

    /**
     * Sets the note, its revision and its id to NULL but keeps the row, so the module's favourite
     * data remains. The note id no longer matches afterwards, so a second call changes nothing.
     */
    public void deleteNote(String idNote) {
        ContentValues values = new ContentValues();
        values.putNull(EventUGCDataSupport.NOTE);
        values.putNull(EventUGCDataSupport.REVISION_NOTE);
        values.putNull(EventUGCDataSupport.ID_NOTE);

        db.update(EventUGCDataSupport.TABLE_NAME, values, EventUGCDataSupport.ID_NOTE + " = " + sqlLiteral(idNote));

    }

    //Revision
    public String getNoteRevision(String idModule) {
        // Returns "" when the module has no row, and null when the row exists with a NULL
        // revision, because getString returns null for a NULL column. The module id is the key, so
        // the loop sees at most one row.
        String rev = "";
        String query = "SELECT " + EventUGCDataSupport.REVISION_NOTE + " FROM " + EventUGCDataSupport.TABLE_NAME + " WHERE " +
                EventUGCDataSupport.ID_MODULE + " =" + sqlLiteral(idModule);
        Cursor c = db.rawQuery(query);

        if(c.moveToFirst()) {
            do {
                rev = c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_NOTE));
            } while (c.moveToNext());
        }
        c.close();
        return rev;
    }

    /**
     * Same lookup as getNoteRevision for the favourite revision, with the same "" and null cases.
     */
    public String getFavouriteRevision(String idModule) {
        String rev = "";
        String query = "SELECT " + EventUGCDataSupport.REVISION_FAVOURITE + " FROM " + EventUGCDataSupport.TABLE_NAME + " WHERE " +
                EventUGCDataSupport.ID_MODULE + " =" + sqlLiteral(idModule);
        Cursor c = db.rawQuery(query);

        if(c.moveToFirst()) {
            do {
                rev = c.getString(c.getColumnIndex(EventUGCDataSupport.REVISION_FAVOURITE));
            } while (c.moveToNext());
        }
        c.close();

        return rev;
    }

    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
