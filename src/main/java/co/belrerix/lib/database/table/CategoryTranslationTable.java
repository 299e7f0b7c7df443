/*
 * Stores one category name per category id and language, keyed on the pair.
 * CategoryTable.addCategory writes rows here, and its readers join on id while filtering to the
 * current language.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.CategoryTranslation;

public class CategoryTranslationTable {

    public static String CREATE_CATEGORY_TRANSLATION_TABLE = "CREATE TABLE IF NOT EXISTS CategoryTranslation (" +
            "id VARCHAR (36),"
            + "name VARCHAR(100),"
            +"language VARCHAR(10), " +
            "PRIMARY KEY (id,language))";


    public static String DROP_CATEGORY_TRANSLATION_TABLE = "DROP TABLE IF EXISTS CategoryTranslation";

    SQLdataHelper db = SQLdataHelper.getInstance();

    /**
     * Writing the same id and language again goes through insertWithOnConflictReplace against that
     * key.
     */
    public void addCategoryLanguageField(CategoryTranslation category_language){
        ContentValues values = new ContentValues();
        values.put("id",category_language.getId());
        values.put("language",category_language.getLanguage());
        values.put("name",category_language.getName());
        db.insertWithOnConflictReplace("CategoryTranslation", values);
    }

}
