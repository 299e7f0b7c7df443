/*
 * Holds the names of the Event table and its translation table. It also holds field keys for an
 * event's text, location, contact details, GPS coordinates, time zone, start, end and visibility
 * dates, sync date, colours, images and size. Keys for deletion and state follow, along with three
 * state values.
 */
package co.belrerix.lib.entities.support;

public class EventSupport {
	
	public static String TABLE_NAME = "Event";
	public static String TABLE_NAME_TRANSLATION = "EventTranslation";
	
	public static String ID_EVENT = "id";
	public static String NAME = "name";
	public static String SLOGAN = "slogan";
	public static String DESCRIPTION = "description";
	public static String ADDRESS = "address";
	public static String CITY = "city";
	public static String ZIP_CODE = "zipcode";
	public static String PROVINCE_STATE = "province_state";
	public static String COUNTRY = "country";
	public static String PHONE_NUMBER = "phone_number";
	public static String FAX_NUMBER = "fax_number";
	public static String EMAIL = "email";
	/**
	 * The web key is "website_url", unlike "website" in BusinessCardSupport.
	 */
	public static String WEB_SITE = "website_url";
	public static String GPS_COORDS_X = "gps_coords_x";
	public static String TIMEZONE = "timezone";
	public static String GPS_COORDS_Y = "gps_coords_y";
	public static String EVENT_START_DATE = "event_starts_at";
	public static String EVENT_END_DATE = "event_ends_at";
	public static String EVENT_VISIBILITY_START_DATE = "visibility_starts_at";
	public static String EVENT_VISIBILITY_END_DATE = "visibility_ends_at";
	public static String EVENT_SYNC_DATE = "event_sync";
	public static String TEXT_COLOR = "text_color";
	/**
	 * BAR_COLOR holds "background_color", the same text as BusinessCardSupport.BACKGROUND_COLOR.
	 */
	public static String BAR_COLOR = "background_color";
	public static String HOMEPAGE_SERVICE_COLOR = "homepage_service_color";
	public static String PAGE_BACKGROUND_COLOR_COLOR = "page_background_color";
	public static String PAGE_ICON_COLOR = "page_icon_color";
	public static String PAGE_LINK_COLOR= "page_link_color";
	public static String BACKGROUND_IMAGE = "background_image";
	public static String INFO_BACKGROUND_IMAGE = "info_background_image";
	public static String LOGO = "logo";

	public static String SIZE = "size";

	public static String DELETED = "deleted";
	public static String STATE = "state";
	/**
	 * EVENT_AVAILABLE, EVENT_ACTIVE and EVENT_PAST hold the plain words "available", "active" and
	 * "past".
	 */
	public static String EVENT_AVAILABLE = "available";
	public static String EVENT_ACTIVE = "active";
	public static String EVENT_PAST = "past";
	
	public static String LANGUAGE = "language";
}
