/*
 * Maps one POI object of a map's pois list; Gson fills the fields and they are only read back
 * through getters.
 */
package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One point of interest of a map; icon is the name of a drawable.
 */
public class EventMapPoiUtils {

    private String id;

    /**
     * Primitive doubles, so a POI sent without coords_x or coords_y sits at 0.0 rather than
     * reading as missing.
     */
    @SerializedName("coords_x")
    private double coordsX;

    @SerializedName("coords_y")
    private double coordsY;

    private String icon;

    @SerializedName("link_url")
    private String linkUrl;

    private TranslationUtils<String> title;

    private TranslationUtils<String> description;

    /**
     * With neither deleted nor _deleted present, the POI stays marked live (false).
     */
    @SerializedName(value = "deleted", alternate = {"_deleted"})
    private boolean deleted;

    public String getId() {
        return id;
    }

    public double getCoordsX() {
        return coordsX;
    }

    public double getCoordsY() {
        return coordsY;
    }

    public String getIcon() {
        return icon;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public TranslationUtils<String> getTitle() {
        return title;
    }

    public TranslationUtils<String> getDescription() {
        return description;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
