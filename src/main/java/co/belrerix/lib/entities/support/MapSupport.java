/*
 * Holds the Map and MapTranslation table names, plus field keys for map coordinates, zoom level,
 * overlay x, y, dx and dy, overlay id, event, name and language.
 */
package co.belrerix.lib.entities.support;

public class MapSupport {

    public static String TABLE_NAME = "Map";
    public static String TABLE_NAME_TRANSLATION = "MapTranslation";

    public static String ID_MAP = "id";

    public static String COORDS_X = "coords_x";
    public static String COORDS_Y = "coords_y";
    public static String ZOOM_LEVEL = "zoom_level";

    public static String OVERLAY_X = "overlay_x";
    public static String OVERLAY_Y = "overlay_y";

    public static String OVERLAY_DX = "overlay_dx";
    public static String OVERLAY_DY = "overlay_dy";

    /**
     * The deleted key here is "_deleted", with a leading underscore, unlike the "deleted" used
     * elsewhere.
     */
    public static String DELETED = "_deleted";

    public static String OVERLAY = "id_overlay";

    public static String ID_EVENT= "idEvent";

    public static String NAME = "name";

    public static String LANGUAGE = "language";
}
