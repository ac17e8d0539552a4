package views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.Request;
import com.facebook.Session;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.tagmanager.DataLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.misalia.AppHarness;
import net.misalia.PhotoViewerActivity;
import net.misalia.R;
import net.misalia.XApplication;
import net.misalia.XMainActivity;
import net.misalia.XMainViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.service.RadioactiveAudioStatus;

import views.contests.ContestAndPromoFeedItem;
import views.contests.ContestsAndPromosViewController;
import views.entertainmentnews.EntertainmentNewsSectionItem;
import views.entertainmentnews.EntertainmentNewsViewController;
import views.favourites.FavouritesViewController;
import views.listview.ListViewItem;
import views.obleno.MissedOblenoItem;
import views.obleno.MissedOblenoViewController;
import views.onair.FacebookPosting;
import views.onair.FrequencyLocatorListViewItem;
import views.onair.MetaInfoWithVoting;
import views.onair.OnAirViewController;
import views.onair.StationContact;
import views.photos.PhotoSectionItem;
import views.photos.PhotosViewController;
import views.scribblelive.ScribbleLifeViewController;
import views.scribblelive.ScribbleLiveEventView;
import views.showsanddjs.ShowsAndDjsViewController;
import views.showsanddjs.StationShowFeedItem;
import views.stations.StationStreamItem;
import views.stations.StationsViewController;
import views.trending.NowTrendingViewController;

