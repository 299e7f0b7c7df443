/*
 * Writes products with their translations and media, flags them deleted, and builds the product
 * list for a catalogue. addProduct fans out to ProductTranslationTable and MediaTable for each
 * child item. getProducts runs one joined query for the product rows, then two more queries per
 * product to gather its image paths and category names. Every read filters on deleted = 0 and on
 * the language from Const.getLanguage(), so a product appears only once it has a translation in
 * that language.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Product;
import co.belrerix.lib.entities.ProductTranslation;
import co.belrerix.lib.entities.support.CatalogueSupport;
import co.belrerix.lib.entities.support.CategorySupport;
import co.belrerix.lib.entities.support.MediaSupport;
import co.belrerix.lib.entities.support.ProductSupport;
import co.belrerix.lib.utils.Const;

import java.util.ArrayList;

public class ProductTable {

    SQLdataHelper db;

    /**
     * Products are keyed by id alone, so adding an existing id again replaces its catalogue,
     * priority and deleted flag.
     */
    public static String CREATE_PRODUCT_TABLE = "CREATE TABLE IF NOT EXISTS " + ProductSupport.TABLE_NAME
            + " ("
            + ProductSupport.ID_PRODUCT + " VARCHAR(36) PRIMARY KEY ,"
            + ProductSupport.DELETED + " INTEGER,"
            + ProductSupport.PRIORITY + " INTEGER,"
            + ProductSupport.ID_CATALOGUE + " VARCHAR(36));";

    public static String DROP_PRODUCT_TABLE = "DROP TABLE IF EXISTS " + ProductSupport.TABLE_NAME;

    public ProductTable(){
        db = SQLdataHelper.getInstance();
    }

    /**
     * Both lists are read directly and must not be null; an empty list skips that step. The
     * product row is written first, then each translation, then each media item.
     */
    public void addProduct(Product product, int deleted,ArrayList<ProductTranslation> productTranslations, ArrayList<Media> media){

        ContentValues productValues = new ContentValues();
        productValues.put(ProductSupport.ID_CATALOGUE,product.getIdCatalogue());
        productValues.put(ProductSupport.ID_PRODUCT,product.getIdProduct());
        productValues.put(ProductSupport.PRIORITY,product.getPriority());
        productValues.put(ProductSupport.DELETED,deleted);
        db.insertWithOnConflictReplace(ProductSupport.TABLE_NAME,productValues);

        ProductTranslationTable productTranslationTable;
        MediaTable mediaTable;

        for (int i = 0; i < productTranslations.size(); i++){
            productTranslationTable = new ProductTranslationTable();
            productTranslationTable.addProductTranslation(productTranslations.get(i));
        }

        for (int i = 0; i < media.size(); i++){
            mediaTable = new MediaTable();
            mediaTable.addMedia(media.get(i),ProductSupport.TABLE_NAME);
        }

    }

    public void deleteProduct(String idProduct, String idCatalogue){

        ContentValues productValues = new ContentValues();
        productValues.put(ProductSupport.DELETED, 1);
        // The catalogue id must match as well, so a product id paired with another catalogue flags
        // nothing.
        db.update(ProductSupport.TABLE_NAME, productValues, ProductSupport.ID_PRODUCT + " = " + DatabaseUtils.sqlEscapeString(idProduct) + " AND " + ProductSupport.ID_CATALOGUE + " = " + DatabaseUtils.sqlEscapeString(idCatalogue));

    }

    /**
     * idCategory must not be null, and an empty string means no category filter. Each product
     * comes back with its name, description, optional attachment, images in priority order and a
     * comma-separated category list.
     */
    public ArrayList<Product> getProducts(String idCatalogue, String idCategory){

        ArrayList<Product> products = new ArrayList<>();

        // The product id is aliased to id_product because SELECT * also brings in same-named id
        // columns from the joined tables. The language test on PT sits in WHERE, so a product with
        // no translation in the current language is dropped despite the LEFT JOIN.
        String sql = "SELECT P." + ProductSupport.ID_PRODUCT + " AS id_product,* FROM " + ProductSupport.TABLE_NAME + " P "
                + "LEFT JOIN " + ProductSupport.TABLE_NAME_TRANSLATION + " PT "
                + "ON P." + ProductSupport.ID_PRODUCT + " = PT." + ProductSupport.ID_PRODUCT + " "
                + "LEFT JOIN " + MediaSupport.TABLE_NAME + " M ON PT." + ProductSupport.ATTACHMENT + " = M." + MediaSupport.ID_MEDIA + " "
                + "LEFT JOIN ProductCategory PC ON P." + ProductSupport.ID_PRODUCT + " = PC.idProduct "
                + "LEFT JOIN Category C ON PC.idCategory = C.id "
                + "WHERE P." + ProductSupport.ID_CATALOGUE + " = " + DatabaseUtils.sqlEscapeString(idCatalogue) + " AND "
                + "P." + ProductSupport.DELETED + "= 0 AND "
                + "PT." + ProductSupport.LANGUAGE + " = " + DatabaseUtils.sqlEscapeString(Const.getLanguage());

        // A product in several categories yields one joined row per category. Filtering on C.id
        // keeps only the matching one.
        if(!idCategory.equalsIgnoreCase("")){
            sql += " AND C.id = " + DatabaseUtils.sqlEscapeString(idCategory);
        }

        // Grouping by product id folds the per-category rows back into one row per product, and
        // lower priority values come first.
        sql += " GROUP BY P." + ProductSupport.ID_PRODUCT + " ORDER BY P." + ProductSupport.PRIORITY;

        Cursor c = db.rawQuery(sql);

        if (c.moveToFirst()) {
            do{
                Product product = new Product();
                product.setIdProduct(c.getString(c.getColumnIndex("id_product")));
                product.setName(c.getString(c.getColumnIndex(ProductSupport.NAME)));
                product.setDescription(c.getString(c.getColumnIndex(ProductSupport.DESCRIPTION)));
                // The media path and file name are read only when the translation names an
                // attachment id. A null or empty id leaves the attachment null.
                if(c.getString(c.getColumnIndex(ProductSupport.ATTACHMENT)) == null || c.getString(c.getColumnIndex(ProductSupport.ATTACHMENT)).equalsIgnoreCase("")) {
                    product.setAttachment(null);
                } else {
                    product.setAttachment(c.getString(c.getColumnIndex(MediaSupport.PATH)));
                    product.setAttachmentTitle(c.getString(c.getColumnIndex(MediaSupport.FILE_NAME)));
                }
                products.add(product);
            }while (c.moveToNext());
        }

        for(int i = 0; i < products.size(); i++){

            sql = "SELECT M." + MediaSupport.ID_MEDIA + " as MEDIA,* FROM " + MediaSupport.TABLE_NAME + " M "
                    + "LEFT JOIN " + ProductSupport.TABLE_NAME_TRANSLATION_IMAGE + " PIT ON M." + MediaSupport.ID_MEDIA + " = PIT." + ProductSupport.ID_MEDIA + " "
                    + "WHERE PIT." + ProductSupport.ID_PRODUCT + " = " + DatabaseUtils.sqlEscapeString(products.get(i).getIdProduct()) + " AND PIT."
                    + ProductSupport.LANGUAGE + "=" + DatabaseUtils.sqlEscapeString(Const.getLanguage()) + " AND PIT."
                    + ProductSupport.DELETED + " = 0";

            sql += " ORDER BY PIT." + ProductSupport.PRIORITY;

            // Each new query first closes the previous cursor, so only one stays open while the
            // loop reuses the variable.
            c.close();
            c = db.rawQuery(sql);

            ArrayList<String> imagesPath = new ArrayList<>();

            if (c.moveToFirst()) {
                do{
                    // An empty path is stored as null, so the list keeps one entry per image row.
                    imagesPath.add((c.getString(c.getColumnIndex(MediaSupport.PATH)).equalsIgnoreCase("")? null:c.getString(c.getColumnIndex(MediaSupport.PATH))));
                }while (c.moveToNext());
            }

            products.get(i).setImagesPath(imagesPath);

            // Collects the names of the product's non-deleted categories in the current language,
            // one row per category link.
            sql = "SELECT " + CatalogueSupport.NAME + " AS NAME FROM " + ProductSupport.TABLE_NAME + " P "
                    + "LEFT JOIN ProductCategory PC ON P." + ProductSupport.ID_PRODUCT + " = PC.idProduct "
                    + "LEFT JOIN Category C ON PC.idCategory = C.id "
                    + "LEFT JOIN CategoryTranslation CT ON C.id = CT.id "
                    + "WHERE P." + ProductSupport.ID_PRODUCT + " = " + DatabaseUtils.sqlEscapeString(products.get(i).getIdProduct()) + " AND "
                    + "P." + ProductSupport.DELETED + "= 0 AND "
                    + "C." + CategorySupport.DELETED + "= 0 AND "
                    + "CT." + ProductSupport.LANGUAGE + " = " + DatabaseUtils.sqlEscapeString(Const.getLanguage());

            c.close();
            c = db.rawQuery(sql);

            String categories = "";

            if (c.moveToFirst()) {
                do{
                    // Each name is followed by ", ". For example, names A and B build "A, B, ",
                    // and the substring below trims the last two characters to give "A, B".
                    categories += c.getString(c.getColumnIndex("NAME")) + ", ";
                }while (c.moveToNext());
            }

            // With no category rows the string stays empty and setCategories is not called, so the
            // product's categories stay unset.
            if(categories.length() > 0) {
                products.get(i).setCategories(categories.substring(0, categories.length() - 2));
            }

        }

        // Closes the last cursor used. That is the first query's cursor when no products were
        // found, otherwise the final category query's.
        c.close();

        return products;

    }

}
