/*
 * String constants for the Page record and its PageTranslation companion, whose own keys are TITLE
 * and LANGUAGE.
 */
package co.belrerix.lib.entities.support;

public class PageSupport {
    public static final String TABLE_NAME = "Page";
    public static final String ID_PAGE = "id";
    public static final String ID_MAP = "idMap";
    public static final String ID_EVENT = "idEvent";
    public static final String PRIORITY = "priority";
    public static final String CONTENT_TEXT = "content_text";
    public static final String CONTENT_URL = "content_url";
    /**
     * DELETED is the only field here that is not final. It is therefore not a compile-time
     * constant, and a reassignment at run time would be seen by every reader.
     */
    public static String DELETED = "deleted";

    public static final String TABLE_NAME_TRANSLATION = "PageTranslation";
    public static final String TITLE = "title";
    public static final String LANGUAGE = "language";
}
