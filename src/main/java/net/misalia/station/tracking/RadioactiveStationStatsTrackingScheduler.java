package net.misalia.station.tracking;

import android.os.Handler;
import android.os.Looper;

import sg.vallavio.analytics.Analytics;

/**
 * Listening stats while a station plays: once every period, for as long as tracking runs, a
 * "station.listening" view for the station goes to the analytics delegates. Starting again
 * (another station, or the same one) replaces the running schedule; stopTracking ends it.
 * The ticks run on the main thread.
 */
public class RadioactiveStationStatsTrackingScheduler {

	public static final String VIEW_LISTENING = "station.listening";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private TrackingTick currentTick = null;

	public synchronized void startTracking(String stationId, long periodMs) {
		stopTracking();
		if (stationId != null && periodMs > 0) {
			currentTick = new TrackingTick(stationId, periodMs);
			handler.postDelayed(currentTick, periodMs);
		}
	}

	public synchronized void stopTracking() {
		if (currentTick != null) {
			handler.removeCallbacks(currentTick);
			currentTick = null;
		}
	}

	private class TrackingTick implements Runnable {
		final String stationId;
		final long periodMs;

		TrackingTick(String stationId, long periodMs) {
			this.stationId = stationId;
			this.periodMs = periodMs;
		}

		public void run() {
			synchronized (RadioactiveStationStatsTrackingScheduler.this) {
				if (currentTick != this)
					return;
				handler.postDelayed(this, periodMs);
			}
			Analytics.ReportViewOpenedWithMeta(VIEW_LISTENING, stationId, null, null);
		}
	}
}
