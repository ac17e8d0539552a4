package sg.vallavio.views.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import net.misalia.AppHarness;
import net.misalia.XMainViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.config.ProgramItemsContainer;
import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.obleno.OblenoProcessor;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.views.controllers.common.MainViewController.ShowType;
import sg.vallavio.views.controllers.event.EventViewController;
import sg.vallavio.views.controllers.event.EventsViewController;
import sg.vallavio.views.controllers.gallery.GalleryAlbumListViewController;
import sg.vallavio.views.controllers.gallery.GalleryAlbumViewController;
import sg.vallavio.views.controllers.gallery.PhotoViewController;
import sg.vallavio.views.controllers.gallery.PhotosViewController;
import sg.vallavio.views.controllers.more.MoreViewController;
import sg.vallavio.views.controllers.obleno.ObleNoViewController;
import sg.vallavio.views.controllers.podcast.PodcastViewController;
import sg.vallavio.views.controllers.podcast.PodcastsFeedViewController;
import sg.vallavio.views.controllers.podcast.PodcastsViewController;
import sg.vallavio.views.controllers.program.ProgramSlidableViewController;
import sg.vallavio.views.controllers.program.ProgramViewController;
import sg.vallavio.views.controllers.program.ProgramsViewController;
import sg.vallavio.views.controllers.program.chart.ChartGalleryViewController;
import sg.vallavio.views.controllers.web.WebContentViewController;

