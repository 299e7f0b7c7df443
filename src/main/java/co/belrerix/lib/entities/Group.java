/*
 * Mutable record of an id, a name and a colour string, each stored exactly as passed with no
 * checks.
 */
package co.belrerix.lib.entities;

/**
 * Plain data holder; fields stay null until set.
 */
public class Group {

	private String id;
	private String name;
	private String color;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
