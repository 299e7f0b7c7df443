/*
 * Stores event maps, each with an overlay position and size, a zoom level and coordinates,
 * together with their translated names and overlay media. addMap writes the map row, then each
 * translation through MapTranslationTable, then the media through MediaTable. getMap joins these
 * back for the current language, and getOverlayMap collects the overlay media ids of an event's
 * maps not marked deleted.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Map;
import co.belrerix.lib.entities.MapTranslation;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.support.MapSupport;
import co.belrerix.lib.entities.support.MediaSupport;
import co.belrerix.lib.utils.Const;

import java.util.ArrayList;

public class MapTable {
	/**
	 * The deleted column has no default, so getOverlayMap counts a map as live only when addMap
	 * was given 0.
	 */
	public static String CREATE_MAP_TABLE = "CREATE TABLE IF NOT EXISTS "+ MapSupport.TABLE_NAME +" ("+ MapSupport.ID_MAP +" VARCHAR (36),"+ MapSupport.DELETED +" INTEGER,"+ MapSupport.ZOOM_LEVEL+" INTEGER," +
			MapSupport.OVERLAY_X+" REAL,"+ MapSupport.OVERLAY_Y+" REAL,"+ MapSupport.OVERLAY_DX+" REAL,"+ MapSupport.OVERLAY_DY+" REAL,"+ MapSupport.OVERLAY+" VARCHAR (36),"+
			MapSupport.ID_EVENT+" VARCHAR (36),"+ MapSupport.COORDS_X+" REAL,"+ MapSupport.COORDS_Y+" REAL, PRIMARY KEY ("+MapSupport.ID_MAP+"))";
	public static String DROP_MAP_TABLE = "DROP TABLE IF EXISTS "+MapSupport.TABLE_NAME;

	SQLdataHelper db = SQLdataHelper.getInstance();

	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Expects non-null media and a non-null translation list, since the overlay column takes
	 * media.getId() and the loop calls size(). The map row is keyed by its id alone, and the media
	 * is tagged with this table's name.
	 */
	public void addMap(Map map,ArrayList<MapTranslation> mapTranslations,Media media,int deleted){
		ContentValues values = new ContentValues();
		values.put(MapSupport.ID_MAP, map.getIdMap());
		values.put(MapSupport.OVERLAY_DX,map.getOverlayDX());
		values.put(MapSupport.OVERLAY_DY,map.getOverlayDY());
		values.put(MapSupport.OVERLAY,media.getId());
		values.put(MapSupport.OVERLAY_Y,map.getOverlayY());
		values.put(MapSupport.OVERLAY_X,map.getOverlayX());
		values.put(MapSupport.ZOOM_LEVEL,map.getZoomLevel());
		values.put(MapSupport.COORDS_X,map.getCoordsX());
		values.put(MapSupport.COORDS_Y,map.getCoordsY());
		values.put(MapSupport.DELETED,deleted);
		values.put(MapSupport.ID_EVENT,map.getIdEvent());
		db.insertWithOnConflictReplace(MapSupport.TABLE_NAME, values);
		MapTranslationTable mapTranslationTable=new MapTranslationTable();
		for (int i = 0; i < mapTranslations.size(); i++) {
			mapTranslationTable.addMapTranslation(mapTranslations.get(i));
		}
		MediaTable mediaTable=new MediaTable();
		mediaTable.addMedia(media, MapSupport.TABLE_NAME);
	}

	public Map getMap(String idMap){
		Map map = new Map();
		// The language test sits in WHERE, so a map with no translation in the current language
		// yields no row, just like an unknown id. In that case the returned Map keeps its defaults
		// and no id is set.
		String query="SELECT * "+
				"FROM "+MapSupport.TABLE_NAME+" M "+
				"LEFT JOIN "+MapSupport.TABLE_NAME_TRANSLATION+" MT ON M."+ MapSupport.ID_MAP +" = MT."+ MapSupport.ID_MAP +" "+
				"LEFT JOIN "+ MediaSupport.TABLE_NAME +" O ON M."+ MapSupport.OVERLAY +" = O."+ MediaSupport.ID_MEDIA +" "+
				"WHERE M."+ MapSupport.ID_MAP +" = "+quote(idMap)+" AND MT."+ MapSupport.LANGUAGE +" = "+ quote(Const.getLanguage());
		Cursor c=db.rawQuery(query);
        if(c.moveToFirst()){
			// Each row rewrites the same fields, so if the joins give several rows, the last row
			// read wins.
			do{
				map.setIdMap(idMap);
				map.setName(c.getString(c.getColumnIndex(MapSupport.NAME)));
				map.setOverlayPath(c.getString(c.getColumnIndex(MediaSupport.PATH)));
				map.setOverlayDX(c.getDouble(c.getColumnIndex(MapSupport.OVERLAY_DX)));
				map.setOverlayDY(c.getDouble(c.getColumnIndex(MapSupport.OVERLAY_DY)));
				map.setOverlayX(c.getDouble(c.getColumnIndex(MapSupport.OVERLAY_X)));
				map.setOverlayY(c.getDouble(c.getColumnIndex(MapSupport.OVERLAY_Y)));
				map.setCoordsX(c.getDouble(c.getColumnIndex(MapSupport.COORDS_X)));
				map.setCoordsY(c.getDouble(c.getColumnIndex(MapSupport.COORDS_Y)));
				map.setZoomLevel(c.getInt(c.getColumnIndex(MapSupport.ZOOM_LEVEL)));
			}while(c.moveToNext());
		}
		c.close();
		return map;
	}

	/**
	 * Returns the overlay ids as quoted literals, each followed by a comma. For example, two live
	 * maps with overlays a and b give 'a','b', and no live maps give an empty string.
	 */
	public String getOverlayMap(String idEvent){
		String result="";
		String query="SELECT * "+
				"FROM "+MapSupport.TABLE_NAME+" M  "+
				"WHERE M."+ MapSupport.ID_EVENT +" = "+quote(idEvent)+" AND M."+ MapSupport.DELETED+" = 0";
		Cursor c=db.rawQuery(query);
		if(c.moveToFirst()){
			do{
				result+=quote(c.getString(c.getColumnIndex(MapSupport.OVERLAY)))+",";
			}while(c.moveToNext());
		}
		c.close();
		return result;
	}
}
