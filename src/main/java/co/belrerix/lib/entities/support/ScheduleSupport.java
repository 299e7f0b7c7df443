/*
 * String constants for the Schedule record and its ScheduleTranslation companion. None of the
 * fields is final.
 */
package co.belrerix.lib.entities.support;

public class ScheduleSupport {
    public static String TABLE_NAME = "Schedule";
    public static String TABLE_NAME_TRANSLATION = "ScheduleTranslation";
    public static String ID_SCHEDULE = "id";
    public static String TITLE = "title";
    public static String DESCRIPTION = "description";
    /**
     * This SCHEDULE_TYPE holds "schedule_type_id", while MetricSupport.SCHEDULE_TYPE holds
     * "schedule_type", so the two constants share a name but not a value.
     */
    public static String SCHEDULE_TYPE = "schedule_type_id";
    public static String LOCATION = "location";
    public static String SPEAKER = "speaker";
    public static String SPONSOR = "sponsor";
    /**
     * Start and end use "schedule_starts_at" and "schedule_ends_at", the same naming pattern as
     * the partner visibility keys.
     */
    public static String SCHEDULE_START = "schedule_starts_at";
    public static String SCHEDULE_END = "schedule_ends_at";
    public static String DELETED = "deleted";
    public static String ID_EVENT = "idEvent";
    public static String ATTACHMENT = "attachment";
    public static String LANGUAGE = "language";
}
