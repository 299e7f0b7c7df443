/*
 * String constants for the ScheduleType record. LANGUAGE sits in the same class because no
 * separate translation table name is declared here.
 */
package co.belrerix.lib.entities.support;

public class ScheduleTypeSupport {
    public static String TABLE_NAME = "ScheduleType";
    public static String ID_SCHEDULE_TYPE = "id";
    public static String NAME = "name";
    public static String DELETED = "deleted";
    public static String LANGUAGE = "language";
}
