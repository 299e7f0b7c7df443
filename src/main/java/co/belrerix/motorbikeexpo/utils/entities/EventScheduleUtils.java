/*
 * Maps one entry of a snapshot's schedules list: plain strings for place, speaker and sponsor,
 * translation objects for title, description and attachment, and the id of its schedule type.
 */
package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One schedule of a snapshot. The attachment object is always present; each language may be null.
 */
public class EventScheduleUtils {

    @SerializedName("id")
    private String idSchedule;

    private String location;

    private String speaker;

    private String sponsor;

    /**
     * The getters are getStartAt and getEndDate; both dates are null when their key is absent, and
     * their order is not checked here.
     */
    @SerializedName("schedule_starts_at")
    private Date startAt;

    @SerializedName("schedule_ends_at")
    private Date endDate;

    /**
     * Holds only the id; the type's name lives in the matching EventScheduleTypeUtils entry.
     */
    @SerializedName("schedule_type_id")
    private String scheduleTypeId;

    private TranslationUtils<String> title;

    private TranslationUtils<String> description;

    private TranslationUtils<ImageUtils> attachment;

    /**
     * Either deleted or _deleted sets this; with neither present it is false.
     */
    @SerializedName(value = "deleted", alternate = {"_deleted"})
    private boolean deleted;

    public String getIdSchedule() {
        return idSchedule;
    }

    public String getLocation() {
        return location;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getSponsor() {
        return sponsor;
    }

    public Date getStartAt() {
        return startAt;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getScheduleTypeId() {
        return scheduleTypeId;
    }

    public TranslationUtils<String> getTitle() {
        return title;
    }

    public TranslationUtils<String> getDescription() {
        return description;
    }

    public TranslationUtils<ImageUtils> getAttachment() {
        return attachment;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
