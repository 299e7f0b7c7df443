/*
 * Holds a stand's id, the id of its pavilion, its name and an x/y position, set and read through
 * plain accessors.
 */
package co.belrerix.lib.entities;

/**
 * A stand in a pavilion, with its coordinates.
 */
public class Stand {

	private String id;
	private String idPavillion;
	private String name;
	/**
	 * Doubles default to 0.0, so a stand whose coordinates were never set reads as lying at 0,0.
	 */
	private double coordsX;
	private double coordsY;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdPavillion() {
		return idPavillion;
	}

	public void setIdPavillion(String idPavillion) {
		this.idPavillion = idPavillion;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getCoordsX() {
		return coordsX;
	}

	public void setCoordsX(double coordsX) {
		this.coordsX = coordsX;
	}

	public double getCoordsY() {
		return coordsY;
	}

	public void setCoordsY(double coordsY) {
		this.coordsY = coordsY;
	}
}
