/*
 * String constants for the Poi record and its PoiTranslation companion. None are final. COORDS_X
 * and COORDS_Y hold the same "coords_x" and "coords_y" strings as StandSupport.
 */
package co.belrerix.lib.entities.support;

public class PoiSupport {
    public static String TABLE_NAME = "Poi";
    public static String TABLE_NAME_TRANSLATION = "PoiTranslation";

    public static String ID_POI = "id";
    public static String ID_MAP = "idMap";
    public static String COORDS_X = "coords_x";
    public static String COORDS_Y = "coords_y";
    public static String ICON = "icon";
    public static String LINK_URL = "link_url";
    public static String DELETED = "deleted";

    /**
     * TITLE, DESCRIPTION and LANGUAGE are grouped after the translation table name, apart from the
     * main record keys above.
     */
    public static String TITLE = "title";
    public static String DESCRIPTION = "description";
    public static String LANGUAGE = "language";
}
