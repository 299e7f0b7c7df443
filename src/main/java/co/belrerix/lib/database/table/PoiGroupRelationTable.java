/*
 * Maintains the many-to-many link between points of interest and groups as (idPoi, idGroup) pairs.
 * Pairs are added one at a time and removed in bulk, either for a whole poi or for a whole group.
 * Removal deletes rows rather than setting a flag.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;

public class PoiGroupRelationTable {

    /**
     * The composite key stores each pair once, while a poi can still be in many groups and a group
     * can hold many pois.
     */
    public static String CREATE_POI_GROUP_RELATION_TABLE = "CREATE TABLE IF NOT EXISTS PoiGroupRelation ("
            + "idPoi VARCHAR(36),"
            + "idGroup VARCHAR(36),"
            + "PRIMARY KEY (idPoi,idGroup)"
            + ")";

    public static String DROP_POI_GROUP_RELATION_TABLE = "DROP TABLE IF EXISTS PoiGroupRelation";
    SQLdataHelper db;

    public PoiGroupRelationTable() {
        this.db = SQLdataHelper.getInstance();
    }

    public void addRelationship(String IdPoi, String idGroup) {
        ContentValues values = new ContentValues();
        values.put("idPoi", IdPoi);
        values.put("idGroup", idGroup);
        db.insertWithOnConflictReplace("PoiGroupRelation", values);
    }

    /**
     * Removes every group link of the given poi in one delete.
     */
    public void removeRelationshipFromPoi(String IdPoi) {
        db.delete("PoiGroupRelation", "idPoi = " + DatabaseUtils.sqlEscapeString(String.valueOf(IdPoi)));
    }

    public void removeRelationshipFromGroup(String idGroup) {
        db.delete("PoiGroupRelation", "idGroup = " + DatabaseUtils.sqlEscapeString(String.valueOf(idGroup)));
    }
}
