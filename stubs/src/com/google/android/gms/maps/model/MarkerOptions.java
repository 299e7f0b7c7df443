/*
 * Plain stand-in for the map library's MarkerOptions (no map renderer here).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;
	private String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/** No info window is drawn here, so the snippet is not kept. */
	public MarkerOptions snippet(String snippet) {
		return this;
	}

	/** Nothing is drawn here, so the icon is not kept. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
