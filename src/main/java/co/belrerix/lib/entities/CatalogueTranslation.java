/*
 * Pairs a language with a catalogue's name, description and cover image, links them to the
 * catalogue through idCatalogue, and offers only getters.
 */
package co.belrerix.lib.entities;

/**
 * One language of a catalogue; fields stay null.
 */
public class CatalogueTranslation {

	private String idCatalogue;
	private String language;
	private String name;
	private String description;
	private String coverImage;

	public String getIdCatalogue() {
		return idCatalogue;
	}

	public String getLanguage() {
		return language;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getCoverImage() {
		return coverImage;
	}
}
