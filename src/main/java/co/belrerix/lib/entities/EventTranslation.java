/*
 * Mutable record of one language's name, description and image strings for the entry identified by
 * id. Each accessor reads or writes one field directly.
 */
package co.belrerix.lib.entities;

/**
 * One language of an event, keyed by the event id. Logo and slogan stay null.
 */
public class EventTranslation {

	/**
	 * The class does not override equals or hashCode, so two instances with the same id and
	 * language compare by identity. Nothing here keeps an id and language pair unique.
	 */
	private String id;
	private String language;
	private String name;
	private String slogan;
	private String description;
	private String logo;
	/**
	 * Both image fields are plain strings stored as given. Nothing here checks them against the
	 * parent record's images.
	 */
	private String backgroundImage;
	private String infoBackgroundImage;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSlogan() {
		return slogan;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogo() {
		return logo;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public String getInfoBackgroundImage() {
		return infoBackgroundImage;
	}

	public void setInfoBackgroundImage(String infoBackgroundImage) {
		this.infoBackgroundImage = infoBackgroundImage;
	}
}
