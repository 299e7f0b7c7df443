/*
 * Plain stand-in for the map library's GroundOverlayOptions (no map renderer here): an image laid
 * over a box of the map. Nothing is drawn, so neither is kept.
 */
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

	public GroundOverlayOptions image(BitmapDescriptor image) {
		return this;
	}

	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		return this;
	}
}
