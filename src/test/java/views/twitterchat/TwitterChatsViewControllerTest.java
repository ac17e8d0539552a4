package views.twitterchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import java.net.HttpURLConnection;
import java.net.URL;

import net.misalia.AppHarness;
import net.misalia.XMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.views.controllers.common.MenuItem;
import sg.vallavio.xapi.twitter.TwitterAPI;

/**
 * The Twitter chat page: sign in through twitter4j's OAuth (the browser step answered by the stand-in server, its
 * callback handed to XMainActivity.onNewIntent), the search with the app's search string, and a posted tweet that the
 * page's refresh then finds.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterChatsViewControllerTest {

	private static final String CALLBACK = "radiotest://twitter-callback";

	/** Before the first app of this JVM is made, so that it reads the endpoint settings pointing at the stand-ins. */
	@BeforeClass
	public static void startServers() throws Exception {
		AppHarness.servers();
	}

	@Test
	public void signInSearchesThenAPostedTweetIsFoundByTheNextSearch() throws Exception {
		System.setProperty("radio.twitter.key", "test-consumer-key");
		System.setProperty("radio.twitter.secret", "test-consumer-secret");
		System.setProperty("radio.twitter.callback", CALLBACK);
		System.setProperty("radio.twitter.search", "#radio");
		ActivityController<XMainActivity> controller = AppHarness.launch();
		XMainActivity activity = AppHarness.toMainView(controller);
		openMenuPage(activity, "Twitter Chat");
		ListView list = chatList(activity);

		// no stored token: the page offers the sign-in row below its header; its button starts OAuth in the browser
		assertTrue(AppHarness.waitFor(() -> {
			list.setSelection(list.getCount() - 1);
			return AppHarness.shownView(activity, "post__btn_login") != null;
		}, 10000));
		AppHarness.shownView(activity, "post__btn_login").performClick();
		Intent[] browser = new Intent[1];
		assertTrue("the authorisation page is opened", AppHarness.waitFor(() -> {
			Intent i = shadowOf(activity).getNextStartedActivity();
			if (i != null && Intent.ACTION_VIEW.equals(i.getAction()) && String.valueOf(i.getData()).contains("/oauth/authorize")) {
				browser[0] = i;
			}
			return browser[0] != null;
		}, 10000));
		// the browser: the stand-in signs the user in and sends it to the app's callback
		String callback = followToCallback(browser[0].getData().toString());
		assertTrue(callback, callback.startsWith(CALLBACK));
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));

		assertTrue(listText(list), AppHarness.waitFor(() -> listText(list).contains("Morning Drive is the best start to the day #radioone"), 15000));
		String screen = listText(list);
		assertTrue(screen, screen.contains("Rainy day playlist on #radiotwo is perfect") && screen.contains("@ravip"));
		assertTrue(RadioactivePrefs.shared().getPrefsString(TwitterAPI.kPrefsTwitter_userKey, "").length() > 0);

		// post: the dialog starts with the station hashtag; the user adds a line and posts
		String words = "Listening all afternoon " + System.nanoTime();
		activity.findViewById(activity.getResources().getIdentifier("post__btn_submit", "id", activity.getPackageName())).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("#radio ", input.getText().toString());
		input.append(words);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHarness.waitFor(() -> "Posted.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(AppHarness.servers().requests().stream().anyMatch(r -> r.startsWith("POST") && r.contains("/1.1/statuses/update.json")));

		// the refresh runs the search again and lists the new tweet first
		activity.findViewById(activity.getResources().getIdentifier("post__btn_refresh", "id", activity.getPackageName())).performClick();
		assertTrue(AppHarness.waitFor(() -> listText(list).contains("#radio " + words), 15000));
		assertEquals("New tweets.", ShadowToast.getTextOfLatestToast());
		screen = listText(list);
		assertTrue(screen, screen.indexOf("#radio " + words) < screen.indexOf("Rainy day playlist"));
	}

	private static ListView chatList(XMainActivity activity) {
		for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof TwitterChatsViewController && f.getView() != null) {
				return ((TwitterChatsViewController) f).getListView();
			}
		}
		throw new AssertionError("the Twitter chat page is not open");
	}

	/** What the list's rows show, top to bottom (each row as the adapter draws it). */
	private static String listText(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(AppHarness.screenText(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** Taps the side menu's entry with that label. */
	private static void openMenuPage(XMainActivity activity, String label) {
		ListView menu = (ListView) activity.findViewById(activity.getResources().getIdentifier("menu__list", "id", activity.getPackageName()));
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (label.equals(((MenuItem) menu.getAdapter().getItem(i)).getId())) {
				menu.performItemClick(null, i, i);
				AppHarness.idleFor(1500);
				return;
			}
		}
		throw new AssertionError("no menu entry " + label);
	}

	/** Opens the authorisation page as the browser would and returns where it sends the user. */
	private static String followToCallback(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		try {
			assertEquals(302, c.getResponseCode());
			return c.getHeaderField("Location");
		} finally {
			c.disconnect();
		}
	}
}
