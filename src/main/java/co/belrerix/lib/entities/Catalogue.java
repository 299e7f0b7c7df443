/*
 * Stores one catalogue's identifier, the identifier of its partner, and its name, description and
 * cover image, all as strings.
 */
package co.belrerix.lib.entities;

/**
 * Plain data holder; fields stay null until set.
 */
public class Catalogue {

	/**
	 * CatalogueTranslation refers back to a catalogue through a field with this same name.
	 */
	private String idCatalogue;
	private String idPartner;
	private String name;
	private String description;
	private String coverImage;

	public String getIdCatalogue() {
		return idCatalogue;
	}

	public void setIdCatalogue(String idCatalogue) {
		this.idCatalogue = idCatalogue;
	}

	public String getIdPartner() {
		return idPartner;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}
}
