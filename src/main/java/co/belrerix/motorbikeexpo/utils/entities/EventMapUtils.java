/*
 * Maps one entry of a snapshot's maps list, nesting the POI and POI group objects of that map so
 * Gson fills the whole tree in one pass. The name comes as a translation object and the overlay as
 * an image object, and all fields are read-only after parsing.
 */
package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One map with its overlay image, its POIs and its POI groups. The keys of the coordinates are
 * those of MapSupport.
 */
public class EventMapUtils {

    @SerializedName("id")
    private String idMap;

    /**
     * All six position values are primitives: an omitted key reads as 0.0, which cannot be told
     * apart from a real zero, unlike the boxed GPS fields of EventUtils.
     */
    @SerializedName("coords_x")
    private double coordsX;

    @SerializedName("coords_y")
    private double coordsY;

    @SerializedName("overlay_dx")
    private double overlayDX;

    @SerializedName("overlay_dy")
    private double overlayDY;

    @SerializedName("overlay_x")
    private double overlayX;

    @SerializedName("overlay_y")
    private double overlayY;

    /**
     * Likewise 0 when zoom_level is absent.
     */
    @SerializedName("zoom_level")
    private int zoomLevel;

    private TranslationUtils<String> name;

    private ImageUtils overlay;

    @SerializedName(value = "deleted", alternate = {"_deleted"})
    private boolean deleted;

    /**
     * Null, not empty, when the map object has no pois or groups key.
     */
    private List<EventMapPoiUtils> pois;

    private List<EventMapPoiGroupUtils> groups;

    public String getIdMap() {
        return idMap;
    }

    public double getCoordsX() {
        return coordsX;
    }

    public double getCoordsY() {
        return coordsY;
    }

    public double getOverlayDX() {
        return overlayDX;
    }

    public double getOverlayDY() {
        return overlayDY;
    }

    public double getOverlayX() {
        return overlayX;
    }

    public double getOverlayY() {
        return overlayY;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public TranslationUtils<String> getName() {
        return name;
    }

    public ImageUtils getOverlay() {
        return overlay;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public List<EventMapPoiUtils> getPois() {
        return pois;
    }

    public List<EventMapPoiGroupUtils> getGroups() {
        return groups;
    }
}
