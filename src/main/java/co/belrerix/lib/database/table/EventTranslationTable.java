/*
 * Keeps each event's text and image names per language, in one row per event id and language.
 * addEventLanguageField upserts through an update followed by an ignore-on-conflict insert.
 * updateEventLanguageField changes only a row that already exists, and a null image leaves the
 * stored value in place.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.EventTranslation;
import co.belrerix.lib.entities.support.EventSupport;

public class EventTranslationTable {

    /**
     * The primary key (id_event, language) allows one translation per event and language.
     */
    public static String CREATE_EVENT_TRANSLATION_TABLE =
            "CREATE TABLE IF NOT EXISTS " + EventSupport.TABLE_NAME_TRANSLATION + " (" +
                    EventSupport.ID_EVENT + " VARCHAR(36)," +
                    EventSupport.LANGUAGE + " VARCHAR(10)," +
                    EventSupport.NAME + " VARCHAR(100)," +
                    EventSupport.SLOGAN + " VARCHAR(500)," +
                    EventSupport.DESCRIPTION + " VARCHAR(500)," +
                    EventSupport.BACKGROUND_IMAGE + " VARCHAR(32)," +
                    EventSupport.LOGO + " VARCHAR(32)," +
                    EventSupport.INFO_BACKGROUND_IMAGE + " VARCHAR(32)," +
                    "PRIMARY KEY (" + EventSupport.ID_EVENT + ", " + EventSupport.LANGUAGE + "))";

    public static String DROP_EVENT_TRANSLATION_TABLE = "DROP TABLE IF EXISTS " + EventSupport.TABLE_NAME_TRANSLATION;

    SQLdataHelper db = SQLdataHelper.getInstance();

    public EventTranslationTable() {
    }

    /**
     * The existing row is updated first with the content columns only. Then the key columns join
     * the same values and the insert runs with ignore-on-conflict. If the row exists, the insert
     * conflicts on the key and is ignored, so the updated row stays. If it does not, the update
     * matched nothing and the insert creates it. INFO_BACKGROUND_IMAGE is not written here.
     */
    public void addEventLanguageField(EventTranslation eventTranslation) {
        ContentValues values = new ContentValues();
        values.put(EventSupport.NAME, eventTranslation.getName());
        values.put(EventSupport.SLOGAN, eventTranslation.getSlogan());
        values.put(EventSupport.DESCRIPTION, eventTranslation.getDescription());
        values.put(EventSupport.BACKGROUND_IMAGE, eventTranslation.getBackgroundImage());
        values.put(EventSupport.LOGO, eventTranslation.getLogo());

        db.update(EventSupport.TABLE_NAME_TRANSLATION, values, EventSupport.ID_EVENT + "=" + sqlLiteral(eventTranslation.getId()) + " AND " + EventSupport.LANGUAGE + " =" + sqlLiteral(eventTranslation.getLanguage()));

        // The key columns are added only after the update, so the update's SET clause never
        // rewrites the key.
        values.put(EventSupport.ID_EVENT, eventTranslation.getId());
        values.put(EventSupport.LANGUAGE, eventTranslation.getLanguage());
        db.insertWithOnConflictIgnore(EventSupport.TABLE_NAME_TRANSLATION, values);
    }

    /**
     * Changes only a row that already exists; if none matches, nothing is written.
     */
    public void updateEventLanguageField(EventTranslation eventTranslation) {
        ContentValues values = new ContentValues();
        values.put(EventSupport.NAME, eventTranslation.getName());
        values.put(EventSupport.SLOGAN, eventTranslation.getSlogan());
        values.put(EventSupport.DESCRIPTION, eventTranslation.getDescription());

        // A null image leaves the stored value unchanged, whereas a null name, slogan or
        // description is written as NULL.
        if (eventTranslation.getBackgroundImage() != null) {
            values.put(EventSupport.BACKGROUND_IMAGE, eventTranslation.getBackgroundImage());
        }

        if(eventTranslation.getInfoBackgroundImage() != null) {
            values.put(EventSupport.INFO_BACKGROUND_IMAGE, eventTranslation.getInfoBackgroundImage());
        }

        if (eventTranslation.getLogo() != null) {
            values.put(EventSupport.LOGO, eventTranslation.getLogo());
        }

        db.update(EventSupport.TABLE_NAME_TRANSLATION, values, EventSupport.ID_EVENT + " = " + sqlLiteral(eventTranslation.getId()) + " AND " + EventSupport.LANGUAGE + " =" + sqlLiteral(eventTranslation.getLanguage()));
    }

    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
