/*
 * Plain stand-in for the map library's CameraUpdate (no map renderer here): the camera position a
 * GoogleMap moves to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
