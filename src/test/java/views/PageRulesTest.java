package views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import net.misalia.AppHarness;
import net.misalia.R;
import net.misalia.XMainActivity;
import net.misalia.XMainViewController;
import net.misalia.XPrefs;
import net.misalia.api.RadioShow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sg.vallavio.views.controllers.common.MainViewController;
import sg.vallavio.views.controllers.web.WebViewController;

import views.onair.OnAirViewController;
import views.scribblelive.ScribbleLifeViewController;

/**
 * The rules the pages rest on: the current-show lookup, navigation bounds, Back over stacked screens and what an empty
 * page says.
 */
@RunWith(RobolectricTestRunner.class)
public class PageRulesTest {

	@Test
	public void aShowRunningPastMidnightIsOnAirOnBothSidesOfMidnight() throws Exception {
		ArrayList<RadioShow> shows = new ArrayList<RadioShow>();
		// Sunday (7) 2300 to 0200
		shows.add(new RadioShow(new JSONObject("{\"id\":\"Late Night\",\"showtimes\":[{\"day\":7,\"start-time\":2300,\"end-time\":200}]}")));
		OnAirViewController onAir = new OnAirViewController();

		assertEquals("Late Night", onAir.getNowPlaying(utc(2026, Calendar.DECEMBER, 13, 23, 30), shows).getTitle()); // Sunday
		assertEquals("Late Night", onAir.getNowPlaying(utc(2026, Calendar.DECEMBER, 14, 1, 0), shows).getTitle()); // Monday
		assertNull(onAir.getNowPlaying(utc(2026, Calendar.DECEMBER, 14, 3, 0), shows));
		assertNull(onAir.getNowPlaying(utc(2026, Calendar.DECEMBER, 13, 1, 0), shows)); // Sunday before the show
		assertNull(onAir.getNowPlaying(utc(2026, Calendar.DECEMBER, 12, 23, 30), shows)); // Saturday
	}

	@Test
	public void navigatingPastTheLastPageStaysOnTheShownPage() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		XMainViewController main = (XMainViewController) activity.view_main;
		main.doNavigation(main.viewPager.getAdapter().getCount());
		AppHarness.idleFor(1000);
		assertEquals(main.APP_PAGE_ON_AIR, main.viewPager.getCurrentItem());
	}

	@Test
	public void backGoesThroughAStackedScreenAndClosingItBringsBackThePages() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		XMainViewController main = (XMainViewController) activity.view_main;
		// a stacked web screen, as an ad's click-through opens one, with a page to go back to
		WebViewController web = new WebViewController(activity, LayoutInflater.from(activity).inflate(R.layout.common_webview, null),
				activity, AppHarness.servers().baseUrl() + "/page/radio-one");
		main.showView(web, MainViewController.ShowType.STACK_NEW);
		AppHarness.idleFor(500);
		WebView page = (WebView) web.controllerView.findViewById(R.id.common_view_web);
		shadowOf(page).setCanGoBack(true);
		assertEquals(View.GONE, activity.findViewById(R.id.main__main).getVisibility());

		PagesTest.pressBack(activity); // the web screen goes back a page
		assertSame(web, main.view_stackable.getTopController());
		assertNull(ShadowToast.getLatestToast());

		shadowOf(page).setCanGoBack(false);
		PagesTest.pressBack(activity); // the web screen closes
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main__main).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.main__placeholder).getVisibility());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void liveEventsWithoutEventsSayThereAreNone() throws Exception {
		XMainActivity activity = AppHarness.launchToMainView();
		XPrefs.sharedXPrefs().getAllScribbleLiveEvents().clear();
		ScribbleLifeViewController live = PagesTest.openFromMenu(activity, "Live Events", ScribbleLifeViewController.class);
		assertTrue(PagesTest.rowsText(live).contains(activity.themesManager.getText("lbl_empty_scribble_live_event")));
	}

	private static Calendar utc(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone(OnAirViewController.TIMEZONE));
		c.clear();
		c.set(year, month, day, hour, minute);
		return c;
	}
}
