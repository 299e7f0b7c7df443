/*
 * Exposes five string fields through getters only. The class itself has no setter or constructor
 * that assigns them.
 */
package co.belrerix.lib.entities;

/**
 * One language of a product; fields stay null.
 */
public class ProductTranslation {

	private String idProduct;
	private String language;
	private String name;
	private String description;
	private String attachment;

	public String getIdProduct() {
		return idProduct;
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

	public String getAttachment() {
		return attachment;
	}
}
