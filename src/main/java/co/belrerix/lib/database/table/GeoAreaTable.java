/*
 * Stores geographic areas, each with a code, a parent id, an owning module and a deleted flag;
 * their names per language are written through GeoAreaTranslationTable. addGeoArea writes the area
 * and then each of its translations. getGeoAreas joins the two tables to list a module's areas
 * that are not flagged deleted, named in the current language.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.GeoArea;
import co.belrerix.lib.entities.GeoAreaTranslation;
import co.belrerix.lib.entities.support.GeoAreaSupport;
import co.belrerix.lib.utils.Const;

import java.util.ArrayList;

public class GeoAreaTable {

    /**
     * Table and most column names are literals, and getGeoAreas and GeoAreaTranslationTable use
     * the same literals, so a rename must change all of them.
     */
    public static String CREATE_GEO_AREA_TABLE = "CREATE TABLE IF NOT EXISTS GeoArea " +
            "(" +
            "id VARCHAR (36)," +
            GeoAreaSupport.DELETED + " INTEGER," +
            "code TEXT," +
            "parent_id VARCHAR(36)," +
            GeoAreaSupport.ID_MODULE + " VARCHAR(36)," +
            GeoAreaSupport.UPDATED_AT + " DATE, " +
            "PRIMARY KEY (id)" +
            ")";

    public static String DROP_GEO_AREA_TABLE = "DROP TABLE IF EXISTS GeoArea";

    SQLdataHelper db = SQLdataHelper.getInstance();

    public GeoAreaTable() {
    }

    /**
     * The area row is written with replace-on-conflict on id, using the deleted flag as given;
     * UPDATED_AT is not set. One write per translation follows, in list order.
     */
    public void addGeoArea(GeoArea geoArea, int deleted, ArrayList<GeoAreaTranslation> listTanslation) {
        ContentValues values = new ContentValues();
        values.put("id", geoArea.getId());
        values.put("code", geoArea.getCode());
        values.put("parent_id", geoArea.getParentId());
        values.put(GeoAreaSupport.ID_MODULE, geoArea.getIdModule());
        values.put(GeoAreaSupport.DELETED, deleted);


        db.insertWithOnConflictReplace("GeoArea", values);
        GeoAreaTranslationTable geoAreaTranslationTable = new GeoAreaTranslationTable();
        for(int i = 0; i < listTanslation.size();i++) {
            geoAreaTranslationTable.addGeoAreaLanguageField(listTanslation.get(i));
        }
    }

    public ArrayList<GeoArea> getGeoAreas(String idModule){
        ArrayList<GeoArea> geoAreas = new ArrayList<>();
        // The language condition sits in WHERE on the joined table, so an area with no name in
        // Const.getLanguage() is left out even though the join is LEFT. Names sort ignoring case,
        // so "berlin" comes before "Cairo".
        String query = "SELECT G.id,GT.name FROM GeoArea G"
                + " LEFT JOIN GeoAreaTranslation GT on G.id = GT.id"
                + " WHERE GT.language=" + DatabaseUtils.sqlEscapeString(String.valueOf(Const.getLanguage()))
                + " AND G." + GeoAreaSupport.DELETED + " = 0"
                + " AND G." + GeoAreaSupport.ID_MODULE + " = " + DatabaseUtils.sqlEscapeString(idModule)
                + " ORDER BY GT.name COLLATE NOCASE";
        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {
            do {
                GeoArea geoArea = new GeoArea();
                geoArea.setId(c.getString(c.getColumnIndex("id")));
                geoArea.setName(c.getString(c.getColumnIndex("name")));
                geoAreas.add(geoArea);
            } while (c.moveToNext());
        }
        c.close();
        return geoAreas;
    }
}
