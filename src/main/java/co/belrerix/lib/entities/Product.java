/*
 * Mutable product record holding a product id, catalogue id, name, description, an attachment and
 * its title, a categories string, a list of image paths and a priority. Each setter stores its
 * argument directly.
 */
package co.belrerix.lib.entities;

import java.util.ArrayList;

/**
 * Plain data holder; categories are the names joined with commas.
 */
public class Product {

	private String idProduct;
	private String idCatalogue;
	private String name;
	private String description;
	private String attachment;
	private String attachmentTitle;
	/**
	 * All categories share one string that this class never splits or checks.
	 */
	private String categories;
	/**
	 * Holds the same list object passed to setImagesPath, so later changes the caller makes to
	 * that list show up here. It is null until set.
	 */
	private ArrayList<String> imagesPath;
	private int priority;

	public String getIdProduct() {
		return idProduct;
	}

	public void setIdProduct(String idProduct) {
		this.idProduct = idProduct;
	}

	public String getIdCatalogue() {
		return idCatalogue;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public void setAttachmentTitle(String attachmentTitle) {
		this.attachmentTitle = attachmentTitle;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public void setImagesPath(ArrayList<String> imagesPath) {
		this.imagesPath = imagesPath;
	}

	public int getPriority() {
		return priority;
	}
}
