/*
 * Holds the Interaction table name and its field keys as final strings. The INTERACTION_* and ID_*
 * values are spelled exactly like the matching fields of Interaction.
 */
package co.belrerix.lib.entities.support;

public class InteractionSupport {

    public static final String TABLE_NAME = "Interaction";

    public static final String ID_INTERACTION = "idInteraction";
    public static final String ID_EVENT = "idEvent";

    public static final String INTERACTION_MODULE = "interactionModule";
    public static final String INTERACTION_ID_MODULE = "interactionIdModule";
    public static final String INTERACTION_LOCAL_REVISION_MODULE = "interactionLocalRevisionModule";
    public static final String INTERACTION_TYPE = "interactionType";
    public static final String INTERACTION_VALUE = "interactionValue";

    public static final String NOTE = "note";
    public static final String FROM_WEB = "fromWeb";

    public static final String SENT_BCARD = "sentBCard";
    /**
     * The key text is "revicedBCard", spelled as it stands.
     */
    public static final String RECIVED_BCARD = "revicedBCard";

    /**
     * Holds "dateTime", the same spelling as Interaction's dateTime field.
     */
    public static final String DATA_TIME = "dateTime";

    public static final String DELETED = "deleted";

    public static final String PHOTO = "photo";
}
