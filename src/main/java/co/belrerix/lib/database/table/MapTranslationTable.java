/*
 * Writes one translated map name per map and language into the map translation table, keyed on the
 * pair of map id and language, through the shared SQLdataHelper.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.MapTranslation;
import co.belrerix.lib.entities.support.MapSupport;

public class MapTranslationTable {
	public static String CREATE_MAP_TRANSLATION_TABLE = "CREATE TABLE IF NOT EXISTS "+ MapSupport.TABLE_NAME_TRANSLATION +" ("+ MapSupport.ID_MAP +" VARCHAR(36),"+ MapSupport.NAME +" VARCHAR(250),language VARCHAR(10),PRIMARY KEY("+ MapSupport.ID_MAP +","+ MapSupport.LANGUAGE+"));";
	public static String DROP_MAP_TRANSLATION_TABLE = "DROP TABLE IF EXISTS "+ MapSupport.TABLE_NAME_TRANSLATION;

	SQLdataHelper db = SQLdataHelper.getInstance();

	public void addMapTranslation(MapTranslation mapTranslation){
		ContentValues values = new ContentValues();
		values.put(MapSupport.ID_MAP, mapTranslation.getIdMap());
		values.put(MapSupport.NAME, mapTranslation.getName());
		values.put(MapSupport.LANGUAGE, mapTranslation.getLanguage());
		// Writing the same map and language again hits that key and goes to the helper's
		// replace-on-conflict insert, as happens when addMap runs again for a map.
		db.insertWithOnConflictReplace(MapSupport.TABLE_NAME_TRANSLATION, values);
	}
}
