package com.obleno.phantom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obleno.phantom.handlers.AdRequestHandlerInterface;
import com.obleno.utils.PhantomError;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.misalia.AppHarness;
import net.misalia.stub.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Phantom's own request path against the stand-in VAST server: the request URL it builds, the VAST 2.0 inline ad and a
 * wrapper it follows, and the tracking URLs each event fires.
 */
@RunWith(RobolectricTestRunner.class)
public class PhantomRequestTest {

	/** Requests a zone through Phantom.requestAd and runs the looper until the handler hears back. */
	private static AdResponse request(String zone) throws Exception {
		StandInServers servers = AppHarness.servers();
		AdRequestObjectInterface req = new AdRequestObjectInterface();
		req.server = "radioactive.obleno.com:" + servers.port();
		req.zoneId = zone;
		req.timeout = 5000;
		req.tagsArray = "stationid%3Dstn1";
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		new Phantom().requestAd(req, new AdRequestHandlerInterface() {
			public void onResponseReady(AdResponse r) {
				answer.set(r);
			}

			public void onResponseError(PhantomError err) {
				answer.set(err);
			}
		}, RuntimeEnvironment.getApplication());
		AppHarness.waitFor(() -> answer.get() != null, 10000);
		assertTrue(String.valueOf(answer.get()), answer.get() instanceof AdResponse);
		return (AdResponse) answer.get();
	}

	private static boolean hit(String prefix) throws Exception {
		List<String> hits = AppHarness.servers().adHits();
		return hits.stream().anyMatch(h -> h.startsWith(prefix));
	}

	@Test
	public void inlineAdGivesMediaClickThroughContextAndFiresItsTrackingUrls() throws Exception {
		AdResponse ad = request("1105");
		String base = AppHarness.servers().baseUrl();

		assertTrue(AppHarness.servers().adHits().toString(), AppHarness.servers().adHits().stream().anyMatch(h -> h.startsWith(
				"/www/delivery/swfIndex.php?reqType=AdsSetup&protocolVersion=2.0&componentVersion=Obleno_Android_VAST_")
				&& h.contains("&zoneId=1105&referer=http://phantomTest&tagsArray=stationid%3Dstn1&sessionId=")));
		assertNotNull(ad.mediaFile);
		assertEquals(base + "/media/vast_1105.mp4", ad.mediaFile.source);
		assertEquals("video/mp4", ad.mediaFile.type);
		assertEquals(5, ad.duration);
		assertEquals(base + "/page/promo?zone=1105", ad.clickThru);
		// read from <Extensions>, which once made the inline parse throw
		assertEquals("standin-context-1105", ad.context);

		Phantom phantom = new Phantom();
		phantom.trackEvent(ad, "AdImpression");
		phantom.trackEvent(ad, "AdVideoStart");
		phantom.trackEvent(ad, "AdVideoStart");
		phantom.trackEvent(ad, "AdClickTracking");
		phantom.trackEvent(ad, "AdUserClose");
		List<String> hits = AppHarness.servers().adHits();
		assertTrue(hits.contains("/track/vast-impression?zone=1105"));
		assertTrue(hits.contains("/track/vast-event?zone=1105&event=creativeview"));
		assertEquals(1, hits.stream().filter("/track/vast-event?zone=1105&event=start"::equals).count());
		assertTrue(hits.contains("/track/vast-click?zone=1105"));
		assertTrue(hits.contains("/track/vast-event?zone=1105&event=close"));
		assertTrue(!hits.contains("/track/vast-event?zone=1105&event=complete"));
	}

	@Test
	public void wrapperIsFollowedAndItsTrackingMergedWithTheInlineAds() throws Exception {
		AdResponse ad = request("9001");
		String base = AppHarness.servers().baseUrl();

		assertTrue(AppHarness.servers().adHits().toString(), hit("/www/delivery/swfIndex.php?reqType=AdsSetup&protocolVersion=2.0&zoneId=59001"));
		assertEquals(base + "/media/vast_59001.mp4", ad.mediaFile.source);
		assertEquals(base + "/page/promo?zone=59001", ad.clickThru);

		Phantom phantom = new Phantom();
		phantom.trackEvent(ad, "AdImpression");
		phantom.trackEvent(ad, "AdVideoStart");
		phantom.trackEvent(ad, "AdClickTracking");
		List<String> hits = AppHarness.servers().adHits();
		assertTrue(hits.toString(), hits.contains("/track/vast-impression?zone=59001"));
		assertTrue(hits.toString(), hits.contains("/track/vast-impression?zone=9001&wrapper=1"));
		assertTrue(hits.toString(), hits.contains("/track/vast-event?zone=59001&event=start"));
		assertTrue(hits.toString(), hits.contains("/track/vast-event?zone=9001&event=start&wrapper=1"));
		assertTrue(hits.toString(), hits.contains("/track/vast-click?zone=59001"));
		assertTrue(hits.toString(), hits.contains("/track/vast-click?zone=9001&wrapper=1"));
	}

	@Test
	public void emptyVastAnswersTheHandlerWithAnError() throws Exception {
		StandInServers servers = AppHarness.servers();
		AdRequestObjectInterface req = new AdRequestObjectInterface();
		req.server = "radioactive.obleno.com:" + servers.port();
		req.zoneId = "0";
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		new Phantom().requestAd(req, new AdRequestHandlerInterface() {
			public void onResponseReady(AdResponse r) {
				answer.set(r);
			}

			public void onResponseError(PhantomError err) {
				answer.set(err);
			}
		}, RuntimeEnvironment.getApplication());
		AppHarness.waitFor(() -> answer.get() != null, 10000);
		assertTrue(String.valueOf(answer.get()), answer.get() instanceof PhantomError);
	}
}
