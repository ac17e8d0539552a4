package sg.vallavio.views.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import net.misalia.AppHarness;
import net.misalia.XApplication;
import net.misalia.XMainViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.vallavio.api.RadioactiveAPI;
import sg.vallavio.app.common.RadioactiveCacheManager;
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
public class StationScreensTest {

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
		XMainViewController main = AppHarness.openMain();
		// the audio pre-roll gives way to the default station before the user picks another
		assertTrue(AppHarness.waitFor(() -> RadioactiveAudioStatus.shared.getPlayerStatus().getNowPlayingStation() != null, 20000));
		StationsSelectorViewController screen = new StationsSelectorViewController(main.mainActivity, AppHarness.inflate(main, "stations_selector"),
				main, main.createTitleBarFromTitle("Stations"), RadioactivePrefs.shared().stationsList);
		main.showView(screen, ShowType.STACK_ADD);

		String text = waitForRows(screen, "stations__list", 3);
		assertTrue(text, text.contains("Radio One") && text.contains("Radio Two"));
		// a station's row takes taps once its theme is in (its image turns enabled)
		ListView list = screen.getListView();
		assertTrue(AppHarness.waitFor(() -> list.getChildAt(1) != null
				&& list.getChildAt(1).findViewById(XApplication.shared.getViewIdForName("stations__img_select")).isEnabled(), 15000));
		tapRow(list, 1);

		assertTrue(AppHarness.waitFor(() -> RadioactiveAudioStatus.shared.currentStation != null
				&& "stn2".equals(RadioactiveAudioStatus.shared.currentStation.id), 20000));
	}

	@Test
	public void chartShowsTheStationsChartFromTheBackend() throws Exception {
		XMainViewController main = AppHarness.openMain();
		ChartViewController screen = new ChartViewController(main.mainActivity, main, station("stn1"), main.createTitleBarFromTitle("Chart"));
		main.showView(screen, ShowType.STACK_ADD);

		String text = waitForRows(screen, "chart_items", 2);
		assertTrue(text, text.contains("Satellite Hearts") && text.contains("Low Orbit") && text.contains("#1"));
		assertTrue(AppHarness.servers().requests().stream().anyMatch(r -> r.contains("/charts.php")));
	}

	@Test
	public void songInfoVotesAddsAndRemovesAFavouriteAndFollowsTheLiveSong() throws Exception {
		XMainViewController main = AppHarness.openMain();
		Station stn = station("stn1");
		Song song = chartSong("stn1", 0);
		SongInfoViewController screen = new SongInfoViewController(main.mainActivity, AppHarness.inflate(main, "song_info"), main,
				main.createTitleBarFromTitle("Song"), stn, song, true);
		main.showView(screen, ShowType.STACK_ADD);
		AppHarness.idleFor(500);

		String text = AppHarness.screenText(screen.controllerView);
		// the song's lyrics from the backend's data (every song of stn1 has some)
		assertTrue(text, text.contains(song.title) && text.contains(song.artist) && !song.lyrics.isEmpty() && text.contains(song.lyrics));
		screen.findViewByName("info__btn_vote_up").performClick();
		assertTrue(AppHarness.waitFor(() -> votesUp(stn.id, song.songId) == 1, 10000));
		View favs = screen.findViewByName("info__btn_favs_add");
		AppHarness.waitFor(() -> favs.isShown() && favs.isEnabled(), 10000);
		favs.performClick();
		assertTrue(AppHarness.waitFor(() -> RadioactivePrefs.shared().API__isFavoriteCached(stn, song.songId), 10000));
		AppHarness.waitFor(() -> favs.isEnabled(), 10000);
		favs.performClick();
		assertTrue(AppHarness.waitFor(() -> !RadioactivePrefs.shared().API__isFavoriteCached(stn, song.songId), 10000));

		// registered with the service: the next song the service reports shows without a tap (sent after the meta API's first)
		AppHarness.waitFor(() -> stn.equals(RadioactiveAudioStatus.shared.currentStation) && RadioactiveAudioStatus.shared.currentMeta != null, 20000);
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
		XMainViewController main = AppHarness.openMain();
		Station stn = station("stn1");
		ContactViewController screen = new ContactViewController(main.mainActivity, AppHarness.inflate(main, "contact"), main,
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

		// a station with only a phone number offers only the call
		ContactViewController phoneOnly = new ContactViewController(main.mainActivity, AppHarness.inflate(main, "contact"), main,
				main.createTitleBarFromTitle("Contact"), station("stn4"));
		main.showView(phoneOnly, ShowType.STACK_ADD);
		AppHarness.idleFor(300);
		for (String channel : new String[] {"call", "sms", "website", "email", "facebook", "twitter"}) {
			assertEquals(channel, channel.equals("call"), phoneOnly.findViewByName("btn_contact_" + channel).isShown());
		}
	}

	@Test
	public void favouritesListsTheSongsAddedOnTheBackend() throws Exception {
		XMainViewController main = AppHarness.openMain();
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
		XMainViewController main = AppHarness.openMain();
		Station stn = station("stn1");
		LastPlayedViewController screen = new LastPlayedViewController(main.mainActivity, main, stn, main.createTitleBarFromTitle("Last played"));
		main.showView(screen, ShowType.STACK_ADD);

		String text = waitForRows(screen, "lastplayed_items", 2);
		// the station moves on while the screen shows; the list read now still holds what it showed
		LastPlayedSongItemsContainer played = (LastPlayedSongItemsContainer) RadioactiveAPI.getLastPlayedSongs(true, "stn1", null).payload;
		String second = ((SongItem) played.itemsList.get(1)).song.title;
		String third = ((SongItem) played.itemsList.get(2)).song.title;
		assertTrue(text, text.contains(second) || text.contains(third));
	}

	@Test
	public void shareSendsTheSongByEmail() throws Exception {
		XMainViewController main = AppHarness.openMain();
		Song song = chartSong("stn1", 0);
		main.mainActivity.service.doDownloadAndStoreToCache(song.cover_url, true);
		assertTrue(AppHarness.waitFor(() -> RadioactiveCacheManager.IsFileExistFromUrl(song.cover_url), 10000));
		ShareViewController screen = new ShareViewController(main.mainActivity, AppHarness.inflate(main, "share"), main,
				main.createTitleBarFromTitle("Share"), station("stn1"), song, false);
		main.showView(screen, ShowType.STACK_ADD);
		AppHarness.idleFor(300);

		String text = AppHarness.screenText(screen.controllerView);
		assertTrue(text, text.contains(song.artist) && text.contains(song.title));
		// the song's cover, cached, shows rather than the default one
		Drawable cover = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(song.cover_url), true);
		assertTrue(((BitmapDrawable) screen.img_albumCover.getDrawable()).getBitmap().sameAs(((BitmapDrawable) cover).getBitmap()));
		screen.findViewByName("btn_share_email").performClick();
		Intent mail = shadowOf(main.mainActivity).getNextStartedActivity();
		assertNotNull(mail);
		String all = String.valueOf(mail.getExtras()) + mail;
		assertTrue(all, all.contains(song.title));
	}
}
