/*
 * Stores stands with a name, a pavilion, x and y coordinates and a deleted flag, keyed by stand id
 * plus pavilion id. addStand writes or replaces one row. deleteStand flags a row as deleted
 * instead of removing it.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Stand;
import co.belrerix.lib.entities.support.StandSupport;

public class StandTable {
    SQLdataHelper db;


    /**
     * Because the key pairs stand and pavilion, the same stand id can appear once in each
     * pavilion.
     */
    public static String CREATE_STAND_TABLE =
        "CREATE TABLE IF NOT EXISTS " + StandSupport.TABLE_NAME
        + " (" +
                StandSupport.ID_STAND + " VARCHAR(36),"
                + StandSupport.NAME + " VARCHAR(150),"
                + StandSupport.ID_PAVILLION  + " VARCHAR(36),"
                + StandSupport.DELETED  + " INTEGER,"
                + StandSupport.COORDS_X + " REAL,"
                + StandSupport.COORDS_Y + " REAL ," +
                "PRIMARY KEY (" + StandSupport.ID_STAND+ "," + StandSupport.ID_PAVILLION + "))";

    public static String DROP_STAND_TABLE = "DROP TABLE IF EXISTS "
            + StandSupport.TABLE_NAME;


    public StandTable(){
        db = SQLdataHelper.getInstance();
    }


    /**
     * The deleted argument is stored as given. Re-adding a flagged stand with 0 replaces the whole
     * row and makes it live again.
     */
    public void addStand(Stand stand, int deleted){

        ContentValues values = new ContentValues();
        values.put(StandSupport.ID_STAND,stand.getId());
        values.put(StandSupport.ID_PAVILLION,stand.getIdPavillion());
        values.put(StandSupport.NAME,stand.getName());
        values.put(StandSupport.COORDS_X,stand.getCoordsX());
        values.put(StandSupport.COORDS_Y,stand.getCoordsY());
        values.put(StandSupport.DELETED,deleted);
        db.insertWithOnConflictReplace(StandSupport.TABLE_NAME,values);

    }

    public void deleteStand(String idStand, String idPavillion) {

        ContentValues values = new ContentValues();
        values.put(StandSupport.DELETED, 1);
        // Both ids are matched, so only the stand in that pavilion is flagged, and stands with the
        // same id in other pavilions stay live.
        db.update(StandSupport.TABLE_NAME, values, StandSupport.ID_PAVILLION + " = " + DatabaseUtils.sqlEscapeString(idPavillion) + " AND " + StandSupport.ID_STAND + " = " + DatabaseUtils.sqlEscapeString(idStand));

    }
}
