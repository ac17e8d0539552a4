/*
 * Forwards Analytics reports to the classic Google Analytics tracker, serving as one delegate.
 * Launch starts a tracker session and the time-spent report stops it, so those two calls bracket
 * every other report. Each event goes through trackEvent with a category, action, label and
 * numeric value. Extra details are written beforehand into numbered custom-variable slots. The
 * tracker comes from getInstance, so every user of that call shares it.
 */
package sg.vallavio.analytics;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.sharing.SharedItem;
import sg.vallavio.utils.StringUtils;

public class GoogleAnalytics implements Analytics.Delegate {

	/**
	 * Dispatch period handed to startNewSession.
	 */
	private static final int kDispatchInterval = 10;
	private final String kGoogleAnalyticsKey;
	
	GoogleAnalyticsTracker tracker;
	
	private static final String kParamMethod = "method";
	private static final String kParamAd = "ad";
	private static final String kParamItemId = "item";
	private static final String kParamStation = "station";
	private static final String kParamTime = "time";
	private static final String kParamView = "view";	
	private static final String kParamArtist = "artist";
	private static final String kParamSong ="song";
	

	public GoogleAnalytics(String googleAnalyticsKey, boolean _bReportLocation) {
		kGoogleAnalyticsKey = googleAnalyticsKey;
		// The tracker is fetched here, but no session starts until the launch report.
		tracker = GoogleAnalyticsTracker.getInstance();
	}

	public void Analytics__reportAppLaunch(RadioactiveActivity activity) {
		// Starts a session keyed by the account key, using the launching activity as context,
		// before the launch event is tracked.
		tracker.startNewSession(kGoogleAnalyticsKey, kDispatchInterval, activity);		
		tracker.trackEvent("AppLaunched", "", "", 0);
	}

	public void Analytics__reportTimeSpentOnApp(long timeSpent) {
		// The long seconds count is cast to int to fill the event's numeric value.
		tracker.trackEvent("AppTimeSpent", "", kParamTime, (int) timeSpent);
		// The session is stopped only after the final event has been queued on it.
		tracker.stopSession();
	}

	public void Analytics__reportAdDisplayed(String campaignId) {
		tracker.trackEvent("Ad.Displayed", kParamAd, campaignId, 0);
	}

	public void Analytics__reportAdClicked(String campaignId) {
		tracker.trackEvent("Ad.Clicked", kParamAd, campaignId, 0);
	}

	public void Analytics__reportSharedItem(String method, SharedItem item) {
		
		if (method != null && item != null) {
			
			// Slots are filled in order from 1: three for any item, five when a song is attached
			// (method 1, station 2, item 3, artist 4, song 5).
			int customVarIndex = 1;
			
			tracker.setCustomVar(customVarIndex++, kParamMethod, method);
			tracker.setCustomVar(customVarIndex++, kParamStation, StringUtils.EmptyIfNull(item.stationId));
			tracker.setCustomVar(customVarIndex++, kParamItemId, StringUtils.EmptyIfNull(item.analyticsId()));
			
			if (item.song != null) {
				tracker.setCustomVar(customVarIndex++, kParamArtist, StringUtils.EmptyIfNull(item.song.artist));
				tracker.setCustomVar(customVarIndex++, kParamSong, StringUtils.EmptyIfNull(item.song.title));				
			}

			// item type 10 is reported as "Metas"
			tracker.trackEvent((item.itemType == 10 ? "Metas" : item.getItemTypeName()) + ".Share", "Share", item.analyticsId(), 0);
		}
	}

	public void Analytics__reportStationContact(String stationId, String method) {
		// Fixed slots 1 and 2 overwrite whatever an earlier report left in them.
		tracker.setCustomVar(1, kParamMethod, method);
		tracker.setCustomVar(2, kParamStation, stationId);
		tracker.trackEvent("Station.Contact", kParamStation, stationId, 0);
	}

	public void Analytics__reportStationPlaybackStart(String station) {
		tracker.setCustomVar(1, kParamStation, station);
		tracker.trackEvent("Station.PlaybackStart", kParamStation, station, 0);
	}

	public void Analytics__reportStationPlaybackStop(String station, int timeInSeconds) {
		tracker.setCustomVar(1, kParamStation, station);
		// The duration travels as the event's numeric value, where the start events send 0.
		tracker.trackEvent("Station.PlaybackStop", kParamStation, station, timeInSeconds);
	}

	public void Analytics__reportStationAudioStreamStart(String station) {
		tracker.setCustomVar(1, kParamStation, station);
		tracker.trackEvent("Station.AudioStreamStart", kParamStation, station, 0);
	}

	public void Analytics__reportStationAudioStreamStop(String station, int timeInSeconds) {
		tracker.setCustomVar(1, kParamStation, station);
		tracker.trackEvent("Station.AudioStreamStop", kParamStation, station, timeInSeconds);
	}

	public void Analytics__reportViewOpened(String viewId) {
		tracker.trackPageView(viewId);
		tracker.trackEvent("OpenView", kParamView, viewId, 0);
	}

	public void Analytics__reportViewOpenedWithMeta(String view, String station, String artist, String title) {
		tracker.trackPageView(view);
		// Uses slots 1 to 4, replacing values that earlier reports stored in those slots.
		tracker.setCustomVar(1, kParamView, view);
		tracker.setCustomVar(2, kParamStation, station);
		tracker.setCustomVar(3, kParamArtist, artist);
		tracker.setCustomVar(4, kParamSong, title);
		
		tracker.trackEvent("View.OpenWithMeta", "OpenWithMeta", view, 0);
	}
}
