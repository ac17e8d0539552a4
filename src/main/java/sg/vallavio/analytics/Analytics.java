/*
 * Fans each analytics event out to a list of delegate back ends, and writes it to the Android log
 * first. InitAndReportAppLaunch installs the delegates and stamps the app start. Most Report
 * methods drop events that lack their required arguments and forward the rest to every delegate in
 * list order. CloseAndReportTimeSpentOnApp closes any open playback and then reports how long the
 * session lasted. Shared static state tracks one open playback at a time, and every entry point is
 * synchronized on the class, so state updates and delegate calls never interleave.
 */
package sg.vallavio.analytics;

import android.util.Log;

import java.util.ArrayList;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.sharing.SharedItem;

/**
 * This class is a central point to report to all analytics provider
 * 
 */
public class Analytics {

	/**
	 * Wall-clock milliseconds taken when InitAndReportAppLaunch ran; it stays 0 until then.
	 */
	private static long timestamp__AppStart = 0;
	/**
	 * Milliseconds at which the open playback started, or 0 when none is open;
	 * ReportStationPlaybackStop treats 0 as nothing to close.
	 */
	private static long timestamp__PlaybackStart = 0;
	/**
	 * Station of the open playback, set and cleared together with the playback stamp.
	 */
	private static String lastStationId = null;

	// delegates and their actions
	public interface Delegate {

		void Analytics__reportAppLaunch(RadioactiveActivity activity);

		/**
		 * Receives whole seconds, as computed by CloseAndReportTimeSpentOnApp.
		 */
		void Analytics__reportTimeSpentOnApp(long timeSpent);

		void Analytics__reportAdDisplayed(String adId);

		void Analytics__reportAdClicked(String adId);

		void Analytics__reportSharedItem(String method, SharedItem sharedItem);

		void Analytics__reportStationContact(String stationId, String method);

		void Analytics__reportStationPlaybackStart(String stationId);

		/**
		 * This class only sends durations above zero here.
		 */
		void Analytics__reportStationPlaybackStop(String stationId, int playbackDurationSeconds);

		void Analytics__reportStationAudioStreamStart(String stationId);

		void Analytics__reportStationAudioStreamStop(String stationId, int streamDurationSeconds);

		void Analytics__reportViewOpened(String view);

		void Analytics__reportViewOpenedWithMeta(String view, String station, String artist, String song);
	}

	/**
	 * Stays empty until init, so events reported before then reach only the log.
	 */
	private static Delegate[] delegates = new Delegate[0];

	// start the Analytics service
	public static synchronized void InitAndReportAppLaunch(RadioactiveActivity activity, ArrayList<Delegate> _delegates) {

		// toArray copies the list into a new array, so later changes to the caller's list do not
		// change who receives events; null installs no delegates, and calling again replaces the
		// previous set.
		delegates = (_delegates == null) ? new Delegate[0] : _delegates.toArray(new Delegate[0]);

		timestamp__AppStart = System.currentTimeMillis();
		// report app launch
		for (final Delegate delegate : delegates) {
			delegate.Analytics__reportAppLaunch(activity);
		}
	}

	// stop the Analytics service
	public static synchronized void CloseAndReportTimeSpentOnApp() {
		// Close any open playback first, so back ends get its stop event before the session-length
		// event. The class monitor is reentrant, so this nested synchronized call is allowed.
		ReportStationPlaybackStop();
		// Precondition: InitAndReportAppLaunch has run, or the start stamp is 0 and the span
		// counts from the epoch. Integer division truncates, so 90 500 ms gives 90.
		final long timespan = (System.currentTimeMillis() - timestamp__AppStart) / 1000;
		Log.i(RadioactiveApp.LOG_TAG, "Time spent on App : " + timespan + "seconds");

		for (final Delegate delegate : delegates) {
			delegate.Analytics__reportTimeSpentOnApp(timespan);
		}
	}

	public static synchronized void ReportViewOpened(String view) {
		if (view != null) {
			Log.i(RadioactiveApp.LOG_TAG, "ViewOpened> " + view);
			for (final Delegate delegate : delegates) {
				delegate.Analytics__reportViewOpened(view);
			}
		}
	}

