package co.belrerix.lib.entities;

/**
 * One language of a map, keyed by the map id.
 */
public class MapTranslation {

	private String idMap;
	private String language;
	private String name;

	public String getIdMap() {
		return idMap;
	}

	public void setIdMap(String idMap) {
		this.idMap = idMap;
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