/**
 * The pages of the main pager as a user reaches them: the app started through its own start, a page opened from the
 * side menu, a row tapped, and what then shows read from the screen or from what the app asked the system to open.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	@Test
	public void menuOpensAPageAndBackStepsOutOfItsDetailsThenAsksToQuit() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		XMainViewController main = (XMainViewController) activity.view_main;

		AppHarness.shownView(activity, "nav__btn_menu").performClick();
		assertTrue(main.isMenuRevealed());
		ShowsAndDjsViewController shows = openFromMenu(activity, "Shows & DJs", ShowsAndDjsViewController.class);
		assertFalse(main.isMenuRevealed());
		assertEquals(main.APP_PAGE_SHOWS_DJS, main.viewPager.getCurrentItem());

		tapRow(shows, item -> item instanceof StationShowFeedItem);
		assertTrue(AppHarness.screenText(shows.getViewFlipper().getCurrentView()).contains("Morning Drive"));
		pressBack(activity);
		assertEquals(1, shows.getViewFlipper().getChildCount());
		assertEquals(main.APP_PAGE_SHOWS_DJS, main.viewPager.getCurrentItem());
		assertNull(ShadowToast.getLatestToast());

		pressBack(activity);
		assertEquals(activity.themesManager.getText("app_backExitConfirmation"), ShadowToast.getTextOfLatestToast());
		pressBack(activity);
		assertTrue(activity.isFinishing());
	}


	@Test
	public void entertainmentNewsSectionListsItsNewsAndAnItemOpensItsPage() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		EntertainmentNewsViewController news = openFromMenu(activity, "Entertainment News", EntertainmentNewsViewController.class);
		tapRow(news, item -> item instanceof EntertainmentNewsSectionItem);

		ListView list = (ListView) find(news.getViewFlipper().getCurrentView(), "list_news");
		assertEquals(2, list.getAdapter().getCount()); // the two news; the InMobi stand-in fills no ad row
		View first = list.getAdapter().getView(0, null, list);
		assertTrue(AppHarness.screenText(first).contains("Low Orbit announce a tour"));
		find(first, "station_feed__item_layout").performClick();
		Intent opened = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertTrue(opened.getDataString(), opened.getDataString().endsWith("/page/news-orbit"));
	}

	@Test
	public void contestRowOpensItsForm() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		ContestsAndPromosViewController contests = openFromMenu(activity, "Contests & Promos", ContestsAndPromosViewController.class);
		assertTrue(rowsText(contests).contains("Signed vinyl"));
		tapRow(contests, item -> item instanceof ContestAndPromoFeedItem);
		assertTrue(nextStarted(activity).getDataString().endsWith("/page/contest-tickets"));
	}

	@Test
	public void photoSectionAlbumAndPhotoOpenTheViewer() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		PhotosViewController photos = openFromMenu(activity, "Photos", PhotosViewController.class);
		int section = indexOf(photos, item -> item instanceof PhotoSectionItem);
		find(photos.getAdapter().getView(section, null, photos.getListView()), "station_feed__item_layout").performClick();
		AppHarness.idleFor(500);

		ListView albums = (ListView) find(photos.getViewFlipper().getCurrentView(), "list_albums");
		assertTrue(AppHarness.screenText(albums.getAdapter().getView(0, null, albums)).contains("Summer Fair"));
		assertEquals(2, albums.getAdapter().getCount());
		albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
		AppHarness.idleFor(500);

		ListView pictures = (ListView) find(photos.getPhotoAlbumsViewFlipper().getCurrentView(), "list_videos");
		assertTrue("thumbnails not downloaded; the well-known ports held elsewhere: " + !AppHarness.servers().wellKnownPorts(),
				AppHarness.waitFor(() -> find(pictures.getAdapter().getView(0, null, pictures), "photo_item__img_rightImage").hasOnClickListeners(), 10000));
		View row = pictures.getAdapter().getView(0, null, pictures);
		assertTrue(AppHarness.screenText(row).contains("The crowd"));
		find(row, "photo_item__img_rightImage").performClick();
		Intent viewer = nextStarted(activity);
		assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("SelectedItemIndex", -1));
		assertEquals(2, viewer.getIntExtra("LoadedListCount", -1));

		pressBack(activity);
		assertEquals(1, photos.getPhotoAlbumsViewFlipper().getChildCount());
		assertEquals(2, photos.getViewFlipper().getChildCount());
		pressBack(activity);
		assertEquals(1, photos.getViewFlipper().getChildCount());
		assertNull(ShadowToast.getLatestToast());

		// the viewer: the tapped photo, next and previous wrapping round the album, a swipe, then sharing to Facebook
		PhotoViewerActivity shown = Robolectric.buildActivity(PhotoViewerActivity.class, viewer).setup().get();
		assertTrue(AppHarness.waitFor(() -> "The crowd".equals(photoShown()) && photoLoaded(shown), 10000));
		shown.findViewById(R.id.photo_viewer__btn_next).performClick();
		assertTrue(AppHarness.waitFor(() -> "Main stage".equals(photoShown()) && photoLoaded(shown), 10000));
		shown.findViewById(R.id.photo_viewer__btn_previous).performClick();
		assertTrue(AppHarness.waitFor(() -> "The crowd".equals(photoShown()) && photoLoaded(shown), 10000));
		shown.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0), MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 200, 0), -1000, 0);
		assertTrue(AppHarness.waitFor(() -> "Main stage".equals(photoShown()) && photoLoaded(shown), 10000));

		shown.findViewById(R.id.photo_viewer__btn_open_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.sharing_dialog__btn_share_facebook).performClick();
		AppHarness.idleFor(300);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.waitFor(() -> activity.themesManager.getText("lbl_fb_img_sharing_success").equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(activity.themesManager.getText("lbl_fb_img_sharing_success"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nowTrendingListsTheStationsChart() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		NowTrendingViewController trending = openFromMenu(activity, "Now Trending", NowTrendingViewController.class);
		assertTrue(AppHarness.waitFor(() -> rowsText(trending).contains("Lanterns"), 10000));
		String rows = rowsText(trending);
		assertTrue(rows, rows.contains("Low Orbit") && rows.contains("Satellite Hearts") && rows.contains("Neon Tide"));
	}

	@Test
	public void liveEventRowOpensTheEventsPage() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		ScribbleLifeViewController live = openFromMenu(activity, "Live Events", ScribbleLifeViewController.class);
		tapRow(live, item -> item instanceof ScribbleLiveEventView);
		Intent opened = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertTrue(opened.getDataString(), opened.getDataString().startsWith("http") && opened.getDataString().endsWith("/page/live-fair"));
	}

	@Test
	public void missedAdOpensItsDetails() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		activity.storeToSharedPrefs("passed.obleno", "[{\"adsUrl\":\"" + AppHarness.servers().baseUrl()
				+ "/www/delivery/afr.php?zoneid=1107\",\"adsText\":\"Two for one at the fair\"}]");
		MissedOblenoViewController missed = openFromMenu(activity, "Missed Offers", MissedOblenoViewController.class);
		int row = indexOf(missed, item -> item instanceof MissedOblenoItem);
		find(missed.getAdapter().getView(row, null, missed.getListView()), "missed_obleno__img_leftImage").performClick();
		AppHarness.idleFor(500);
		assertTrue(AppHarness.screenText(missed.getViewFlipper().getCurrentView()).contains("Two for one at the fair"));
		pressBack(activity);
		assertEquals(1, missed.getViewFlipper().getChildCount());
	}

	@Test
	public void contactRowDialsAndMailsTheStationAndItsTwitterButtonOpensTheChat() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		XMainViewController main = (XMainViewController) activity.view_main;
		OnAirViewController onAir = shownPage(activity, OnAirViewController.class);
		AppHarness.waitFor(() -> onAir.getAdapter().getCount() > 8, 10000);
		View row = rowView(onAir, item -> item instanceof StationContact);

		find(row, "station_contact__btn_call").performClick();
		Intent dial = nextStarted(activity);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:%2B6500000001", dial.getDataString());
		find(row, "station_contact__btn_email").performClick();
		Intent mail = nextStarted(activity);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"studio@radio-one.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		find(row, "station_contact__btn_twitter").performClick();
		AppHarness.idleFor(1000);
		assertEquals(main.APP_PAGE_CHAT_TWITTER, main.viewPager.getCurrentItem());
	}

	@Test
	public void frequencyLocatorMarksEachFrequencyOnTheMap() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		OnAirViewController onAir = shownPage(activity, OnAirViewController.class);
		AppHarness.waitFor(() -> onAir.getAdapter().getCount() > 8, 10000);
		onAir.getListView().setSelection(indexOf(onAir, item -> item instanceof FrequencyLocatorListViewItem) + 1);
		AppHarness.waitFor(() -> map(activity) != null && !map(activity).getMarkers().isEmpty(), 10000);
		List<String> titles = new ArrayList<String>();
		for (MarkerOptions m : map(activity).getMarkers()) {
			titles.add(m.getTitle());
		}
		assertEquals(4, titles.size());
		assertTrue(titles.toString(), titles.contains("Capital 98.8FM"));
	}

	@Test
	public void facebookPostGoesToTheStationsGroupAfterLogin() throws Exception {
		System.setProperty("radio.facebook.groupId", "424242");
		XMainActivity activity = AppHarness.launchToMainView();
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation(); // the sign-in stand-in keeps a session from an earlier test
		}
		OnAirViewController onAir = shownPage(activity, OnAirViewController.class);
		AppHarness.waitFor(() -> onAir.getAdapter().getCount() > 8, 10000);
		View row = rowView(onAir, item -> item instanceof FacebookPosting);
		((EditText) find(row, "facebook_posting__txt_msg")).setText("Great show today");
		find(row, "facebook_posting__btn_submit").performClick();
		AppHarness.idleFor(500);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(login);
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHarness.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.startsWith(activity.themesManager.getText("lbl_fb_grp_post_success")), 10000));
		assertEquals("424242/feed", Request.lastPostPath);
		assertEquals("Great show today", Request.lastPostMessage);
	}

	/** The On Air page's favourite button adds the song the stream is playing, and the Favourites page lists it. */
	@Test
	public void favouriteButtonAddsTheCurrentSongAndTheFavouritesPageListsIt() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		OnAirViewController onAir = playWithNowPlaying(activity, "stn2");
		Song song = RadioactiveAudioStatus.shared.currentMeta;
		find(rowView(onAir, item -> item instanceof MetaInfoWithVoting), "meta_info__btn_favourites").performClick();
		String added = song.title + " " + activity.themesManager.getText("lbl_added_to_fav");
		assertTrue(AppHarness.waitFor(() -> added.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
		assertTrue(requested("a=favadd", "songId=" + song.songId, "stationId=stn2"));

		FavouritesViewController favourites = openFromMenu(activity, activity.themesManager.getText("lbl_menu_favourites"), FavouritesViewController.class);
		assertTrue(AppHarness.waitFor(() -> rowsText(favourites).contains(song.title), 10000));
		assertTrue(rowsText(favourites).contains(song.artist));
	}

	/** A song takes one vote, up or down; a second vote on it is refused without asking the listeners API. */
	@Test
	public void aSongTakesOneVoteUpOrDown() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		OnAirViewController onAir = playWithNowPlaying(activity, "stn2");
		View row = rowView(onAir, item -> item instanceof MetaInfoWithVoting);
		Song song = RadioactiveAudioStatus.shared.currentMeta;
		find(row, "meta_info__btn_voteUp").performClick();
		assertTrue(AppHarness.waitFor(() -> activity.songVotedBefore(song.songId), 10000));
		assertArrayEquals(new int[] {1, 0}, AppHarness.servers().votes("stn2", song.songId));

		find(row, "meta_info__btn_voteDown").performClick();
		AppHarness.idleFor(500);
		assertEquals(activity.themesManager.getText("alert_dialog_msg_voted_before"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertArrayEquals(new int[] {1, 0}, AppHarness.servers().votes("stn2", song.songId));
		assertEquals(1, requests("a=vote", "songId=" + song.songId));

		// the next song of the stream takes a vote again
		assertTrue(AppHarness.waitFor(() -> !song.songId.equals(RadioactiveAudioStatus.shared.currentMeta.songId), 15000));
		Song next = RadioactiveAudioStatus.shared.currentMeta;
		find(row, "meta_info__btn_voteDown").performClick();
		assertTrue(AppHarness.waitFor(() -> activity.songVotedBefore(next.songId), 10000));
		assertArrayEquals(new int[] {0, 1}, AppHarness.servers().votes("stn2", next.songId));
	}

	// ---------------------------------------------------------------------------------------------------------------

	/** Picks the station on the Stations page and returns the On Air page once the stream has told the song it plays. */
	static OnAirViewController playWithNowPlaying(XMainActivity activity, String stationId) {
		AppHarness.waitFor(() -> RadioactiveAudioStatus.shared.getPlayerStatus().getNowPlayingStation() != null, 20000);
		StationsViewController stations = openFromMenu(activity, activity.themesManager.getText("lbl_menu_stations"), StationsViewController.class);
		tapRow(stations, item -> item instanceof StationStreamItem && stationId.equals(((StationStreamItem) item).getStation().id));
		assertTrue(stationId + " told no song", AppHarness.waitFor(() -> {
			Station s = RadioactiveAudioStatus.shared.getPlayerStatus().getNowPlayingStation();
			return s != null && stationId.equals(s.id) && RadioactiveAudioStatus.shared.currentMeta != null;
		}, 20000));
		AppHarness.waitFor(() -> shownPage(activity, OnAirViewController.class) != null, 5000);
		OnAirViewController onAir = shownPage(activity, OnAirViewController.class);
		assertNotNull(onAir);
		return onAir;
	}

	/** How many requests the stand-in servers received that hold all the parts. */
	static int requests(String... parts) throws Exception {
		int n = 0;
		for (String r : AppHarness.servers().requests()) {
			boolean all = true;
			for (String p : parts) {
				all &= r.contains(p);
			}
			n += all ? 1 : 0;
		}
		return n;
	}

	static boolean requested(String... parts) throws Exception {
		return requests(parts) > 0;
	}

	/** Reveals the side menu if needed, taps the entry with that title and returns the page it shows. */
	static <T extends BlurEffectListFragment> T openFromMenu(XMainActivity activity, String title, Class<T> page) {
		XMainViewController main = (XMainViewController) activity.view_main;
		if (!main.isMenuRevealed()) {
			AppHarness.shownView(activity, "nav__btn_menu").performClick();
		}
		ListView menu = (ListView) AppHarness.shownView(activity, "menu__list");
		int position = -1;
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (AppHarness.screenText(menu.getAdapter().getView(i, null, menu)).trim().equals(title)) {
				position = i;
			}
		}
		assertTrue("no menu entry " + title, position >= 0);
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		AppHarness.waitFor(() -> shownPage(activity, page) != null, 5000);
		AppHarness.idleFor(500);
		T shown = shownPage(activity, page);
		assertNotNull(title + " not shown", shown);
		return shown;
	}

	/** The page of that class which the pager shows now, or null. */
	static <T extends Fragment> T shownPage(XMainActivity activity, Class<T> page) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f) && f.getView() != null && f.getUserVisibleHint()) {
				return page.cast(f);
			}
		}
		return null;
	}

	/** The texts of a page's rows, each row drawn as the list draws it. */
	static String rowsText(BlurEffectListFragment page) {
		ListAdapter adapter = page.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof FrequencyLocatorListViewItem) {
				continue; // its map can only go into a row the list shows
			}
			sb.append(AppHarness.screenText(adapter.getView(i, null, page.getListView())));
		}
		return sb.toString();
	}

	/** Taps the first row that matches, as the list reports a tap (the list's header row comes first). */
	static void tapRow(BlurEffectListFragment page, Predicate<ListViewItem> which) {
		ListView list = page.getListView();
		int i = indexOf(page, which);
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(page.getAdapter().getView(i, null, list), position, position);
		AppHarness.idleFor(800);
	}

	/** Presses Back as the device would. */
	static void pressBack(XMainActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHarness.idleFor(500);
	}

	/** A row as the list draws it. */
	static View rowView(BlurEffectListFragment page, Predicate<ListViewItem> which) {
		return page.getAdapter().getView(indexOf(page, which), null, page.getListView());
	}

	static boolean photoLoaded(PhotoViewerActivity viewer) {
		return viewer.findViewById(R.id.viewer__loading_circle).getVisibility() == View.GONE;
	}

	/** The photo the viewer last showed, as it told the tag manager. */
	static String photoShown() {
		synchronized (DataLayer.pushed) {
			for (int i = DataLayer.pushed.size() - 1; i >= 0; i--) {
				if ("Photos".equals(String.valueOf(DataLayer.pushed.get(i).get("screenName")))) {
					return String.valueOf(DataLayer.pushed.get(i).get("eventLabel"));
				}
			}
		}
		return null;
	}

	/** The frequency locator's map, once its fragment has a view. */
	static GoogleMap map(XMainActivity activity) {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag("map");
		return f == null ? null : ((SupportMapFragment) f).getMap();
	}

	static int indexOf(BlurEffectListFragment page, Predicate<ListViewItem> which) {
		for (int i = 0; i < page.getAdapter().getCount(); i++) {
			if (which.test(page.getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError("no such row in " + page.getClass().getSimpleName() + ":\n" + rowsText(page));
	}

	static View find(View root, String idName) {
		View v = root.findViewById(XApplication.shared.getViewIdForName(idName));
		assertNotNull(idName, v);
		return v;
	}

	static Intent nextStarted(XMainActivity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
