/*
 * Stores the pavillions of an event in SQLite and reads them back in the current language.
 * addPavillion writes the base row with its deleted flag, then saves each translation through
 * PavillionTranslationTable and each media item through MediaTable, so a pavillion's name and
 * image live in other tables. getEventPavillion joins those tables back together, and
 * getEventPavillionIds returns the ids as a quoted list. deletePavillion only sets the deleted
 * flag, which both readers filter on. Every method goes through the shared SQLdataHelper instance.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Pavillion;
import co.belrerix.lib.entities.PavillionTranslation;
import co.belrerix.lib.entities.support.MediaSupport;
import co.belrerix.lib.entities.support.PavillionSupport;
import co.belrerix.lib.utils.Const;

import java.util.ArrayList;

public class PavillionTable {

    /**
     * The pavillion id is the only primary key here; names and images are kept per language in the
     * translation table instead.
     */
    public static String CREATE_PAVILLION_TABLE = "CREATE TABLE IF NOT EXISTS " + PavillionSupport.TABLE_NAME + " ("
            + PavillionSupport.ID_PAVILLION + " VARCHAR(36),"
            + PavillionSupport.DELETED + " INTEGER,"
            + PavillionSupport.ID_EVENT + " VARCHAR(36),"
            + "PRIMARY KEY (" + PavillionSupport.ID_PAVILLION + "))";

    public static String DROP_PAVILLION_TABLE = "DROP TABLE IF EXISTS " + PavillionSupport.TABLE_NAME;
    SQLdataHelper db;

    public PavillionTable() {
        this.db = SQLdataHelper.getInstance();
    }

    /**
     * The deleted value is stored as given, and readers only return rows whose flag is 0. Both
     * lists are iterated without a null check, so callers must pass empty lists when there is
     * nothing to add. Translations are saved as they are, with no check that they belong to this
     * pavillion.
     */
    public void addPavillion(Pavillion pavillion, int deleted, ArrayList<PavillionTranslation> pavillionTranslations, ArrayList<Media> medias) {
        ContentValues values = new ContentValues();
        values.put(PavillionSupport.ID_PAVILLION, pavillion.getId());
        values.put(PavillionSupport.ID_EVENT, pavillion.getIdEvent());
        values.put(PavillionSupport.DELETED, deleted);
        db.insertWithOnConflictReplace(PavillionSupport.TABLE_NAME, values);

        PavillionTranslationTable pavillionTranslationTable = new PavillionTranslationTable();
        for (int k = 0; k < pavillionTranslations.size(); k++) {
            pavillionTranslationTable.addPavillionLanguageField(pavillionTranslations.get(k));
        }

        for (int k = 0; k < medias.size(); k++) {
            MediaTable mediaTable = new MediaTable();
            // Each media row is tagged with the pavillion table name as its owner.
            mediaTable.addMedia(medias.get(k), PavillionSupport.TABLE_NAME);
        }
    }

    public ArrayList<Pavillion> getEventPavillion(String idEvent) {

        ArrayList<Pavillion> pavillions = new ArrayList<Pavillion>();

        // The translation join matches on pavillion id, and the media join matches the
        // translation's image column to a media id. The language test on PT is in the WHERE
        // clause, so a pavillion with no translation in the current language is dropped even
        // though the join is LEFT. A missing media row only leaves the path null. Results are
        // sorted by translated name.
        String query = "SELECT * FROM " + PavillionSupport.TABLE_NAME + " P "
                + "LEFT JOIN " + PavillionSupport.TABLE_NAME_TRANSLATION + " PT ON P." + PavillionSupport.ID_PAVILLION + "=PT." + PavillionSupport.ID_PAVILLION + " "
                + "LEFT JOIN " + MediaSupport.TABLE_NAME + " M ON PT." + PavillionSupport.IMAGE + " = M." + MediaSupport.ID_MEDIA + " "
                + "WHERE P." + PavillionSupport.ID_EVENT + " = " + quote(idEvent) + " AND PT." + PavillionSupport.LANGUAGE + " =" + quote(Const.getLanguage()) + " AND P." + PavillionSupport.DELETED + " = 0 "
                + "ORDER BY PT." + PavillionSupport.NAME;
        Log.i("QUERY_DEBUG",query);

        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {
            do {
                Pavillion pavillion = new Pavillion();
                pavillion.setId(c.getString(c.getColumnIndex(PavillionSupport.ID_PAVILLION)));
                pavillion.setName(c.getString(c.getColumnIndex(PavillionSupport.NAME)));
                // The image field gets the media path from the join, not the media id stored in
                // the translation.
                pavillion.setImage(c.getString(c.getColumnIndex(MediaSupport.PATH)));
                pavillions.add(pavillion);
            } while (c.moveToNext());
        }
        c.close();

        return pavillions;
    }


    /**
     * Builds a string of quoted ids of non-deleted pavillions, each followed by a comma, including
     * the last. For example, ids a and b give 'a','b', and no rows give "".
     */
    public String getEventPavillionIds(String idEvent) {

        String idPavillionsStr = "";

        String query = "SELECT * FROM " + PavillionSupport.TABLE_NAME + " WHERE " + PavillionSupport.ID_EVENT + " = " + quote(idEvent) + " AND " + PavillionSupport.DELETED + " = 0";

        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {
            do {
                idPavillionsStr += quote(c.getString(c.getColumnIndex(PavillionSupport.ID_PAVILLION))) + ",";
            } while (c.moveToNext());
        }
        c.close();

        return idPavillionsStr;
    }

    /**
     * This is a soft delete that sets the flag to 1. It matches on both event and pavillion id, so
     * nothing changes if the pavillion id is paired with a different event.
     */
    public void deletePavillion(String idPavillion, String idEvent) {

        ContentValues values = new ContentValues();
        values.put(PavillionSupport.DELETED, 1);
        db.update(PavillionSupport.TABLE_NAME, values, PavillionSupport.ID_EVENT + " = " + quote(idEvent) + " AND " + PavillionSupport.ID_PAVILLION + " = " + quote(idPavillion));
    }

    /**
     * String.valueOf turns null into the text null. sqlEscapeString then wraps the value in single
     * quotes and doubles any inner quote, so O'Hara becomes 'O''Hara'.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

}
