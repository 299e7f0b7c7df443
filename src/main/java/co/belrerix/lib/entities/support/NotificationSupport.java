/*
 * String constants for the Notification record's keys. FROM holds "fromWho" rather than "from",
 * and ENTITY_ID and ENTITY_REV use snake case beside the camel-case keys.
 */
package co.belrerix.lib.entities.support;

public class NotificationSupport {
    public static final String TABLE_NAME = "Notification";
    public static final String ID_NOTIFICATION = "idNotification";
    public static final String MESSAGE = "message";
    public static final String FROM = "fromWho";
    public static final String DATE_TIME = "dateTime";
    public static final String READ = "read";
    public static final String TYPE = "type";
    public static final String ENTITY_ID = "entity_id";
    public static final String ENTITY_REV = "entity_rev";
}
