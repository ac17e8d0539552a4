package net.misalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import sg.vallavio.ads.Ad;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;

/**
 * The ad jobs from the running app against the stand-ins: the Phantom VAST pre-roll, the local splash and audio
 * ads from the ads config, and the in-stream ads cued by the ICY metadata. The VAST request, the Obleno zone config and the VAST tracking pings go to hosts written into the code, so
 * those checks need this run's servers on the well-known ports (rerun when another run holds them).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

	private XMainActivity launched;

	/** Each test reads only its own hits. */
	@Before
	public void freshStart() throws Exception {
		AppHarness.servers().adHits().clear();
		AppHarness.wellKnownServers().adHits().clear();
	}

	/** Lets go of ports 80/443 for the next test class or run. */
	@AfterClass
	public static void stopWellKnownServers() {
		AppHarness.stopWellKnownServers();
	}

	/** The players and their threads outlive a test: stop the stream so the next test starts from silence. */
	@After
	public void stopPlayback() {
		if (launched != null && launched.service != null) {
			launched.service.doStopPlayback();
			AppHarness.idleFor(500);
		}
	}

	/** Launches and taps past the app message and the Facebook login ("Later"); returns once the pre-roll shows. */
	private XMainActivity launchToPreRoll() throws Exception {
		AppHarness.wellKnownServers();
		XMainActivity activity = launched = AppHarness.launch().get();
		for (String name : new String[] {"btn_close", "facebook_login__btn_cancel"}) {
			AppHarness.waitFor(() -> AppHarness.shownView(activity, name) != null, 12000);
			View v = AppHarness.shownView(activity, name);
			if (v != null) {
				v.performClick();
				AppHarness.idleFor(300);
			}
		}
		assertTrue(AppHarness.waitFor(() -> AppHarness.shownView(activity, "videoview__btn_close") != null, 12000));
		return activity;
	}

	private XMainActivity launchToMain() throws Exception {
		XMainActivity activity = launchToPreRoll();
		AppHarness.shownView(activity, "videoview__btn_close").performClick();
		AppHarness.waitFor(() -> activity.findViewById(R.id.main__view_main).isShown(), 5000);
		return activity;
	}

	/** The captions in a missed-ads row. */
	private static List<String> captions(View v) {
		List<String> out = new java.util.ArrayList<String>();
		if (v instanceof TextView && (v.getId() == R.id.missed_obleno__lbl_leftDescription || v.getId() == R.id.missed_obleno__lbl_rightDescription)) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				out.addAll(captions(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** The in-app browser's page (WebViewController's common_view_web), shown or not. */
	private static WebView webView(View v) {
		if (v instanceof WebView && v.getId() == R.id.common_view_web) {
			return (WebView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	/** Waits for a hit on the ad server: the VAST and display-ad hosts (servers on 80/443) or the ads config's URLs. */
	private static boolean waitForHit(String hit) throws Exception {
		List<String> hits = hit.startsWith("/track/ads-report") ? AppHarness.servers().adHits() : AppHarness.wellKnownServers().adHits();
		return AppHarness.waitFor(() -> hits.contains(hit), 10000);
	}

	private static Ad ad(XMainActivity activity, String reportSuffix) {
		for (Ad ad : activity.adsManager.allAds()) {
			if (ad.reportUrl().endsWith(reportSuffix)) {
				return ad;
			}
		}
		return null;
	}

	@Test
	public void vastPreRollPlaysReportsImpressionAndCloseThenTheStationPlays() throws Exception {
		XMainActivity activity = launchToPreRoll();
		assertTrue(shadowOf(activity.videoView).getVideoURIString(), shadowOf(activity.videoView).getVideoURIString().endsWith("/media/vast_59105.mp4"));
		assertTrue(AppHarness.wellKnownServers().adHits().toString(), AppHarness.wellKnownServers().adHits().stream().anyMatch(h -> h.startsWith("/www/delivery/swfIndex.php?") && h.contains("zoneId=9105&referer=http://" + activity.getPackageName() + "&tagsArray=stationid%3Dstn1&")));

		shadowOf(activity.videoView).getOnPreparedListener().onPrepared(null);
		// the pre-roll's zone serves a wrapper: its tracking (with the non-linear tracking) is merged with the wrapped ad's
		assertTrue(waitForHit("/track/vast-impression?zone=59105"));
		assertTrue(waitForHit("/track/vast-impression?zone=9105&wrapper=1"));
		assertTrue(waitForHit("/track/vast-event?zone=59105&event=start"));

		AppHarness.shownView(activity, "videoview__btn_close").performClick();
		assertTrue(waitForHit("/track/vast-event?zone=59105&event=close"));
		List<String> requests = AppHarness.servers().requests();
		assertTrue(AppHarness.waitFor(() -> requests.stream().anyMatch(r -> r.contains("/stream/stn1")), 10000));
		assertFalse(activity.videoView.isShown());
	}

	@Test
	public void touchingThePreRollOpensItsClickThroughAndReportsTheClick() throws Exception {
		XMainActivity activity = launchToPreRoll();
		activity.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));

		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString(), browser.getDataString().endsWith("/page/promo?zone=59105"));
		assertTrue(waitForHit("/track/vast-click?zone=59105"));
	}

	@Test
	public void audioPreRollPlaysBeforeTheStationAndIsReported() throws Exception {
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		XMainActivity activity = launchToMain();
		assertTrue(AppHarness.servers().adHits() + " " + activity.adsManager, waitForHit("/track/ads-report?ad=audio1"));
		// played once, so within its frequency it is not offered again
		assertNull(activity.adsManager.nextPlayableAd("stn1", "audio"));
		// and its player, the first the app made, is released once it has played
		assertTrue(AppHarness.waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.END, 10000));
	}

	@Test
	public void splashAdShowsOnTheNextStartAndItsClickThroughOpensInTheAppBrowser() throws Exception {
		XMainActivity first = launchToMain();
		AppHarness.waitFor(() -> ad(first, "ad=splash1") != null && ad(first, "ad=splash1").file().exists(), 10000);

		XMainActivity activity = launched = AppHarness.launch().get();
		AppHarness.waitFor(() -> activity.videoView.isShown(), 10000);
		assertTrue(activity.adsManager.toString(), activity.videoView.isShown());
		assertTrue(String.valueOf(sg.vallavio.app.common.RadioactivePrefs.shared().currentSplashAdPlaying), sg.vallavio.app.common.RadioactivePrefs.shared().currentSplashAdPlaying.clickthruUrl().endsWith("/page/sponsor?ad=splash1"));
		assertTrue(waitForHit("/track/ads-report?ad=splash1"));

		activity.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		AppHarness.idleFor(1000);
		WebView web = webView(activity.getWindow().getDecorView());
		assertNotNull(web);
		assertEquals(AppHarness.servers().baseUrl() + "/page/sponsor?ad=splash1", shadowOf(web).getLastLoadedUrl());
	}

	/** An ads config that fails to parse is retried sooner; once one loads again, it is reloaded every minute again. */
	@Test
	public void adsConfigLoadedAfterAFailedOneIsReloadedAtTheFullIntervalAgain() throws Exception {
		XMainActivity activity = launched = AppHarness.launchToMainView();
		assertTrue(AppHarness.waitFor(() -> activity.mHandler.hasCallbacks(activity.runnable__loadAdsConfig), 10000));
		String url = RadioactiveApp.shared.getAdsConfigUrl();
		Path config = Paths.get(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(url));
		byte[] loaded = Files.readAllBytes(config);
		Files.write(config, "{".getBytes());
		activity.RadioactiveService__onFileDownloadOperationCompleted(url, false);
		Files.write(config, loaded);
		activity.RadioactiveService__onFileDownloadOperationCompleted(url, false);
		Field delay = RadioactiveActivity.class.getDeclaredField("nextAdsConfigReloadDelay");
		delay.setAccessible(true);
		assertEquals(RadioactiveActivity.ADS_CONFIG_RELOAD_DELAY_SECONDS, delay.getInt(activity));
	}

	@Test
	public void clickThroughWithoutALinkParameterIsTakenWhole() throws Exception {
		XMainActivity activity = launched = AppHarness.launch().get();
		Ad phone = Ad.fromJSON(new org.json.JSONObject("{\"type\":\"image\",\"clickthruUrl\":\"tel:5551234\",\"file\":{\"filePath\":\"/none.png\"}}"));
		assertTrue(activity.onAdClicked(phone));
		AppHarness.idleFor(300);
		// a phone link goes to the dialler, not into the in-app browser
		assertNull(webView(activity.getWindow().getDecorView()));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals("tel:5551234", dial.getDataString());
	}

	@Test
	public void inStreamAdFromTheIcyMetaShowsAsABannerAndIsKeptOnTheMissedAdsPage() throws Exception {
		XMainActivity activity = launchToMain();
		XMainViewController main = (XMainViewController) activity.view_main;
		// once the audio pre-roll has given way to the default station, the station list's pick: the AAC station, whose
		// player reads the ICY metadata
		assertTrue(AppHarness.waitFor(() -> sg.vallavio.service.RadioactiveAudioStatus.shared.getPlayerStatus().getNowPlayingStation() != null, 20000));
		main.Stations__onStationSelected("stn2");
		assertTrue(AppHarness.waitFor(() -> String.valueOf(activity.readFromSharedPrefs("passed.obleno")).contains("zoneid=1203&context=stn2-"), 40000));
		View panel = activity.findViewById(R.id.nav__layout_obleno);
		TextView text = (TextView) activity.findViewById(R.id.nav__lbl_obleno_desc);
		// a song-companion ad, without text, may take the panel after the cue's ad
		assertTrue(text.getText().toString(), AppHarness.waitFor(() -> panel.isShown() && "Tune in all week for your chance to win.".equals(text.getText().toString()), 20000));
		// the cue's zones: the image zone's HTML, whose image the service fetches for the banner, then the text zone
		assertTrue(AppHarness.servers().adHits().stream().anyMatch(h -> h.startsWith("/www/delivery/afr.php?zoneid=1204&context=stn2-")));
		List<String> requests = AppHarness.servers().requests();
		assertTrue(AppHarness.waitFor(() -> requests.stream().anyMatch(r -> r.contains("/img/ad_1203.png")), 5000));

		main.doNavigation(main.APP_PAGE_MISSED_ADS);
		// the rows' captions, scrolled through (song-companion ads, also kept, have none)
		assertTrue(AppHarness.waitFor(() -> AppHarness.shownView(activity, "missed_obleno__lbl_leftDescription") != null, 5000));
		View row = AppHarness.shownView(activity, "missed_obleno__lbl_leftDescription");
		while (!(row.getParent() instanceof android.widget.ListView)) {
			row = (View) row.getParent();
		}
		android.widget.ListView list = (android.widget.ListView) row.getParent();
		List<String> captions = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			captions.addAll(captions(list.getAdapter().getView(i, null, list)));
		}
		assertTrue(activity.readFromSharedPrefs("passed.obleno") + " " + captions, captions.contains("Tune in all week for your chance to win."));
		// back to the default station, which the next start plays
		main.Stations__onStationSelected("stn1");
		AppHarness.idleFor(1000);
	}
}
