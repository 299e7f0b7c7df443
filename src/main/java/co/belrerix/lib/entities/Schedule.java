/*
 * Holds one schedule item in memory: its texts, its start and end times, place, speaker, sponsor
 * and attachment details, plus favourite, note and photo fields. Every setter stores its argument
 * as given, null included, with no checks, and every getter returns the field as stored.
 */
package co.belrerix.lib.entities;

import java.util.Date;

/**
 * An item of the event schedule; fields stay null or 0 until set.
 */
public class Schedule {

	private String id;
	private String title;
	private String description;
	private String scheduleType;
	/**
	 * The Date objects are stored and returned by reference. Changing a Date after passing it to
	 * setStartAt, or changing the result of getStartAt, therefore changes this item's time too.
	 */
	private Date startAt;
	/**
	 * Nothing here relates endAt to startAt, so an item may hold either one alone, both, or
	 * neither.
	 */
	private Date endAt;
	private String location;
	private String speaker;
	private String sponsor;
	private String attachment;
	private String attachmentTitle;
	private int attachmentSize;
	/**
	 * This is an int, not a boolean, and the class gives its values no meaning, so any int that is
	 * set comes back unchanged.
	 */
	private int favourite;
	/**
	 * The favourite and the note each carry their own id and rev string beside the value. The
	 * class keeps the three apart and never updates one when another changes.
	 */
	private String idFavourite;
	private String revFavourite;
	private String idNote;
	private String note;
	private String revNote;
	private int photoCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}

	public Date getStartAt() {
		return startAt;
	}

	public void setStartAt(Date startAt) {
		this.startAt = startAt;
	}

	public Date getEndAt() {
		return endAt;
	}

	public void setEndAt(Date endAt) {
		this.endAt = endAt;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSpeaker() {
		return speaker;
	}

	public void setSpeaker(String speaker) {
		this.speaker = speaker;
	}

	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getAttachmentTitle() {
		return attachmentTitle;
	}

	public void setAttachmentTitle(String attachmentTitle) {
		this.attachmentTitle = attachmentTitle;
	}

	public void setAttachmentSize(int attachmentSize) {
		this.attachmentSize = attachmentSize;
	}

	public int getFavourite() {
		return favourite;
	}

	public void setFavourite(int favourite) {
		this.favourite = favourite;
	}

	public String getIdFavourite() {
		return idFavourite;
	}

	public void setIdFavourite(String idFavourite) {
		this.idFavourite = idFavourite;
	}

	public String getRevFavourite() {
		return revFavourite;
	}

	public void setRevFavourite(String revFavourite) {
		this.revFavourite = revFavourite;
	}

	public String getIdNote() {
		return idNote;
	}

	public void setIdNote(String idNote) {
		this.idNote = idNote;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setRevNote(String revNote) {
		this.revNote = revNote;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}
}
