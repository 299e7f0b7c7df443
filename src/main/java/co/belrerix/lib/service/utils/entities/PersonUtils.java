package co.belrerix.lib.service.utils.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping for the sender of a received card ("sender_identity").
 */
public class PersonUtils {

    /**
     * The JSON "id" is stored as idPerson.
     */
    @SerializedName("id")
    private String idPerson;

    private String name;

    private String surname;

    private String company;

    private String email;

    /**
     * Null when the sender has no image.
     */
    @SerializedName("user_image")
    private MediaUtils userImage;

    public String getIdPerson() {
        return idPerson;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    public MediaUtils getUserImage() {
        return userImage;
    }
}
