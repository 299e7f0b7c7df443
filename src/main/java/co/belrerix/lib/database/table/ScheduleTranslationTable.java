/*
 * Defines the per-language schedule text table, keyed by schedule id plus language, and writes one
 * row per call through the shared helper. It stores a title, a description and an attachment
 * reference. A second write for the same schedule and language replaces the first.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.ScheduleTranslation;
import co.belrerix.lib.entities.support.ScheduleSupport;

public class ScheduleTranslationTable {

    SQLdataHelper db;

    public static String CREATE_SCHEDULE_TRANSLATION_TABLE = "CREATE TABLE IF NOT EXISTS " + ScheduleSupport.TABLE_NAME_TRANSLATION
            + " ("
            + ScheduleSupport.ID_SCHEDULE + " VARCHAR(36),"
            + ScheduleSupport.LANGUAGE + " VARCHAR(10),"
            + ScheduleSupport.TITLE + " VARCHAR(150),"
            + ScheduleSupport.ATTACHMENT + " VARCHAR(32),"
            + ScheduleSupport.DESCRIPTION + " VARCHAR(150)," + "PRIMARY KEY (" + ScheduleSupport.ID_SCHEDULE + "," + ScheduleSupport.LANGUAGE +"))";

    public static String DROP_SCHEDULE_TRANSLATION_TABLE = "DROP TABLE IF EXISTS "
            + ScheduleSupport.TABLE_NAME_TRANSLATION;

    public ScheduleTranslationTable(){
        db = SQLdataHelper.getInstance();
    }

    public void addScheduleLanguageField(ScheduleTranslation scheduleTranslation){

        ContentValues values = new ContentValues();
        // The schedule id comes from the translation's getId() and, together with the language,
        // forms the primary key.
        values.put(ScheduleSupport.ID_SCHEDULE,scheduleTranslation.getId());
        values.put(ScheduleSupport.LANGUAGE,scheduleTranslation.getLanguage());
        values.put(ScheduleSupport.TITLE,scheduleTranslation.getTitle());
        values.put(ScheduleSupport.DESCRIPTION,scheduleTranslation.getDescription());
        // The attachment column is VARCHAR(32), the same width used for media ids in the product
        // tables.
        values.put(ScheduleSupport.ATTACHMENT,scheduleTranslation.getAttachment());
        db.insertWithOnConflictReplace(ScheduleSupport.TABLE_NAME_TRANSLATION,values);

    }

}
