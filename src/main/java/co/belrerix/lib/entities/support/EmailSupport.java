/*
 * Holds the Email table name and its field keys; the primary flag key is "isPrimary".
 */
package co.belrerix.lib.entities.support;

public class EmailSupport {
	
	public static String TABLE_NAME = "Email";
	
	public static String ID_EMAIL = "id";

	public static String EMAIL = "email";
	public static String CONFIRMED = "confirmed";
	public static String PRIMARY = "isPrimary";

	public static String DELETED = "deleted";

}
