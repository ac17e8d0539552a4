package net.misalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (P1): XMainActivity with the real service, the config served by the stand-in backend, the app message closed
 * as a user would, then the On Air page. Also the README's start command: it writes what the screen shows to
 * target/start-screen.txt and a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void startShowsTheOnAirPageWithTheConfigsStation() throws Exception {
		XMainActivity activity = AppHarness.launch().get();
		// what a user taps on the way in: the app message's close, "Later" on the Facebook login, the pre-roll ad's close
		for (String name : new String[] {"btn_close", "facebook_login__btn_cancel", "videoview__btn_close"}) {
			AppHarness.waitFor(() -> AppHarness.shownView(activity, name) != null, 12000);
			View v = AppHarness.shownView(activity, name);
			if (v != null) {
				v.performClick();
				AppHarness.idleFor(300);
			}
		}
		View root = activity.getWindow().getDecorView();
		AppHarness.waitFor(() -> AppHarness.screenText(root).contains("Radio One"), 10000);
		String screen = AppHarness.screenText(root);
		Files.write(new File("target/start-screen.txt").toPath(), screen.getBytes(StandardCharsets.UTF_8));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		assertEquals(View.VISIBLE, activity.findViewById(R.id.main__view_main).getVisibility());
		assertTrue(screen, screen.contains("Radio One"));
	}
}
