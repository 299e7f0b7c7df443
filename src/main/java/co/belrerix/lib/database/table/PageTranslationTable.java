/*
 * Stores the per-language title and content of pages in PageTranslation, one row per page id and
 * language as set by the composite key; PageTable writes rows here and reads them through its join
 * on id.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.PageTranslation;

public class PageTranslationTable {

    public static String CREATE_PAGE_TRANSLATION_TABLE = "CREATE TABLE IF NOT EXISTS PageTranslation (" +
            "id VARCHAR (36)," +
            "language VARCHAR(10)," +
            "title VARCHAR (150)," +
            "content_text TEXT," +
            "content_url TEXT, PRIMARY KEY (id,language)" +
            ")";

    public static String DROP_PAGE_TRANSLATIONE_TABLE = "DROP TABLE IF EXISTS PageTranslation";

    SQLdataHelper db;

    public PageTranslationTable() {
        db = SQLdataHelper.getInstance();
    }

    /**
     * Rows go to the helper's insertWithOnConflictReplace, so writing the same id and language
     * again conflicts on the key instead of adding a second row.
     */
    public void addPageLanguageField(PageTranslation pageTranslation){
        ContentValues values = new ContentValues();
        values.put("id", pageTranslation.getId());
        values.put("language", pageTranslation.getLanguage());
        values.put("title", pageTranslation.getTitle());
        values.put("content_text", pageTranslation.getContentText());
        values.put("content_url", pageTranslation.getContentUrl());
        db.insertWithOnConflictReplace("PageTranslation", values);
    }

}
