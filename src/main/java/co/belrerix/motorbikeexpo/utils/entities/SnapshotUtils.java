package co.belrerix.motorbikeexpo.utils.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One snapshot listed by the event endpoint: the file that holds the event data, and the time it
 * was made. updatedAt is kept as the server's text, because it is stored as the next last_update.
 */
public class SnapshotUtils {

    @SerializedName("updated_at")
    private String updatedAt;

    private ImageUtils file;

    public String getUpdatedAt() {
        return updatedAt;
    }

    public ImageUtils getFile() {
        return file;
    }
}
