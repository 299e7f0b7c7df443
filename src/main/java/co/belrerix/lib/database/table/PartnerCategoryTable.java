/*
 * Maintains the many-to-many link between partners and categories in PartnerCategory, where the
 * key over both columns allows each pair once. Links are added one pair at a time and removed in
 * bulk from either side.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;

public class PartnerCategoryTable {

    public static String CREATE_PARTNER_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS PartnerCategory (" +
            "idPartner VARCHAR(36)," +
            "idCategory VARCHAR(36), PRIMARY KEY(idPartner,idCategory)" +
            ")";

    public static String DROP_PARTNER_CATEGORY_TABLE = "DROP TABLE IF EXISTS PartnerCategory";

    SQLdataHelper db = SQLdataHelper.getInstance();

    /**
     * The second parameter is what gets stored in the idCategory column.
     */
    public void addRelationship(String IdPartner, String idMerceology){
        ContentValues values = new ContentValues();
        values.put("idPartner", IdPartner);
        values.put("idCategory", idMerceology);
        db.insertWithOnConflictReplace("PartnerCategory", values);
    }

    /**
     * Deletes every link of the partner in one statement; an id with no links deletes nothing.
     */
    public void removeRelationshipFromPartner(String IdPartner){
        db.delete("PartnerCategory", "idPartner = " + DatabaseUtils.sqlEscapeString(IdPartner));
    }

    public void removeRelationshipFromMerceology(String idMerceology){
        db.delete("PartnerCategory", "idCategory = " + DatabaseUtils.sqlEscapeString(idMerceology));
    }
}
