package com.tornerix.android.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import java.util.List;

import net.misalia.AppHarness;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Krux: once a connection is reported, the config loads, segments follow, page views go out. What goes out
 * before the report is left unchecked: Volley's stop() only interrupts its threads, and one that the request
 * added just after it signals may take the request (about one queue in fifteen here).
 */
@RunWith(RobolectricTestRunner.class)
public class KruxTrackerTest {

	/** Lets go of ports 80/443 for the next test class or run. */
	@AfterClass
	public static void stopWellKnownServers() {
		AppHarness.stopWellKnownServers();
	}

	@Test
	public void configLoadsIntoSegmentsAndPageViewsReachThePixel() throws Exception {
		List<String> hits = AppHarness.wellKnownServers().kruxHits();
		hits.clear();
		Application app = RuntimeEnvironment.getApplication();
		// the device's advertising id is a user the Krux data holds segments for
		app.getSharedPreferences("advertising_id", Context.MODE_PRIVATE).edit().putString("id", "ad-id-music-fan").commit();
		// a config id of its own: the app's trackers of earlier tests have the app's config in Volley's cache
		KruxTracker krux = new KruxTracker(app, "krx-test", true);

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHarness.waitFor(() -> krux.getSegments() != null, 10000);
		assertTrue(hits.toString(), hits.contains("/controltag/config/krx-test?mobile=1"));
		assertEquals("[\"seg-music-fans\",\"seg-morning-listeners\"]", String.valueOf(krux.getSegments()));

		Bundle page = new Bundle();
		page.putString("screenName", "On-Air");
		assertTrue(krux.trackPageView("On-Air", page, null));
		AppHarness.waitFor(() -> hits.stream().anyMatch(h -> h.startsWith("/krux/pixel.gif")), 10000);
		String pixel = hits.stream().filter(h -> h.startsWith("/krux/pixel.gif")).findFirst().orElse("");
		assertTrue(pixel, pixel.contains("_kpa_screenName=On-Air"));
		assertTrue(pixel, pixel.contains("_kcp_sc=On-Air"));
		assertTrue(pixel, pixel.contains("_kpid=pub-test"));
		assertTrue(pixel, pixel.contains("_kcp_s=radio-test"));
	}
}
