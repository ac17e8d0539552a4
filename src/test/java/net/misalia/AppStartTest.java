package net.misalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import sg.vallavio.service.RadioactiveAudioStatus;

/**
 * The start: XMainActivity with the real service, the config served by the stand-in backend, the app message, the
 * Facebook login and the pre-roll ad passed as a user would, then the On Air page with the default station playing. Also the README's start command: it writes what the screen shows to
 * target/start-screen.txt and a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void startShowsTheOnAirPageWithTheConfigsStation() throws Exception {
		// what a user taps on the way in: the app message's close, "Later" on the Facebook login, the pre-roll ad's close
		XMainActivity activity = AppHarness.launchToMainView();
		// and the first launch's walkthrough over the main view
		View walkthrough = AppHarness.shownView(activity, "main__instruction");
		if (walkthrough != null) {
			walkthrough.performClick();
		}
		View root = activity.getWindow().getDecorView();
		AppHarness.waitFor(() -> RadioactiveAudioStatus.shared.bPlaybackStarted && AppHarness.screenText(root).contains("Radio One"), 15000);
		String screen = AppHarness.screenText(root);
		Files.write(new File("target/start-screen.txt").toPath(), screen.getBytes(StandardCharsets.UTF_8));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		assertEquals(View.VISIBLE, activity.findViewById(R.id.main__view_main).getVisibility());
		assertTrue(screen, screen.contains("Radio One"));
		assertTrue("the station did not start", RadioactiveAudioStatus.shared.bPlaybackStarted);
	}

	/** Recreated by the system (a configuration change it doesn't handle itself, or a restored process), the activity is built again with its pager. */
	@Test
	public void aRecreatedActivityIsBuiltAgainWithItsPager() throws Exception {
		ActivityController<XMainActivity> controller = AppHarness.launch();
		XMainActivity destroyed = AppHarness.toMainView(controller);
		controller.recreate();
		XMainViewController main = (XMainViewController) controller.get().view_main;
		assertTrue(AppHarness.waitFor(() -> main.viewPager.getAdapter() != null, 15000));
		assertEquals(13, main.viewPager.getAdapter().getCount());
		// the destroyed activity's screen-lock receiver went with it: one left, for its three actions
		assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.getBroadcastReceiver().getClass().getSimpleName().equals("LockCheckReceiver")).count());
		// and so did its config reload
		assertFalse(destroyed.mHandler.hasCallbacks(destroyed.runnable__loadAppConfig));
	}
}
