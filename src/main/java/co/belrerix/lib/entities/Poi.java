/*
 * Mutable point record holding an id, a map id, a title, a description, a link URL, an icon and
 * two double coordinates, each read and written directly with no checks.
 */
package co.belrerix.lib.entities;

/**
 * A point of interest on a map; fields stay null or 0 until set.
 */
public class Poi {

	private String idPoi;
	/**
	 * The map id is a plain string. Nothing here checks that it names an existing map.
	 */
	private String idMap;
	private String title;
	private String description;
	private String linkUrl;
	private String icon;
	/**
	 * Both coordinates default to 0.0, so a point never positioned reads as lying at 0,0. No range
	 * or unit is enforced.
	 */
	private double coordsX;
	private double coordsY;

	public String getIdPoi() {
		return idPoi;
	}

	public void setIdPoi(String idPoi) {
		this.idPoi = idPoi;
	}

	public String getIdMap() {
		return idMap;
	}

	public void setIdMap(String idMap) {
		this.idMap = idMap;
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

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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
