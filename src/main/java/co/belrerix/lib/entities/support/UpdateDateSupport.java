/*
 * String constants for the UpdateTable record and the module names stored under its MODULE key.
 * Every module name except CATALOGUE_MODULE has a partner formed by appending "Sync", for example
 * "bCardMy" and "bCardMySync".
 */
package co.belrerix.lib.entities.support;

public class UpdateDateSupport {
    public static String TABLE_NAME = "UpdateTable";
    public static String ID_UPDATE_TABLE = "id";
    public static String MODULE = "module";
    public static String ID_MODULE = "idModule";
    public static String DATE = "date";

    /**
     * EVENT_MODULE ("event") and EVENT_MAIN_MODULE ("eventMain") are distinct names, each with its
     * own Sync partner.
     */
    public static String EVENT_MODULE = "event";
    public static String EVENT_MODULE_SYNC = "eventSync";
    public static String CATALOGUE_MODULE = "catalogue";
    public static String BCARD_RECEIVED = "bCardReceived";
    public static String BCARD_RECEIVED_SYNC = "bCardReceivedSync";
    public static String BCARD_MY = "bCardMy";
    public static String BCARD_MY_SYNC = "bCardMySync";
    public static String BCARD_SENT = "bCardSent";
    public static String BCARD_SENT_SYNC = "bCardSentSync";
    public static String BCARD_LOCAL = "bCardLocal";
    public static String BCARD_LOCAL_SYNC = "bCardLocalSync";
    public static String BCARD_LOCAL_NOTE = "bCardLocalNote";
    public static String BCARD_LOCAL_NOTE_SYNC = "bCardLocalNoteSync";
    public static String BCARD_RECEIVED_NOTE = "bCardReceivedNote";
    public static String BCARD_RECEIVED_NOTE_SYNC = "bCardReceivedNoteSync";

    /**
     * Here the Sync key is declared before its base key, the reverse of the pairs above, which has
     * no effect on either value.
     */
    public static String EVENT_MAIN_MODULE_SYNC = "eventMainSync";
    public static String EVENT_MAIN_MODULE = "eventMain";
}
