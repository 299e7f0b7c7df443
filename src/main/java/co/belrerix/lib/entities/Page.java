/*
 * Mutable page record with ids, a title, content as text or as a URL, and an integer priority. The
 * no-argument constructor leaves every field null or 0. The two-argument one still leaves the id,
 * both link ids, contentUrl and priority unset. It is Serializable with no explicit
 * serialVersionUID.
 */
package co.belrerix.lib.entities;

import java.io.Serializable;

/**
 * A page of useful information. The two-argument constructor takes the title and the text.
 */
public class Page implements Serializable {

	private String id;
	private String idEvent;
	private String idMap;
	private String title;
	/**
	 * contentText and contentUrl are independent: both, either or neither may be set.
	 */
	private String contentText;
	private String contentUrl;
	/**
	 * The priority defaults to 0. Nothing in this class sorts or compares pages by it.
	 */
	private int priority;

	public Page() {
	}

	public Page(String title, String contentText) {
		this.title = title;
		this.contentText = contentText;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdEvent() {
		return idEvent;
	}

	public void setIdEvent(String idEvent) {
		this.idEvent = idEvent;
	}

	public String getIdMap() {
		return idMap;
	}

	public void setIdMap(String idMap) {
		this.idMap = idMap;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
