package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * Gson mapping for a snapshot file: the event fields and every content section. A section left
 * out of the file stays null, and EventService then leaves its rows as they are.
 */
public class EventUtils {

    @SerializedName("id")
    private String idEvent;

    @SerializedName("name")
    private TranslationUtils<String> nameEvent;

    @SerializedName("description")
    private TranslationUtils<String> descriptionEvent;

    @SerializedName("background_image")
    private TranslationUtils<ImageUtils> backgroundImage;

    @SerializedName("info_background_image")
    private TranslationUtils<ImageUtils> infoBackgroundImage;

    @SerializedName(value = "deleted", alternate = {"_deleted"})
    private boolean deleted;

    private List<EventScheduleUtils> schedules;

    private List<EventPartnerUtils> partners;

    @SerializedName("partner_categories")
    private List<EventPartnersCategoriesUtils> partnerCategories;

    @SerializedName("geo_areas")
    private List<EventPartnersGeoAreasUtils> geoAreas;

    private List<EventPageUtils> pages;

    private List<EventPavillionUtils> pavillions;

    @SerializedName("schedule_types")
    private List<EventScheduleTypeUtils> scheduleTypes;

    private List<EventPartnersGroupsUtils> groups;

    private List<EventMapUtils> maps;

    private List<EventModuleUtils> modules;

    private String address;

    private String city;

    @SerializedName("zipcode")
    private String zipCode;

    @SerializedName("province_state")
    private String provinceState;

    private String country;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("fax_number")
    private String faxNumber;

    private String email;

    @SerializedName("website_url")
    private String webSite;

    /**
     * Left null when absent, so the column is stored as NULL rather than 0.
     */
    @SerializedName("gps_coords_x")
    private Double gpsCoordsX;

    @SerializedName("gps_coords_y")
    private Double gpsCoordsY;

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

    public TranslationUtils<String> getNameEvent() {
        return nameEvent;
    }

    public TranslationUtils<String> getDescriptionEvent() {
        return descriptionEvent;
    }

    public TranslationUtils<ImageUtils> getBackgroundImage() {
        return backgroundImage;
    }

    public TranslationUtils<ImageUtils> getInfoBackgroundImage() {
        return infoBackgroundImage;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public List<EventScheduleUtils> getSchedules() {
        return schedules;
    }

    public List<EventPartnerUtils> getPartners() {
        return partners;
    }

    public List<EventPartnersCategoriesUtils> getPartnerCategories() {
        return partnerCategories;
    }

    public List<EventPartnersGeoAreasUtils> getGeoAreas() {
        return geoAreas;
    }

    public List<EventPageUtils> getPages() {
        return pages;
    }

    public List<EventPavillionUtils> getPavillions() {
        return pavillions;
    }

    public List<EventScheduleTypeUtils> getScheduleTypes() {
        return scheduleTypes;
    }

    public List<EventPartnersGroupsUtils> getGroups() {
        return groups;
    }

    public List<EventMapUtils> getMaps() {
        return maps;
    }

    public List<EventModuleUtils> getModules() {
        return modules;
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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getWebSite() {
        return webSite;
    }

    public Double getGpsCoordsX() {
        return gpsCoordsX;
    }

    public Double getGpsCoordsY() {
        return gpsCoordsY;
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
