/*
 * String constants for the User record, holding only its table name and id key.
 */
package co.belrerix.lib.entities.support;

public class UserSupport {
    public static String TABLE_NAME = "User";
    public static String ID = "id";
}
