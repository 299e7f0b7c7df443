/*
 * Adds to the shared event fields everything a snapshot file carries: name, description and two
 * background images per language, the contact data, the GPS point and one list for each content
 * section. Gson fills the whole tree in one pass, nesting stands inside pavillions and POIs inside
 * maps. EventHeaderUtils reads the same name, description and background_image keys as [language,
 * value] lists, whereas this class reads them as translation objects, so a payload must be parsed
 * with the class that matches its shape.
 */
package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson mapping for a snapshot file: the event fields and every content section. A section left
 * out of the file stays null, and EventService then leaves its rows as they are.
 */
public class EventUtils extends EventBaseUtils {

    @SerializedName("name")
    private TranslationUtils<String> nameEvent;

    @SerializedName("description")
    private TranslationUtils<String> descriptionEvent;

    @SerializedName("background_image")
    private TranslationUtils<ImageUtils> backgroundImage;

    @SerializedName("info_background_image")
    private TranslationUtils<ImageUtils> infoBackgroundImage;

    /**
     * An empty array gives an empty list, not null, so it is a different case from a section left
     * out of the file.
     */
    private List<EventScheduleUtils> schedules;

    private List<EventPartnerUtils> partners;

    /**
     * The same key that EventPartnerUtils uses for its list of category ids; here it holds the
     * category objects themselves.
     */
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

    /**
     * Contact fields of the event itself, each null when absent.
     */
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

    /**
     * Read independently of gps_coords_x, so a point may arrive with one coordinate set and the
     * other null.
     */
    @SerializedName("gps_coords_y")
    private Double gpsCoordsY;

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
}
