// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap): draws nothing; keeps the markers added,
// for tests to read, and the camera target and zoom set.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

	public interface CancelableCallback {
		void onFinish();
	}

	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private LatLng cameraTarget;
	private float cameraZoom = 2;

	GoogleMap() {
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) cameraTarget = update.target;
		cameraZoom = update.zoom;
	}

	/** No animation is drawn: the camera is where it ends at once and the callback (if any) is told it finished. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) callback.onFinish();
	}

	public List<MarkerOptions> getMarkers() {
		return Collections.unmodifiableList(markers);
	}
}
