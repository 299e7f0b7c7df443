/*
 * Plain stand-in for the map library's GroundOverlayOptions (no map renderer here): an image laid
 * over a box of the map.
 */
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

	private BitmapDescriptor image;
	private LatLngBounds bounds;

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		this.bounds = bounds;
		return this;
	}

	public BitmapDescriptor getImage() {
		return image;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}
}