/**
 * The screens fed by the app config (events, galleries, More, podcasts, programs, chart groups) and the Obleno banner, each opened
 * from the running app's main view controller as a caller would; the taps go on through the screens they open.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigScreensTest {

	private static RadioactiveViewController top(XMainViewController main) {
		return main.view_stackable.getTopController();
	}

	/** Taps the shown row (of a list or grid) whose texts contain the text. */
	private static void tapRowWith(AbsListView list, String text) {
		AppHarness.waitFor(() -> rowWith(list, text) >= 0, 15000);
		int i = rowWith(list, text);
		assertTrue(text + " not in " + AppHarness.screenText(list), i >= 0);
		int pos = list.getFirstVisiblePosition() + i;
		list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
		AppHarness.idleFor(500);
	}

	private static void tapRow(AbsListView list, int pos) {
		AppHarness.waitFor(() -> list.getChildCount() > pos, 15000);
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
		AppHarness.idleFor(500);
	}

	private static int rowWith(AbsListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHarness.screenText(list.getChildAt(i)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static String topText(XMainViewController main) {
		return AppHarness.screenText(top(main).controllerView);
	}

	@Test
	public void eventsOpenAnEventsDetailAndItsCloseComesBack() throws Exception {
		XMainViewController main = AppHarness.openMain();
		EventsViewController events = new EventsViewController(main.mainActivity, AppHarness.inflate(main, "events"), main,
				main.createTitleBarFromTitle("Events"), RadioactivePrefs.shared().events);
		main.showView(events, ShowType.STACK_ADD);
		tapRowWith((ListView) events.findViewByName("list_items"), "Acoustic Night");

		assertTrue(top(main) instanceof EventViewController);
		String text = topText(main);
		assertTrue(text, text.contains("Acoustic Night") && text.contains("Studio A") && text.contains("Three artists, one microphone."));
		top(main).findViewByName("titlebar__btn_close").performClick();
		AppHarness.idleFor(300);
		assertEquals(events, top(main));
	}

	@Test
	public void galleryAlbumOpensThePhotoAndItsCloseComesBack() throws Exception {
		XMainViewController main = AppHarness.openMain();
		GalleryAlbumListViewController albums = new GalleryAlbumListViewController(main.mainActivity,
				RadioactiveApp.shared.getLayoutIdForName("gallery_albums"), main, main.createTitleBarFromTitle("Photos"),
				RadioactivePrefs.shared().galleries, false);
		main.showView(albums, ShowType.STACK_ADD);
		tapRowWith((ListView) albums.findViewByName("list_sections"), "Summer Fair");

		RadioactiveViewController album = top(main);
		assertTrue(album instanceof GalleryAlbumViewController);
		tapRow((GridView) album.findViewByName("grid__content"), 0);
		assertTrue(top(main) instanceof PhotoViewController);
		String text = topText(main);
		assertTrue(text, text.contains("Main stage"));
		top(main).findViewByName("titlebar__btn_close").performClick();
		AppHarness.idleFor(300);
		assertEquals(album, top(main));
	}

	@Test
	public void galleryAlbumAsGalleryPagesThroughThePhotos() throws Exception {
		XMainViewController main = AppHarness.openMain();
		GalleryAlbumListViewController albums = new GalleryAlbumListViewController(main.mainActivity,
				RadioactiveApp.shared.getLayoutIdForName("gallery_albums"), main, main.createTitleBarFromTitle("Photos"),
				RadioactivePrefs.shared().galleries, true);
		main.showView(albums, ShowType.STACK_ADD);
		tapRowWith((ListView) albums.findViewByName("list_sections"), "Summer Fair");
		tapRow((GridView) top(main).findViewByName("grid__content"), 0);

		assertTrue(top(main) instanceof PhotosViewController);
		Gallery photos = (Gallery) top(main).findViewByName("gallery_gallery");
		assertEquals(0, photos.getSelectedItemPosition());
		assertTrue(topText(main), topText(main).contains("Main stage"));
		photos.setSelection(1);
		AppHarness.idleFor(300);
		assertTrue(topText(main), topText(main).contains("Backstage clip"));
	}

	@Test
	public void moreOpensTheItemsPage() throws Exception {
		XMainViewController main = AppHarness.openMain();
		MoreViewController more = new MoreViewController(main.mainActivity, AppHarness.inflate(main, "more"), main,
				main.createTitleBarFromTitle("More"), null, RadioactivePrefs.shared().more);
		main.showView(more, ShowType.STACK_ADD);
		tapRowWith((ListView) more.findViewByName("more__menu_options"), "Terms of use");

		assertTrue(top(main) instanceof WebContentViewController);
		assertTrue(topText(main), topText(main).contains("Terms of use"));
		WebView web = (WebView) top(main).findViewByName("common_view_web");
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/page/terms"));
	}

	@Test
	public void podcastsOpenAFeedAndPlayAnEpisode() throws Exception {
		XMainViewController main = AppHarness.openMain();
		PodcastsViewController podcasts = new PodcastsViewController(main.mainActivity, AppHarness.inflate(main, "podcasts"), main,
				main.createTitleBarFromTitle("Podcasts"), RadioactivePrefs.shared().podcasts);
		main.showView(podcasts, ShowType.STACK_ADD);
		tapRowWith((ListView) podcasts.findViewByName("list_sections"), "Morning Drive Highlights");

		assertTrue(top(main) instanceof PodcastsFeedViewController);
		tapRowWith((ListView) top(main).findViewByName("list_sections"), "Best of the week");
		assertTrue(top(main) instanceof PodcastViewController);
		String text = topText(main);
		assertTrue(text, text.contains("Best of the week") && text.contains("Calls, games and music."));

		AppHarness.waitFor(() -> RadioactiveAudioStatus.shared.bPlaybackStarted, 20000);
		top(main).findViewByName("btn_playstop").performClick();
		// after the pre-roll audio ad the episode plays; at its end (2 s) the live stream comes back
		DataSource episode = DataSource.toDataSource(AppHarness.servers().baseUrl() + "/media/podcast_morning_1.wav");
		assertTrue(AppHarness.waitFor(() -> main.mainActivity.specialPlayingMedia__audioPlayer != null
				&& episode.equals(shadowOf(main.mainActivity.specialPlayingMedia__audioPlayer).getDataSource()), 20000));
		assertTrue(AppHarness.waitFor(() -> "Reconnecting to live stream".equals(ShadowToast.getTextOfLatestToast()), 20000));
	}

	@Test
	public void programsGridOpensTheHostsProgramView() throws Exception {
		XMainViewController main = AppHarness.openMain();
		ProgramsViewController programs = new ProgramsViewController(main.mainActivity, main, main.createTitleBarFromTitle("Shows"),
				null, null, null, RadioactivePrefs.shared().programs, false);
		main.showView(programs, ShowType.STACK_ADD);
		tapRowWith((GridView) programs.findViewByName("grid__content"), "Morning Drive");

		assertTrue(top(main) instanceof ProgramViewController);
		String text = topText(main);
		assertTrue(text, text.contains("Morning Drive") && text.contains("with Sam and Lee"));
	}

	@Test
	public void programSlidableShowsTheChosenProgramAndPages() throws Exception {
		XMainViewController main = AppHarness.openMain();
		ProgramItemsContainer items = RadioactivePrefs.shared().stationsById.get("stn1").programs;
		ProgramSlidableViewController slidable = new ProgramSlidableViewController(main.mainActivity, AppHarness.inflate(main, "program_wmedia"),
				main, main.createTitleBarFromTitle("Shows"), items, 1);
		main.showView(slidable, ShowType.STACK_ADD);
		AppHarness.idleFor(500);

		Gallery gallery = (Gallery) slidable.findViewByName("program_gallery");
		assertEquals(1, gallery.getSelectedItemPosition());
		assertTrue(topText(main), topText(main).contains("Round the Clock"));
		gallery.setSelection(0);
		AppHarness.idleFor(300);
		assertTrue(topText(main), topText(main).contains("Morning Drive"));
	}

	@Test
	public void oblenoShowsTheAdsBannerOnceDownloaded() throws Exception {
		XMainViewController main = AppHarness.openMain();
		OblenoParserResult ad = new OblenoParserResult();
		String html = new String(new java.net.URL(AppHarness.servers().baseUrl() + "/www/delivery/afr.php?zoneid=1103&context=stn1-42").openStream().readAllBytes(), "UTF-8");
		OblenoProcessor.processHttpResult(html, ad, main.mainActivity.mHandler);
		ObleNoViewController banner = new ObleNoViewController(main.mainActivity, AppHarness.inflate(main, "obleno"), ad);
		main.showView(banner, ShowType.STACK_ADD);

		ImageView img = (ImageView) banner.findViewByName("player__img_banner");
		assertTrue(AppHarness.waitFor(() -> img.isShown() && img.getDrawable() != null, 15000));
	}

	@Test
	public void chartGalleryOpensAChartGroupsRankedSongs() throws Exception {
		XMainViewController main = AppHarness.openMain();
		ChartGalleryViewController gallery = new ChartGalleryViewController(main.mainActivity,
				RadioactiveApp.shared.getLayoutIdForName("chart_gallery"), main, main.createTitleBarFromTitle("Charts"),
				RadioactivePrefs.shared().charts);
		main.showView(gallery, ShowType.STACK_ADD);
		tapRowWith((ListView) gallery.findViewByName("list_sections"), "Just added to the playlist");

		assertTrue(top(main) instanceof sg.vallavio.views.controllers.program.chart.ChartViewController);
		tapRowWith((ListView) top(main).findViewByName("chart_list"), "Glasshouse");
		String text = topText(main);
		assertTrue(text, text.contains("New this week") && text.contains("Echo Garden"));
	}
}
