package sg.vallavio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import net.misalia.XPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.vallavio.app.common.RadioactiveApp;

/** The rules the local ads rest on: which ad AdsManager.nextPlayableAd offers, and the state it keeps across restarts. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** What the app does as it starts: the URL preparation Ad runs its URLs through, and the prefs a play is saved to. */
	@Before
	public void initApp() {
		((RadioactiveApp) RuntimeEnvironment.getApplication()).Initialize(null);
		new XPrefs(Robolectric.buildActivity(Activity.class).get(), new Handler(Looper.getMainLooper()));
	}

	/** An ads-config entry whose file is on disk (or not), the way the ads config describes an ad. */
	private String ad(String id, String station, int priority, String extra, boolean onDisk) throws Exception {
		File f = new File(tmp.getRoot(), id + ".wav");
		if (onDisk) {
			Files.write(f.toPath(), new byte[] {1, 2, 3});
		}
		return "{\"type\":\"audio\",\"stationId\":\"" + station + "\",\"reportUrl\":\"\",\"clickthruUrl\":\"http://x/" + id + "\","
				+ "\"file\":{\"filePath\":\"" + f.getAbsolutePath() + "\"},\"frequencySeconds\":600,\"durationSeconds\":3,"
				+ "\"startDate\":\"2020-01-01 00:00:00\",\"expiryDate\":\"2099-12-31 23:59:59\",\"priority\":" + priority + extra + "}";
	}

	private static AdsManager manager(String... ads) throws Exception {
		return AdsManager.fromJSON(new JSONObject("{\"ads\":{\"audio\":[" + String.join(",", ads) + "]}}"));
	}

	private static Ad byClick(AdsManager m, String id) {
		for (Ad a : m.allAds()) {
			if (a.clickthruUrl().endsWith("/" + id)) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void offersTheLeastPlayedThenHighestPriorityAdThatMayPlayForTheStation() throws Exception {
		AdsManager m = manager(ad("low", "", 1, "", true), ad("high", "", 5, "", true), ad("other", "stn2", 9, "", true),
				ad("nofile", "", 9, "", false));
		assertEquals("http://x/high", m.nextPlayableAd("stn1", "audio").clickthruUrl());
		assertEquals("http://x/other", m.nextPlayableAd("stn2", "audio").clickthruUrl());

		// once played, an ad waits out its frequency, and the others come first meanwhile
		byClick(m, "high").set_played();
		assertEquals("http://x/low", m.nextPlayableAd("stn1", "audio").clickthruUrl());
		byClick(m, "low").set_played();
		assertNull(m.nextPlayableAd("stn1", "audio"));
		assertNull(m.nextPlayableAd("stn1", "video", "splash"));
	}

	@Test
	public void datesAndDailyHoursLimitWhenAnAdPlays() throws Exception {
		AdsManager m = manager(ad("later", "", 1, "", true).replace("2020-01-01 00:00:00", "2098-01-01 00:00:00"),
				ad("expired", "", 1, "", true).replace("2099-12-31 23:59:59", "2021-01-01 00:00:00"),
				ad("night", "", 1, ",\"startTime\":0,\"endTime\":0", true), ad("allday", "", 1, ",\"startTime\":0,\"endTime\":2359", true));
		assertNull("an expired ad is dropped as the config is read", byClick(m, "expired"));
		assertFalse(byClick(m, "later").canPlayForAnyStation());
		assertFalse(byClick(m, "night").canPlayForAnyStation());
		assertSame(byClick(m, "allday"), m.nextPlayableAd((String) null, "audio"));
	}

	@Test
	public void savedStateReloadsWithTheSameHoursPlaysAndDeletionMarks() throws Exception {
		AdsManager m = manager(ad("a", "", 1, ",\"startTime\":630,\"endTime\":2230", true), ad("gone", "", 1, "", true));
		byClick(m, "a").set_played();
		m.__updateFromAdsConfig(new JSONObject("{\"ads\":{\"audio\":[" + ad("a", "", 1, ",\"startTime\":630,\"endTime\":2230", true) + "]}}"));
		assertNull(byClick(m, "gone"));

		AdsManager reloaded = AdsManager.fromJSON(m.toJSON());
		Ad a = byClick(reloaded, "a");
		assertEquals(byClick(m, "a").toJSON().toString(), a.toJSON().toString());
		assertEquals(630, a.toJSON().getInt("startTime"));
		assertEquals(1, a.numTimePlayed());
		assertTrue(reloaded.deletedAssets.containsKey(new File(tmp.getRoot(), "gone.wav").getAbsolutePath()));
		assertTrue(reloaded.deletedAssets.get(new File(tmp.getRoot(), "gone.wav").getAbsolutePath()).getMarkDeletionTimeStamp() > 0);

		// the deleted ad comes back in a later config: its file is no longer marked for deletion
		reloaded.__updateFromAdsConfig(new JSONObject("{\"ads\":{\"audio\":[" + ad("a", "", 1, "", true) + "," + ad("gone", "", 1, "", true) + "]}}"));
		reloaded.__updateFromAdsConfig(new JSONObject("{\"ads\":{\"audio\":[" + ad("a", "", 1, "", true) + "," + ad("gone", "", 1, "", true) + "]}}"));
		assertFalse(reloaded.deletedAssets.containsKey(new File(tmp.getRoot(), "gone.wav").getAbsolutePath()));
	}
}
