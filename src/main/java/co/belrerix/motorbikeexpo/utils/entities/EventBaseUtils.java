/*
 * Holds the event fields that both Gson mappings share, so EventHeaderUtils and EventUtils inherit
 * them and Gson fills them from either payload by reflection. Every field is private and has only
 * a getter, so once parsed the values are only read through this type. A key missing from the JSON
 * leaves its field at the Java default: null for objects and lists, false for deleted.
 */
package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * The event fields that the event endpoint (EventHeaderUtils) and a snapshot file (EventUtils)
 * both carry, under the same keys.
 */
public abstract class EventBaseUtils {

    /**
     * The JSON key is id; Java code reads it through getIdEvent.
     */
    @SerializedName("id")
    private String idEvent;

    /**
     * Null, not empty, when the payload has no modules key, so a loop over it needs a null check
     * first.
     */
    private List<EventModuleUtils> modules;

    /**
     * Either key sets the flag, and an event sent with neither reads as not deleted.
     */
    @SerializedName(value = "deleted", alternate = {"_deleted"})
    private boolean deleted;

    private String address;

    private String city;

    @SerializedName("zipcode")
    private String zipCode;

    @SerializedName("province_state")
    private String provinceState;

    private String country;

    private String timezone;

    /**
     * The four dates are parsed by the Gson instance that reads this class, so the accepted date
     * text is set there, not here.
     */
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

    /**
     * Both background_color and bar_color fill this field; written back out, Gson would use
     * background_color.
     */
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

    public List<EventModuleUtils> getModules() {
        return modules;
    }

    public boolean isDeleted() {
        return deleted;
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
