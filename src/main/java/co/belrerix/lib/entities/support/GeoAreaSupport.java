/*
 * Holds the GeoArea and GeoAreaTranslation table names and their field keys, including parent,
 * code and "updated_at". ID_MODULE, DELETED and UPDATED_AT are not final, while the rest are.
 */
package co.belrerix.lib.entities.support;

public class GeoAreaSupport {

    public static final String TABLE_NAME = "GeoArea";
    public static final String TABLE_NAME_TRANSLATION = "GeoAreaTranslation";

    public static final String ID_GEO_AREA = "id";
    public static String ID_MODULE = "idModule";
    public static final String LANGUAGE = "language";
    public static final String PARENT = "parent_id";
    public static final String NAME = "name";
    public static final String CODE = "code";

    public static String DELETED = "deleted";
    public static String UPDATED_AT = "updated_at";
}
