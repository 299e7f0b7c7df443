/*
 * String constants for the PartnerCategory link record, pairing a partner key with a category key.
 */
package co.belrerix.lib.entities.support;

public class PartnersCategoriesSupport {
    public static final String TABLE_NAME = "PartnerCategory";
    public static final String ID_PARTNER = "idPartner";
    public static final String ID_CATEGORY = "idCategory";
}
