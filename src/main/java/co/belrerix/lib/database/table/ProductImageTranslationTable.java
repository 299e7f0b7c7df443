/*
 * Stores per-language product image rows, keyed by image id plus language, and hides them by
 * setting a deleted flag instead of removing the row. Adding an image also writes each attached
 * media record through MediaTable, filed under the product table name. ProductTable.getProducts
 * reads these rows back joined to media, keeping only rows in the current language whose flag is
 * 0.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.ProductImageTranslation;
import co.belrerix.lib.entities.support.ProductSupport;

import java.util.ArrayList;

public class ProductImageTranslationTable {

    SQLdataHelper db;

    public static String CREATE_PRODUCT_IMAGE_TRANSLATION_TABLE = "CREATE TABLE IF NOT EXISTS " + ProductSupport.TABLE_NAME_TRANSLATION_IMAGE
            + " ("
            + ProductSupport.ID_PRODUCT + " VARCHAR(36),"
            + ProductSupport.ID_IMAGE + " VARCHAR(36),"
            + ProductSupport.ID_MEDIA + " VARCHAR(32),"
            + ProductSupport.PRIORITY + " INTEGER,"
            + ProductSupport.DELETED + " INTEGER,"
            + ProductSupport.LANGUAGE + " VARCHAR(10), PRIMARY KEY(" + ProductSupport.ID_IMAGE + "," + ProductSupport.LANGUAGE + "));";

    public static String DROP_PRODUCT_IMAGE_TABLE = "DROP TABLE IF EXISTS " + ProductSupport.TABLE_NAME_TRANSLATION_IMAGE;

    public ProductImageTranslationTable(){
        db = SQLdataHelper.getInstance();
    }

    /**
     * The deleted argument is stored as given, and getProducts shows only rows where it is 0. The
     * media list is read directly, so it must be non-null; an empty list writes only the image
     * row.
     */
    public void addProductImageTranslation(ProductImageTranslation product, ArrayList<Media> media, int deleted){

        ContentValues productValues = new ContentValues();
        productValues.put(ProductSupport.ID_PRODUCT,product.getIdProduct());
        productValues.put(ProductSupport.LANGUAGE,product.getLanguage());
        productValues.put(ProductSupport.ID_IMAGE,product.getIdImage());
        productValues.put(ProductSupport.ID_MEDIA,product.getIdMedia());
        productValues.put(ProductSupport.PRIORITY,product.getPriority());
        productValues.put(ProductSupport.DELETED,deleted);
        db.insertWithOnConflictReplace(ProductSupport.TABLE_NAME_TRANSLATION_IMAGE,productValues);

        MediaTable mediaTable;

        for (int i = 0; i < media.size(); i++){
            mediaTable = new MediaTable();
            // Media are tagged with the product table name rather than this table's name, so they
            // are filed alongside product media.
            mediaTable.addMedia(media.get(i),ProductSupport.TABLE_NAME);
        }

    }

    public void deleteProductImage(String idProduct, String idImage){

        ContentValues productValues = new ContentValues();
        productValues.put(ProductSupport.DELETED, 1);
        // Matches on product id and image id across all languages, so every translation of that
        // image is flagged in one update.
        db.update(ProductSupport.TABLE_NAME_TRANSLATION_IMAGE, productValues, ProductSupport.ID_PRODUCT + " = " + DatabaseUtils.sqlEscapeString(idProduct) + " AND " + ProductSupport.ID_IMAGE + " = " + DatabaseUtils.sqlEscapeString(idImage));

    }

}
