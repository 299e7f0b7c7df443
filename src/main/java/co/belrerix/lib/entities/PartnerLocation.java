/*
 * Mutable record of a pavilion name, an image, a stand id and name, and two double coordinates,
 * each stored as given.
 */
package co.belrerix.lib.entities;

/**
 * Where a partner's stand lies: pavilion, stand and its coordinates on the plan image.
 */
public class PartnerLocation {

	private String pavillionName;
	private String image;
	private String standId;
	private String standName;
	/**
	 * Both coordinates default to 0.0. Nothing here enforces a unit or range, so a stand at the
	 * origin cannot be told apart from an unset one.
	 */
	private double coordX;
	private double coordY;

	public String getPavillionName() {
		return pavillionName;
	}

	public void setPavillionName(String pavillionName) {
		this.pavillionName = pavillionName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setStandId(String standId) {
		this.standId = standId;
	}

	public String getStandName() {
		return standName;
	}

	public void setStandName(String standName) {
		this.standName = standName;
	}

	public double getCoordX() {
		return coordX;
	}

	public void setCoordX(double coordX) {
		this.coordX = coordX;
	}

	public double getCoordY() {
		return coordY;
	}

	public void setCoordY(double coordY) {
		this.coordY = coordY;
	}
}
