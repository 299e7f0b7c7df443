package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson mapping for the event endpoint: the event header, its modules and the snapshots newer than
 * last_update. Texts come as [language, value] pairs; each background image pair holds the
 * language and a media object, which is read as a map.
 */
public class EventHeaderUtils extends EventBaseUtils {

    @SerializedName("name")
    private List<List<String>> nameEvent;

    @SerializedName("description")
    private List<List<String>> descriptionEvent;

    @SerializedName("background_image")
    private List<List<Object>> backgroundImage;

    @SerializedName("snapshots")
    private List<SnapshotUtils> snapshot;

    public List<List<String>> getNameEvent() {
        return nameEvent;
    }

    public List<List<String>> getDescriptionEvent() {
        return descriptionEvent;
    }

    public List<List<Object>> getBackgroundImage() {
        return backgroundImage;
    }

    public List<SnapshotUtils> getSnapshot() {
        return snapshot;
    }
}
