/*
 * String constants for the PartnerGroup link record, keyed by partner and group ids.
 */
package co.belrerix.lib.entities.support;

public class PartnersGroupsSupport {
    public static final String TABLE_NAME = "PartnerGroup";
    public static final String ID_PARTNER = "idPartner";
    public static final String ID_GROUP = "idGroup";
}
