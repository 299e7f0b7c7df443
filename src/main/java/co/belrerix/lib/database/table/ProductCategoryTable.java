/*
 * Maintains the link rows between products and categories. It creates and drops the table, adds
 * one product–category pair per call, and removes every link for a given product or for a given
 * category. Ids are escaped with sqlEscapeString before they go into the delete clauses.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;

public class ProductCategoryTable {

    SQLdataHelper db;

    /**
     * Only the autoincrement id is constrained, so nothing in the schema stops the same
     * product–category pair from being stored twice.
     */
    public static String CREATE_PRODUCT_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS ProductCategory (idProductCategory INTEGER PRIMARY KEY AUTOINCREMENT,idProduct VARCHAR(36),idCategory VARCHAR(36))";

    public static String DROP_PRODUCT_CATEGORY_TABLE = "DROP TABLE IF EXISTS ProductCategory";

    public ProductCategoryTable() {
        db = SQLdataHelper.getInstance();
    }

    public void addRelationship(String IdPartner, String idMerceology){

        ContentValues values = new ContentValues();
        values.put("idProduct",IdPartner);
        values.put("idCategory",idMerceology);
        db.insertWithOnConflictReplace("ProductCategory",values);

    }

    public void removeRelationshipFromProduct(String IdProduct){
        db.delete("ProductCategory","idProduct = " + DatabaseUtils.sqlEscapeString(IdProduct));
    }

    public void removeRelationshipFromMerceology(String idMerceology){
        db.delete("ProductCategory","idCategory = " + DatabaseUtils.sqlEscapeString(idMerceology));
    }

}
