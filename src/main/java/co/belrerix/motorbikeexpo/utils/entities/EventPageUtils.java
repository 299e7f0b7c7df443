/*
 * Maps one entry of a snapshot's pages list; the title, text and URL each come per language as
 * translation objects.
 */
package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One useful-information page; idMap names the map the page shows, if any.
 */
public class EventPageUtils {

    private String id;

    /**
     * Defaults to 0 when absent, so such a page ties with any page sent with priority 0.
     */
    private int priority;

    @SerializedName("map_id")
    private String idMap;

    private TranslationUtils<String> title;

    @SerializedName("content_text")
    private TranslationUtils<String> contentText;

    /**
     * content_url and content_text are separate translation objects, and either is null when its
     * key is left out.
     */
    @SerializedName("content_url")
    private TranslationUtils<String> contentUrl;

    @SerializedName(value = "deleted", alternate = {"_deleted"})
    private boolean deleted;

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public String getIdMap() {
        return idMap;
    }

    public TranslationUtils<String> getTitle() {
        return title;
    }

    public TranslationUtils<String> getContentText() {
        return contentText;
    }

    public TranslationUtils<String> getContentUrl() {
        return contentUrl;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
