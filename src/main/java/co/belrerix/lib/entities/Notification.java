/*
 * Mutable record of a message: id, type, text, a referenced entity id and revision, sender, time
 * and a read flag. Each setter stores its argument directly.
 */
package co.belrerix.lib.entities;

import java.util.Date;

/**
 * A push message as stored; fields stay null and read false until set.
 */
public class Notification {

	private String idNotification;
	private String type;
	private String message;
	private String entityId;
	private String entityRev;
	private String from;
	/**
	 * The Date is stored by reference, so later changes to the object passed in also change this
	 * field.
	 */
	private Date when;
	/**
	 * The read flag defaults to false. setRead stores whichever value it gets, so a message can be
	 * marked unread again.
	 */
	private boolean read;

	public String getIdNotification() {
		return idNotification;
	}

	public void setIdNotification(String idNotification) {
		this.idNotification = idNotification;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getEntityRev() {
		return entityRev;
	}

	public void setEntityRev(String entityRev) {
		this.entityRev = entityRev;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setWhen(Date when) {
		this.when = when;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
