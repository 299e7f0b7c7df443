/*
 * String constants for the PartnerGeoArea link record, keyed by partner and geo area ids.
 */
package co.belrerix.lib.entities.support;

public class PartnersGeoAreasSupport {
    public static final String TABLE_NAME = "PartnerGeoArea";
    public static final String ID_PARTNER = "idPartner";
    public static final String ID_GEO_AREA = "idGeoArea";
}
