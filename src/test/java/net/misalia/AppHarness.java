package net.misalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.misalia.stub.StandInServers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sg.vallavio.service.RadioactiveService;

/**
 * Starts the app as the program joins it: the stand-in servers on this machine, the real RadioactiveService bound to
 * the activity, and XMainActivity taken through its own start until the main view shows.
 */
public final class AppHarness {

	private static StandInServers servers;

	private AppHarness() {
	}

	/** The stand-in servers, started once per JVM, with the app's endpoint settings pointed at them. */
	public static synchronized StandInServers servers() throws Exception {
		if (servers == null) {
			servers = StandInServers.start();
			StandInServers.trustInThisJvm();
			System.setProperty("radio.endpoint.apps", servers.endpoint());
			System.setProperty("radio.endpoint.ads", servers.endpoint());
			System.setProperty("radio.endpoint.meta", servers.endpoint());
			for (Map.Entry<String, String> e : servers.twitter4jProperties().entrySet()) {
				System.setProperty(e.getKey(), e.getValue());
			}
		}
		return servers;
	}

	/** Binds the real service and builds the activity; returns once the config has loaded and the loading label is gone. */
	public static ActivityController<XMainActivity> launch() throws Exception {
		servers();
		Application app = RuntimeEnvironment.getApplication();
		RadioactiveService service = Robolectric.setupService(RadioactiveService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioactiveService.class),
				service.onBind(new Intent(app, RadioactiveService.class)));
		ActivityController<XMainActivity> controller = Robolectric.buildActivity(XMainActivity.class).setup();
		final XMainActivity activity = controller.get();
		waitFor(() -> activity.findViewById(R.id.main__lbl_loading).getVisibility() != View.VISIBLE, 30000);
		return controller;
	}

	/**
	 * Runs the main looper while background threads work, until the condition holds or the time is up; the looper's
	 * clock moves with the real one, so delayed posts run when due.
	 */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the main looper for a while, letting background work and delayed posts happen. */
	public static void idleFor(long millis) {
		waitFor(() -> false, millis);
	}

	/** The shown view with that id name in the activity's window, or null. */
	public static View shownView(android.app.Activity activity, String idName) {
		return shown(activity.getWindow().getDecorView(), XApplication.shared.getViewIdForName(idName));
	}

	private static View shown(View v, int id) {
		if (v == null || !v.isShown()) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = shown(g.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the shown TextViews below the view, one per line. */
	public static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				sb.append(t.toString().trim()).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
