/*
 * Writes a geographic area's name for one language into GeoAreaTranslation, the table that
 * GeoAreaTable.getGeoAreas joins to for names.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.GeoAreaTranslation;

public class GeoAreaTranslationTable {

    /**
     * The key (id, language) allows one name per area and language.
     */
    public static String CREATE_GEO_AREA_TRANSLATION_TABLE = "CREATE TABLE IF NOT EXISTS GeoAreaTranslation " +
            "(" +
            "id VARCHAR (36)," +
            "name TEXT," +
            "language VARCHAR(10), " +
            "PRIMARY KEY (id,language)" +
            ")";

    public static String DROP_GEO_AREA_TRANSLATION_TABLE = "DROP TABLE IF EXISTS GeoAreaTranslation";

    SQLdataHelper db = SQLdataHelper.getInstance();

    public GeoAreaTranslationTable() {
    }

    /**
     * Writing the same area and language again goes through replace-on-conflict with all three
     * columns.
     */
    public void addGeoAreaLanguageField(GeoAreaTranslation GeoAreaTranslation) {
        ContentValues values = new ContentValues();
        values.put("id", GeoAreaTranslation.getId());
        values.put("language", GeoAreaTranslation.getLanguage());
        values.put("name", GeoAreaTranslation.getName());

        db.insertWithOnConflictReplace("GeoAreaTranslation", values);
    }
}
