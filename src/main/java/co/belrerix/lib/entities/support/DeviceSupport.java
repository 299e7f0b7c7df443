/*
 * Holds the Device table name and its field keys; the id key is plain "id", while the locale key
 * is "device_locale".
 */
package co.belrerix.lib.entities.support;

public class DeviceSupport {

    public static String TABLE_NAME = "Device";

    public static String DEVICE_ID = "id";
    public static String DEVICE_UID = "device_uid";
    public static String DEVICE_TOKEN = "device_token";
    public static String NOTIFIED = "notified";

    public static String LOCALE = "device_locale";


}
