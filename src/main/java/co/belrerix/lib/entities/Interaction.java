/*
 * Plain data holder for one interaction: when it happened, its own id, the event it belongs to,
 * the module item it points at with that item's local revision, a type and value pair, a name and
 * a deleted marker. Every field has a plain getter and setter with no validation, and the setters
 * accept null over the defaults below.
 */
package co.belrerix.lib.entities;

import java.util.Date;

public class Interaction {

    /**
     * Starts null, as do the two ids and deleted; the code gives them no default.
     */
    private Date dateTime;

    private String idInteraction;
    private String idEvent;

    /**
     * These text fields start as empty strings rather than null, so reading one before any setter
     * runs gives "".
     */
    private String interactionModule = "";
    private String interactionIdModule = "";
    /**
     * Starts at 0 until set.
     */
    private int interactionLocalRevisionModule;
    private String interactionType = "";
    private String interactionValue = "";

    private String name = "";

    /**
     * Kept as a String, not a boolean, and the code puts no limit on its values.
     */
    private String deleted;

    public String getIdInteraction() {
        return idInteraction;
    }

    public void setIdInteraction(String idInteraction) {
        this.idInteraction = idInteraction;
    }

    public String getInteractionModule() {
        return interactionModule;
    }

    public void setInteractionModule(String interactionModule) {
        this.interactionModule = interactionModule;
    }

    public String getInteractionIdModule() {
        return interactionIdModule;
    }

    public void setInteractionIdModule(String interactionIdModule) {
        this.interactionIdModule = interactionIdModule;
    }

    public int getInteractionLocalRevisionModule() {
        return interactionLocalRevisionModule;
    }

    public void setInteractionLocalRevisionModule(int interactionLocalRevisionModule) {
        this.interactionLocalRevisionModule = interactionLocalRevisionModule;
    }

    public String getInteractionType() {
        return interactionType;
    }

    public void setInteractionType(String interactionType) {
        this.interactionType = interactionType;
    }

    public String getInteractionValue() {
        return interactionValue;
    }

    public void setInteractionValue(String interactionValue) {
        this.interactionValue = interactionValue;
    }

    public String getIdEvent() {
        return idEvent;
    }

    public void setIdEvent(String idEvent) {
        this.idEvent = idEvent;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
