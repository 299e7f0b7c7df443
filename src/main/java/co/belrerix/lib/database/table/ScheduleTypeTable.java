/*
 * Stores schedule type names per language, keyed by type id plus language, with a deleted flag
 * column. addScheduleType writes or replaces one language row per call. deleteScheduleType removes
 * rows from the table.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.support.ScheduleTypeSupport;

public class ScheduleTypeTable {

    SQLdataHelper db;

    public static String CREATE_SCHEDULE_TYPE_TABLE = "CREATE TABLE IF NOT EXISTS " + ScheduleTypeSupport.TABLE_NAME
            + " ("
            + ScheduleTypeSupport.ID_SCHEDULE_TYPE + " VARCHAR(36),"
            + ScheduleTypeSupport.LANGUAGE + " VARCHAR(10),"
            + ScheduleTypeSupport.NAME + " VARCHAR(255),"
            + ScheduleTypeSupport.DELETED + " INTEGER," + "PRIMARY KEY (" + ScheduleTypeSupport.ID_SCHEDULE_TYPE + "," + ScheduleTypeSupport.LANGUAGE +"))";

    public static String DROP_SCHEDULE_TYPE_TABLE = "DROP TABLE IF EXISTS "
            + ScheduleTypeSupport.TABLE_NAME;

    public ScheduleTypeTable(){
        db = SQLdataHelper.getInstance();
    }

    /**
     * Each language needs its own call, and the deleted value is stored as given.
     */
    public void addScheduleType(String id, String language, String name, int deleted){

        ContentValues values = new ContentValues();
        values.put(ScheduleTypeSupport.ID_SCHEDULE_TYPE,id);
        values.put(ScheduleTypeSupport.LANGUAGE,language);
        values.put(ScheduleTypeSupport.NAME,name);
        values.put(ScheduleTypeSupport.DELETED,deleted);
        db.insertWithOnConflictReplace(ScheduleTypeSupport.TABLE_NAME,values);

    }

    /**
     * Rows are removed outright rather than flagged. Because only the type id is matched, the rows
     * for every language of that id go at once.
     */
    public void deleteScheduleType(String id){

        ContentValues values = new ContentValues();
        values.put(ScheduleTypeSupport.DELETED,1);
        db.delete(ScheduleTypeSupport.TABLE_NAME, ScheduleTypeSupport.ID_SCHEDULE_TYPE + " =" + DatabaseUtils.sqlEscapeString(id));

    }

}
