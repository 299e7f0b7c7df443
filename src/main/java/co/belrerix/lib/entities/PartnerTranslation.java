/*
 * Mutable record of one language's name and description for the entry identified by id, each
 * stored as given.
 */
package co.belrerix.lib.entities;

/**
 * One language of a partner, keyed by the partner id.
 */
public class PartnerTranslation {

	/**
	 * No equals or hashCode is defined, so instances sharing an id and language are still
	 * distinct.
	 */
	private String id;
	private String language;
	private String name;
	private String description;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
