/*
 * Keeps catalogue rows, one per catalogue id with its partner id and a deleted flag, and reads
 * them back joined to their translations in the current language. addCatalogue writes the
 * catalogue row first, then hands each translation to CatalogueTranslationTable and each media
 * item to MediaTable. The readers show only rows whose deleted flag is 0, and deleteCatalogue sets
 * that flag to 1 rather than removing the row. Every instance shares the same SQLdataHelper
 * singleton.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Catalogue;
import co.belrerix.lib.entities.CatalogueTranslation;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.support.CatalogueSupport;
import co.belrerix.lib.entities.support.MediaSupport;
import co.belrerix.lib.utils.Const;

import java.util.ArrayList;

public class CatalogueTable {

    public static String CREATE_CATALOGUE_TABLE = "CREATE TABLE IF NOT EXISTS "+ CatalogueSupport.TABLE_NAME+" (" +
            CatalogueSupport.ID_CATALOGUE+" VARCHAR(36) PRIMARY KEY ," +
            CatalogueSupport.ID_PARTNER+" VARCHAR(36),"
            + CatalogueSupport.DELETED+" INTEGER);";

    public static String DROP_CATALOGUE_TABLE = "DROP TABLE IF EXISTS " + CatalogueSupport.TABLE_NAME;

    SQLdataHelper db = SQLdataHelper.getInstance();

    /**
     * String.valueOf turns null into the text "null", so a null argument becomes the literal
     * 'null' rather than SQL NULL. sqlEscapeString wraps the value in single quotes and doubles
     * any quote inside it, so O'Neil becomes 'O''Neil'.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Both lists must be non-null. Empty lists write only the catalogue row. Any nonzero deleted
     * value hides the catalogue from the readers, because they match only deleted = 0.
     */
    public void addCatalogue(Catalogue catalogue, ArrayList<CatalogueTranslation> catalogueTranslations,ArrayList<Media> media, int deleted){
        ContentValues values = new ContentValues();
        values.put(CatalogueSupport.ID_CATALOGUE, catalogue.getIdCatalogue());
        values.put(CatalogueSupport.ID_PARTNER, catalogue.getIdPartner());
        values.put(CatalogueSupport.DELETED,deleted);


        Log.i("DBTRACE","CATALOGO--> "+values.toString());

        db.insertWithOnConflictReplace(CatalogueSupport.TABLE_NAME,values);
        CatalogueTranslationTable catalogueLanguage = new CatalogueTranslationTable();
        for(int i =0;i<catalogueTranslations.size();i++){
             catalogueLanguage.addCatalogueTranslation(catalogueTranslations.get(i));
        }

        MediaTable media_table = new MediaTable();
        for(int i =0;i<media.size();i++){
            // The catalogue table name goes to addMedia with each item, alongside the media
            // itself.
            media_table.addMedia(media.get(i), CatalogueSupport.TABLE_NAME);
        }

    }

    /**
     * Always returns a Catalogue, never null. When no row matches, no fields are set on it,
     * including the id. The filter on CT.language sits in WHERE, so a catalogue with no
     * translation in the current language returns nothing even though the join is a LEFT JOIN.
     */
    public Catalogue getCatalogueDetails(String idCatalogue){
        Catalogue catalogue = new Catalogue();
        String str_catalogue_query = "SELECT * FROM "+CatalogueSupport.TABLE_NAME+" C LEFT JOIN "+CatalogueSupport.TABLE_NAME_TRANSLATION+" CT ON C."+CatalogueSupport.ID_CATALOGUE+"=CT."+CatalogueSupport.ID_CATALOGUE+
                " LEFT JOIN "+MediaSupport.TABLE_NAME+" M ON CT."+CatalogueSupport.COVER_IMAGE+"=M."+MediaSupport.ID_MEDIA+
                "  WHERE C."+CatalogueSupport.ID_CATALOGUE+"="+quote(idCatalogue)+" AND CT."+CatalogueSupport.LANGUAGE+"="+ quote(Const.getLanguage())+" AND "+CatalogueSupport.DELETED+" = 0";


        Cursor c = db.rawQuery(str_catalogue_query);
        if (c.moveToFirst()) {
            // Each row overwrites the same object, so if several rows match, the last one's values
            // remain.
            do {
                catalogue.setIdCatalogue(idCatalogue);
                catalogue.setName(c.getString(c.getColumnIndex(CatalogueSupport.NAME)));
                // The cover image is the media path reached through the translation's cover image
                // id, not the id stored in the translation.
                catalogue.setCoverImage(c.getString(c.getColumnIndex(MediaSupport.PATH)));
                catalogue.setDescription(c.getString(c.getColumnIndex(CatalogueSupport.DESCRIPTION)));
            } while (c.moveToNext());
        }
        c.close();
        return catalogue;
    }

    /**
     * Looks up by partner rather than by catalogue id and fills only the id and name. If the
     * partner has several live catalogues with a current-language translation, the last row read
     * wins. If none match, an empty Catalogue comes back.
     */
    public Catalogue getCatalogue(String idPartner){
        Catalogue catalogue = new Catalogue();
        String str_catalogue_query = "SELECT * FROM "+CatalogueSupport.TABLE_NAME+" C LEFT JOIN "+CatalogueSupport.TABLE_NAME_TRANSLATION+" CT ON C."+CatalogueSupport.ID_CATALOGUE+"=CT."+CatalogueSupport.ID_CATALOGUE+
                "  WHERE C."+CatalogueSupport.ID_PARTNER+"="+quote(idPartner)+" AND CT."+CatalogueSupport.LANGUAGE+"="+ quote(Const.getLanguage())+" AND "+CatalogueSupport.DELETED+" = 0";

        Log.i("DBTRACE",str_catalogue_query);

        Cursor c = db.rawQuery(str_catalogue_query);
        if (c.moveToFirst()) {
            do {
                catalogue.setIdCatalogue(c.getString(c.getColumnIndex(CatalogueSupport.ID_CATALOGUE)));
                catalogue.setName(c.getString(c.getColumnIndex(CatalogueSupport.NAME)));
            } while (c.moveToNext());
        }
        c.close();
        return catalogue;
    }

    /**
     * A soft delete: the row, its translations and its media stay stored, but the readers above
     * stop returning it. An id with no row updates nothing.
     */
    public void deleteCatalogue(String idCatalogue){
        ContentValues values = new ContentValues();
        values.put(CatalogueSupport.DELETED, 1);
        db.update(CatalogueSupport.TABLE_NAME, values, CatalogueSupport.ID_CATALOGUE+" = "+quote(idCatalogue));
    }
}
