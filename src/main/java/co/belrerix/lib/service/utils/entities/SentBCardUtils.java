/*
 * Gson model of a sent card record, holding the nested card, creation and update times, the
 * receiver's email, a sender-deleted flag, a message, an id and a state. Each field is bound to
 * the JSON key in its annotation and reached through plain accessors, mirroring ReceivedBCardUtils
 * apart from the party fields.
 */
package co.belrerix.lib.service.utils.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SentBCardUtils {

    @SerializedName("bcard")
    private BCardUtils bCardUtils;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("updated_at")
    private Date updatedAt;

    /**
     * This holds only the recipient's email as a string, whereas the received record has a nested
     * person object.
     */
    @SerializedName("receiver_email")
    private String receiverEmail;

    /**
     * This is a primitive boolean, so when the key is absent it stays false instead of null.
     */
    @SerializedName("_sender_deleted")
    private boolean senderDeleted;

    /**
     * Unannotated, so Gson's default naming binds it to the key message, and state is bound the
     * same way.
     */
    private String message;

    /**
     * The JSON id field is stored here under the name idRoot.
     */
    @SerializedName("id")
    private String idRoot;

    private String state;

    public BCardUtils getbCardUtils() {
        return bCardUtils;
    }

    public void setbCardUtils(BCardUtils bCardUtils) {
        this.bCardUtils = bCardUtils;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public void setReceiverEmail(String receiverEmail) {
        this.receiverEmail = receiverEmail;
    }

    public boolean isSenderDeleted() {
        return senderDeleted;
    }

    public void setSenderDeleted(boolean senderDeleted) {
        this.senderDeleted = senderDeleted;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIdRoot() {
        return idRoot;
    }

    public void setIdRoot(String idRoot) {
        this.idRoot = idRoot;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
