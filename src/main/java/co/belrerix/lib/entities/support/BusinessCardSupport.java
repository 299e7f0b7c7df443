/*
 * Holds the table name and field keys for business card data as public static strings, covering
 * contact details, social links, images, colours, a default flag, note data, and deletion and
 * ownership markers. It declares no constructor, so only Java's implicit one exists.
 */
package co.belrerix.lib.entities.support;

public class BusinessCardSupport {
	public static String TABLE_NAME = "BusinessCard";

	public static String ID_BCARD = "id";
	public static String REVISION_NUMBER = "_rev";
	public static String LOCAL_REVISION = "localRevision";

	/**
	 * The constant is named BCARD_NAME, but its key is "label"; NAME below holds "name".
	 */
	public static String BCARD_NAME = "label";

	public static String COMPANY = "company";
	public static String NAME = "name";
	public static String SURNAME = "surname";
	public static String JOB = "job";
	public static String MOBILE = "mobile";
	public static String OFFICE = "office";
	public static String FAX = "fax";
	public static String EMAIL = "email";
	public static String WEB_SITE = "website";
	public static String TWITTER = "twitter";
	public static String FACEBOOK = "facebook";
	public static String LINKED_IN = "linkedin";
	public static String ADDRESS = "address";
	public static String ZIP_CODE = "zipcode";
	public static String CITY = "city";
	public static String PROVINCE_STATE = "province_state";
	public static String COUNTRY = "country";
	public static String USER_IMAGE = "user_image";
	public static String COMPANY_LOGO = "company_logo";
	
	public static String TEXT_COLOR = "text_color";
	public static String BACKGROUND_COLOR = "background_color";
	/**
	 * Holds "_default", not the SQL reserved word DEFAULT, so it needs no quoting as an
	 * identifier.
	 */
	public static String DEFAULT = "_default";
	
	public static String NOTE = "note";
	public static String NOTE_ID = "noteId";
	public static String REVISION_NUMBER_NOTE = "_revNote";
	
	public static String DELETED = "deleted";
	public static String IS_MINE = "isMine";

    public static String CURRENT_LOCAL_REVISION = "currentLocalRevision";

}
