/*
 * Stores points of interest placed on a map and reads them back in the current language. addPoi
 * writes the position, icon, link and deleted flag, then saves each translation through
 * PoiTranslationTable. getPois joins the translation table to get the title and description of
 * each non-deleted poi on a map.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Poi;
import co.belrerix.lib.entities.PoiTranslation;
import co.belrerix.lib.entities.support.PoiSupport;
import co.belrerix.lib.utils.Const;

import java.util.ArrayList;

public class PoiTable {

    /**
     * Coordinates are REAL columns and are read as doubles. Title and description are not stored
     * here but in the translation table.
     */
    public static String CREATE_POI_TABLE = "CREATE TABLE IF NOT EXISTS " + PoiSupport.TABLE_NAME + " ("
            + PoiSupport.ID_POI + " VARCHAR (36),"
            + PoiSupport.ID_MAP + " VARCHAR (36),"
            + PoiSupport.DELETED + " INTEGER,"
            + PoiSupport.ICON + " TEXT,"
            + PoiSupport.LINK_URL + " TEXT,"
            + PoiSupport.COORDS_X + " REAL,"
            + PoiSupport.COORDS_Y + " REAL,"
            + " PRIMARY KEY (" + PoiSupport.ID_POI + "))";

    public static String DROP_POI_TABLE = "DROP TABLE IF EXISTS " + PoiSupport.TABLE_NAME;
    SQLdataHelper db;

    public PoiTable() {
        this.db = SQLdataHelper.getInstance();
    }

    /**
     * The deleted value is stored as given, and getPois only returns rows where it is 0. The
     * translation list must not be null.
     */
    public void addPoi(Poi poi, ArrayList<PoiTranslation> poiTranslations, int deleted) {

        ContentValues values = new ContentValues();
        values.put(PoiSupport.ID_POI, poi.getIdPoi());
        values.put(PoiSupport.COORDS_X, poi.getCoordsX());
        values.put(PoiSupport.COORDS_Y, poi.getCoordsY());
        values.put(PoiSupport.DELETED, deleted);
        values.put(PoiSupport.ID_MAP, poi.getIdMap());

        values.put(PoiSupport.ICON, poi.getIcon());
        values.put(PoiSupport.LINK_URL, poi.getLinkUrl());

        db.insertWithOnConflictReplace(PoiSupport.TABLE_NAME, values);

        PoiTranslationTable poiTranslationTable = new PoiTranslationTable();
        for (int i = 0; i < poiTranslations.size(); i++) {
            poiTranslationTable.addPoiTranslation(poiTranslations.get(i));
        }
    }

    public ArrayList<Poi> getPois(String idMap) {

        ArrayList<Poi> pois = new ArrayList<Poi>();

        // The language test on PT sits in the WHERE clause, so pois without a translation in
        // Const.getLanguage() are left out even though the join is LEFT. There is no ORDER BY, so
        // order is up to SQLite.
        String query = "SELECT * FROM " + PoiSupport.TABLE_NAME + " P "
                + "LEFT JOIN " + PoiSupport.TABLE_NAME_TRANSLATION + " PT ON P." + PoiSupport.ID_POI + " = PT." + PoiSupport.ID_POI + " WHERE P." + PoiSupport.ID_MAP + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(idMap)) + " "
                + "AND PT." + PoiSupport.LANGUAGE + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(Const.getLanguage())) + " AND P." + PoiSupport.DELETED + " = 0";
        Log.i("QUERY_DEBUG",query);
        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {
            do {
                Poi poi = new Poi();
                // idMap is taken from the argument, not from the row, and the poi id is not set on
                // the result.
                poi.setIdMap(idMap);
                poi.setTitle(c.getString(c.getColumnIndex(PoiSupport.TITLE)));
                poi.setDescription(c.getString(c.getColumnIndex(PoiSupport.DESCRIPTION)));
                poi.setCoordsX(c.getDouble(c.getColumnIndex(PoiSupport.COORDS_X)));
                poi.setCoordsY(c.getDouble(c.getColumnIndex(PoiSupport.COORDS_Y)));

                poi.setIcon(c.getString(c.getColumnIndex(PoiSupport.ICON)));
                poi.setLinkUrl(c.getString(c.getColumnIndex(PoiSupport.LINK_URL)));

                pois.add(poi);
            } while (c.moveToNext());
        }
        c.close();
        return pois;
    }
}
