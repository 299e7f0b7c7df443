/*
 * Mutable record of one language's title and description for the point identified by idPoi, each
 * stored as given.
 */
package co.belrerix.lib.entities;

/**
 * One language of a point of interest.
 */
public class PoiTranslation {

	/**
	 * There is no equals or hashCode, so two instances with the same point id and language are
	 * distinct objects.
	 */
	private String idPoi;
	private String language;
	private String title;
	private String description;

	public String getIdPoi() {
		return idPoi;
	}

	public void setIdPoi(String idPoi) {
		this.idPoi = idPoi;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
