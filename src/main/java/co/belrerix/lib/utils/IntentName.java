/*
 * Holds shared key strings, each a public static field with a short literal value, plus one int
 * constant. Other code reads them so that the code storing a value and the code reading it agree
 * on the key.
 */
package co.belrerix.lib.utils;

public class IntentName {
	
	public static String SEND = "send";
	
	/**
	 * Business-card keys: the card itself, its name, its id, its revision and its local revision
	 * each get a distinct string.
	 */
	public static String BCARD = "businessCard";
	public static String BCARD_NAME = "businessCardName";
	public static String ID_BCARD = "idBusinessCard";
	public static String REV_BCARD = "revBusinessCard";
	public static String LOCAL_REV_BCARD = "localRevBusinessCard";
	
	public static String ID_TAB = "idTab";
	
	public static String PARTNER = "partner";
	
	public static String EVENT = "event";
	public static String SCHEDULE = "schedule";
	
	public static String PHOTO_PATH = "photoPath";
	/**
	 * This is the only final field here. Every String key is public static but not final, so any
	 * code can reassign one at runtime, and all later readers would see the new value.
	 */
	public static final int INTENT_SHOW_PHOTO = 250;
	public static String TITLE = "title";
	public static String EMAIL = "email";
	public static String ID_EVENT = "idEvent";
	public static String ID = "id";
	public static String ID_INTERACTION = "idInteraction";
	public static String LOGO = "logo";
	
	public static String MODULE = "module";
	
	public static String LOCAL_REVISION = "localRevision";
	public static String NUMBER_REVISION = "numberRevision";
	
	public static String ROOT = "root";
	
	public static String FROM_SIDE = "fromSide";
	public static String COUNT = "count";
	public static String PAGE = "page";
	
	public static String PAVILLION_IMAGE_PATH = "pavillionImagePath";
	public static String PAVILLION_NAME = "pavillionName";
	public static String COORD_X = "coordX";
	public static String COORD_Y = "coordY";
	
	public static String CATALOGUE = "catalogue";
	public static String CATALOGUE_CATEGORIES = "catalogueCategories";
	
	public static String LOGOUT = "logout";
	
	/**
	 * The stored literal is "comapyLogo", so any code that types the key out instead of using this
	 * constant must match that exact spelling.
	 */
	public static String COMPANY_LOGO = "comapyLogo";
	
	public static String USER_IMAGE = "userImage";
	
	public static String BCARD_IMAGE = "bCardImage";
	
	public static String UPDATE_TIME = "updateTime";
	
	public static String WHERE_CLAUSE = "whereClause";
	
	public static String LATITUDE = "latitude";
	public static String LONGITUDE = "longitude";
	
	public static String FROM = "from";
	
	/**
	 * Unlike the values around it, this one is upper case and equals the constant's own name.
	 */
	public static String THERE_ARE_DATES = "THERE_ARE_DATES";
	
	/**
	 * The keys with a 2 suffix form a second snippet, title and coordinate set, alongside SNIPPET,
	 * TITLE, LATITUDE and LONGITUDE.
	 */
	public static String SNIPPET = "snippet";
	public static String SNIPPET_2 = "snippet2";
	public static String TITLE_2 = "title2";
	public static String LATITUDE_2 = "latitude2";
	public static String LONGITUDE_2 = "longitude2";
	
	public static String SHOW_FIRST = "showFirst";
	public static String BCARD_INTENT = "bCardIntent";
	public static String BCARD_CREATE_INTENT = "bCardCreateIntent";

}
