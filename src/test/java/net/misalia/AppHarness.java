package net.misalia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.misalia.stub.StandInServers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.audio.MusicPlayer;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.service.RadioactiveService;

/**
 * Starts the app as the program joins it: the stand-in servers on this machine, the real RadioactiveService bound to
 * the activity, and XMainActivity taken through its own start until the main view shows.
 */
public final class AppHarness {

	private static StandInServers servers;
	private static StandInServers wellKnown;
	private static ServiceController<RadioactiveService> service;

	private AppHarness() {
	}

	/**
	 * The stand-in servers, started once per Robolectric sandbox, with the app's endpoint settings pointed at them. The
	 * settings are JVM-wide and a test class in another sandbox (another graphics mode) starts servers of its own, so
	 * they are pointed at this sandbox's servers on every call.
	 */
	public static synchronized StandInServers servers() throws Exception {
		if (servers == null) {
			servers = StandInServers.start();
			StandInServers.trustInThisJvm();
			// each host of stubs/hosts resolved once, on this thread: later lookups come from the JVM's cache
			for (String line : Files.readAllLines(Paths.get("stubs/hosts"))) {
				String[] names = line.replaceAll("#.*", "").trim().split("\\s+");
				for (int i = 1; i < names.length; i++) {
					InetAddress.getAllByName(names[i]);
				}
			}
		}
		System.setProperty("radio.endpoint.apps", servers.endpoint());
		System.setProperty("radio.endpoint.ads", servers.endpoint());
		System.setProperty("radio.endpoint.meta", servers.endpoint());
		for (Map.Entry<String, String> e : servers.twitter4jProperties().entrySet()) {
			System.setProperty(e.getKey(), e.getValue());
		}
		return servers;
	}

	/**
	 * Binds the real service and builds the activity, as in a fresh process (no player running, no station chosen) on a
	 * device that plays media (a stream relay plays on, other media last 2 s); returns once the config has loaded and the
	 * loading label is gone.
	 */
	public static ActivityController<XMainActivity> launch() throws Exception {
		freshProcess();
		bindService();
		ActivityController<XMainActivity> controller = Robolectric.buildActivity(XMainActivity.class).setup();
		final XMainActivity activity = controller.get();
		waitFor(() -> activity.findViewById(R.id.main__lbl_loading).getVisibility() != View.VISIBLE, 30000);
		return controller;
	}

	/**
	 * What a fresh process starts from, for the statics an earlier test of this JVM leaves behind: the servers up, no
	 * player running, no station chosen, no prefs loaded, no Facebook session nor a gone activity's listener on it, and
	 * media that play as on a device (a stream relay plays on, other media last 2 s).
	 */
	public static void freshProcess() throws Exception {
		servers();
		MusicPlayer.Stop(0, true);
		MusicPlayer.ChangeStation(null, true);
		RadioactiveAudioStatus.shared.updatePlayerStatus(new MusicPlayerStatus());
		RadioactiveAudioStatus.shared.currentMeta = null;
		RadioactiveAudioStatus.shared.bPlaybackStarted = false;
		setStatic(RadioactivePrefs.class, "sharedInstance", null);
		setStatic(Session.class, "activeSession", null);
		((List<?>) getStatic(Session.class, "lifecycleCallbacks")).clear();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			for (int port = 6742; port < 6842; port++) {
				if (ds.equals(DataSource.toDataSource("http://localhost:" + port + "/"))) {
					return new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0);
				}
			}
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
	}

	/**
	 * Makes the real RadioactiveService the one a bindService call of the app reaches; the one an earlier launch of this
	 * test bound is stopped, as a fresh process has only one.
	 */
	public static void bindService() {
		Application app = RuntimeEnvironment.getApplication();
		if (service != null && service.get().getApplication() == app) {
			service.destroy();
		}
		service = Robolectric.buildService(RadioactiveService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioactiveService.class),
				service.get().onBind(new Intent(app, RadioactiveService.class)));
	}

	private static Object getStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Launches the app and taps what a user taps on the way in (app message, Facebook "Later", the ads' close) up to the main view. */
	public static XMainActivity launchToMainView() throws Exception {
		return toMainView(launch());
	}

	public static XMainActivity toMainView(ActivityController<XMainActivity> controller) {
		XMainActivity activity = controller.get();
		for (String name : new String[] {"btn_close", "facebook_login__btn_cancel", "videoview__btn_close"}) {
			waitFor(() -> shownView(activity, name) != null, 12000);
			View v = shownView(activity, name);
			if (v != null) {
				v.performClick();
				// each panel in turn: the login panel stays until the pre-roll request it makes is answered
				waitFor(() -> shownView(activity, name) == null, 20000);
			}
		}
		View main = activity.findViewById(R.id.main__view_main);
		waitFor(() -> {
			View close = shownView(activity, "videoview__btn_close");
			if (close != null) {
				close.performClick();
			}
			return main.isShown();
		}, 20000);
		return activity;
	}

	/** Launches the app up to the main view and taps away the first launch's walkthrough over it. */
	public static XMainActivity launchPastWalkthrough() throws Exception {
		XMainActivity activity = launchToMainView();
		View walkthrough = shownView(activity, "main__instruction");
		if (walkthrough != null) {
			walkthrough.performClick();
			idleFor(300);
		}
		return activity;
	}

	/** Launches the app up to the main view and returns its main view controller. */
	public static XMainViewController openMain() throws Exception {
		return (XMainViewController) launchToMainView().view_main;
	}

	/** A screen's layout by name, inflated as a caller of the screen does before handing it the view. */
	public static View inflate(XMainViewController main, String layout) {
		return LayoutInflater.from(main.mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName(layout), null);
	}

	/**
	 * The stand-in servers answering on ports 80/443 for the hosts written into the code (ad server, Obleno zone config,
	 * Krux): the harness's own, or, while another test run holds those ports, a second instance started in this JVM as
	 * soon as they are free (stopped by stopWellKnownServers after the test class).
	 */
	public static synchronized StandInServers wellKnownServers() throws Exception {
		if (servers().wellKnownPorts()) {
			return servers();
		}
		long end = System.currentTimeMillis() + 300000;
		while (wellKnown == null || !wellKnown.wellKnownPorts()) {
			if (wellKnown != null) {
				wellKnown.stop();
			}
			wellKnown = StandInServers.start();
			if (!wellKnown.wellKnownPorts()) {
				assertTrue("ports 80/443 stayed taken", System.currentTimeMillis() < end);
				Thread.sleep(1000);
			}
		}
		return wellKnown;
	}

	/** Lets go of ports 80/443 for the next test class or run. */
	public static synchronized void stopWellKnownServers() {
		if (wellKnown != null) {
			wellKnown.stop();
			wellKnown = null;
		}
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
