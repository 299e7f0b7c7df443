/*
 * Plain stand-in for the map library's BitmapDescriptor (no map renderer here): names the image of a
 * marker or overlay, a drawable id or a bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	/** The drawable id, 0 when the image is a bitmap. */
	public int getResourceId() {
		return resourceId;
	}

	/** The bitmap, null when the image is a drawable. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
