package net.misalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.views.controllers.alarm_sleep.AlarmSleepViewController;
import sg.vallavio.views.controllers.common.MainViewController.ShowType;
import sg.vallavio.views.controllers.credit.CreditViewController;
import sg.vallavio.views.controllers.web.WebContentViewController;
import sg.vallavio.views.controllers.web.WebViewController;

/**
 * The framework screens XMainViewController opens itself (credits, the station's Facebook/Twitter pages) and the
 * alarm and sleep timer that come back to it, each opened from the running app's main view controller.
 */
@RunWith(RobolectricTestRunner.class)
public class HostScreensTest {

	private static ActivityController<XMainActivity> app;

	/** Starts the app, gets past the start panels as a user does, and returns its main view controller. */
	private static XMainViewController openMain() throws Exception {
		app = AppHarness.launch();
		return (XMainViewController) AppHarness.toMainView(app).view_main;
	}

	/**
	 * Credits stack over the pages with the app version, and Back closes them. Back over a stacked web screen (as an ad's
	 * click-through opens one) first goes back a page in it, then closes it and brings back the pages, with no toast.
	 */
	@Test
	public void showCreditsStacksTheCreditsScreenWithTheAppVersionAndBackCloses() throws Exception {
		XMainViewController main = openMain();
		XMainActivity activity = (XMainActivity) main.mainActivity;
		main.showCredits();
		AppHarness.idleFor(300);

		View version = AppHarness.shownView(activity, "credit__lbl_version");
		assertNotNull(version);
		String text = AppHarness.screenText(version);
		assertTrue(text, text.contains(sg.vallavio.app.common.RadioactiveApp.APP_VERSION));
		assertEquals(View.GONE, main.view_main.getVisibility());
		assertTrue(main.view_stackable.getTopController() instanceof CreditViewController);
		pressBack(activity);
		assertTrue(main.view_stackable.stack.isEmpty());
		assertEquals(View.VISIBLE, main.view_main.getVisibility());

		WebViewController web = new WebViewController(activity, LayoutInflater.from(activity).inflate(R.layout.common_webview, null),
				activity, AppHarness.servers().baseUrl() + "/page/radio-one");
		main.showView(web, ShowType.STACK_NEW);
		AppHarness.idleFor(500);
		WebView page = (WebView) web.controllerView.findViewById(R.id.common_view_web);
		shadowOf(page).setCanGoBack(true);
		assertEquals(View.GONE, activity.findViewById(R.id.main__main).getVisibility());
		pressBack(activity); // the web screen goes back a page
		assertSame(web, main.view_stackable.getTopController());
		shadowOf(page).setCanGoBack(false);
		pressBack(activity); // the web screen closes
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main__main).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.main__placeholder).getVisibility());
		assertNull(ShadowToast.getLatestToast());
	}

	private static void pressBack(XMainActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHarness.idleFor(500);
	}

	@Test
	public void showFacebookOpensTheStationsPageFullScreen() throws Exception {
		XMainViewController main = openMain();
		main.showFacebook(RadioactivePrefs.shared().stationsById.get("stn1"));
		AppHarness.idleFor(300);

		assertTrue(main.view_stackable.getTopController() instanceof WebContentViewController);
		WebView web = (WebView) main.view_stackable.getTopController().findViewByName("common_view_web");
		assertNotNull(web);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/page/radio-one-facebook"));
	}

	@Test
	public void alarmSetOnTheAlarmScreenStartsTheRadioWhenItGoesOff() throws Exception {
		XMainViewController main = openMain();
		AlarmSleepViewController screen = new AlarmSleepViewController(main.mainActivity, main, main.createTitleBarFromTitle("Alarm"));
		main.showView(screen, ShowType.STACK_ADD);
		AppHarness.idleFor(300);

		Calendar in5 = Calendar.getInstance();
		in5.add(Calendar.MINUTE, 5);
		TimePicker picker = (TimePicker) screen.findViewByName("alarm_picker");
		picker.setCurrentHour(in5.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(in5.get(Calendar.MINUTE));
		screen.findViewByName("alarm_btn_set").performClick();
		assertTrue(((TextView) screen.findViewByName("alarm_lbl")).getText().toString().startsWith("Alarm set for"));

		// the platform fires the alarm: the broadcast reaches AlarmReceiver, whose intent comes back to the running activity
		AlarmManager am = (AlarmManager) main.mainActivity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(in5.getTimeInMillis() / 60000, alarm.getTriggerAtMs() / 60000);
		alarm.operation.send();
		AppHarness.idleFor(300);
		Intent started = shadowOf(main.mainActivity.getApplication()).getNextStartedActivity();
		assertNotNull(started);
		app.newIntent(started);
		AppHarness.idleFor(300);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("Your alarm has started the radio.", shadowOf(dialog).getMessage().toString());
		assertTrue(AppHarness.waitFor(() -> RadioactiveAudioStatus.shared.bPlaybackStarted, 20000));
	}

	@Test
	public void sleepTimerSetOnTheAlarmScreenStopsTheRadio() throws Exception {
		XMainViewController main = openMain();
		AppHarness.waitFor(() -> RadioactiveAudioStatus.shared.bPlaybackStarted, 30000);
		AlarmSleepViewController screen = new AlarmSleepViewController(main.mainActivity, main, main.createTitleBarFromTitle("Sleep"));
		main.showView(screen, ShowType.STACK_ADD);
		AppHarness.idleFor(300);

		screen.findViewByName("alarm_sleep_sleep").performClick();
		TimePicker picker = (TimePicker) screen.findViewByName("sleep_picker");
		picker.setCurrentMinute(1);
		screen.findViewByName("sleep_btn_set").performClick();
		assertTrue(((TextView) screen.findViewByName("sleep_lbl")).getText().toString().startsWith("The radio will stop at"));

		ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
		AppHarness.idleFor(500);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("The sleep timer has stopped the radio.", shadowOf(dialog).getMessage().toString());
		assertTrue(AppHarness.waitFor(() -> !RadioactiveAudioStatus.shared.bPlaybackStarted, 10000));
	}
}
