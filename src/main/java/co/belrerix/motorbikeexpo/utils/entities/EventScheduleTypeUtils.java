/*
 * Maps one entry of a snapshot's schedule_types list; schedules point to it through their
 * schedule_type_id.
 */
package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One schedule type (thematic area).
 */
public class EventScheduleTypeUtils {

    private String id;

    private TranslationUtils<String> name;

    /**
     * Missing deletion keys leave the type marked live.
     */
    @SerializedName(value = "deleted", alternate = {"_deleted"})
    private boolean deleted;

    public String getId() {
        return id;
    }

    public TranslationUtils<String> getName() {
        return name;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
