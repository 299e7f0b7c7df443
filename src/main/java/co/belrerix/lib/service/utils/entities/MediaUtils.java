package co.belrerix.lib.service.utils.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping for a media file of a card or a person. The keys are those of MediaSupport.
 */
public class MediaUtils {

    private String id;

    private String url;

    @SerializedName("filename")
    private String fileName;

    @SerializedName("mimetype")
    private String mymeType;

    /**
     * Size in bytes; 0 when the key is absent.
     */
    private int size;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMymeType() {
        return mymeType;
    }

    public int getSize() {
        return size;
    }
}
