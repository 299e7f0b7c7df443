/*
 * Saves a poi group's base row with its deleted flag, then saves each of its translations through
 * PoiGroupTranslationTable.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.PoiGroup;
import co.belrerix.lib.entities.PoiGroupTranslation;
import co.belrerix.lib.entities.support.PoiGroupSupport;

import java.util.ArrayList;

public class PoiGroupTable {

    /**
     * Only the id and the deleted flag live here; names per language are kept in
     * PoiGroupTranslation.
     */
    public static String CREATE_POI_GROUP_TABLE = "CREATE TABLE IF NOT EXISTS PoiGroup (" +
            "id VARCHAR (36)," +
            PoiGroupSupport.DELETED + " INTEGER," +
            " PRIMARY KEY (id))";

    public static String DROP_POI_GROUP_TABLE = "DROP TABLE IF EXISTS PoiGroup";

    SQLdataHelper db;

    public PoiGroupTable() {
        this.db = SQLdataHelper.getInstance();
    }

    /**
     * The translation list must not be null. Its entries are saved as given, with no check that
     * their group id matches.
     */
    public void addPoiGroup(PoiGroup poiGroup, ArrayList<PoiGroupTranslation> poiGroupTranslations, int deleted) {

        ContentValues values = new ContentValues();
        values.put("id", poiGroup.getIdPoiGroup());
        values.put(PoiGroupSupport.DELETED, deleted);
        db.insertWithOnConflictReplace("PoiGroup", values);

        PoiGroupTranslationTable poiGroupTranslationTable = new PoiGroupTranslationTable();

        for (int i = 0; i < poiGroupTranslations.size(); i++) {
            poiGroupTranslationTable.addPoiGroupTranslation(poiGroupTranslations.get(i));
        }
    }
}
