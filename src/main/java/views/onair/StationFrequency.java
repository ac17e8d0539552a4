/*
 * Immutable value pairing a state name and frequency with a LatLng location, all fixed at
 * construction.
 */
package views.onair;

import com.google.android.gms.maps.model.LatLng;

public class StationFrequency {

	private final String stateName;
	private final double frequency;
	private final LatLng geoLocation;

	public StationFrequency(String stateName, double frequency, LatLng geoLocation) {
		this.stateName = stateName;
		this.frequency = frequency;
		this.geoLocation = geoLocation;
	}

	public String getStateName() {
		return stateName;
	}

	public double getFrequency() {
		return frequency;
	}

	public LatLng getGeoLocation() {
		return geoLocation;
	}

	/**
	 * Validity rests only on the location: a null LatLng makes it invalid, whatever the name or
	 * frequency.
	 */
	public boolean isValid(){
		return geoLocation != null;
	}
}
