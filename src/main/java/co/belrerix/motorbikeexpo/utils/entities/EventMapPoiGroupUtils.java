package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One group of POIs of a map, with the ids of its POIs.
 */
public class EventMapPoiGroupUtils {

    private String id;

    private TranslationUtils<String> name;

    private List<String> pois;

    @SerializedName(value = "deleted", alternate = {"_deleted"})
    private boolean deleted;

    public String getId() {
        return id;
    }

    public TranslationUtils<String> getName() {
        return name;
    }

    public List<String> getPois() {
        return pois;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
