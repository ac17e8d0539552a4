package sg.vallavio.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import net.misalia.AppHarness;
import net.misalia.XMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A station theme named in the app config: fetched from the stand-in server through the service, unzipped, made
 * current, and its image shown once the main view is told of the update.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemesManagerTest {

	@Test
	public void theStationThemeFromTheConfigReplacesTheBuiltInOne() throws Exception {
		XMainActivity activity = AppHarness.launch().get();
		ThemesManager themes = activity.themesManager;
		assertTrue(AppHarness.waitFor(() -> themes.getTheme("stn1") != null && themes.getTheme("stn1").isUnzipped(), 15000));
		AppHarness.idleFor(300);

		assertEquals("stn1", themes.getCurrentThemeName());
		assertTrue(AppHarness.servers().requests().toString(), AppHarness.servers().requests().toString().contains("/theme/stn1.zip"));
		// the theme's own text, and the built-in text for a key the theme lacks
		assertEquals("Logged out of Facebook. Radio One will miss you.", themes.getText("lbl_facebook_logged_out"));
		assertEquals("Photos", themes.getText("lbl_menu_photos"));
		// the main view, told of the update, shows the theme's menu button (90 px wide; the built-in one is 96)
		ImageView menu = (ImageView) activity.findViewById(activity.getResources().getIdentifier("nav__btn_menu", "id", activity.getPackageName()));
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(90, ((BitmapDrawable) menu.getDrawable().getCurrent()).getBitmap().getWidth());
	}
}
