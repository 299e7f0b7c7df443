/*
 * Holds the Groups and GroupsTranslation table names and their field keys. The plural "Groups" is
 * not the SQL reserved word GROUP, so it needs no quoting.
 */
package co.belrerix.lib.entities.support;

public class GroupSupport {

    public static final String TABLE_NAME = "Groups";
    public static final String TABLE_NAME_TRANSLATION = "GroupsTranslation";

    public static final String ID_GROUP= "id";
    public static final String COLOR = "color";
    public static final String NAME= "name";
    public static final String LANGUAGE = "language";

    public static String DELETED = "deleted";

}
