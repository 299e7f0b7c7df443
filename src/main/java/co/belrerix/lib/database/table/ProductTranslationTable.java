/*
 * Defines the per-language product text table, keyed by product id plus language, and writes one
 * translation row at a time. ProductTable.addProduct calls it for each translation. getProducts
 * joins these rows on the current language, reads the name and description, and follows the
 * attachment id to a media row.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.ProductTranslation;
import co.belrerix.lib.entities.support.ProductSupport;

public class ProductTranslationTable {

    SQLdataHelper db;

    public static String CREATE_PRODUCT_TRANSLATION_TABLE = "CREATE TABLE IF NOT EXISTS " + ProductSupport.TABLE_NAME_TRANSLATION + " ("
            + ProductSupport.ID_PRODUCT + " VARCHAR(36),"
            + ProductSupport.NAME + " VARCHAR(100),"
            + ProductSupport.DESCRIPTION + " VARCHAR(500),"
            + ProductSupport.ATTACHMENT + " VARCHAR(32),"
            + ProductSupport.LANGUAGE + " VARCHAR(10), PRIMARY KEY(" + ProductSupport.ID_PRODUCT + "," + ProductSupport.LANGUAGE + "));";

    public static String DROP_PRODUCT_TABLE = "DROP TABLE IF EXISTS " + ProductSupport.TABLE_NAME_TRANSLATION;

    public ProductTranslationTable(){
        db = SQLdataHelper.getInstance();
    }

    public void addProductTranslation(ProductTranslation product){

        ContentValues productValues = new ContentValues();
        productValues.put(ProductSupport.ID_PRODUCT,product.getIdProduct());
        productValues.put(ProductSupport.LANGUAGE,product.getLanguage());
        productValues.put(ProductSupport.NAME,product.getName());
        productValues.put(ProductSupport.DESCRIPTION,product.getDescription());
        // The attachment holds a media id that getProducts matches against the media table's id; a
        // null or empty value means no attachment.
        productValues.put(ProductSupport.ATTACHMENT,product.getAttachment());
        db.insertWithOnConflictReplace(ProductSupport.TABLE_NAME_TRANSLATION,productValues);

    }


}
