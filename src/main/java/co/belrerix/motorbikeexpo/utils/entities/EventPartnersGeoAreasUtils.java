/*
 * Maps one entry of a snapshot's geo_areas list, linked like the categories through id and
 * parent_id.
 */
package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One geo area of the partners.
 */
public class EventPartnersGeoAreasUtils {

    private String id;

    /**
     * An area points to its parent by id only; a missing parent_id leaves it null.
     */
    @SerializedName("parent_id")
    private String parentId;

    private String code;

    private TranslationUtils<String> name;

    @SerializedName(value = "deleted", alternate = {"_deleted"})
    private boolean deleted;

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getCode() {
        return code;
    }

    public TranslationUtils<String> getName() {
        return name;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
