// Stand-in for Google Play services maps (com.google.android.gms.maps.model.MarkerOptions): where a marker goes and its title.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position;
	private String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public String getTitle() {
		return title;
	}
}
