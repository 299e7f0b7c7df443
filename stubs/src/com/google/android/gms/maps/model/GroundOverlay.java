/*
 * Plain stand-in for the map library's GroundOverlay (no map renderer here): an overlay that a
 * GoogleMap holds.
 */
package com.google.android.gms.maps.model;

public final class GroundOverlay {
}
