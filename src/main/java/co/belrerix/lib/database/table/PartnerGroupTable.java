/*
 * Maintains links between partners and groups in PartnerGroup, with a composite key that allows
 * each pair once. addRelationship writes one pair, and the two removal methods delete all links
 * for a partner or for a group.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;

public class PartnerGroupTable {

    public static String CREATE_PARTNER_GROUP_TABLE = "CREATE TABLE IF NOT EXISTS PartnerGroup (" +
            "idPartner VARCHAR(36)," +
            "idGroup VARCHAR(36), PRIMARY KEY(idPartner,idGroup)" +
            ")";

    public static String DROP_PARTNER_GROUP_TABLE = "DROP TABLE IF EXISTS PartnerGroup";

SQLdataHelper db = SQLdataHelper.getInstance();

    public void addRelationship(String IdPartner, String idGroup){
        ContentValues values = new ContentValues();
        values.put("idPartner", IdPartner);
        values.put("idGroup", idGroup);
        db.insertWithOnConflictReplace("PartnerGroup", values);
    }

    /**
     * The id is quoted by sqlEscapeString before it joins the where clause, and every matching row
     * is removed.
     */
    public void removeRelationshipFromPartner(String IdPartner){
        db.delete("PartnerGroup", "idPartner = " + DatabaseUtils.sqlEscapeString(IdPartner));
    }

    public void removeRelationshipFromGroup(String idGroup){
        db.delete("PartnerGroup", "idGroup = " + DatabaseUtils.sqlEscapeString(idGroup));
    }
}
