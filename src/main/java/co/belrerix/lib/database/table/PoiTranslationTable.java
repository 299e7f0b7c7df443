/*
 * Holds the SQL that creates and drops the POI translation table, and writes one translation row
 * at a time through the shared SQLdataHelper instance. The primary key pairs the POI id with the
 * language, so each POI keeps at most one title and description per language.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.PoiTranslation;
import co.belrerix.lib.entities.support.PoiSupport;

public class PoiTranslationTable {

    SQLdataHelper db;

    public static String CREATE_POI_TRANSLATION_TABLE = "CREATE TABLE IF NOT EXISTS "
            + PoiSupport.TABLE_NAME_TRANSLATION + " ("
            + PoiSupport.ID_POI + " VARCHAR(36),"
            + PoiSupport.TITLE + " VARCHAR(250),"
            + PoiSupport.DESCRIPTION + " VARCHAR(250),"
            + PoiSupport.LANGUAGE + " VARCHAR(10),"
            + "PRIMARY KEY(" + PoiSupport.ID_POI + "," + PoiSupport.LANGUAGE + "));";

    public static String DROP_POI_TRANSLATION_TABLE = "DROP TABLE IF EXISTS " + PoiSupport.TABLE_NAME_TRANSLATION;

    public PoiTranslationTable(){
        db = SQLdataHelper.getInstance();
    }

    public void addPoiTranslation(PoiTranslation poiTranslation){

        ContentValues values = new ContentValues();
        values.put(PoiSupport.ID_POI,poiTranslation.getIdPoi());
        values.put(PoiSupport.TITLE,poiTranslation.getTitle());
        values.put(PoiSupport.DESCRIPTION,poiTranslation.getDescription());
        values.put(PoiSupport.LANGUAGE,poiTranslation.getLanguage());
        // The replace-on-conflict insert means a second call with the same POI id and language
        // overwrites the earlier title and description instead of failing.
        db.insertWithOnConflictReplace(PoiSupport.TABLE_NAME_TRANSLATION,values);

    }

}
