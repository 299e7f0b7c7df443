/*
 * Holds the per-language name and image reference of each pavillion, one row per id and language
 * pair. PavillionTable.addPavillion writes to it, and PavillionTable.getEventPavillion joins it to
 * pick the current language's name and image.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.PavillionTranslation;
import co.belrerix.lib.entities.support.PavillionSupport;

public class PavillionTranslationTable {

    /**
     * The composite key lets each pavillion carry one name per language. The image column holds a
     * media id that readers join to the media table.
     */
    public static String CREATE_PAVILLION_TRANSLATION_TABLE = "CREATE TABLE IF NOT EXISTS " + PavillionSupport.TABLE_NAME_TRANSLATION + " ("
            + PavillionSupport.ID_PAVILLION + " VARCHAR(36),"
            + PavillionSupport.LANGUAGE + " VARCHAR(10),"
            + PavillionSupport.IMAGE + " VARCHAR(32),"
            + PavillionSupport.NAME + " VARCHAR(32),"
            + "PRIMARY KEY (" + PavillionSupport.ID_PAVILLION + "," + PavillionSupport.LANGUAGE + "))";

    public static String DROP_PAVILLION_TRANSLATION__TABLE = "DROP TABLE IF EXISTS " + PavillionSupport.TABLE_NAME_TRANSLATION;
    SQLdataHelper db;

    public PavillionTranslationTable() {
        this.db = SQLdataHelper.getInstance();
    }

    /**
     * The id and language pair decides which existing row a repeated save collides with; the other
     * columns are copied straight from the translation.
     */
    public void addPavillionLanguageField(PavillionTranslation pageTranslation) {
        ContentValues values = new ContentValues();
        values.put(PavillionSupport.ID_PAVILLION, pageTranslation.getId());
        values.put(PavillionSupport.LANGUAGE, pageTranslation.getLanguage());
        values.put(PavillionSupport.NAME, pageTranslation.getName());
        values.put(PavillionSupport.IMAGE, pageTranslation.getImage());
        db.insertWithOnConflictReplace(PavillionSupport.TABLE_NAME_TRANSLATION, values);
    }

}
