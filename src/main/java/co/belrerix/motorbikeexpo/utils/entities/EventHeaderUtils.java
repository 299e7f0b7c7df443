package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * Gson mapping for the event endpoint: the event header, its modules and the snapshots newer than
 * last_update. Texts come as [language, value] pairs; each background image pair holds the
 * language and a media object, which is read as a map.
 */
public class EventHeaderUtils {

    @SerializedName("id")
    private String idEvent;

    @SerializedName("name")
    private List<List<String>> nameEvent;

    @SerializedName("description")
    private List<List<String>> descriptionEvent;

    @SerializedName("background_image")
    private List<List<Object>> backgroundImage;

    private List<EventModuleUtils> modules;

    @SerializedName(value = "deleted", alternate = {"_deleted"})
    private boolean deleted;

    @SerializedName("snapshots")
    private List<SnapshotUtils> snapshot;

    private String address;

    private String city;

    @SerializedName("zipcode")
    private String zipCode;

    @SerializedName("province_state")
    private String provinceState;

    private String country;

    private String timezone;

    @SerializedName("event_starts_at")
    private Date eventStartDate;

    @SerializedName("event_ends_at")
    private Date eventEndDate;

    @SerializedName("visibility_starts_at")
    private Date eventVisibilityStartDate;

    @SerializedName("visibility_ends_at")
    private Date eventVisibilityEndDate;

    /**
     * The colours come as hex without '#'.
     */
    @SerializedName("text_color")
    private String textColor;

    @SerializedName(value = "background_color", alternate = {"bar_color"})
    private String barColor;

    @SerializedName("homepage_service_color")
    private String homePageServiceColor;

    @SerializedName("page_background_color")
    private String pageBackgroundColor;

    @SerializedName("page_icon_color")
    private String pageIconColor;

    @SerializedName("page_link_color")
    private String pageLinkColor;

    public String getIdEvent() {
        return idEvent;
    }

    public List<List<String>> getNameEvent() {
        return nameEvent;
    }

    public List<List<String>> getDescriptionEvent() {
        return descriptionEvent;
    }

    public List<List<Object>> getBackgroundImage() {
        return backgroundImage;
    }

    public List<EventModuleUtils> getModules() {
        return modules;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public List<SnapshotUtils> getSnapshot() {
        return snapshot;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getProvinceState() {
        return provinceState;
    }

    public String getCountry() {
        return country;
    }

    public String getTimezone() {
        return timezone;
    }

    public Date getEventStartDate() {
        return eventStartDate;
    }

    public Date getEventEndDate() {
        return eventEndDate;
    }

    public Date getEventVisibilityStartDate() {
        return eventVisibilityStartDate;
    }

    public Date getEventVisibilityEndDate() {
        return eventVisibilityEndDate;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBarColor() {
        return barColor;
    }

    public String getHomePageServiceColor() {
        return homePageServiceColor;
    }

    public String getPageBackgroundColor() {
        return pageBackgroundColor;
    }

    public String getPageIconColor() {
        return pageIconColor;
    }

    public String getPageLinkColor() {
        return pageLinkColor;
    }
}
