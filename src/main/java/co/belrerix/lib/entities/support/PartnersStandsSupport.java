/*
 * String constants for the PartnerStand link record, keyed by partner and stand ids.
 */
package co.belrerix.lib.entities.support;

public class PartnersStandsSupport {
    public static final String TABLE_NAME = "PartnerStand";
    public static final String ID_PARTNER = "idPartner";
    public static final String ID_STAND = "idStand";
}
