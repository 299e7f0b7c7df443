/*
 * String constants for the Person record. Apart from ID, each key carries a "person" prefix, for
 * example "personEmail" for EMAIL and "personName" for NAME.
 */
package co.belrerix.lib.entities.support;

public class PersonSupport {
    public final static String TABLE_NAME = "Person";
    public final static String ID = "id";
    public final static String EMAIL = "personEmail";
    public final static String NAME = "personName";
    public final static String SURNAME = "personSurname";
    public final static String COMPANY = "personComapny";
    public final static String PERSON_IMAGE = "personImage";
}
