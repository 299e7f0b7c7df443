/*
 * Mutable record of one language's title, text and URL for the entry identified by id, each stored
 * as given.
 */
package co.belrerix.lib.entities;

/**
 * One language of a page, keyed by the page id.
 */
public class PageTranslation {

	private String id;
	private String language;
	private String title;
	/**
	 * Text and URL are independent; either may be null. The class has no equals or hashCode, so
	 * instances compare by identity.
	 */
	private String contentText;
	private String contentUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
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
}
