/*
 * Stores and reads rows of the media table through the shared SQLdataHelper, and holds the DDL
 * strings that create and drop that table. Writers add media records or attachment paths, and
 * updateMediaPath later sets a path on an existing row. Many readers join media to event,
 * pavilion, partner, catalogue, product, schedule or business card tables. Every reader except
 * getAttachments and getMedia returns only rows whose path is still the empty string, in the
 * current language where a translation table is joined. Each reader opens a raw-query cursor,
 * copies columns into Media objects and closes the cursor before returning. Caller-supplied string
 * ids and texts in WHERE clauses pass through quote or quoteList before they enter SQL.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.support.BusinessCardSupport;
import co.belrerix.lib.entities.support.CatalogueSupport;
import co.belrerix.lib.entities.support.EventSupport;
import co.belrerix.lib.entities.support.MediaSupport;
import co.belrerix.lib.entities.support.PartnerSupport;
import co.belrerix.lib.entities.support.PavillionSupport;
import co.belrerix.lib.entities.support.ProductSupport;
import co.belrerix.lib.entities.support.ScheduleSupport;
import co.belrerix.lib.utils.Const;

import java.util.ArrayList;

public class MediaTable {

    /**
     * ID_MEDIA is the primary key, so there is one row per media id. ID_MODULE and MODULE tie a
     * row to its owning record and to the kind of owner. The business card readers compare MODULE
     * with BusinessCardSupport.TABLE_NAME, and getPersonMediaUrls compares it with 'Person'.
     */
    public static String CREATE_MEDIA_TABLE = "CREATE TABLE IF NOT EXISTS " + MediaSupport.TABLE_NAME + " ("
            + MediaSupport.ID_MEDIA + " VARCHAR(32) PRIMARY KEY,"
            + MediaSupport.PATH + " VARCHAR(250),"
            + MediaSupport.URL + " VARCHAR(250),"
            + MediaSupport.MIME_TYPE + " VARCHAR(10),"
            + MediaSupport.FILE_NAME + " VARCHAR(150),"
            + MediaSupport.SIZE + " INTEGER,"
            + MediaSupport.ID_MODULE + " VARCHAR(36),"
            + MediaSupport.MODULE + " VARCHAR(36)" + ");";
    /**
     * IF EXISTS makes this statement a no-op when the table is absent.
     */
    public static String DROP_MEDIA_TABLE = "DROP TABLE IF EXISTS " + MediaSupport.TABLE_NAME;

    /**
     * Helper obtained from SQLdataHelper.getInstance(); every query and write in this class goes
     * through it.
     */
    SQLdataHelper db = SQLdataHelper.getInstance();

    // Quotes a value as an SQL string literal, escaping embedded quotes
    private static String quote(String value) {
        // sqlEscapeString wraps the text in single quotes and doubles any inner single quote, so
        // it's becomes 'it''s'. String.valueOf turns a null argument into the text null, so a null
        // id is matched as 'null' and not as SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    // Quotes each entry of a comma separated id list, accepting bare or quoted entries
    private static String quoteList(String ids) {
        StringBuilder sb = new StringBuilder();
        // A null list becomes the single entry null. split drops trailing empty entries, so a,b,
        // gives two items. An empty string gives one empty entry, which quotes to '' and matches
        // no non-empty id.
        for (String id : String.valueOf(ids).split(",")) {
            String v = id.trim();
            // A matching pair of surrounding quotes is stripped, and doubled inner quotes of that
            // kind are collapsed, so a list the caller already quoted is not quoted twice.
            // Example: a, 'b', "c""d" becomes 'a','b','c"d'.
            if (v.length() >= 2 && ((v.startsWith("'") && v.endsWith("'"))
                    || (v.startsWith("\"") && v.endsWith("\"")))) {
                String q = v.substring(0, 1);
                v = v.substring(1, v.length() - 1).replace(q + q, q);
            }
            // The comma goes only between entries, so a single id yields one literal with no
            // separator.
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(quote(v));
        }
        return sb.toString();
    }

    public void saveAttachments(ArrayList<String> images, int idBCard) {
        ContentValues values = new ContentValues();
        // Each path gets its own row, and all rows share the same ID_MODULE. The ContentValues
        // object is reused, but each put replaces the previous value under that key, so every
        // insert carries only the current path and the id. An empty list inserts nothing.
        for (int i = 0; i < images.size(); i++) {
            values.put(MediaSupport.PATH, images.get(i));
            values.put(MediaSupport.ID_MODULE, idBCard);
            db.insert(MediaSupport.TABLE_NAME, values);
        }
    }

    public ArrayList<String> getAttachments(int idBCard) {
        ArrayList<String> images = new ArrayList<>();
        // idBCard is an int, so it is concatenated without quoting. The result holds the path of
        // every row whose ID_MODULE equals it, in cursor order; a NULL path comes back as a null
        // entry.
        Cursor c = db.rawQuery("SELECT * FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.ID_MODULE +
                " = " + idBCard);

        // moveToFirst returns false on an empty result, so the do-while runs only when there is at
        // least one row; otherwise an empty list is returned.
        if (c.moveToFirst()) {
            do {
                images.add(c.getString(c.getColumnIndex(MediaSupport.PATH)));
            } while (c.moveToNext());
        }
        c.close();
        return images;
    }

    public void addMedia(Media media, String module) {
        ContentValues values = new ContentValues();
        // The module name comes from the argument, not from the Media object. getMedia and the
        // business card and person readers filter on this value.
        values.put(MediaSupport.ID_MEDIA, media.getId());
        values.put(MediaSupport.URL, media.getUrl());
        values.put(MediaSupport.PATH, media.getPath());
        values.put(MediaSupport.ID_MODULE, media.getIdModule());
        values.put(MediaSupport.MODULE, module);
        values.put(MediaSupport.MIME_TYPE, media.getMimeType());
        values.put(MediaSupport.FILE_NAME, media.getFileName());
        values.put(MediaSupport.SIZE, media.getSize());
        // A repeated id collides on the ID_MEDIA primary key. The write therefore goes through the
        // helper's insertWithOnConflictIgnore rather than plain insert.
        db.insertWithOnConflictIgnore(MediaSupport.TABLE_NAME, values);

    }

    public void updateMediaPath(String id, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaSupport.PATH, path);
        // The WHERE clause matches the primary key, so at most one row changes. A non-empty path
        // removes the row from every reader that requires an empty path.
        db.update(MediaSupport.TABLE_NAME, values, MediaSupport.ID_MEDIA + "=" + quote(id));
    }

    public Media getMedia(String path, String module) {

        // The object is created before the query, so the method never returns null. With no match,
        // the caller gets a Media whose fields are unset.
        Media media = new Media();

        String query = "SELECT * FROM " + MediaSupport.TABLE_NAME + " WHERE " + MediaSupport.PATH + " = "
                + quote(path) + " AND " + MediaSupport.MODULE + " = " + quote(module);

        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {

            // Each row overwrites the same object, so with several matches the last row read wins.
            // Only id, path and module id are filled; url, mime type, file name and size stay
            // unset.
            do {
                media.setId(c.getString(c.getColumnIndex(MediaSupport.ID_MEDIA)));
                media.setPath(c.getString(c.getColumnIndex(MediaSupport.PATH)));
                media.setIdModule(c.getString(c.getColumnIndex(MediaSupport.ID_MODULE)));
            } while (c.moveToNext());
        }
        c.close();
        return media;
    }

    public ArrayList<Media> getEventLogoMediaUrls(String idsEvent) {
        ArrayList<Media> medias = new ArrayList<>();
        // The media id is aliased to MEDIA so the read below does not depend on which column
        // getColumnIndex picks if a joined table has a column of the same name. The WHERE tests on
        // ET columns drop media that have no matching translation row, even though this is a LEFT
        // JOIN. Only logos referenced by one of the listed events in the current language come
        // back.
        String query = "SELECT M." + MediaSupport.ID_MEDIA + " AS MEDIA,* FROM " + MediaSupport.TABLE_NAME + " M "
                + "LEFT JOIN " + EventSupport.TABLE_NAME_TRANSLATION + " ET "
                + "ON M." + MediaSupport.ID_MEDIA + " = ET." + EventSupport.LOGO + " "
                + "WHERE ET." + EventSupport.ID_EVENT + " IN (" + quoteList(idsEvent) + ") AND " + MediaSupport.PATH + " = '' AND ET." + EventSupport.LANGUAGE + " = '" + Const.getLanguage() + "'";
        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {

            do {
                Media media = new Media();
                // Url, mime type and file name are copied. Path and size are left unset, and the
                // path is empty anyway because of the query's filter.
                media.setId(c.getString(c.getColumnIndex("MEDIA")));
                media.setUrl(c.getString(c.getColumnIndex(MediaSupport.URL)));

                media.setMimeType(c.getString(c.getColumnIndex(MediaSupport.MIME_TYPE)));
                media.setFileName(c.getString(c.getColumnIndex(MediaSupport.FILE_NAME)));

                medias.add(media);

            } while (c.moveToNext());
        }

        c.close();
        return medias;
    }

    public ArrayList<Media> getEventLogoMediaUrls() {
        ArrayList<Media> medias = new ArrayList<>();
        // Same query as the overload above without the event filter: it returns the logos of every
        // event translation in the current language whose media path is still empty.
        String query = "SELECT M." + MediaSupport.ID_MEDIA + " AS MEDIA,* FROM " + MediaSupport.TABLE_NAME + " M "
                + "LEFT JOIN " + EventSupport.TABLE_NAME_TRANSLATION + " ET "
                + "ON M." + MediaSupport.ID_MEDIA + " = ET." + EventSupport.LOGO + " "
                + "WHERE " + MediaSupport.PATH + " = '' AND ET." + EventSupport.LANGUAGE + " = '" + Const.getLanguage() + "'";
        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {

            do {
                Media media = new Media();
                media.setId(c.getString(c.getColumnIndex("MEDIA")));
                media.setUrl(c.getString(c.getColumnIndex(MediaSupport.URL)));
                media.setMimeType(c.getString(c.getColumnIndex(MediaSupport.MIME_TYPE)));
                media.setFileName(c.getString(c.getColumnIndex(MediaSupport.FILE_NAME)));
                medias.add(media);

            } while (c.moveToNext());
        }

        c.close();
        return medias;
    }

    public ArrayList<Media> getEventBackgroundMediaUrls(String idEvent) {
        ArrayList<Media> medias = new ArrayList<>();
        // Takes a single quoted event id and joins on the background image column instead of the
        // logo.
        String query = "SELECT M." + MediaSupport.ID_MEDIA + " AS MEDIA, * FROM " + MediaSupport.TABLE_NAME + " M "
                + "LEFT JOIN " + EventSupport.TABLE_NAME_TRANSLATION + " ET "
                + "ON M." + MediaSupport.ID_MEDIA + " = ET." + EventSupport.BACKGROUND_IMAGE + " "
                + "WHERE ET." + EventSupport.ID_EVENT + " = " + quote(idEvent) + " AND " + MediaSupport.PATH + " = '' AND ET." + EventSupport.LANGUAGE + " = '" + Const.getLanguage() + "'";
        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {
            do {
                Media media = new Media();
                media.setId(c.getString(c.getColumnIndex("MEDIA")));
                media.setUrl(c.getString(c.getColumnIndex(MediaSupport.URL)));
                media.setMimeType(c.getString(c.getColumnIndex(MediaSupport.MIME_TYPE)));
                media.setFileName(c.getString(c.getColumnIndex(MediaSupport.FILE_NAME)));
                medias.add(media);

            } while (c.moveToNext());
        }

        c.close();
        return medias;
    }

    public ArrayList<Media> getEventInfoBackgroundMediaUrls(String idEvent) {
        ArrayList<Media> medias = new ArrayList<>();
        // Same shape as getEventBackgroundMediaUrls, but joined on the info background image
        // column.
        String query = "SELECT M." + MediaSupport.ID_MEDIA + " AS MEDIA, * FROM " + MediaSupport.TABLE_NAME + " M "
                + "LEFT JOIN " + EventSupport.TABLE_NAME_TRANSLATION + " ET "
                + "ON M." + MediaSupport.ID_MEDIA + " = ET." + EventSupport.INFO_BACKGROUND_IMAGE + " "
                + "WHERE ET." + EventSupport.ID_EVENT + " = " + quote(idEvent) + " AND " + MediaSupport.PATH + " = '' AND ET." + EventSupport.LANGUAGE + " = '" + Const.getLanguage() + "'";
        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {
            do {
                Media media = new Media();
                media.setId(c.getString(c.getColumnIndex("MEDIA")));
                media.setUrl(c.getString(c.getColumnIndex(MediaSupport.URL)));
                media.setMimeType(c.getString(c.getColumnIndex(MediaSupport.MIME_TYPE)));
                media.setFileName(c.getString(c.getColumnIndex(MediaSupport.FILE_NAME)));
                medias.add(media);

            } while (c.moveToNext());
        }
        c.close();
        return medias;
    }

    public ArrayList<Media> getPavillionMediaUrls(String idPavillion) {
        ArrayList<Media> medias = new ArrayList<>();
        // idPavillion may be a comma separated list; quoteList turns 1,2 into '1','2' for the IN
        // clause.
        String query = "SELECT M." + MediaSupport.ID_MEDIA + " AS MEDIA,* FROM " + MediaSupport.TABLE_NAME + " M "
                + "LEFT JOIN " + PavillionSupport.TABLE_NAME_TRANSLATION + " PT "
                + "ON M." + MediaSupport.ID_MEDIA + " = PT." + PavillionSupport.IMAGE + " "
                + "WHERE PT." + PavillionSupport.ID_PAVILLION + " IN (" + quoteList(idPavillion) + ") AND " + MediaSupport.PATH + " = '' AND PT." + PavillionSupport.LANGUAGE + "='" + Const.getLanguage() + "'";
        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {
            do {
                Media media = new Media();
                media.setId(c.getString(c.getColumnIndex("MEDIA")));
                media.setUrl(c.getString(c.getColumnIndex(MediaSupport.URL)));
                media.setMimeType(c.getString(c.getColumnIndex(MediaSupport.MIME_TYPE)));
                media.setFileName(c.getString(c.getColumnIndex(MediaSupport.FILE_NAME)));
                medias.add(media);

            } while (c.moveToNext());
        }
        c.close();
        return medias;
    }

    public Media getPartnerLogoUrl(String idPartner) {
        // Stays null when no row matches, so callers must check for null. With several rows, the
        // last one read is returned.
        Media media = null;
        // There is no language filter here because the join is on the partner table itself, not on
        // a translation table.
        String query = "SELECT M." + MediaSupport.ID_MEDIA + " AS MEDIA,* FROM " + MediaSupport.TABLE_NAME + " M "
                + "LEFT JOIN " + PartnerSupport.TABLE_NAME + " P "
                + "ON M." + MediaSupport.ID_MEDIA + " = P." + PartnerSupport.COMPANY_LOGO + " "
                + "WHERE P." + PartnerSupport.ID_PARTNER + " = " + quote(idPartner) + " AND " + MediaSupport.PATH + " = ''";
        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {

            do {
                media = new Media();
                media.setId(c.getString(c.getColumnIndex("MEDIA")));
                media.setUrl(c.getString(c.getColumnIndex(MediaSupport.URL)));
                media.setMimeType(c.getString(c.getColumnIndex(MediaSupport.MIME_TYPE)));
                media.setFileName(c.getString(c.getColumnIndex(MediaSupport.FILE_NAME)));

            } while (c.moveToNext());
        }
        c.close();
        return media;
    }

    public ArrayList<Media> getCatalogueMediaUrls(String idCatalogue) {
        ArrayList<Media> medias = new ArrayList<>();
        // Returns the cover images of one catalogue in the current language whose path is still
        // empty.
        String query = "SELECT M." + MediaSupport.ID_MEDIA + " AS MEDIA,* FROM " + MediaSupport.TABLE_NAME + " M "
                + "LEFT JOIN " + CatalogueSupport.TABLE_NAME_TRANSLATION + " C "
                + "ON M." + MediaSupport.ID_MEDIA + " = C." + CatalogueSupport.COVER_IMAGE + " "
                + "WHERE C." + CatalogueSupport.ID_CATALOGUE + " = " + quote(idCatalogue)
                + " AND " + MediaSupport.PATH + " = '' AND C." + CatalogueSupport.LANGUAGE + " = '" + Const.getLanguage() + "'";
        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {
            do {
                Media media = new Media();
                media.setId(c.getString(c.getColumnIndex("MEDIA")));
                media.setUrl(c.getString(c.getColumnIndex(MediaSupport.URL)));
                media.setMimeType(c.getString(c.getColumnIndex(MediaSupport.MIME_TYPE)));
                media.setFileName(c.getString(c.getColumnIndex(MediaSupport.FILE_NAME)));
                medias.add(media);

            } while (c.moveToNext());
        }
        c.close();
        return medias;
    }

    public ArrayList<Media> getProductMediaUrls(String idCatalogue) {
        ArrayList<Media> medias = new ArrayList<>();
        // First pass, product images of the catalogue. DELETED = 0 on the joined product excludes
        // removed products, and the language test applies to the image translation rows.
        String query = "SELECT M." + MediaSupport.ID_MEDIA + " as MEDIA,* "
                + "FROM " + MediaSupport.TABLE_NAME + " M "
                + "LEFT JOIN " + ProductSupport.TABLE_NAME_TRANSLATION_IMAGE + " PIT "
                + "ON M." + MediaSupport.ID_MEDIA + " = PIT." + ProductSupport.ID_MEDIA + " "
                + "LEFT JOIN " + ProductSupport.TABLE_NAME + " P "
                + "ON PIT." + ProductSupport.ID_PRODUCT + " = P." + ProductSupport.ID_PRODUCT + " "
                + "WHERE P." + ProductSupport.DELETED + " = 0 AND P." + ProductSupport.ID_CATALOGUE + " = "
                + quote(idCatalogue) + " AND PIT." + ProductSupport.LANGUAGE + "='" + Const.getLanguage() + "' AND " + MediaSupport.PATH + " = ''";
        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {
            do {
                Media media = new Media();
                media.setId(c.getString(c.getColumnIndex("MEDIA")));
                media.setUrl(c.getString(c.getColumnIndex(MediaSupport.URL)));
                media.setMimeType(c.getString(c.getColumnIndex(MediaSupport.MIME_TYPE)));
                media.setFileName(c.getString(c.getColumnIndex(MediaSupport.FILE_NAME)));
                medias.add(media);

            } while (c.moveToNext());
        }
        // Closed before c is reassigned to the second cursor; without this the first cursor would
        // stay open.
        c.close();
        // Second pass, product attachments of the same catalogue, appended after the images. A
        // media id referenced by several products, or used both as an image and as an attachment,
        // may appear more than once in the result.
        query = "SELECT M." + MediaSupport.ID_MEDIA + " as MEDIA,* "
                + "FROM " + MediaSupport.TABLE_NAME + " M "
                + "LEFT JOIN " + ProductSupport.TABLE_NAME_TRANSLATION + " PT "
                + "ON M." + MediaSupport.ID_MEDIA + " = PT." + ProductSupport.ATTACHMENT + " "
                + "LEFT JOIN " + ProductSupport.TABLE_NAME + " P "
                + "ON PT." + ProductSupport.ID_PRODUCT + " = P." + ProductSupport.ID_PRODUCT + " "
                + "WHERE P." + ProductSupport.DELETED + " = 0 AND  P." + ProductSupport.ID_CATALOGUE + " = "
                + quote(idCatalogue) + " AND PT." + ProductSupport.LANGUAGE + "='" + Const.getLanguage() + "' AND " + MediaSupport.PATH + " = ''";
        c = db.rawQuery(query);

        if (c.moveToFirst()) {
            do {
                Media media = new Media();
                media.setId(c.getString(c.getColumnIndex("MEDIA")));
                media.setUrl(c.getString(c.getColumnIndex(MediaSupport.URL)));

                media.setMimeType(c.getString(c.getColumnIndex(MediaSupport.MIME_TYPE)));
                media.setFileName(c.getString(c.getColumnIndex(MediaSupport.FILE_NAME)));

                medias.add(media);

            } while (c.moveToNext());
        }

        c.close();
        return medias;
    }

    public Media getScheduleAttachmentUrl(String idSchedule) {
        // Null when nothing matches. With several rows, the last one read is returned.
        Media media = null;
        String query = "SELECT M." + MediaSupport.ID_MEDIA + " AS MEDIA,* FROM " + MediaSupport.TABLE_NAME + " M "
                + "LEFT JOIN " + ScheduleSupport.TABLE_NAME_TRANSLATION + " ST "
                + "ON M." + MediaSupport.ID_MEDIA + " = ST." + ScheduleSupport.ATTACHMENT
                + " WHERE ST." + ScheduleSupport.ID_SCHEDULE + " = " + quote(idSchedule) + " AND "
                + MediaSupport.PATH + " = '' AND ST." + ScheduleSupport.LANGUAGE + "='" + Const.getLanguage() + "'";
        Cursor c = db.rawQuery(query);

        // Writes the full query text to the Android log at info level.
        Log.i("ANSELMO", query);

        if (c.moveToFirst()) {
            do {
                media = new Media();
                media.setId(c.getString(c.getColumnIndex("MEDIA")));
                media.setUrl(c.getString(c.getColumnIndex(MediaSupport.URL)));

                media.setMimeType(c.getString(c.getColumnIndex(MediaSupport.MIME_TYPE)));
                media.setFileName(c.getString(c.getColumnIndex(MediaSupport.FILE_NAME)));

            } while (c.moveToNext());
        }

        c.close();
        return media;
    }

    public ArrayList<Media> getBCardMediaUrls() {

        ArrayList<Media> medias = new ArrayList<>();
        // Returns rows filed under the module text BusinessCardSupport.TABLE_NAME, across all
        // cards, whose path is still empty. There is no join, so the media id is read by its own
        // column name.
        String query = "SELECT * FROM " + MediaSupport.TABLE_NAME + "  "
                + "WHERE " + MediaSupport.PATH + " = '' AND " + MediaSupport.MODULE + " = '" + BusinessCardSupport.TABLE_NAME + "'";
        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {

            do {
                Media media = new Media();
                media.setId(c.getString(c.getColumnIndex(MediaSupport.ID_MEDIA)));
                media.setUrl(c.getString(c.getColumnIndex(MediaSupport.URL)));

                media.setMimeType(c.getString(c.getColumnIndex(MediaSupport.MIME_TYPE)));
                media.setFileName(c.getString(c.getColumnIndex(MediaSupport.FILE_NAME)));

                medias.add(media);

            } while (c.moveToNext());
        }

        c.close();
        return medias;
    }

    public ArrayList<Media> getMyBCardMediaUrls() {

        ArrayList<Media> medias = new ArrayList<>();
        // Starts from the business card table and keeps only cards with IS_MINE = 1 whose
        // USER_IMAGE media row exists, has an empty path and has the business card module. The
        // WHERE tests on M columns make the LEFT JOIN keep only matched rows.
        String query = "SELECT * FROM " + BusinessCardSupport.TABLE_NAME + " B "
                + "LEFT JOIN " + MediaSupport.TABLE_NAME + " M "
                + "ON B." + BusinessCardSupport.USER_IMAGE + " = M." + MediaSupport.ID_MEDIA + " "
                + "WHERE B." + BusinessCardSupport.IS_MINE + " = 1 AND M." + MediaSupport.PATH + " = '' AND "
                + "M." + MediaSupport.MODULE + " = '" + BusinessCardSupport.TABLE_NAME + "'";
        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {

            do {
                Media media = new Media();
                // SELECT * returns the columns of both tables, and the media id is read by its
                // column name, not through an alias.
                media.setId(c.getString(c.getColumnIndex(MediaSupport.ID_MEDIA)));
                media.setUrl(c.getString(c.getColumnIndex(MediaSupport.URL)));
                media.setMimeType(c.getString(c.getColumnIndex(MediaSupport.MIME_TYPE)));
                media.setFileName(c.getString(c.getColumnIndex(MediaSupport.FILE_NAME)));
                medias.add(media);

            } while (c.moveToNext());
        }
        c.close();
        return medias;
    }

    public ArrayList<Media> getBCardMyDefaultMediaUrls() {

        ArrayList<Media> medias = new ArrayList<>();
        // Same as getMyBCardMediaUrls, but selects cards with DEFAULT = 1 instead of IS_MINE = 1.
        String query = "SELECT * FROM " + BusinessCardSupport.TABLE_NAME + " B "
                + "LEFT JOIN " + MediaSupport.TABLE_NAME + " M "
                + "ON B." + BusinessCardSupport.USER_IMAGE + " = M." + MediaSupport.ID_MEDIA + " "
                + "WHERE B." + BusinessCardSupport.DEFAULT + " = 1 AND M." + MediaSupport.PATH + " = '' AND "
                + "M." + MediaSupport.MODULE + " = '" + BusinessCardSupport.TABLE_NAME + "'";
        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {

            do {
                Media media = new Media();
                media.setId(c.getString(c.getColumnIndex(MediaSupport.ID_MEDIA)));
                media.setUrl(c.getString(c.getColumnIndex(MediaSupport.URL)));
                media.setMimeType(c.getString(c.getColumnIndex(MediaSupport.MIME_TYPE)));
                media.setFileName(c.getString(c.getColumnIndex(MediaSupport.FILE_NAME)));
                medias.add(media);

            } while (c.moveToNext());
        }
        c.close();
        return medias;
    }

    public ArrayList<Media> getPersonMediaUrls() {
        ArrayList<Media> medias = new ArrayList<>();
        // Module is matched against the fixed text 'Person', not against a table name constant.
        String query = "SELECT * FROM " + MediaSupport.TABLE_NAME + "  WHERE " + MediaSupport.PATH + " = '' AND " + MediaSupport.MODULE + " = 'Person'";
        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {

            do {
                Media media = new Media();
                media.setId(c.getString(c.getColumnIndex(MediaSupport.ID_MEDIA)));
                media.setUrl(c.getString(c.getColumnIndex(MediaSupport.URL)));

                media.setMimeType(c.getString(c.getColumnIndex(MediaSupport.MIME_TYPE)));
                media.setFileName(c.getString(c.getColumnIndex(MediaSupport.FILE_NAME)));

                medias.add(media);

            } while (c.moveToNext());
        }

        c.close();
        return medias;
    }

    public ArrayList<Media> getMapMediaUrls(String idsMap) {
        ArrayList<Media> medias = new ArrayList<>();
        // idsMap is a comma separated list of media ids matched directly against the media table,
        // with no join; see quoteList for the accepted forms.
        String query = "SELECT * FROM " + MediaSupport.TABLE_NAME + " M "
                + "WHERE M." + MediaSupport.ID_MEDIA + " IN (" + quoteList(idsMap) + ") AND M." + MediaSupport.PATH + " = ''";
        Cursor c = db.rawQuery(query);

        if (c.moveToFirst()) {
            do {
                Media media = new Media();
                media.setId(c.getString(c.getColumnIndex(MediaSupport.ID_MEDIA)));
                media.setUrl(c.getString(c.getColumnIndex(MediaSupport.URL)));
                media.setMimeType(c.getString(c.getColumnIndex(MediaSupport.MIME_TYPE)));
                media.setFileName(c.getString(c.getColumnIndex(MediaSupport.FILE_NAME)));
                medias.add(media);

            } while (c.moveToNext());
        }

        c.close();
        return medias;
    }

}
