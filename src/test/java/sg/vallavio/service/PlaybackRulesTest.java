package sg.vallavio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.misalia.AppHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveApp.StringRes;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.MusicPlayer;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.audio.MusicPlayerStatus.PlaybackMode;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.obleno.OblenoParserResult;

/**
 * The rules the playback jobs rest on, through RadioactiveService and RadioactiveServiceConnection as the activity joins
 * them, against the stand-in stream server: the repeat modes of an audio file list. Media play as on a device: the
 * stand-in's files last 2 s.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

	private RadioactiveServiceConnection connection;
	/** What the connection's listener heard, in order: "status:<res name or 0>", "start:<station or file>", "stop", "stopFile". */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private RadioactiveServiceConnection.Listener listener;

	@Before
	public void setUp() throws Exception {
		AppHarness.freshProcess();
		AppHarness.bindService();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		connection = new RadioactiveServiceConnection(activity, new Handler(Looper.getMainLooper()));
		listener = new Recorder(events);
		connection.registerListener(listener);
		assertTrue(AppHarness.waitFor(() -> connection.bIsServiceSupposinglyConnected(), 5000));
		events.clear();
	}

	@After
	public void tearDown() {
		MusicPlayer.Stop(0, true);
	}

	/** NoRepeat plays the list once and stops; RepeatSong plays the same file again; RepeatPlaylist goes back to the first. */
	@Test
	public void repeatModesDecideWhatFollowsTheLastFile() throws Exception {
		assertEquals(list("start:a.wav", "start:b.wav", "stop", "stopFile"), playList(PlaybackMode.NoRepeat, 3));
		assertEquals(list("start:b.wav", "start:b.wav", "start:b.wav"), playList(PlaybackMode.RepeatSong, 3));
		assertEquals(list("start:b.wav", "start:a.wav", "start:b.wav"), playList(PlaybackMode.RepeatPlaylist, 3));
	}

	/** Invalid entries of the list are dropped, and the chosen file still plays first. */
	@Test
	public void theChosenFilePlaysPastInvalidEntriesBeforeIt() throws Exception {
		ArrayList<AudioFileInformation> files = new ArrayList<AudioFileInformation>();
		for (String name : new String[] {"", "a.wav", "", "b.wav"}) {
			files.add(new AudioFileInformation(name.isEmpty() ? "" : AppHarness.servers().baseUrl() + "/media/" + name, new JSONObject().put("title", name), false));
		}
		connection.doStartPlaybackWithAudioFilesList(files, 3, PlaybackMode.RepeatSong);
		assertTrue(AppHarness.waitFor(() -> !playback().isEmpty(), 12000));
		assertEquals("start:b.wav", playback().get(0));
	}

	/** Plays media a.wav and b.wav from the second one (index 1 for the repeat modes, 0 for NoRepeat) until n events are heard. */
	private List<String> playList(PlaybackMode mode, int n) throws Exception {
		events.clear();
		ArrayList<AudioFileInformation> files = new ArrayList<AudioFileInformation>();
		for (String name : new String[] {"a.wav", "b.wav"}) {
			files.add(new AudioFileInformation(AppHarness.servers().baseUrl() + "/media/" + name, new JSONObject().put("title", name), false));
		}
		connection.doStartPlaybackWithAudioFilesList(files, mode == PlaybackMode.NoRepeat ? 0 : 1, mode);
		AppHarness.waitFor(() -> playback().size() >= n, 12000);
		connection.doStopPlayback();
		AppHarness.waitFor(() -> !RadioactiveAudioStatus.shared.bPlaybackStarted, 3000);
		return new ArrayList<String>(playback().subList(0, Math.min(n + (mode == PlaybackMode.NoRepeat ? 1 : 0), playback().size())));
	}

	private List<String> playback() {
		List<String> out = new ArrayList<String>();
		synchronized (events) {
			for (String e : events) {
				if (!e.startsWith("status:")) {
					out.add(e);
				}
			}
		}
		return out;
	}

	private static List<String> list(String... items) {
		List<String> l = new ArrayList<String>();
		Collections.addAll(l, items);
		return l;
	}

	private static String statusName(int resId) {
		for (StringRes r : StringRes.values()) {
			if (resId != 0 && RadioactiveApp.shared.app__getResourceId(r) == resId) {
				return r.name();
			}
		}
		return String.valueOf(resId);
	}

	/** Records what a connection's listener hears in the list: "status:<res name or 0>", "start:<station or file>", "stop", "stopFile". */
	public static class Recorder implements RadioactiveServiceConnection.Listener {
		private final List<String> events;

		public Recorder(List<String> _events) {
			events = _events;
		}

		public void RadioactiveService__onMusicStatusUpdate(int statusStringResId, String parameterCanBeNull) {
			events.add("status:" + statusName(statusStringResId));
		}

		public void RadioactiveService__onStartPlayback(Station station) {
			events.add("start:" + (station == null ? null : station.id));
		}

		public void RadioactiveService__onStartPlayback(AudioFileInformation audioFile) {
			events.add("start:" + audioFile.getMetadata().optString("title"));
		}

		public void RadioactiveService__onStopPlayback() {
			events.add("stop");
		}

		public void RadioactiveService__onStopAudioFilePlayback() {
			events.add("stopFile");
		}

		public void RadioactiveService__onServiceConnected() {
		}

		public void RadioactiveService__onServiceDisconnected() {
		}

		public void RadioactiveService__onSongUpdate(Song songMetadata) {
		}

		public void RadioactiveService__onStationChanged(Station newStation) {
		}

		public void RadioactiveService__onPauseAudioFilePlayback() {
		}

		public void RadioactiveService__onResumeAudioFilePlayback() {
		}

		public void RadioactiveService__onStopTimerActivated() {
		}

		public void RadioactiveService__onMusicBufferStatusUpdate(int percentFilled) {
		}

		public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(int currentPosition) {
		}

		public void RadioactiveService__onMusicTotalDurationUpdate(int totalDuration) {
		}

		public void RadioactiveService__onAudioStreamStart(boolean oldEvent, Station station) {
		}

		public void RadioactiveService__onAudioStreamStop(boolean oldEvent, Station station, int streamDurationSeconds) {
		}

		public void RadioactiveService__onFileDownloadOperationCompleted(String url, boolean bCompletedWithError) {
		}

		public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult parserResult) {
		}
	}
}
