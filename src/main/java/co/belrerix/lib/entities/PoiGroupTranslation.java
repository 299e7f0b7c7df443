/*
 * Mutable record of a group id, a language and a name, each stored exactly as given.
 */
package co.belrerix.lib.entities;

/**
 * One language of a group of points of interest.
 */
public class PoiGroupTranslation {

	/**
	 * Nothing here keeps a group id and language pair unique, and equality is by identity.
	 */
	private String idPoiGroup;
	private String language;
	private String name;

	public String getIdPoiGroup() {
		return idPoiGroup;
	}

	public void setIdPoiGroup(String idPoiGroup) {
		this.idPoiGroup = idPoiGroup;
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
}
