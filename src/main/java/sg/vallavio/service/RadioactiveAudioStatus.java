package sg.vallavio.service;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;

/**
 * Client-side copy of the service's playback state, one per process. RadioactiveServiceConnection
 * writes it from the service callbacks (binder thread) before posting to its handler, and the
 * views read it on the main thread.
 */
public class RadioactiveAudioStatus {

	public static final RadioactiveAudioStatus shared = new RadioactiveAudioStatus();

	/**
	 * Last status text sent by the service; resId 0 means no status text.
	 */
	public static class StringStatus {
		public final int resId;
		public final String paramCanBeNull;

		public StringStatus(int _resId, String _paramCanBeNull) {
			this.resId = _resId;
			this.paramCanBeNull = _paramCanBeNull;
		}
	}

	public volatile Song currentMeta = null;
	public volatile Station currentStation = null;
	public volatile boolean bPlaybackStarted = false;
	public volatile int bufferPercentFilled = 0;
	public volatile StringStatus audioStringStatus = new StringStatus(0, null);

	private volatile MusicPlayerStatus playerStatus = new MusicPlayerStatus();

	private RadioactiveAudioStatus() {
	}

	public MusicPlayerStatus getPlayerStatus() {
		return playerStatus;
	}

	/**
	 * Keeps the status and derives bPlaybackStarted and currentStation from it. The station is the
	 * instance held by RadioactivePrefs for the same id; a station the prefs do not know is kept
	 * as it came in the status.
	 */
	public void updatePlayerStatus(MusicPlayerStatus _playerStatus) {
		Station station = _playerStatus.getSelectedStation();
		RadioactivePrefs prefs = RadioactivePrefs.shared();
		if (station != null && station.id != null && prefs != null) {
			Station prefsStation = prefs.stationsById.get(station.id);
			if (prefsStation != null)
				station = prefsStation;
		}
		this.playerStatus = _playerStatus;
		this.bPlaybackStarted = _playerStatus.isPlaybackStarted();
		this.currentStation = station;
	}

	/**
	 * True when the current song has an id, artist and title and is not the station's default
	 * meta.
	 */
	public boolean hasValidNonDefaultMeta() {
		return RadioactiveApp.isValidNonDefaultSong(currentStation, currentMeta);
	}
}
