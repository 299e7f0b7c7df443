/*
 * String constants for the Partner record, its PartnerTranslation companion, and keys for the
 * stand and social links. None of the fields is final, so each value is read at run time rather
 * than inlined, and none can serve as a switch case label. ID_PARTNER holds "id", whereas the
 * partner link classes use "idPartner".
 */
package co.belrerix.lib.entities.support;

public class PartnerSupport {
    public static String TABLE_NAME = "Partner";
    public static String TABLE_NAME_TRANSLATION = "PartnerTranslation";

    public static String ID_PARTNER = "id";
    public static String NAME = "name";
    public static String DESCRIPTION = "description";
    public static String PARENT = "parent";
    public static String EXTERNAL_URL = "external_url";
    public static String REGION = "region";
    public static String ADDRESS = "address";
    public static String ZIP_CODE = "zipcode";
    public static String CITY = "city";
    public static String PROVINCE_STATE = "province_state";
    public static String COUNTRY = "country";
    public static String PHONE_NUMBER = "phone_number";
    public static String MOBILE_NUMBER = "mobile_number";
    public static String FAX_NUMBER = "fax_number";
    public static String EMAIL = "email";
    /**
     * Several constant names differ from their strings, such as WEB_SITE holding "website_url" and
     * ZIP_CODE holding "zipcode", so read the literal rather than inferring it from the name.
     */
    public static String WEB_SITE = "website_url";
    /**
     * The visibility window uses two keys, "visibility_starts_at" and "visibility_ends_at".
     */
    public static String VISIBILITY_START = "visibility_starts_at";
    public static String VISIBILITY_END = "visibility_ends_at";
    public static String COMPANY_LOGO = "companyLogo";
    public static String DELETED = "deleted";
    public static String ID_EVENT = "idEvent";

    /**
     * The stand and social keys mix styles: "idPartnerStand" and "linkedIn" are camel case, while
     * "twitter" and "facebook" are lowercase.
     */
    public static String ID_PARTNER_STAND = "idPartnerStand";
    public static String TWITTER = "twitter";
    public static String FACEBOOK = "facebook";
    public static String LINKED_IN = "linkedIn";

    public static String LANGUAGE = "language";
}
