/*
 * Plain stand-in for the map library's CameraPosition (no map renderer here): where the camera of a
 * GoogleMap looks.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
