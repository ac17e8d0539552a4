package sg.vallavio.obleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import net.misalia.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.vallavio.app.common.RadioactiveApp;

import sg.vallavio.audio.AudioCoreEventsManager;

/** An in-stream ad cue in the ICY metadata for an empty zone: OblenoProcessor asks the stand-in ad server and reports nothing. */
@RunWith(RobolectricTestRunner.class)
public class OblenoProcessorTest {

	private static final String SONG = "StreamTitle='Mira Sol - Paper Kites';StreamUrl='%7B%22current_song%22%3A%7B%7D%7D';";

	@Test
	public void emptyAdZoneReportsNothing() throws Exception {
		String base = AppHarness.servers().baseUrl();
		// what the service does as it starts: the app's URL preparation that HttpUtils runs every request through
		((RadioactiveApp) RuntimeEnvironment.getApplication()).Initialize(null);
		final AtomicReference<OblenoParserResult> shown = new AtomicReference<OblenoParserResult>();
		Handler main = new Handler(Looper.getMainLooper());
		AudioCoreEventsManager.Init((AudioCoreEventsManager.Auxiliary) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {AudioCoreEventsManager.Auxiliary.class}, (p, m, a) -> {
					if (m.getName().equals("AudioCore__onObleNoAdAvailable")) {
						shown.set((OblenoParserResult) a[0]);
					}
					return null;
				}), main);
		OblenoProcessor.enableParsing(base + "/www/delivery/afr.php?zoneid=", 0, 0, 0, 0);

		assertTrue(OblenoProcessor.parseIcyMeta(SONG + "adw_ad='true';insertionType='preroll';durationMilliseconds='15000';metadata='oblenoContext=stn1-43';",
				AudioCoreEventsManager.getCurrentReportingCode(), main));
		java.util.List<String> hits = AppHarness.servers().adHits();
		AppHarness.waitFor(() -> hits.contains("/www/delivery/afr.php?zoneid=0&context=stn1-43"), 10000);
		AppHarness.idleFor(500);
		assertEquals(null, shown.get());
	}

	/** An ad cue without an insertion type is no ad: the metadata is taken as a song's. */
	@Test
	public void aCueWithoutAnInsertionTypeIsNoAd() throws Exception {
		OblenoProcessor.enableParsing(AppHarness.servers().baseUrl() + "/www/delivery/afr.php?zoneid=", 0, 0, 0, 0);
		assertFalse(OblenoProcessor.parseIcyMeta(SONG + "adw_ad='true';durationMilliseconds='15000';metadata='oblenoContext=stn1-43';",
				AudioCoreEventsManager.getCurrentReportingCode(), new Handler(Looper.getMainLooper())));
	}
}
