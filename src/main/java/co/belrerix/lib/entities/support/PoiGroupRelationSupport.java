/*
 * String constants for the PoiGroupRelation link record, keyed by poi and group ids.
 */
package co.belrerix.lib.entities.support;

public class PoiGroupRelationSupport {
    public static final String TABLE_NAME = "PoiGroupRelation";
    public static final String ID_POI = "idPoi";
    public static final String ID_GROUP = "idGroup";
}
