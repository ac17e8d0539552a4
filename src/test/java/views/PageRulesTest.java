package views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import net.misalia.AppHarness;
import net.misalia.XMainActivity;
import net.misalia.XMainViewController;
import net.misalia.XPrefs;
import net.misalia.api.RadioShow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import views.onair.OnAirViewController;
import views.scribblelive.ScribbleLifeViewController;

/**
 * The rules the pages rest on: the current-show lookup, navigation bounds and what an empty page says.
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
