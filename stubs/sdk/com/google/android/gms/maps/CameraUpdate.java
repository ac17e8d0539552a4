// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate): a camera move, to a target and/or
// a zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	/** null: the target stays where it is. */
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
