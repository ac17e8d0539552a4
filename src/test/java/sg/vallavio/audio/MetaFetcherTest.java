package sg.vallavio.audio;

import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import net.misalia.AppHarness;
import net.misalia.XMainViewController;
import net.misalia.stub.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.service.RadioactiveAudioStatus;

/**
 * MetaFetcher, a library piece nothing in the app starts: run for the station on air in the running app, it polls the
 * meta API of the backend stand-in and its song reaches the service, the activity and the now-playing label.
 */
@RunWith(RobolectricTestRunner.class)
public class MetaFetcherTest {

	@Test
	public void metaFetcherBringsTheStationsSongToTheNowPlayingLabel() throws Exception {
		XMainViewController main = AppHarness.openMain();
		AppHarness.waitFor(() -> RadioactiveAudioStatus.shared.bPlaybackStarted, 30000);
		Station stn = RadioactivePrefs.shared().stationsById.get("stn1");
		long asked = metaRequests();
		MetaFetcher fetcher = new MetaFetcher(new Handler(Looper.getMainLooper()), stn, AudioCoreEventsManager.getCurrentReportingCode(), false);
		fetcher.run();

		// the fetcher asks the meta API and hands the song to the audio core, whose update reaches the activity
		assertTrue(AppHarness.waitFor(() -> metaRequests() > asked && fetcher.lastMeta != null, 20000));
		Song song = fetcher.lastMeta;
		assertTrue(song.title.length() > 0);
		assertTrue(AppHarness.waitFor(() -> RadioactiveAudioStatus.shared.currentMeta != null
				&& song.songId.equals(RadioactiveAudioStatus.shared.currentMeta.songId)
				&& song.title.equals(main.lbl_metaTrackTitle.getText().toString()), 10000));
		fetcher.die(false);
	}

	private static long metaRequests() {
		return servers().requests().stream().filter(r -> r.contains("/index.php") && r.contains("m=stn1")).count();
	}

	private static StandInServers servers() {
		try {
			return AppHarness.servers();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
