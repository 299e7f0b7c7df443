/*
 * Gson model of a received card record, holding the nested card, creation and update times, the
 * sender identity, a receiver-deleted flag, a message, an id and a state. It has only getters and
 * setters, and each field is filled from the JSON key named in its annotation.
 */
package co.belrerix.lib.service.utils.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ReceivedBCardUtils {

    @SerializedName("bcard")
    private BCardUtils bCardUtils;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("updated_at")
    private Date updatedAt;

    /**
     * The nested sender_identity object becomes a PersonUtils instance.
     */
    @SerializedName("sender_identity")
    private PersonUtils person;

    /**
     * This is a primitive boolean, so a JSON reply without this key leaves it false rather than
     * null.
     */
    @SerializedName("_receiver_deleted")
    private boolean receiverDeleted;

    /**
     * With no annotation, Gson's default naming reads this field from the key message, and state
     * is read the same way.
     */
    private String message;

    /**
     * The JSON key id lands in idRoot, so lookups against the raw JSON must use id.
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

    public PersonUtils getPerson() {
        return person;
    }

    public void setPerson(PersonUtils person) {
        this.person = person;
    }

    public boolean isReceiverDeleted() {
        return receiverDeleted;
    }

    public void setReceiverDeleted(boolean receiverDeleted) {
        this.receiverDeleted = receiverDeleted;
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
