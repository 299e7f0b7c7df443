/*
 * Holds the per-language name, description and cover-image media id of each catalogue, one row per
 * catalogue id and language pair. addCatalogue in CatalogueTable feeds it one translation at a
 * time. The catalogue readers join to it, keep only the row for the current language, and follow
 * its cover image id into the media table.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.CatalogueTranslation;
import co.belrerix.lib.entities.support.CatalogueSupport;

public class CatalogueTranslationTable {

    public static String CREATE_CATALOGUE_TRANSLATION_TABLE = "CREATE TABLE IF NOT EXISTS "
            + CatalogueSupport.TABLE_NAME_TRANSLATION
            + " (" + CatalogueSupport.ID_CATALOGUE + " VARCHAR(36),"
            + CatalogueSupport.NAME + " VARCHAR(250),"
            + CatalogueSupport.DESCRIPTION + " VARCHAR(500),"
            + CatalogueSupport.COVER_IMAGE + " VARCHAR(500),"
            + "language VARCHAR(10),"
            + "PRIMARY KEY(" + CatalogueSupport.ID_CATALOGUE + "," + CatalogueSupport.LANGUAGE + "));";


    public static String DROP_CATALOGUE_TRANSLATION_TABLE = "DROP TABLE IF EXISTS " + CatalogueSupport.TABLE_NAME_TRANSLATION;

    SQLdataHelper db = SQLdataHelper.getInstance();

    /**
     * Copies all five fields from the translation into a row and writes it through
     * insertWithOnConflictReplace on the translation table. The primary key is the catalogue id
     * and language pair.
     */
    public void addCatalogueTranslation(CatalogueTranslation catalogue_language) {

        ContentValues values = new ContentValues();
        values.put(CatalogueSupport.ID_CATALOGUE, catalogue_language.getIdCatalogue());
        values.put(CatalogueSupport.NAME, catalogue_language.getName());
        values.put(CatalogueSupport.DESCRIPTION, catalogue_language.getDescription());
        values.put(CatalogueSupport.COVER_IMAGE, catalogue_language.getCoverImage());
        values.put(CatalogueSupport.LANGUAGE, catalogue_language.getLanguage());
        db.insertWithOnConflictReplace(CatalogueSupport.TABLE_NAME_TRANSLATION, values);
    }

}
