package views.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import net.misalia.AppHarness;
import net.misalia.XApplication;
import net.misalia.XMainActivity;
import net.misalia.XMainViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import views.BlurEffectListFragment;
import views.entertainmentnews.EntertainmentNewsViewController;
import views.photos.PhotoSectionItem;
import views.photos.PhotosViewController;

/**
 * The adapter's rules as the screens of the running app use it: the caller's list kept by reference (rows a screen adds
 * after setting its adapter show once it notifies), the header row ahead of a page's rows, and a recycled row of the
 * same kind rebound rather than built again.
 */
@RunWith(RobolectricTestRunner.class)
public class ListViewAdapterTest {

	@Test
	public void rowsAddedAfterTheListIsSetShowOnceTheScreenNotifies() throws Exception {
		PhotosViewController photos = openPage(AppHarness.launchPastWalkthrough(), PhotosViewController.class);
		ListView page = photos.getListView();
		int albumsInConfig = 0;
		for (int pos = 0; pos < page.getCount(); pos++) {
			if (page.getItemAtPosition(pos) instanceof PhotoSectionItem) {
				albumsInConfig = ((PhotoSectionItem) page.getItemAtPosition(pos)).getListOfPhotos().getListOfAlbums().size();
				View row = page.getAdapter().getView(pos, null, page);
				row.findViewById(XApplication.shared.getViewIdForName("station_feed__item_layout")).performClick();
				break;
			}
		}
		AppHarness.idleFor(500);

		// the albums screen sets its adapter first, then adds a row per album and notifies
		ListView albums = (ListView) photos.getViewFlipper().getCurrentView().findViewById(XApplication.shared.getViewIdForName("list_albums"));
		assertTrue(albumsInConfig > 0);
		assertEquals(albumsInConfig, albums.getCount());
		albums.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		albums.layout(0, 0, 480, 2000);
		assertEquals(albumsInConfig, albums.getChildCount());
		assertTrue(AppHarness.screenText(albums), AppHarness.screenText(albums).contains("Summer Fair"));
	}

	@Test
	public void aTapOnThePageHeaderOpensNothingAndTheRowBelowOpensItsOwnItem() throws Exception {
		EntertainmentNewsViewController news = openPage(AppHarness.launchPastWalkthrough(), EntertainmentNewsViewController.class);
		ListView list = news.getListView();
		assertEquals(1, list.getHeaderViewsCount());

		list.performItemClick(list.getChildAt(0), 0, 0);
		AppHarness.idleFor(500);
		assertEquals(1, news.getViewFlipper().getChildCount());

		// position 1 is the page title, position 2 the "Music News" section
		list.performItemClick(list.getChildAt(2), 2, 2);
		AppHarness.idleFor(800);
		assertEquals(2, news.getViewFlipper().getChildCount());
		String shown = AppHarness.screenText(news.getViewFlipper().getCurrentView());
		assertTrue(shown, shown.contains("Low Orbit announce a tour"));
	}

	@Test
	public void aRecycledRowOfTheSameKindIsReboundAndAnotherKindIsBuiltAnew() throws Exception {
		EntertainmentNewsViewController page = openPage(AppHarness.launchPastWalkthrough(), EntertainmentNewsViewController.class);
		page.getListView().performItemClick(page.getListView().getChildAt(2), 2, 2);
		AppHarness.idleFor(800);
		ListView list = (ListView) page.getViewFlipper().getCurrentView().findViewById(
				XApplication.shared.getViewIdForName("list_news"));
		ListViewAdapter adapter = (ListViewAdapter) list.getAdapter();

		View row = adapter.getView(0, null, list);
		assertTrue(AppHarness.screenText(row), AppHarness.screenText(row).contains("Low Orbit announce a tour"));
		assertSame(row, adapter.getView(1, row, list));
		assertTrue(AppHarness.screenText(row), AppHarness.screenText(row).contains("Mira Sol's new single"));

		View otherKind = new View(list.getContext());
		assertNotSame(otherKind, adapter.getView(1, otherKind, list));
	}

	/** Moves the main pager to the page of that class, as the side menu does, and returns it once shown. */
	private static <T extends BlurEffectListFragment> T openPage(XMainActivity activity, Class<T> page) {
		XMainViewController main = (XMainViewController) activity.view_main;
		main.doNavigation(page == PhotosViewController.class ? main.APP_PAGE_PHOTOS : main.APP_PAGE_ENTERTAINMENT_NEWS);
		AppHarness.waitFor(() -> shown(activity, page) != null, 5000);
		AppHarness.idleFor(500);
		return shown(activity, page);
	}

	private static <T extends Fragment> T shown(XMainActivity activity, Class<T> page) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f) && f.getView() != null && f.getUserVisibleHint()) {
				return page.cast(f);
			}
		}
		return null;
	}
}
