/*
 * Plain stand-in for the map library's BitmapDescriptor (no map renderer here): the image of a
 * marker or overlay, which nothing draws.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
