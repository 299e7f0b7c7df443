/*
 * String constants for the Pavillion record and its PavillionTranslation companion. None are
 * final, so each can be reassigned at run time.
 */
package co.belrerix.lib.entities.support;

public class PavillionSupport {
    public static String TABLE_NAME = "Pavillion";
    public static String TABLE_NAME_TRANSLATION = "PavillionTranslation";

    public static String ID_PAVILLION = "id";
    public static String ID_EVENT = "idEvent";
    public static String NAME = "name";
    public static String IMAGE = "image";
    public static String DELETED = "deleted";
    public static String LANGUAGE = "language";
}
