/*
 * Holds the EventModule table name, its four field keys and four module values. EVENT_MY_AREA
 * holds "EVENT_MYAREA", without the underscore its name has.
 */
package co.belrerix.lib.entities.support;

public class EventModuleSupport {
	
	public static String TABLE_NAME = "EventModule";
	
	public static String ID_EVENT = "idEvent";
	public static String MODULE = "module";
	public static String ACTIVE = "is_active";
	public static String PRIORITY = "priority";
	
	public static String EVENT_PARTNERS = "EVENT_PARTNERS";
	public static String EVENT_PAGES = "EVENT_PAGES";
	public static String EVENT_SCHEDULES = "EVENT_SCHEDULES";
	public static String EVENT_MY_AREA = "EVENT_MYAREA";
}
