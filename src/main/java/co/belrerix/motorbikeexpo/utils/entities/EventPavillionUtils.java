/*
 * Maps one entry of a snapshot's pavillions list, nesting its stands so one Gson pass reads the
 * pavillion with every stand.
 */
package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One pavillion with its plan image per language and its stands.
 */
public class EventPavillionUtils {

    private String id;

    private TranslationUtils<String> name;

    private TranslationUtils<ImageUtils> image;

    @SerializedName(value = "deleted", alternate = {"_deleted"})
    private boolean deleted;

    /**
     * Null when the stands key is missing; each stand keeps its own deleted flag apart from this
     * one.
     */
    private List<EventStandsUtils> stands;

    public String getId() {
        return id;
    }

    public TranslationUtils<String> getName() {
        return name;
    }

    public TranslationUtils<ImageUtils> getImage() {
        return image;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public List<EventStandsUtils> getStands() {
        return stands;
    }
}
