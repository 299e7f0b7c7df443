/*
 * Maps one entry of a snapshot's partners list. The contact strings are kept as sent, while name
 * and description come per language and the logo as an image object. The three link lists hold ids
 * as strings rather than nested objects.
 */
package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * One partner (exhibitor) of a snapshot, with the ids of its categories, geo areas and groups.
 */
public class EventPartnerUtils {

    /**
     * The JSON key id is read through getIdPartner.
     */
    @SerializedName("id")
    private String idPartner;

    private String region;

    private String address;

    private String city;

    private String country;

    private String email;

    /**
     * external_url and website_url are separate keys kept in separate fields.
     */
    @SerializedName("external_url")
    private String externalUrl;

    @SerializedName("fax_number")
    private String faxNumber;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("province_state")
    private String provinceState;

    @SerializedName("website_url")
    private String webSite;

    @SerializedName("zipcode")
    private String zipCode;

    /**
     * Null when the key is absent; nothing here checks that the start comes before the end.
     */
    @SerializedName("visibility_starts_at")
    private Date visibilityStartsAt;

    @SerializedName("visibility_ends_at")
    private Date visibilityEndsAt;

    /**
     * Either logo or company_logo fills this field; written back out, Gson would use logo.
     */
    @SerializedName(value = "logo", alternate = {"company_logo"})
    private ImageUtils logo;

    private TranslationUtils<String> name;

    private TranslationUtils<String> description;

    /**
     * A partner sent without either deletion key reads as not deleted.
     */
    @SerializedName(value = "deleted", alternate = {"_deleted"})
    private boolean deleted;

    /**
     * Each list is null, not empty, when its key is left out, so a partner with no categories may
     * arrive either way.
     */
    @SerializedName("partner_categories")
    private List<String> partnerCategories;

    @SerializedName("partner_geo_areas")
    private List<String> partnerGeoAreas;

    @SerializedName("partner_groups")
    private List<String> partnerGroups;

    public String getIdPartner() {
        return idPartner;
    }

    public String getRegion() {
        return region;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProvinceState() {
        return provinceState;
    }

    public String getWebSite() {
        return webSite;
    }

    public String getZipCode() {
        return zipCode;
    }

    public Date getVisibilityStartsAt() {
        return visibilityStartsAt;
    }

    public Date getVisibilityEndsAt() {
        return visibilityEndsAt;
    }

    public ImageUtils getLogo() {
        return logo;
    }

    public TranslationUtils<String> getName() {
        return name;
    }

    public TranslationUtils<String> getDescription() {
        return description;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public List<String> getPartnerCategories() {
        return partnerCategories;
    }

    public List<String> getPartnerGeoAreas() {
        return partnerGeoAreas;
    }

    public List<String> getPartnerGroups() {
        return partnerGroups;
    }
}