	public static synchronized void ReportViewOpenedWithMeta(String view, String station, String artist, String song) {
		// Only view and station are required; a null artist or song is still logged and forwarded.
		if (view != null && station != null) {
			Log.i(RadioactiveApp.LOG_TAG, "ViewOpened> " + view + " - station : " + station + " artist: " + artist + " title:" + song);
			for (final Delegate delegate : delegates) {
				delegate.Analytics__reportViewOpenedWithMeta(view, station, artist, song);
			}
		}
	}

	public static synchronized void ReportStationContact(String stationId, String method) {
		if (method != null && stationId != null) {
			Log.i(RadioactiveApp.LOG_TAG, "StationContact> " + method + " - station : " + stationId);
			for (final Delegate delegate : delegates) {
				delegate.Analytics__reportStationContact(stationId, method);
			}
		}
	}


	public static synchronized void ReportStationPlaybackStart(String station) {
		if (station != null) {
			// Report the previous station's stop, if one is open, before lastStationId and the
			// stamp are overwritten; without this the earlier playback would never be closed.
			ReportStationPlaybackStop();
			lastStationId = station;
			timestamp__PlaybackStart = System.currentTimeMillis();
			Log.i(RadioactiveApp.LOG_TAG, "PlaybackStart> " + station);
			for (final Delegate delegate : delegates) {
				delegate.Analytics__reportStationPlaybackStart(station);
			}
		}
	}

	public static synchronized void ReportStationPlaybackStop() {
		if (timestamp__PlaybackStart != 0) {
			// Gives whole elapsed seconds, so 2 999 ms yields 2.
			final int spentOnStationSeconds = (int) (System.currentTimeMillis() - timestamp__PlaybackStart) / 1000;
			// Under one second nothing is reported and the stamp and station stay set. The next
			// start then overwrites them, so that short playback never gets a stop event.
			if (spentOnStationSeconds > 0) {

				// Copy and clear the state before calling delegates, so a delegate that calls back
				// in finds no open playback and cannot report it twice.
				final String station = lastStationId;
				timestamp__PlaybackStart = 0;
				lastStationId = null;

				Log.i(RadioactiveApp.LOG_TAG, "PlaybackStop> " + station + " after " + spentOnStationSeconds + " seconds");
				for (final Delegate delegate : delegates) {
					delegate.Analytics__reportStationPlaybackStop(station, spentOnStationSeconds);
				}
			}
		}
	}

	public static synchronized void ReportStationAudioStreamStart(String station) {
		if (station != null) {
			Log.i(RadioactiveApp.LOG_TAG, "AudioStreamStart> " + station);
			for (final Delegate delegate : delegates) {
				delegate.Analytics__reportStationAudioStreamStart(station);
			}
		}
	}

	public static synchronized void ReportStationAudioStreamStop(String station, int spentOnStationSeconds) {
		// Here the duration comes from the caller instead of a stored stamp; zero or negative
		// values are dropped.
		if (spentOnStationSeconds > 0 && station != null) {
			Log.i(RadioactiveApp.LOG_TAG, "AudioStreamStop> " + station + " after " + spentOnStationSeconds + " seconds");
			for (final Delegate delegate : delegates) {
				delegate.Analytics__reportStationAudioStreamStop(station, spentOnStationSeconds);
			}
		}
	}

	/**
	 * No null check here, so the campaign is forwarded as it is.
	 */
	public static synchronized void ReportAdDisplayed(String campaign) {
		Log.i(RadioactiveApp.LOG_TAG, "AdDisplayed> " + campaign);
		for (final Delegate delegate : delegates) {
			delegate.Analytics__reportAdDisplayed(campaign);
		}
	}

	public static synchronized void ReportAdClicked(String campaign) {
		Log.i(RadioactiveApp.LOG_TAG, "AdClicked> " + campaign);
		for (final Delegate delegate : delegates) {
			delegate.Analytics__reportAdClicked(campaign);
		}
	}

	public static synchronized void ReportSharedItem(String method, SharedItem sharedItem) {
		if (method != null && sharedItem != null) {
			Log.i(RadioactiveApp.LOG_TAG, "ShareItem> " + method + " - item:" + sharedItem.itemType + " - itemId:" + sharedItem.analyticsId());
			for (final Delegate delegate : delegates) {
				delegate.Analytics__reportSharedItem(method, sharedItem);
			}
		}
	}

	// private constructor, no instances
	private Analytics() {
	}
}
