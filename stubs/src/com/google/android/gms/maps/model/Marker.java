/*
 * Plain stand-in for the map library's Marker (no map renderer here): a marker that a GoogleMap
 * holds until it is removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> markers;
	private final LatLng position;
	private final String title;

	/** @param markers the map's list of markers, which holds this one until remove() */
	public Marker(MarkerOptions options, List<Marker> markers) {
		this.markers = markers;
		this.position = options.getPosition();
		this.title = options.getTitle();
	}

	/** No info window is drawn here. */
	public void showInfoWindow() {
	}

	/** Takes the marker off its map. */
	public void remove() {
		markers.remove(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
