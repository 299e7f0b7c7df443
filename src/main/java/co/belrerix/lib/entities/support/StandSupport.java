/*
 * String constants for the Stand record. ID_PAVILLION holds "pavillion" rather than an id-prefixed
 * string.
 */
package co.belrerix.lib.entities.support;

public class StandSupport {
    public static String TABLE_NAME = "Stand";

    public static String ID_STAND = "id";
    public static String ID_PAVILLION= "pavillion";
    public static String NAME = "name";
    public static String COORDS_X = "coords_x";
    public static String COORDS_Y = "coords_y";
    public static String DELETED = "deleted";
}
