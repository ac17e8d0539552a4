package views.onair;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Keeps the map container, fragment and map of a frequency locator row.
 */
public class FrequencyLocatorListViewItemViewHolder {

	/*
	 * ============================================================================
	 * PROPERTIES
	 * ============================================================================
	 */
	/**
	 * frame layout of the map fragment
	 */
	private FrameLayout mapLayout;

	/**
	 * fragment map
	 */
	private SupportMapFragment mapFragment;

	/**
	 * google map
	 */
	private GoogleMap googleMap;

	/*
	 * ============================================================================
	 * ViewHolder Members
	 * ============================================================================
	 */
	/**
	 * @return the mapLayout
	 */
	public FrameLayout getFrameLayout() {
		return mapLayout;
	}

	/**
	 * @param frameLayout
	 *            the frameLayout to set
	 */
	public void setFrameLayout(FrameLayout frameLayout) {
		// A null argument is ignored, leaving the earlier value in place.
		if (frameLayout != null) {
			this.mapLayout = frameLayout;
			this.mapLayout.setEnabled(true);
			this.mapLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @return the fragmentMap
	 */
	public SupportMapFragment getFragmentMap() {
		return mapFragment;
	}

	/**
	 * @param mapFragment
	 *            the mapFragment to set
	 */
	public void setFragmentMap(SupportMapFragment mapFragment) {
		// Null is ignored, so once set the fragment can only be replaced, not cleared.
		if (mapFragment != null) {
			this.mapFragment = mapFragment;
		}
	}

	/**
	 * @return the googleMap
	 */
	public GoogleMap getGoogleMap() {
		return googleMap;
	}

	/**
	 * @param googleMap
	 *            the googleMap to set
	 */
	public void setGoogleMap(GoogleMap googleMap) {
		// Null is ignored, so a stored map is never cleared by this setter.
		if (googleMap != null) {
			this.googleMap = googleMap;
		}
	}
}
