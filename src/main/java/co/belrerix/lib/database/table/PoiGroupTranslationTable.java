/*
 * Stores one name per poi group and language; PoiGroupTable.addPoiGroup writes it.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.PoiGroupTranslation;

public class PoiGroupTranslationTable {

    /**
     * The key (id, language) allows each group at most one name per language.
     */
    public static String CREATE_POI_GROUP_TRANSLATION_TABLE = "CREATE TABLE IF NOT EXISTS PoiGroupTranslation (" +
            "id VARCHAR (36)," +
            "name VARCHAR(250)," +
            "language VARCHAR(10), " +
            "PRIMARY KEY (id,language))";

    public static String DROP_POI_GROUP_TRANSLATION_TABLE = "DROP TABLE IF EXISTS PoiGroupTranslation";
    SQLdataHelper db;

    public PoiGroupTranslationTable() {
        this.db = SQLdataHelper.getInstance();
    }

    /**
     * The id column takes getIdPoiGroup, which ties the row to PoiGroup.id.
     */
    public void addPoiGroupTranslation(PoiGroupTranslation poiGroupTranslation) {
        ContentValues values = new ContentValues();
        values.put("id", poiGroupTranslation.getIdPoiGroup());
        values.put("name", poiGroupTranslation.getName());
        values.put("language", poiGroupTranslation.getLanguage());
        db.insertWithOnConflictReplace("PoiGroupTranslation", values);
    }
}
