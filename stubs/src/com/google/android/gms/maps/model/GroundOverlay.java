/*
 * Plain stand-in for the map library's GroundOverlay (no map renderer here): an overlay that a
 * GoogleMap holds.
 */
package com.google.android.gms.maps.model;

public final class GroundOverlay {

	private final BitmapDescriptor image;
	private final LatLngBounds bounds;

	public GroundOverlay(GroundOverlayOptions options) {
		this.image = options.getImage();
		this.bounds = options.getBounds();
	}

	public BitmapDescriptor getImage() {
		return image;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}
}
