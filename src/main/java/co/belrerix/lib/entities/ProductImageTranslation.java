/*
 * Plain data holder linking a product and a language to an image id, a media id and an integer
 * priority, with bare getters and setters.
 */
package co.belrerix.lib.entities;

public class ProductImageTranslation {

	/**
	 * All four strings start as "" instead of null, and priority starts at 0.
	 */
	private String idProduct = "";
	private String language = "";

	private String idImage = "";
	private String idMedia = "";
	private int priority;

	public String getIdProduct() {
		return idProduct;
	}

	public void setIdProduct(String idProduct) {
		this.idProduct = idProduct;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getIdImage() {
		return idImage;
	}

	public void setIdImage(String idImage) {
		this.idImage = idImage;
	}

	public String getIdMedia() {
		return idMedia;
	}

	public void setIdMedia(String idMedia) {
		this.idMedia = idMedia;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
