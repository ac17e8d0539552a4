package views.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.facebook.Session;

import java.util.List;

import net.misalia.AppHarness;
import net.misalia.XMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sg.vallavio.api.SocialProfileFacebook;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.views.controllers.common.MenuItem;

/**
 * The Facebook login overlay at start (FacebookLoginViewController for a closed session), what a login does (the /me
 * user stored, the profile sent to listeners.php?a=new, the logout entry in the menu) and the logout from the menu; and
 * the rule that "Later" leaves the session closed with no profile sent and no logout entry.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginViewControllerTest {

	private static final String LOGOUT = "Log out of Facebook";

	/** Before the first app of this JVM is made, so that it reads the endpoint settings pointing at the stand-ins. */
	@BeforeClass
	public static void startServers() throws Exception {
		AppHarness.servers();
	}

	@Test
	public void loginStoresTheUserSendsTheProfileAndLogoutFromTheMenuEndsIt() throws Exception {
		XMainActivity activity = AppHarness.launch().get();
		View login = loginButton(activity);
		assertFalse(menuLabels(activity).contains(LOGOUT));
		int before = newProfileRequests().size();

		login.performClick();
		assertTrue(AppHarness.waitFor(() -> newProfileRequests().size() > before, 15000));
		SocialProfileFacebook user = RadioactivePrefs.shared().getFacebookUser();
		assertTrue(Session.getActiveSession().isOpened());
		String sent = newProfileRequests().get(newProfileRequests().size() - 1);
		assertTrue(sent, user != null && sent.contains("&f_fbId=" + user.id + "&") && sent.contains("&app=radio&client=amp"));
		assertEquals(user.toString(), RadioactivePrefs.shared().getPrefsString(RadioactivePrefs.kPrefsFacebook__user, ""));
		assertTrue(menuLabels(activity).contains(LOGOUT));
		assertTrue("the overlay gives way to the ad and the app", AppHarness.waitFor(() -> AppHarness.shownView(activity, "facebook_login__btn_login") == null, 10000));

		tapMenu(activity, LOGOUT);
		assertFalse(Session.getActiveSession().isOpened());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Logged out of Facebook."));
		assertFalse(menuLabels(activity).contains(LOGOUT));
		assertEquals("", RadioactivePrefs.shared().getPrefsString(RadioactivePrefs.kPrefsFacebook__user, ""));
	}

	@Test
	public void laterLeavesTheSessionClosedAndSendsNoProfile() throws Exception {
		XMainActivity activity = AppHarness.launch().get();
		loginButton(activity);
		int before = newProfileRequests().size();

		AppHarness.shownView(activity, "facebook_login__btn_cancel").performClick();
		assertTrue(AppHarness.waitFor(() -> AppHarness.shownView(activity, "facebook_login__btn_login") == null, 10000));
		AppHarness.idleFor(1000);
		assertFalse(Session.getActiveSession().isOpened());
		assertEquals(before, newProfileRequests().size());
		assertNull(RadioactivePrefs.shared().getFacebookUser(false));
		assertFalse(menuLabels(activity).contains(LOGOUT));
	}

	/** Closes the app message and returns the overlay's login button once it shows. */
	private static View loginButton(XMainActivity activity) {
		AppHarness.waitFor(() -> AppHarness.shownView(activity, "btn_close") != null, 12000);
		View close = AppHarness.shownView(activity, "btn_close");
		if (close != null) {
			close.performClick();
		}
		assertTrue(AppHarness.waitFor(() -> AppHarness.shownView(activity, "facebook_login__btn_login") != null, 12000));
		return AppHarness.shownView(activity, "facebook_login__btn_login");
	}

	private static List<String> newProfileRequests() {
		try {
			return AppHarness.servers().requests().stream().filter(r -> r.contains("/listeners.php?a=new&")).collect(java.util.stream.Collectors.toList());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static ListView menu(XMainActivity activity) {
		return (ListView) activity.findViewById(activity.getResources().getIdentifier("menu__list", "id", activity.getPackageName()));
	}

	private static List<String> menuLabels(XMainActivity activity) {
		ListView menu = menu(activity);
		List<String> labels = new java.util.ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			labels.add(((MenuItem) menu.getAdapter().getItem(i)).getId());
		}
		return labels;
	}

	private static void tapMenu(XMainActivity activity, String label) {
		int i = menuLabels(activity).indexOf(label);
		menu(activity).performItemClick(null, i, i);
		AppHarness.idleFor(500);
	}
}
