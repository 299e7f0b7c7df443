/*
 * Maintains links between partners and geographic areas in PartnerGeoArea, one row per pair under
 * the composite key, and can report how many links exist. Links are added pair by pair and removed
 * in bulk by partner or by area.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;

public class PartnerGeoAreaTable {

    public static String CREATE_PARTNER_GEO_AREA_TABLE = "CREATE TABLE IF NOT EXISTS PartnerGeoArea (" +
            "idPartner VARCHAR(36)," +
            "idGeoArea VARCHAR(36), PRIMARY KEY(idPartner,idGeoArea)" +
            ")";

    public static String DROP_PARTNER_GEO_AREA_TABLE = "DROP TABLE IF EXISTS PartnerGeoArea";

    SQLdataHelper db = SQLdataHelper.getInstance();

    /**
     * COUNT(*) always yields exactly one row, so the loop body runs once; an empty table gives 0
     * from the query itself.
     */
    public int getCountRelation(){
        int relations = 0;
        String query = "SELECT COUNT(*) RELATIONS FROM PartnerGeoArea";
        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()){
            do{
                relations = c.getInt(c.getColumnIndex("RELATIONS"));
            } while (c.moveToNext());
        }
        c.close();
        return relations;
    }

    /**
     * A repeated pair hits the primary key and is handled by insertWithOnConflictReplace instead
     * of being stored twice.
     */
    public void addRelationship(String IdPartner, String idGeoArea){
        ContentValues values = new ContentValues();
        values.put("idPartner", IdPartner);
        values.put("idGeoArea", idGeoArea);
        db.insertWithOnConflictReplace("PartnerGeoArea", values);
    }

    public void removeRelationshipFromPartner(String IdPartner){
        db.delete("PartnerGeoArea", "idPartner = " + DatabaseUtils.sqlEscapeString(IdPartner));
    }

    /**
     * Deletes every link of the area, whichever partners they belong to.
     */
    public void removeRelationshipFromGeoArea(String idGeoArea){
        db.delete("PartnerGeoArea", "idGeoArea = " + DatabaseUtils.sqlEscapeString(idGeoArea));
    }
}
