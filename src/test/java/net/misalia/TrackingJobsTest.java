package net.misalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.adobe.mobile.AudienceManager;
import com.comscore.analytics.comScore;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.tagmanager.DataLayer;
import com.lotame.android.CrowdControl;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;


import org.junit.After;
import org.junit.Before;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tracking jobs from the running app: the analytics SDK stand-ins receive what the code sends, Krux loads its
 * config and sends page views to the stand-in (cdn host: needs this run's servers on the well-known ports), the data
 * counter counts downloaded bytes, and the station stats ticks run while a station plays.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest {

	private XMainActivity launched;

	/** Lets go of ports 80/443 for the next test class or run. */
	@AfterClass
	public static void stopWellKnownServers() {
		AppHarness.stopWellKnownServers();
	}

	private static final String LISTENING = "event View.OpenWithMeta {station=stn2, view=station.listening}";

	/** Each test reads only what it makes the app send. */
	@Before
	public void clearRecorders() throws Exception {
		FlurryAgent.events.clear();
		comScore.events.clear();
		DataLayer.pushed.clear();
		CrowdControl.events.clear();
		GoogleAnalyticsTracker.events.clear();
		System.setProperty("radio.google.analyticsKey", "UA-0000-1");
	}

	/** The players and their threads outlive a test: stop the stream so the next test starts from silence. */
	@After
	public void stopPlayback() {
		if (launched != null && launched.service != null) {
			launched.service.doStopPlayback();
			AppHarness.idleFor(500);
		}
	}

	/** Launches and taps past the app message, the Facebook login ("Later") and the pre-roll's close. */
	private XMainActivity launchToMain() throws Exception {
		AppHarness.wellKnownServers();
		XMainActivity activity = launched = AppHarness.launchToMainView();
		return activity;
	}

	/** The station list's pick of the AAC station; returns once its stream plays and the navbar shows the stop control. */
	private static void playStation2(XMainActivity activity) {
		((XMainViewController) activity.view_main).Stations__onStationSelected("stn2");
		assertTrue(AppHarness.waitFor(() -> AppHarness.shownView(activity, "visualizer") != null, 20000));
	}

	/** The navbar's equalizer, which stops the stream. */
	private static void tapStop(XMainActivity activity) {
		AppHarness.shownView(activity, "visualizer").performClick();
		AppHarness.idleFor(500);
	}

	@Test
	public void analyticsStandInsReceiveTheScreensAndActionsTheAppReports() throws Exception {
		XMainActivity activity = launchToMain();
		assertTrue(FlurryAgent.events.toString(), FlurryAgent.events.get(0).startsWith("startSession"));
		assertTrue(comScore.events.toString(), comScore.events.contains("onEnterForeground"));
		String adId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
		assertTrue(AppHarness.waitFor(() -> adId.equals(AudienceManager.getDpuuid()), 5000));
		assertEquals(XMainActivity.ADOBE_DPID, AudienceManager.getDpid());
		List<String> signals = AppHarness.wellKnownServers().audienceHits();
		assertTrue(signals.toString(), AppHarness.waitFor(() -> signals.stream().anyMatch(h -> h.contains("c_screenName=On-Air&c_event=openScreen")
				&& h.contains("&d_dpid=" + XMainActivity.ADOBE_DPID + "&d_dpuuid=" + adId + "&")), 10000));
		assertTrue(DataLayer.pushed.toString(), DataLayer.pushed.toString().contains("{event=openScreen, screenName=Login Page}"));
		assertTrue(DataLayer.pushed.toString(), DataLayer.pushed.toString().contains("{event=openScreen, screenName=On-Air}"));
		assertTrue(CrowdControl.events.toString(), CrowdControl.events.contains("startSession 1001"));
		assertTrue(CrowdControl.events.toString(), CrowdControl.events.contains("bcp 1001 seg={\"event\":\"openScreen\",\"screenName\":\"On-Air\"}"));
		assertTrue(GoogleAnalyticsTracker.events.toString(), GoogleAnalyticsTracker.events.contains("startSession UA-0000-1 10"));

		playStation2(activity);
		tapStop(activity);
		String stop = DataLayer.pushed.get(DataLayer.pushed.size() - 1).toString();
		assertTrue(stop, stop.contains("Stop") && stop.contains("On-Air"));
		assertTrue(CrowdControl.events.get(CrowdControl.events.size() - 1).contains("Stop"));
	}

	@Test
	public void kruxLoadsItsConfigOnceConnectedAndSendsThePlayStopPageView() throws Exception {
		XMainActivity activity = launchToMain();
		List<String> hits = AppHarness.wellKnownServers().kruxHits();
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(hits.toString(), AppHarness.waitFor(() -> hits.contains("/controltag/config/krx0001?mobile=1"), 10000));
		AppHarness.waitFor(() -> activity.getKruxTracker().getSegments() != null, 5000);

		playStation2(activity);
		tapStop(activity);
		assertTrue(hits.toString(), AppHarness.waitFor(() -> hits.stream().anyMatch(h -> h.startsWith("/krux/pixel.gif") && h.contains("_kcp_sc=On-Air")
				&& h.contains("Stop")), 10000));
	}

	@Test
	public void dataCounterCountsTheBytesDownloaded() throws Exception {
		XMainActivity activity = launchToMain();
		String url = AppHarness.servers().baseUrl() + "/img/data_counter_probe.png";
		int size;
		try (InputStream in = new URL(url).openStream()) {
			size = in.readAllBytes().length;
		}
		// no stream, so no cover images arrive while counting
		activity.service.doStopPlayback();
		AppHarness.idleFor(2000);
		long counted = 0;
		// up to three tries, each of a new address: a request of the app's own may land in the same window
		for (int i = 0; i < 3 && counted != size; i++) {
			long before = activity.service.DataCounter__getDataUsage("all").getDataForDay();
			activity.service.doDownloadAndStoreToCache(url + "?try=" + i, true);
			assertTrue(AppHarness.waitFor(() -> activity.service.DataCounter__getDataUsage("all").getDataForDay() > before, 10000));
			AppHarness.idleFor(500);
			counted = activity.service.DataCounter__getDataUsage("all").getDataForDay() - before;
		}
		assertEquals(size, counted);
	}

	@Test
	public void stationStatsTickEveryMinuteWhilePlayingAndStopWithTheStream() throws Exception {
		XMainActivity activity = launchToMain();
		playStation2(activity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(FlurryAgent.events.toString(), 1, FlurryAgent.events.stream().filter(LISTENING::equals).count());
		assertTrue(GoogleAnalyticsTracker.events.toString(), GoogleAnalyticsTracker.events.contains("pageView station.listening"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(2, FlurryAgent.events.stream().filter(LISTENING::equals).count());

		tapStop(activity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals(2, FlurryAgent.events.stream().filter(LISTENING::equals).count());
	}
}
