package co.belrerix.lib.entities;

/**
 * One language of a geographic area, keyed by the area id.
 */
public class GeoAreaTranslation {

	private String id;
	private String language;
	private String name;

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
}
