/*
 * Maintains links between partners and stands in PartnerStand, with one row per pair under the
 * composite key. Links are inserted one pair at a time and deleted in bulk from either the partner
 * side or the stand side.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;

public class PartnerStandTable {

    public static String CREATE_PARTNER_STAND_TABLE = "CREATE TABLE IF NOT EXISTS PartnerStand (" +
            "idPartner VARCHAR(36)," +
            "idStand VARCHAR(36)," +
            "PRIMARY KEY (idPartner,idStand))";

    public static String DROP_PARTNER_STAND_TABLE = "DROP TABLE IF EXISTS PartnerStand";

    SQLdataHelper db = SQLdataHelper.getInstance();

    /**
     * The two ids together form the key, so a repeated pair conflicts on it and is passed to
     * insertWithOnConflictReplace rather than stored twice.
     */
    public void addRelationship(String IdPartner, String idStand){
        ContentValues values = new ContentValues();
        values.put("idPartner", IdPartner);
        values.put("idStand", idStand);
        db.insertWithOnConflictReplace("PartnerStand", values);
    }

    public void removeRelationshipFromPartner(String IdPartner){
        db.delete("PartnerStand", "idPartner = " + DatabaseUtils.sqlEscapeString(IdPartner));
    }

    /**
     * Removes the links of every partner to this stand in one statement.
     */
    public void removeRelationshipFromStand(String idStand){
        db.delete("PartnerStand", "idStand = " + DatabaseUtils.sqlEscapeString(idStand));
    }
}
