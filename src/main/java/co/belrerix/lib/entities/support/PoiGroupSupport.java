/*
 * String constants for the PoiGroup record and its PoiGroupTranslation companion.
 */
package co.belrerix.lib.entities.support;

public class PoiGroupSupport {
    public static final String TABLE_NAME = "PoiGroup";
    public static final String ID_POI_GROUP = "id";
    /**
     * Unlike its final neighbours, DELETED is a mutable static.
     */
    public static String DELETED = "deleted";

    public static final String TABLE_NAME_TRANSLATION = "PoiGroupTranslation";
    public static final String NAME = "name";
    public static final String LANGUAGE = "language";
}
