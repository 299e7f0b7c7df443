/*
 * Holds string constants for the BusinessCardHandle table: its name, its field keys, and short
 * value strings for the sent, received, manual, photo and QR code cases.
 */
package co.belrerix.lib.entities.support;

public class BusinessCardHandleSupport {
	public static String TABLE_NAME = "BusinessCardHandle";

	/**
	 * The id key here is "idBusinessCard", whereas BusinessCardSupport uses "id".
	 */
	public static String ID_BCARD = "idBusinessCard";

	public static String LOCAL_REVISION= "localRevision";
	public static String REVISION_NUMBER = "_rev";

	public static String ROOT = "root";
	public static String SEND_TO = "send_to";
	public static String DATE = "date";
	public static String MESSAGE = "message";
	public static String SOURCE = "source";
	public static String IMAGE_BCARD = "bcard_image";
	
	public static String DELETED = "deleted";

	public static String BCARD_SENT = "sent";
	public static String BCARD_RECEIVED = "received";
	public static String BCARD_RECEIVED_MANUALLY = "manual";
	public static String BCARD_RECEIVED_PHOTO = "photo";
	public static String BCARD_RECEIVED_QR = "qrcode";

	public BusinessCardHandleSupport() {
	}
}
