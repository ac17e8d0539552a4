package sg.vallavio.views.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import net.misalia.AppHarness;
import net.misalia.R;
import net.misalia.XMainActivity;
import net.misalia.XMainViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import sg.vallavio.api.RadioactiveAPI;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.config.ChartItem;
import sg.vallavio.config.ChartItemsContainer;
import sg.vallavio.config.LastPlayedSongItemsContainer;
import sg.vallavio.config.SongItem;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.utils.MiscUtils;
import sg.vallavio.views.controllers.chart.ChartViewController;
import sg.vallavio.views.controllers.common.MainViewController.ShowType;
import sg.vallavio.views.controllers.contact.ContactViewController;
import sg.vallavio.views.controllers.favorites.FavoritesViewController;
import sg.vallavio.views.controllers.lastplayed.LastPlayedViewController;
import sg.vallavio.views.controllers.share.ShareViewController;
import sg.vallavio.views.controllers.song.SongInfoViewController;
import sg.vallavio.views.controllers.stationselector.StationsSelectorViewController;

/**
 * The station screens (selector, chart, song info, contact, favourites, last played, share), each opened from the
 * running app's main view controller as a caller would, with its data from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = StationScreensTest.DeviceVisualizer.class)
public class StationScreensTest {

	/** A device's Visualizer reports its capture range and rate (the host leaves these natives unanswered). */
	@Implements(Visualizer.class)
	public static class DeviceVisualizer extends ShadowVisualizer {
		@Implementation
		protected static int[] getCaptureSizeRange() {
			return new int[] {128, 1024};
		}

		@Implementation
		protected static int getMaxCaptureRate() {
			return 20000;
		}
	}

	/** Starts the app, gets past the start panels as a user does, and returns its main view controller. */
	private static XMainViewController openMain() throws Exception {
		// media play as on a device: the stream relay never ends, other media last 2 s
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			for (int port = 6742; port < 6842; port++) {
				if (ds.equals(DataSource.toDataSource("http://localhost:" + port + "/"))) {
					return new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0);
				}
			}
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		XMainActivity activity = AppHarness.launch().get();
		for (String name : new String[] {"btn_close", "facebook_login__btn_cancel", "videoview__btn_close"}) {
			AppHarness.waitFor(() -> AppHarness.shownView(activity, name) != null, 12000);
			View v = AppHarness.shownView(activity, name);
			if (v != null) {
				v.performClick();
				AppHarness.idleFor(300);
			}
		}
		// a splash or pre-roll video may still hide the main view: close it as a user would
		View mainView = activity.findViewById(R.id.main__view_main);
		AppHarness.waitFor(() -> {
			View close = AppHarness.shownView(activity, "videoview__btn_close");
			if (close != null) {
				close.performClick();
			}
			return mainView.isShown();
		}, 20000);
		return (XMainViewController) activity.view_main;
	}

	private static View inflate(XMainViewController main, String layout) {
		return LayoutInflater.from(main.mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName(layout), null);
	}

	private static Station station(String id) {
		return RadioactivePrefs.shared().stationsById.get(id);
	}

	/** Waits until the list shows at least n rows and returns the text of the shown screen. */
	private static String waitForRows(RadioactiveViewController screen, String listName, int n) {
		ListView list = (ListView) screen.findViewByName(listName);
		AppHarness.waitFor(() -> list.isShown() && list.getAdapter() != null && list.getChildCount() >= n, 15000);
		return AppHarness.screenText(screen.controllerView);
	}

	private static void tapRow(ListView list, int pos) {
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
		AppHarness.idleFor(300);
	}

	/** A song of the station's chart on the backend. */
	private static Song chartSong(String stationId, int i) {
		ChartItemsContainer chart = (ChartItemsContainer) RadioactiveAPI.getLiveCharts(true, stationId, null).payload;
		return ((ChartItem) chart.itemsList.get(i)).song;
	}

	@Test
	public void stationSelectorStartsTheTappedStation() throws Exception {
		XMainViewController main = openMain();
		StationsSelectorViewController screen = new StationsSelectorViewController(main.mainActivity, inflate(main, "stations_selector"),
				main, main.createTitleBarFromTitle("Stations"), RadioactivePrefs.shared().stationsList);
		main.showView(screen, ShowType.STACK_ADD);

		String text = waitForRows(screen, "stations__list", 3);
		assertTrue(text, text.contains("Radio One") && text.contains("Radio Two"));
		tapRow(screen.getListView(), 1);

		assertTrue(AppHarness.waitFor(() -> RadioactiveAudioStatus.shared.currentStation != null
				&& "stn2".equals(RadioactiveAudioStatus.shared.currentStation.id), 20000));
	}

	@Test
	public void chartShowsTheStationsChartFromTheBackend() throws Exception {
		XMainViewController main = openMain();
		ChartViewController screen = new ChartViewController(main.mainActivity, main, station("stn1"), main.createTitleBarFromTitle("Chart"));
		main.showView(screen, ShowType.STACK_ADD);

		String text = waitForRows(screen, "chart_items", 2);
		assertTrue(text, text.contains("Satellite Hearts") && text.contains("Low Orbit") && text.contains("#1"));
		assertTrue(AppHarness.servers().requests().stream().anyMatch(r -> r.contains("/charts.php")));
	}

	@Test
	public void songInfoVotesAddsAFavouriteAndFollowsTheLiveSong() throws Exception {
		XMainViewController main = openMain();
		Station stn = station("stn1");
		Song song = chartSong("stn1", 0);
		SongInfoViewController screen = new SongInfoViewController(main.mainActivity, inflate(main, "song_info"), main,
				main.createTitleBarFromTitle("Song"), stn, song, true);
		main.showView(screen, ShowType.STACK_ADD);
		AppHarness.idleFor(500);

		String text = AppHarness.screenText(screen.controllerView);
		assertTrue(text, text.contains(song.title) && text.contains(song.artist));
		screen.findViewByName("info__btn_vote_up").performClick();
		assertTrue(AppHarness.waitFor(() -> votesUp(stn.id, song.songId) == 1, 10000));
		View favs = screen.findViewByName("info__btn_favs_add");
		AppHarness.waitFor(() -> favs.isShown() && favs.isEnabled(), 10000);
		favs.performClick();
		assertTrue(AppHarness.waitFor(() -> RadioactivePrefs.shared().API__isFavoriteCached(stn, song.songId), 10000));

		// registered with the service: the next song the service reports shows without a tap
		AppHarness.waitFor(() -> stn.equals(RadioactiveAudioStatus.shared.currentStation), 20000);
		Song next = chartSong("stn1", 1);
		main.mainActivity.service.onSongUpdate(MiscUtils.objectToBytes(next));
		AppHarness.idleFor(500);
		String after = AppHarness.screenText(screen.controllerView);
		assertTrue(after, after.contains(next.title));
	}

	private static int votesUp(String stationId, String songId) {
		try {
			return AppHarness.servers().votes(stationId, songId)[0];
		} catch (Exception e) {
			return -1;
		}
	}

	@Test
	public void contactShowsTheStationsAddressesAndDialsItsNumber() throws Exception {
		XMainViewController main = openMain();
		Station stn = station("stn1");
		ContactViewController screen = new ContactViewController(main.mainActivity, inflate(main, "contact"), main,
				main.createTitleBarFromTitle("Contact"), stn);
		main.showView(screen, ShowType.STACK_ADD);
		AppHarness.idleFor(300);

		String text = AppHarness.screenText(screen.controllerView);
		assertTrue(text, text.contains(stn.tel) && text.contains(stn.email) && text.contains("Radio One"));
		screen.findViewByName("btn_contact_call").performClick();
		Intent dial = shadowOf(main.mainActivity).getNextStartedActivity();
		assertNotNull(dial);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertTrue(dial.getDataString(), dial.getDataString().contains(stn.tel.replace("+", "")));
	}

	@Test
	public void favouritesListsTheSongsAddedOnTheBackend() throws Exception {
		XMainViewController main = openMain();
		Song song = chartSong("stn1", 2);
		Station stn = station("stn1");
		RadioactivePrefs.shared().API__addSongToFavorites(stn, song, "", "", null);
		AppHarness.waitFor(() -> RadioactivePrefs.shared().API__isFavoriteCached(stn, song.songId), 10000);

		FavoritesViewController screen = new FavoritesViewController(main.mainActivity, main, stn, main.createTitleBarFromTitle("Favourites"));
		main.showView(screen, ShowType.STACK_ADD);
		String text = waitForRows(screen, "favorites_items", 1);
		assertTrue(text, text.contains(song.title) && text.contains(song.artist));
	}

	@Test
	public void lastPlayedListsWhatTheStationPlayed() throws Exception {
		XMainViewController main = openMain();
		Station stn = station("stn1");
		LastPlayedViewController screen = new LastPlayedViewController(main.mainActivity, main, stn, main.createTitleBarFromTitle("Last played"));
		main.showView(screen, ShowType.STACK_ADD);

		String text = waitForRows(screen, "lastplayed_items", 2);
		LastPlayedSongItemsContainer played = (LastPlayedSongItemsContainer) RadioactiveAPI.getLastPlayedSongs(true, "stn1", null).payload;
		String newest = ((SongItem) played.itemsList.get(0)).song.title;
		assertTrue(text + " / " + newest, text.contains(newest));
	}

	@Test
	public void shareSendsTheSongByEmail() throws Exception {
		XMainViewController main = openMain();
		Song song = chartSong("stn1", 0);
		ShareViewController screen = new ShareViewController(main.mainActivity, inflate(main, "share"), main,
				main.createTitleBarFromTitle("Share"), station("stn1"), song, false);
		main.showView(screen, ShowType.STACK_ADD);
		AppHarness.idleFor(300);

		String text = AppHarness.screenText(screen.controllerView);
		assertTrue(text, text.contains(song.artist) && text.contains(song.title));
		screen.findViewByName("btn_share_email").performClick();
		Intent mail = shadowOf(main.mainActivity).getNextStartedActivity();
		assertNotNull(mail);
		String all = String.valueOf(mail.getExtras()) + mail;
		assertTrue(all, all.contains(song.title));
	}
}
