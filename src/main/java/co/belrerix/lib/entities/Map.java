/*
 * Mutable map settings: an id, the owning event id, a name, an overlay image path with four
 * placement numbers, centre coordinates and an integer zoom level. Each accessor writes or reads
 * one field directly.
 */
package co.belrerix.lib.entities;

/**
 * A map with its centre, zoom and overlay image; numbers stay 0 and strings null until set.
 */
public class Map {

	private String idMap;
	private String idEvent;
	private String name;
	private String overlayPath;
	/**
	 * The four overlay doubles are stored independently and default to 0.0. Nothing here relates
	 * them to each other or to the centre coordinates, so they must be set together to stay
	 * consistent.
	 */
	private double overlayDX;
	private double overlayDY;
	private double overlayX;
	private double overlayY;
	/**
	 * The centre defaults to 0.0, 0.0 until set, and that value cannot be told apart from a real
	 * coordinate at zero.
	 */
	private double coordsX;
	private double coordsY;
	/**
	 * The zoom level defaults to 0 and accepts any int, including negatives. No range is enforced
	 * here.
	 */
	private int zoomLevel;

	public String getIdMap() {
		return idMap;
	}

	public void setIdMap(String idMap) {
		this.idMap = idMap;
	}

	public String getIdEvent() {
		return idEvent;
	}

	public void setIdEvent(String idEvent) {
		this.idEvent = idEvent;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOverlayPath() {
		return overlayPath;
	}

	public void setOverlayPath(String overlayPath) {
		this.overlayPath = overlayPath;
	}

	public double getOverlayDX() {
		return overlayDX;
	}

	public void setOverlayDX(double overlayDX) {
		this.overlayDX = overlayDX;
	}

	public double getOverlayDY() {
		return overlayDY;
	}

	public void setOverlayDY(double overlayDY) {
		this.overlayDY = overlayDY;
	}

	public double getOverlayX() {
		return overlayX;
	}

	public void setOverlayX(double overlayX) {
		this.overlayX = overlayX;
	}

	public double getOverlayY() {
		return overlayY;
	}

	public void setOverlayY(double overlayY) {
		this.overlayY = overlayY;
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

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}
}
