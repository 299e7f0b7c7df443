/*
 * Holds the EventUGCData table name and field keys for a note and a favourite tied to an event and
 * a module, each with its own id and revision key. ID_FAVOURITE holds "idNumberFavourite".
 */
package co.belrerix.lib.entities.support;

public class EventUGCDataSupport {

    public static String TABLE_NAME = "EventUGCData";

    public static String ID_MODULE = "idModule";
    public static String ID_EVENT = "idEvent";

    public static String NOTE = "note";
    public static String FAVOURITE = "favourite";

    public static String ID_NOTE = "idNote";
    public static String ID_FAVOURITE = "idNumberFavourite";

    public static String REVISION_NOTE = "revisionNumberNote";

    public static String REVISION_FAVOURITE= "revisionNumberFavourite";
}
