/*
 * Mutable record of an id, the owning event id, a name and an image string. Each is stored as
 * given, with no checks that the ids exist.
 */
package co.belrerix.lib.entities;

/**
 * Plain data holder; the image is a file path.
 */
public class Pavillion {

	private String id;
	private String idEvent;
	private String name;
	private String image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdEvent() {
		return idEvent;
	}

	public void setIdEvent(String idEvent) {
		this.idEvent = idEvent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
