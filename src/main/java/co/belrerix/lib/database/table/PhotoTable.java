/*
 * Records photos taken for a module item of an event and links each one to an Interaction row.
 * addPhoto inserts the photo and logs an interaction of type photo whose value is the resized
 * path. deletePhoto later uses that same path to flag both rows as deleted. The two readers return
 * non-deleted photos, either for one module item or for a whole event.
 */
package co.belrerix.lib.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.entities.Interaction;
import co.belrerix.lib.entities.Photo;
import co.belrerix.lib.entities.support.PhotoSupport;

import java.util.ArrayList;

public class PhotoTable {

    /**
     * ID_PHOTO autoincrements, so addPhoto leaves it out and SQLite assigns it. DELETED defaults
     * to 0, so new rows are visible to the readers.
     */
    public static String CREATE_PHOTO_TABLE = "CREATE TABLE IF NOT EXISTS " + PhotoSupport.TABLE_NAME + " (" +
            PhotoSupport.ID_PHOTO + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            PhotoSupport.MODULE + " VARCHAR(100)," +
            PhotoSupport.ID_MODULE + " VARCHAR(36)," +
            PhotoSupport.ID_EVENT + " VARCHAR(36)," +
            PhotoSupport.PHOTO + " VARCHAR(500)," +
            PhotoSupport.RESIZED_PHOTO + " VARCHAR(500)," +
            PhotoSupport.URL_PHOTO + " VARCHAR(500)," +
            PhotoSupport.DELETED + " INTEGER DEFAULT 0);";

    public static String DROP_PHOTO_TABLE = "DROP TABLE IF EXISTS " + PhotoSupport.TABLE_NAME;
    SQLdataHelper db;

    public PhotoTable() {
        this.db = SQLdataHelper.getInstance();
    }

    /**
     * Uses a plain insert, so each call adds a new row and saving the same photo twice gives two
     * rows. The deleted column is not set and takes its default.
     */
    public void addPhoto(Photo photo, String idEvent) {
        ContentValues values = new ContentValues();
        values.put(PhotoSupport.MODULE, photo.getModule());
        values.put(PhotoSupport.ID_MODULE, photo.getIdModule());
        values.put(PhotoSupport.PHOTO, photo.getPhoto());
        values.put(PhotoSupport.RESIZED_PHOTO, photo.getResizedPhoto());
        values.put(PhotoSupport.URL_PHOTO, photo.getUrlPhoto());
        values.put(PhotoSupport.ID_EVENT, idEvent);
        db.insert(PhotoSupport.TABLE_NAME, values);

        Interaction interaction = new Interaction();
        interaction.setInteractionModule(photo.getModule());
        interaction.setInteractionIdModule(photo.getIdModule());
        interaction.setInteractionType("photo");
        // The resized path is what deletePhoto matches to find this interaction again; changing
        // what is stored here breaks that link.
        interaction.setInteractionValue(photo.getResizedPhoto());
        interaction.setIdEvent(idEvent);

        InteractionTable interactionTable = new InteractionTable();
        interactionTable.addInteraction(interaction, false);
    }

    /**
     * Filters on module, module id and deleted = 0. Only the id and the three path fields are
     * filled; module, module id and event stay unset on the returned photos.
     */
    public ArrayList<Photo> getPhotos(String module, String idModule) {
        ArrayList<Photo> photos = new ArrayList<>();

        String query = "SELECT * FROM " + PhotoSupport.TABLE_NAME + " WHERE " + PhotoSupport.MODULE + " =" + quote(module) + " AND " + PhotoSupport.ID_MODULE + " = " + quote(idModule) + " AND " + PhotoSupport.DELETED + " = 0";

        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {
            do {
                Photo photo = new Photo();
                photo.setIdPhoto(c.getInt(c.getColumnIndex(PhotoSupport.ID_PHOTO)));
                photo.setPhoto(c.getString(c.getColumnIndex(PhotoSupport.PHOTO)));
                photo.setResizedPhoto(c.getString(c.getColumnIndex(PhotoSupport.RESIZED_PHOTO)));
                photo.setUrlPhoto(c.getString(c.getColumnIndex(PhotoSupport.URL_PHOTO)));
                photos.add(photo);
            } while (c.moveToNext());
        }
        c.close();

        return photos;
    }

    /**
     * Uses the same mapping as getPhotos but selects every non-deleted photo of the event, across
     * all modules.
     */
    public ArrayList<Photo> getAllEventPhotos(String idEvent) {
        ArrayList<Photo> photos = new ArrayList<>();

        String query = "SELECT * FROM " + PhotoSupport.TABLE_NAME + " WHERE " + PhotoSupport.ID_EVENT + " = " + quote(idEvent) + " AND " + PhotoSupport.DELETED + " = 0";

        Cursor c = db.rawQuery(query);
        if (c.moveToFirst()) {
            do {
                Photo photo = new Photo();
                photo.setIdPhoto(c.getInt(c.getColumnIndex(PhotoSupport.ID_PHOTO)));
                photo.setPhoto(c.getString(c.getColumnIndex(PhotoSupport.PHOTO)));
                photo.setResizedPhoto(c.getString(c.getColumnIndex(PhotoSupport.RESIZED_PHOTO)));
                photo.setUrlPhoto(c.getString(c.getColumnIndex(PhotoSupport.URL_PHOTO)));
                photos.add(photo);
            } while (c.moveToNext());
        }
        c.close();

        return photos;
    }

    /**
     * Soft delete keyed on the resized path, not the photo id. Every photo row with that path is
     * flagged, and so is every photo-type interaction whose value equals it.
     */
    public void deletePhoto(String path) {
        ContentValues values = new ContentValues();
        values.put(PhotoSupport.DELETED, 1);
        db.update(PhotoSupport.TABLE_NAME, values, PhotoSupport.RESIZED_PHOTO + " = " + quote(path));

        ContentValues values1 = new ContentValues();
        values1.put("deleted", 1);
        db.update("Interaction", values1, "interactionValue =" + quote(path) + " AND interactionType = 'photo'");
    }

    /**
     * A null value becomes the quoted text 'null', so it matches only rows that store that literal
     * text, never SQL NULL.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

}
