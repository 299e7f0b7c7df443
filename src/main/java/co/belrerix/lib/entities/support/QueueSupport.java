/*
 * String constants for the Queue record: its field keys, three integer priority levels, and
 * method-name strings grouped into bCard, favourite, note, email and event operations. Nothing is
 * final, so even the priorities are plain mutable ints that can change at run time.
 */
package co.belrerix.lib.entities.support;

public class QueueSupport {
    public static String TABLE_NAME = "Queue";

    public static String ID_QUEUE = "id";
    public static String CALL = "call";
    public static String METHOD_NAME = "methodName";
    public static String ID_MODULE = "idModule";
    public static String ID_LOCAL = "idLocal";
    public static String PRIORITY = "priority";
    public static String ROOT = "root";

    /**
     * The levels are distinct ints ordered EVENT (2) above BCARD (1) above EMAIL (0). Giving two
     * of them the same number would make those kinds indistinguishable when compared by priority.
     */
    public static int PRIORITY_EVENT = 2;
    public static int PRIORITY_BCARD = 1;
    public static int PRIORITY_EMAIL = 0;

    /**
     * In this bCard group, each string is its constant's name in lower camel case with "BCard"
     * capitalised. For example, CREATE_LOCAL_BCARD_NOTE is "createLocalBCardNote".
     */
    public static String CREATE_MY_BCARD = "createMyBCard";
    public static String CREATE_LOCAL_BCARD = "createLocalBCard";
    public static String SEND_MY_BCARD = "sendMyBCard";
    public static String UPDATE_MY_BCARD = "updateMyBCard";
    public static String UPDATE_LOCAL_BCARD = "updateLocalBCard";
    public static String DELETE_MY_BCARD = "deleteMyBCard";
    public static String DELETE_LOCAL_BCARD = "deleteLocalBCard";
    public static String DELETE_RECEIVED_BCARD = "deleteReceivedBCard";
    public static String DELETE_SENT_BCARD = "deleteSentBCard";
    public static String CREATE_LOCAL_BCARD_NOTE = "createLocalBCardNote";
    public static String UPDATE_LOCAL_BCARD_NOTE = "updateLocalBCardNote";
    public static String CREATE_RECEIVED_BCARD_NOTE = "createReceivedBCardNote";
    public static String UPDATE_RECEIVED_BCARD_NOTE = "updateReceivedBCardNote";
    public static String DELETE_LOCAL_BCARD_NOTE = "deleteLocalBCardNote";
    public static String DELETE_RECEIVED_BCARD_NOTE = "deleteReceivedBCardNote";

    /**
     * Favourite operations come as update/insert pairs, one pair for partners and one for
     * schedules.
     */
    public static String UPDATE_FAVOURITE_PARTNER = "updateFavouritePartner";
    public static String INSERT_FAVOURITE_PARTNER = "insertFavouritePartner";
    public static String UPDATE_FAVOURITE_SCHEDULE = "updateFavouriteSchedule";
    public static String INSERT_FAVOURITE_SCHEDULE = "insertFavouriteSchedule";

    public static String CREATE_PARTNER_NOTE = "createPartnerNote";
    public static String UPDATE_PARTNER_NOTE = "updatePartnerNote";
    public static String CREATE_SCHEDULE_NOTE = "createScheduleNote";
    public static String UPDATE_SCHEDULE_NOTE = "updateScheduleNote";
    public static String DELETE_PARTNER_NOTE = "deleteScheduleNote";
    public static String DELETE_SCHEDULE_NOTE = "deletePartnerNote";

    /**
     * Email operations cover add, delete and update, each a distinct method-name string.
     */
    public static String ADD_EMAIL = "addEmail";
    public static String DELETE_EMAIL = "deleteEmail";
    public static String UPDATE_EMAIL = "updateEmail";

    /**
     * DELETE_EVENT stands alone as the only event operation string.
     */
    public static String  DELETE_EVENT = "deleteEvent";
}
