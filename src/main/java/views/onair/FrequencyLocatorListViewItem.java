/*
 * Shows a map row that marks the station's broadcast frequencies and centres on the device's
 * network location. createView inflates the layout only once and returns that same view on every
 * later call. When it first inflates, createMap adds a SupportMapFragment into
 * R.id.locate_frequency__layout_map and posts the map setup to the activity handler, so setup runs
 * after the fragment transaction. setUpMap adds one marker per stored StationFrequency and listens
 * for network location, moving the camera on the first fix. convertView does nothing, so the row
 * depends on createView returning the cached view.
 */
package views.onair;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import net.misalia.R;
import net.misalia.XPrefs;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;

import views.listview.ListViewItem;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FrequencyLocatorListViewItem implements ListViewItem {
	/*
	 * ============================================================================
	 * Constants
	 * ============================================================================
	 */
	private static final String MAP_FRAGMENT_TAG = "map";

	/*
	 * ============================================================================
	 * PROPERTIES
	 * ============================================================================
	 */
	/**
	 * Activity context
	 */
	private final RadioactiveActivity activity;

	/**
	 * Inflated once and returned by every later createView call, so the map fragment is added only
	 * once per item.
	 */
	private View mapView;

	private SupportMapFragment mMapFragment;

	/**
	 * map has been loaded
	 */
	private boolean loadedMap = false;

	public FrequencyLocatorListViewItem(RadioactiveActivity activity) {
		this.activity = activity;
	}

	/*
	 * ============================================================================
	 * ListViewItem Members
	 * ============================================================================
	 */

	@Override
	public View createView() {
		if (mapView == null) {
			mapView = LayoutInflater.from(activity).inflate(RadioactiveApp.shared.getLayoutIdForName("locate_frequency"), null);
			mMapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
			createMap();
		}

		return mapView;
	}

	@Override
	public void convertView(View convertView) {
	}

	@Override
	public boolean isConvertable(View convertView) {
		return (convertView.getTag() instanceof FrequencyLocatorListViewItemViewHolder);
	}

	/*
	 * ============================================================================
	 * ListViewItem Helpers
	 * ============================================================================
	 */
	private void setUpMap(final GoogleMap mMap) {
		activity.mHandler.post(new Runnable() {

			@Override
			public void run() {
				// A null frequency list skips the markers but still registers for location. Each
				// marker title joins state and frequency, for example state "North" with frequency
				// 101.5 gives "North 101.5FM".
				if (XPrefs.shared_2().getStationFrequencies() != null) {
					for (final StationFrequency frequency : XPrefs.shared_2().getStationFrequencies()) {
						mMap.addMarker(new MarkerOptions().position(frequency.getGeoLocation()).title(frequency.getStateName() + " " + frequency.getFrequency() + "FM"));
					}
				}

				final LocationManager mlocManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
				// Distance and time of 0 request every update; the listener is removed after
				// the first fix.
				mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, new LocationListener() {

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onLocationChanged(Location location) {
						double latitude = location.getLatitude();
						double longitude = location.getLongitude();
						LatLng currentPosition = new LatLng(latitude, longitude);

						// only center the camera on the first fix
						if (!loadedMap) {
							// Jumps to zoom level 8 at the fix, then animates out to zoom 7 over
							// 2000 ms.
							mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 8));
							mMap.animateCamera(CameraUpdateFactory.zoomTo(7), 2000, null);
							loadedMap = true;
						}
						mlocManager.removeUpdates(this);
					}
				});
			}
		});
	}

	private void createMap() {
		// A new fragment tagged "map" is created on each call; createView calls this only once per
		// item because mapView is cached.
		mMapFragment = SupportMapFragment.newInstance();
		FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.locate_frequency__layout_map, mMapFragment, MAP_FRAGMENT_TAG);
		fragmentTransaction.commit();

		// commit() does not apply the transaction at once, so getMap is read in a later handler
		// pass. If the map is still null then, no markers or location listener are set up, and
		// nothing in this class retries.
		activity.mHandler.post(new Runnable() {

			@Override
			public void run() {
				GoogleMap mMap = mMapFragment.getMap();
				if (mMap != null) {
					setUpMap(mMap);
				}
			}
		});
	}
}
