/*
 * Holds the Media table name and field keys for a media item's id, module and module id, MIME
 * type, file name, URL, path and size.
 */
package co.belrerix.lib.entities.support;

public class MediaSupport {

    public static String TABLE_NAME = "Media";

    public static String ID_MEDIA = "id";
    public static String ID_MODULE = "idModule";

    public static String MODULE = "module";
    public static String MIME_TYPE = "mimetype";
    public static String FILE_NAME = "filename";
    public static String URL = "url";

    public static String PATH = "path";

    public static String SIZE = "size";
}
