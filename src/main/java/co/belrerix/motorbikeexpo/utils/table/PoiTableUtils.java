/*
 * Reads points of interest and their groups from the local database through the shared
 * SQLdataHelper instance and turns each row into a list item or a Poi object. Every query keeps
 * only rows not marked deleted and, for translated names and texts, only the language returned by
 * Const.getLanguage(). getPoisId builds a string of quoted POI ids for one map. getPoiGroups takes
 * an id string already written as an SQL value list and places it unchanged inside an IN clause.
 * getPois reads the POIs of one map that belong to one group.
 */
package co.belrerix.motorbikeexpo.utils.table;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;

import co.belrerix.lib.adapter.ObjectHelper;
import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Poi;
import co.belrerix.lib.entities.support.PoiGroupSupport;
import co.belrerix.lib.entities.support.PoiSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.motorbikeexpo.R;

import java.util.ArrayList;

public class PoiTableUtils {
    /**
     * Taken from the singleton once per PoiTableUtils object and shared by all three queries.
     */
    SQLdataHelper db = SQLdataHelper.getInstance();

    public ArrayList<ObjectHelper> getPoiGroups(Context ctx, String ids) {
        ArrayList<ObjectHelper> groups = new ArrayList<>();

        String query;
        // PG.id is aliased to ID_PG because SELECT * also returns the translation and relation
        // columns, so a plain id would be ambiguous when read below. The WHERE tests on PGR and
        // PGT columns drop any group lacking a matching relation or translation, despite the LEFT
        // JOINs. GROUP BY PGT.name folds groups with the same translated name into one row.
        query = "SELECT PG.id as ID_PG,* FROM PoiGroup PG" +
                " LEFT JOIN PoiGroupTranslation PGT ON" +
                " PG.id = PGT.id" +
                " LEFT JOIN PoiGroupRelation PGR ON" +
                " PG.id = PGR.idGroup" +
                " WHERE PGR.idPoi in (" + ids + ") AND PGT.language = '" + Const.getLanguage() +
                "' AND PG." + PoiGroupSupport.DELETED + " = 0" +
                " GROUP BY PGT.name" +
                " ORDER BY PGT.name";

        Cursor c = db.rawQuery(query);
        // The "all groups" entry is added only when at least one group row exists, so an empty
        // result gives an empty list rather than a lone "all" item.
        if (c.moveToFirst()) {
            // First entry selects all groups
            ObjectHelper obj = new ObjectHelper();
            // A null value string marks this entry as the choice that selects every group, unlike
            // the real entries, which carry a group id.
            obj.setValueString(null);
            obj.setChecked(true);
            obj.setVisualValue(ctx.getString(R.string.all_group));
            groups.add(obj);
            do {
                ObjectHelper helper = new ObjectHelper();
                helper.setVisualValue(c.getString(c.getColumnIndex("name")));
                helper.setValueString(c.getString(c.getColumnIndex("ID_PG")));
                // On API level 10 or lower, any group named Infopoint in any letter case starts
                // checked.
                if (Build.VERSION.SDK_INT <= 10) {
                    if (helper.getVisualValue().equalsIgnoreCase("Infopoint")) {
                        helper.setChecked(true);
                    }
                }
                groups.add(helper);
            } while (c.moveToNext());
        }
        c.close();

        return groups;
    }


    /**
     * Returns each matching POI id quoted by sqlEscapeString and followed by a comma. For ids a
     * and b the result is 'a','b', and a map with no POIs gives an empty string.
     */
    public String getPoisId(String idMap) {
        String id = "";
        String query;
        query = "SELECT * FROM " + PoiSupport.TABLE_NAME + " P" +
                "  WHERE P." + PoiSupport.ID_MAP + " = " + DatabaseUtils.sqlEscapeString(idMap) +
                " AND P." + PoiSupport.DELETED + " = 0";

        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {
            do {
                id += DatabaseUtils.sqlEscapeString(c.getString(c.getColumnIndex(PoiSupport.ID_POI))) + ",";
            } while (c.moveToNext());
        }

        c.close();

        return id;
    }


    /**
     * The Poi objects get idMap from the argument rather than from the row, and only title,
     * description, coordinates, icon and link are filled in.
     */
    public ArrayList<Poi> getPois(String idMap, String idGroup) {
        ArrayList<Poi> pois = new ArrayList<>();

        String query;
        // Because the WHERE clause tests PT and PG columns, a POI without a translation in the
        // current language or without a relation to idGroup is excluded, even though the joins are
        // LEFT.
        query = "SELECT * FROM " + PoiSupport.TABLE_NAME + " P LEFT JOIN " + PoiSupport.TABLE_NAME_TRANSLATION + " PT ON" +
                " P." + PoiSupport.ID_POI + " = PT." + PoiSupport.ID_POI +
                " LEFT JOIN PoiGroupRelation PGR ON" +
                " P." + PoiSupport.ID_POI + " = PGR.idPoi" +
                " LEFT JOIN PoiGroup PG ON" +
                " PGR.idGroup = PG.id" +
                " WHERE P." + PoiSupport.ID_MAP + " = " + DatabaseUtils.sqlEscapeString(idMap) +
                " AND PT." + PoiSupport.LANGUAGE + " = '" + Const.getLanguage() + "'" +
                " AND P." + PoiSupport.DELETED + " = 0" +
                " AND PG.id =" +
                DatabaseUtils.sqlEscapeString(idGroup) + "";


        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {
            do {
                Poi poi = new Poi();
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
