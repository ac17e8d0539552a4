/*
 * Turns each Analytics report into a Flurry SDK call, serving as one delegate. App launch opens a
 * Flurry session on the given activity and keeps a weak reference to it, so the time-spent report
 * can end that same session. Every other report becomes a named event with a string-to-string
 * parameter map built by MakeMap, and the view reports also log a page view. The helpers are
 * static and stateless; the only instance state is the key and the activity reference.
 */
package sg.vallavio.analytics;

import com.flurry.android.FlurryAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.sharing.SharedItem;
import sg.vallavio.utils.StringUtils;

public class AnalyticsFlurry implements Analytics.Delegate {

	/**
	 * The API key passed to onStartSession at each launch.
	 */
	private final String kFlurryApiKey;
	/**
	 * Held weakly so this delegate does not keep a finished activity alive.
	 */
	private WeakReference<RadioactiveActivity> activityRef;

	private static final String kParamMethod = "method";
	private static final String kParamAd = "ad";
	private static final String kParamItemId = "item";
	private static final String kParamStation = "station";
	private static final String kParamTime = "time";
	private static final String kParamView = "view";
	private static final String kParamArtist = "artist";
	private static final String kParamSong = "song";

	public AnalyticsFlurry(String flurryApiKey, boolean _bReportLocation) {
		kFlurryApiKey = flurryApiKey;
		// Starts as an empty reference, so get() returns null before launch instead of the field
		// itself being null.
		activityRef = new WeakReference<RadioactiveActivity>(null);
	}

	public void Analytics__reportAppLaunch(RadioactiveActivity activity) {
		activityRef = new WeakReference<RadioactiveActivity>(activity);
	    FlurryAgent.onStartSession(activity, kFlurryApiKey);

		// Each session start is also counted as a page view.
		LogPageView("app");
	}

	public void Analytics__reportTimeSpentOnApp(long timeSpent) {
		// Parameter maps hold strings, so the seconds become text (90 becomes "90"). This event is
		// logged before onEndSession so that it lands inside the session being closed.
		LogEvent("AppTimeSpent", kParamTime, "" + timeSpent);
		// get() yields null if launch was never reported or the activity has been collected.
		FlurryAgent.onEndSession(activityRef.get());
	}

	public void Analytics__reportAdDisplayed(String campaignId) {
		LogEvent("Ad.Displayed", kParamAd, campaignId);
	}

	public void Analytics__reportAdClicked(String campaignId) {
		LogEvent("Ad.Clicked", kParamAd, campaignId);
	}

	public void Analytics__reportSharedItem(String method, SharedItem item) {

		if (method != null && item != null) {

			// EmptyIfNull turns missing item fields into ""; the artist and song keys are added
			// only when the item carries a song.
			final Map<String, String> params = MakeMap(kParamMethod, method);
			params.put(kParamStation, StringUtils.EmptyIfNull(item.stationId));
			params.put(kParamItemId, StringUtils.EmptyIfNull(item.analyticsId()));
			if (item.song != null) {
				params.put(kParamArtist, StringUtils.EmptyIfNull(item.song.artist));
				params.put(kParamSong, StringUtils.EmptyIfNull(item.song.title));
			}

			// item type 10 is reported as "Metas"
			LogEvent((item.itemType == 10 ? "Metas" : item.getItemTypeName()) + ".Share", params);
		}
	}

	public void Analytics__reportStationContact(String stationId, String method) {
		// Values go in without null replacement; Analytics only forwards this call when both are
		// non-null.
		final Map<String, String> params = MakeMap(kParamMethod, method);
		params.put(kParamStation, stationId);
		LogEvent("Station.Contact", params);
	}

	public void Analytics__reportStationPlaybackStart(String station) {
		LogEvent("Station.PlaybackStart", kParamStation, station);
	}

	public void Analytics__reportStationPlaybackStop(String station, int timeInSeconds) {
		Map<String, String> params = MakeMap(kParamStation, station);
		// The duration is stored as text, so 42 becomes "42".
		params.put(kParamTime, "" + timeInSeconds);
		LogEvent("Station.PlaybackStop", params);
	}

	public void Analytics__reportStationAudioStreamStart(String station) {
		LogEvent("StationAudioStreamStart", kParamStation, station);
	}

	public void Analytics__reportStationAudioStreamStop(String station, int timeInSeconds) {
		Map<String, String> params = MakeMap(kParamStation, station);
		params.put(kParamTime, "" + timeInSeconds);
		LogEvent("Station.AudioStreamStop", params);
	}

	public void Analytics__reportViewOpened(String view) {
		LogPageView(view);
		LogEvent("OpenView", kParamView, view);
	}

	public void Analytics__reportViewOpenedWithMeta(String view, String station, String artist, String song) {
		Map<String, String> params = MakeMap(kParamView, view);
		params.put(kParamStation, station);
		// The song is only added when an artist is present, so artist null with song "X" logs just
		// view and station.
		if (artist != null) {
			params.put(kParamArtist, artist);
			if (song != null) {
				params.put(kParamSong, song);
			}
		}

		LogPageView(view);
		LogEvent("View.OpenWithMeta", params);
	}

	// ================================================================================
	// Helpers
	protected static Map<String, String> MakeMap(String paramName, String paramValue) {
		// Returns a new mutable map so callers can add further parameters after the first pair.
		Map<String, String> m = new HashMap<String, String>();
		m.put(paramName, paramValue);
		return m;
	}

	protected static void LogEvent(String eventName) {
		FlurryAgent.onEvent(eventName);
	}

	protected static void LogEvent(String eventName, String paramName, String paramValue) {
		// Wraps the single pair in a map and delegates to the map overload.
		LogEvent(eventName, MakeMap(paramName, paramValue));
	}

	protected static void LogEvent(String eventName, Map<String, String> parameters) {
		FlurryAgent.onEvent(eventName, parameters);

	}

	protected static void LogPageView(String pageIdString) {
		FlurryAgent.onPageView();
	}
}
