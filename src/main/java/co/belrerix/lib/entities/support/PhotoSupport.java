/*
 * String constants for the Photo record. None are final. PHOTO, RESIZED_PHOTO and URL_PHOTO are
 * three distinct keys, and MODULE and ID_MODULE hold the same strings as their namesakes in
 * UpdateDateSupport.
 */
package co.belrerix.lib.entities.support;

public class PhotoSupport {
    public static String TABLE_NAME = "Photo";
    public static String ID_PHOTO = "idPhoto";
    public static String MODULE = "module";
    public static String ID_MODULE = "idModule";
    public static String PHOTO = "photo";
    public static String RESIZED_PHOTO = "resizedPhoto";
    public static String URL_PHOTO = "urlPhoto";
    public static String ID_EVENT = "idEvent";
    public static String DELETED = "deleted";
}
