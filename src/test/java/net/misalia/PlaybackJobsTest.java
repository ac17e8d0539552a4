package net.misalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.audio.MusicPlayer;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.service.PlaybackRulesTest;
import sg.vallavio.service.RadioactiveAudioStatus;

import views.onair.LastFiveSongsViewController;
import views.onair.OnAirViewController;
import views.podcasts.AMPPodcastsViewController;
import views.stations.StationStreamItem;
import views.stations.StationsViewController;
import views.videos.VideoFeedHeaderItem;
import views.videos.VideosViewController;

/**
 * Playback jobs through the running app: the control a user touches, then the screen, the service's state and
 * what the stand-in servers received. The host plays media the way a device does: the NATIVE_HTTP relay on loopback is a
 * live stream that never ends, every other media URL (the stand-in's files) lasts two seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

	static boolean playing(String stationId) {
		Station s = RadioactiveAudioStatus.shared.getPlayerStatus().getNowPlayingStation();
		return RadioactiveAudioStatus.shared.bPlaybackStarted && MusicPlayer.IsPlaying() && s != null && stationId.equals(s.id);
	}

	static boolean stopped() {
		return !RadioactiveAudioStatus.shared.bPlaybackStarted && !MusicPlayer.IsPlaying();
	}

	static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	static boolean requested(String pathPart) throws Exception {
		for (String r : AppHarness.servers().requests()) {
			if (r.contains(pathPart)) {
				return true;
			}
		}
		return false;
	}

	static void click(XMainActivity activity, String idName) {
		View v = AppHarness.shownView(activity, idName);
		assertNotNull(idName + " is not shown", v);
		assertTrue(idName + " is disabled", v.isEnabled());
		v.performClick();
	}

	/** Opens a page from the side menu, as a user does: the menu button, then the menu's row with that label. */
	static void openPage(XMainActivity activity, String label) {
		click(activity, "nav__btn_menu");
		AppHarness.idleFor(800);
		ListView menu = (ListView) activity.findViewById(R.id.menu__list);
		for (int pos = 0; pos < menu.getAdapter().getCount(); pos++) {
			View row = menu.getAdapter().getView(pos, null, menu);
			if (AppHarness.screenText(row).trim().equalsIgnoreCase(label)) {
				menu.performItemClick(row, pos, menu.getItemIdAtPosition(pos));
				AppHarness.idleFor(1500);
				return;
			}
		}
		throw new AssertionError("no menu row " + label);
	}

	/** Taps the row of a page's list (a BlurEffectListFragment of that class) whose item passes the test. */
	static void clickListRow(XMainActivity activity, Class<? extends ListFragment> page, java.util.function.Predicate<Object> which) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f)) {
				ListView list = ((ListFragment) f).getListView();
				ListAdapter items = ((ListFragment) f).getListAdapter();
				for (int i = 0; i < items.getCount(); i++) {
					if (which.test(items.getItem(i))) {
						// the list's header view takes position 0
						list.performItemClick(list.getAdapter().getView(i + 1, null, list), i + 1, list.getItemIdAtPosition(i + 1));
						AppHarness.idleFor(1000);
						return;
					}
				}
			}
		}
		throw new AssertionError("no such row on " + page.getSimpleName());
	}

	/** Scrolls a page's list down to its first row, past the header, as a user does. */
	static void scrollToRows(XMainActivity activity, Class<? extends ListFragment> page) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f)) {
				((ListFragment) f).getListView().setSelection(1);
				AppHarness.idleFor(500);
				return;
			}
		}
		throw new AssertionError("no page " + page.getSimpleName());
	}

	/** The texts of the shown TextViews with that id name. */
	static List<String> shownTexts(View v, int id) {
		List<String> out = new java.util.ArrayList<String>();
		if (v != null && v.isShown()) {
			if (v.getId() == id && v instanceof TextView) {
				out.add(((TextView) v).getText().toString());
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					out.addAll(shownTexts(((ViewGroup) v).getChildAt(i), id));
				}
			}
		}
		return out;
	}

	/** Taps the Stations page's row for that station. */
	static void pickStation(XMainActivity activity, String stationId) {
		openPage(activity, activity.themesManager.getText("lbl_menu_stations"));
		clickListRow(activity, StationsViewController.class,
				item -> item instanceof StationStreamItem && stationId.equals(((StationStreamItem) item).getStation().id));
	}

	/** Taps the shown text (or the nearest clickable view holding it) with that id name and text. */
	static void clickShownText(XMainActivity activity, String idName, String text) {
		View v = findText(activity.getWindow().getDecorView(), XApplication.shared.getViewIdForName(idName), text);
		assertNotNull(idName + " '" + text + "' is not shown:\n" + AppHarness.screenText(activity.getWindow().getDecorView()), v);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		AppHarness.idleFor(1000);
	}

	private static View findText(View v, int id, String text) {
		if (v == null || !v.isShown()) {
			return null;
		}
		if (v.getId() == id && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String playingStationId() {
		Station s = RadioactiveAudioStatus.shared.getPlayerStatus().getNowPlayingStation();
		return s != null && MusicPlayer.IsPlaying() ? s.id : null;
	}

	@After
	public void tearDown() {
		MusicPlayer.Stop(0, true);
	}

	/** After the pre-roll the default station starts by itself (notification up); player__btn_play stops it and plays it again. */
	@Test
	public void stationStartsAfterThePreRollAndThePlayButtonStopsAndRestartsIt() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		assertTrue("no station started after the pre-roll", AppHarness.waitFor(() -> playingStationId() != null, 20000));
		String station = playingStationId();
		assertTrue(requested("/stream/" + station + "?listenerid="));
		assertEquals(RadioactivePrefs.shared().stationsById.get(station).name, String.valueOf(notifications().get(0).tickerText));

		click(activity, "player__btn_play");
		assertTrue("the play button did not stop the stream", AppHarness.waitFor(() -> stopped() && AppHarness.shownView(activity, "player__btn_play").isEnabled(), 10000));
		assertTrue(notifications().isEmpty());

		click(activity, "player__btn_play");
		assertTrue("the play button did not start the stream again", AppHarness.waitFor(() -> playing(station), 15000));
	}

	/** A call that rings and is answered stops the station, which plays again when the call ends. */
	@Test
	public void aCallStopsTheStationWhichPlaysAgainWhenTheCallEnds() throws Exception {
		// a device with a phone, whose state the app may read
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		AppHarness.launchToMainView();
		assertTrue(AppHarness.waitFor(() -> playingStationId() != null, 20000));
		String station = playingStationId();

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(AppHarness.waitFor(() -> stopped(), 10000));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		AppHarness.idleFor(300);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue("the station did not play again after the call", AppHarness.waitFor(() -> playing(station), 15000));
	}

	/** The navbar's visualizer stops the stream (as stopped by the user), the navbar's play button starts it again. */
	@Test
	public void navbarStopsAndPlaysTheStation() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		assertTrue(AppHarness.waitFor(() -> playingStationId() != null && AppHarness.shownView(activity, "visualizer") != null, 20000));
		String station = playingStationId();

		click(activity, "visualizer");
		assertTrue(AppHarness.waitFor(() -> stopped() && AppHarness.shownView(activity, "nav__btn_player") != null, 10000));
		assertTrue(activity.isStreamStoppedByUser());

		click(activity, "nav__btn_player");
		assertTrue(AppHarness.waitFor(() -> playing(station), 15000));
		assertFalse(notifications().isEmpty());
	}

	/**
	 * Picking stn3 switches the stream, which moves past its dead first URL ("trying next
	 * URL" before the second URL is ready, with no "stopped" on the way); last played saved, On Air shown.
	 */
	@Test
	public void pickingAStationSwitchesTheStreamSavesItAndShowsOnAir() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		assertTrue(AppHarness.waitFor(() -> playingStationId() != null, 20000));
		XMainViewController main = (XMainViewController) activity.view_main;
		List<String> events = Collections.synchronizedList(new ArrayList<String>());
		PlaybackRulesTest.Recorder recorder = new PlaybackRulesTest.Recorder(events);
		activity.service.registerListener(recorder);
		AppHarness.idleFor(300);
		events.clear();

		pickStation(activity, "stn3");
		assertTrue("stn3 did not play from its second URL", AppHarness.waitFor(() -> playing("stn3"), 20000));
		List<String> playback = new ArrayList<String>();
		for (String e : events) {
			if (!e.startsWith("status:")) {
				playback.add(e);
			}
		}
		assertEquals(Collections.singletonList("start:stn3"), playback);
		assertTrue(events.toString(), events.contains("status:Audio__errConnTryNextURL")
				&& events.indexOf("status:Audio__errConnTryNextURL") < events.lastIndexOf("status:Audio__StreamReady"));
		activity.service.unregisterListener(recorder);
		assertTrue(requested("/stream/dead/stn3?listenerid="));
		assertTrue(requested("/stream/stn3?listenerid="));
		assertEquals("stn3", RadioactivePrefs.shared().getLastPlayedStationIdFromPrefs());
		assertEquals(main.APP_PAGE_ON_AIR, main.viewPager.getCurrentItem());
		assertEquals("Radio Three", String.valueOf(notifications().get(0).tickerText));
	}

	/**
	 * The On Air page lists the previous songs from the meta API; an AAC station (through BASS) shows the title and artist
	 * its stream's ICY metadata sends, fetches the cover, and follows the next song.
	 */
	@Test
	public void nowPlayingFollowsTheStreamsIcyMetadata() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		assertTrue(AppHarness.waitFor(() -> playingStationId() != null, 20000));

		// the On Air page's previous songs: what the meta API answered (the station moves one song per 8 s, so asked again now
		// the API's last six hold them)
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof OnAirViewController) {
				ListAdapter items = ((ListFragment) f).getListAdapter();
				for (int i = 0; i < items.getCount(); i++) {
					if (items.getItem(i) instanceof LastFiveSongsViewController) {
						((ListFragment) f).getListView().setSelection(i + 1);
					}
				}
			}
		}
		AppHarness.idleFor(500);
		List<String> previous = shownTexts(activity.getWindow().getDecorView(), XApplication.shared.getViewIdForName("previous_song__lbl_trackTitle"));
		String meta = new String(new java.net.URL(AppHarness.servers().baseUrl() + "/index.php?format=json&m=stn1&previous=6").openStream().readAllBytes(), "UTF-8");
		assertEquals(previous.toString(), 5, previous.size());
		for (String track : previous) {
			assertTrue(track + " is not among the meta API's previous songs " + meta, meta.contains("\"track\":\"" + track + "\""));
		}

		RadioactiveAudioStatus.shared.bufferPercentFilled = 0;
		pickStation(activity, "stn2");
		assertTrue(AppHarness.waitFor(() -> playing("stn2") && RadioactiveAudioStatus.shared.currentMeta != null, 20000));
		assertEquals("Radio Two", String.valueOf(notifications().get(0).tickerText));
		assertTrue("no buffer level was shown", AppHarness.waitFor(() -> RadioactiveAudioStatus.shared.bufferPercentFilled > 0, 10000));

		Song first = RadioactiveAudioStatus.shared.currentMeta;
		assertTrue(first.songId, first.songId.startsWith("s2"));
		TextView title = (TextView) AppHarness.shownView(activity, "lbl_metaTrackTitle");
		TextView artist = (TextView) AppHarness.shownView(activity, "lbl_metaArtistName");
		assertTrue(AppHarness.waitFor(() -> first.title.equals(title.getText().toString()) && first.artist.equals(artist.getText().toString()), 5000));
		assertTrue("the cover was not fetched", AppHarness.waitFor(() -> {
			try {
				return requested("/img/cover_" + first.songId + ".png");
			} catch (Exception e) {
				return false;
			}
		}, 5000));

		assertTrue("the title did not follow the stream", AppHarness.waitFor(() -> !first.songId.equals(RadioactiveAudioStatus.shared.currentMeta.songId)
				&& RadioactiveAudioStatus.shared.currentMeta.title.equals(title.getText().toString()), 15000));
	}

	/**
	 * Radio One's stream (NATIVE_HTTP) carries no metadata; the player bar and On Air's row show the song the meta API
	 * serves for it, then the next one when the station's current song changes.
	 */
	@Test
	public void radioOneShowsTheMetaApisSongThenTheNext() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		assertTrue(AppHarness.waitFor(() -> "stn1".equals(playingStationId()), 20000));
		TextView title = (TextView) AppHarness.shownView(activity, "lbl_metaTrackTitle");
		String[] shown = new String[1];
		assertTrue("no song of the meta API shown", AppHarness.waitFor(() -> servedNowOrJustBefore("stn1", shown[0] = title.getText().toString()), 20000));
		String first = shown[0];
		AppHarness.idleFor(300);
		assertEquals("On Air's row", title.getText().toString(),
				((TextView) AppHarness.shownView(activity, "meta__currentTrackTitle")).getText().toString());
		assertTrue("the next song was not shown", AppHarness.waitFor(() -> !first.equals(shown[0] = title.getText().toString())
				&& servedNowOrJustBefore("stn1", shown[0]), 25000));
	}

	/** Whether the meta API gives that track as the station's current song or the one before it. */
	static boolean servedNowOrJustBefore(String stationId, String track) {
		try {
			String meta = new String(new java.net.URL(AppHarness.servers().baseUrl() + "/index.php?format=json&m=" + stationId + "&previous=1")
					.openStream().readAllBytes(), "UTF-8");
			return track.length() > 0 && meta.contains("\"track\":\"" + track + "\"");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** An MMS station whose decoder library can't be loaded takes the decoding error; the app stays up and plays on. */
	@Test
	public void anMmsStationWithoutItsDecoderShowsTheDecodingErrorAndTheAppStaysUp() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		assertTrue(AppHarness.waitFor(() -> playingStationId() != null, 20000));

		// the station list's pick (the Stations page lists the stations it started with; the served config's new station
		// shows there from the next start)
		((XMainViewController) activity.view_main).Stations__onStationSelected("stn4");
		assertTrue(AppHarness.waitFor(() -> RadioactiveAudioStatus.shared.audioStringStatus.resId == R.string.audio_err_decoding, 10000));
		AppHarness.idleFor(2000);
		assertFalse(MusicPlayer.IsPlaying());
		assertFalse(activity.isFinishing());

		pickStation(activity, "stn1");
		assertTrue(AppHarness.waitFor(() -> playing("stn1"), 15000));
	}

	/** A podcast's play button plays its file, the player button pauses and resumes it, and the radio comes back after its end. */
	@Test
	public void podcastPlaysPausesResumesThenTheRadioComesBack() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		assertTrue(AppHarness.waitFor(() -> playingStationId() != null, 20000));
		String station = playingStationId();

		openPage(activity, activity.themesManager.getText("lbl_menu_podcasts"));
		scrollToRows(activity, AMPPodcastsViewController.class);
		clickShownText(activity, "podcast_category_item__lbl_title", "Morning Drive Highlights");
		clickShownText(activity, "podcast_item__lbl_title", "Best of the week");
		click(activity, "podcast_layout__btn_play");
		assertTrue(AppHarness.waitFor(() -> RadioactiveAudioStatus.shared.getPlayerStatus().isPlayingFile() && MusicPlayer.IsPlaying(), 5000));
		assertEquals(AppHarness.servers().baseUrl() + "/media/podcast_morning_1.wav",
				RadioactiveAudioStatus.shared.getPlayerStatus().getNowPlayingAudioFile().getAudioFileUrl());
		assertTrue("the station's notification stayed while the file plays", notifications().isEmpty());

		click(activity, "player__btn_play");
		assertTrue(AppHarness.waitFor(() -> RadioactiveAudioStatus.shared.getPlayerStatus().isPlayingFilePaused(), 3000));
		AppHarness.idleFor(3000);
		assertTrue("the paused file went on", RadioactiveAudioStatus.shared.getPlayerStatus().isPlayingFile());

		click(activity, "player__btn_play");
		assertTrue(AppHarness.waitFor(() -> !RadioactiveAudioStatus.shared.getPlayerStatus().isPlayingFilePaused(), 3000));
		assertTrue("the radio did not come back after the podcast", AppHarness.waitFor(() -> station.equals(playingStationId()), 15000));
	}

	/** A video of the Videos page goes to the video player; it takes the audio focus (the radio stops) and back in the app the radio plays again. */
	@Test
	public void videoPlaysThenTheRadioComesBack() throws Exception {
		ActivityController<XMainActivity> controller = AppHarness.launch();
		XMainActivity activity = AppHarness.toMainView(controller);
		assertTrue(AppHarness.waitFor(() -> playingStationId() != null, 20000));
		String station = playingStationId();

		openPage(activity, activity.themesManager.getText("lbl_menu_videos"));
		clickListRow(activity, VideosViewController.class, item -> item instanceof VideoFeedHeaderItem);
		assertNotNull(findText(activity.getWindow().getDecorView(), XApplication.shared.getViewIdForName("video_item__lbl_leftTitle"), "Mira Sol live in Studio A"));
		click(activity, "video_item__img_leftImage");
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(AppHarness.servers().baseUrl() + "/media/session_mira.mp4", video.getDataString());

		// the video player takes the audio focus, as on a device, and the app goes to the background
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		controller.pause();
		assertTrue(AppHarness.waitFor(PlaybackJobsTest::stopped, 5000));

		controller.resume();
		assertTrue("the radio did not come back after the video", AppHarness.waitFor(() -> station.equals(playingStationId()), 15000));
	}
}
