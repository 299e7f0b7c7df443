/*
 * Receives one card parsed from JSON by Gson, which fills the private fields by reflection. The
 * class has only getters, so a parsed instance is read-only to the rest of the code. Plain keys
 * map onto String, boolean and Date fields, and each of the three image keys parses into a nested
 * MediaUtils. A key absent from the JSON leaves its field at null or false.
 */
package co.belrerix.lib.service.utils.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson mapping for a card. The keys are those that createMyBCardJson and createLocalBCardJson send;
 * colours come without the leading "#".
 */
public class BCardUtils {

    /**
     * The JSON "id" is stored as idBCard.
     */
    @SerializedName("id")
    private String idBCard;

    @SerializedName("_rev")
    private String revisionNumber;

    @SerializedName("label")
    private String nameBCard;

    private String company;

    private String name;

    private String surname;

    private String job;

    private String mobile;

    private String office;

    private String fax;

    private String email;

    /**
     * The JSON keys here are lower-case or snake_case, so each camel-case field needs the
     * annotation to match. Without it the field would stay null.
     */
    @SerializedName("website")
    private String webSite;

    private String twitter;

    private String facebook;

    @SerializedName("linkedin")
    private String linkedIn;

    private String address;

    @SerializedName("zipcode")
    private String zipCode;

    private String city;

    @SerializedName("province_state")
    private String provinceState;

    private String country;

    /**
     * The value is read as sent; nothing here adds the leading # or checks the hex digits.
     */
    @SerializedName("text_color")
    private String textColor;

    @SerializedName("background_color")
    private String backgroundColor;

    private String source;

    /**
     * Parsing follows the date format of the Gson instance that reads this class.
     */
    @SerializedName("created_at")
    private Date createdAt;

    /**
     * Left false when the key is absent, since Gson does not set missing fields.
     */
    private boolean deleted;

    /**
     * default is a Java keyword and cannot be a field name, so the annotation maps the key onto
     * defaultBCard. When the key is absent the field reads false.
     */
    @SerializedName("default")
    private boolean defaultBCard;

    /**
     * Each media key parses into its own MediaUtils. A missing or JSON null value leaves the field
     * null, so getCompanyLogo, getUserImage and getImageBCard may return null.
     */
    @SerializedName("company_logo")
    private MediaUtils companyLogo;

    @SerializedName("user_image")
    private MediaUtils userImage;

    @SerializedName("bcard_image")
    private MediaUtils imageBCard;

    public String getIdBCard() {
        return idBCard;
    }

    public String getRevisionNumber() {
        return revisionNumber;
    }

    public String getNameBCard() {
        return nameBCard;
    }

    public String getCompany() {
        return company;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getJob() {
        return job;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOffice() {
        return office;
    }

    public String getFax() {
        return fax;
    }

    public String getEmail() {
        return email;
    }

    public String getWebSite() {
        return webSite;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public String getAddress() {
        return address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getProvinceState() {
        return provinceState;
    }

    public String getCountry() {
        return country;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getSource() {
        return source;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDefaultBCard() {
        return defaultBCard;
    }

    public MediaUtils getCompanyLogo() {
        return companyLogo;
    }

    public MediaUtils getUserImage() {
        return userImage;
    }

    public MediaUtils getImageBCard() {
        return imageBCard;
    }
}
