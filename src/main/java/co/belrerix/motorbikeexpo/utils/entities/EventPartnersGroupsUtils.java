/*
 * Maps one entry of a snapshot's groups list.
 */
package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One partner group; the colour comes as hex without '#'.
 */
public class EventPartnersGroupsUtils {

    private String id;

    /**
     * Stored exactly as sent, so a '#' has to be put in front before it goes to a parser that
     * expects #RRGGBB.
     */
    private String color;

    private TranslationUtils<String> name;

    @SerializedName(value = "deleted", alternate = {"_deleted"})
    private boolean deleted;

    public String getId() {
        return id;
    }

    public String getColor() {
        return color;
    }

    public TranslationUtils<String> getName() {
        return name;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
