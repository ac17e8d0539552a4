package sg.vallavio.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.misalia.AppHarness;
import net.misalia.stub.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The download the service runs for every image, ad and theme (FileDLTask: 0 from DownloadFile is reported as an
 * error), against the stand-in server, and the cache file naming that later lookups rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioactiveCacheManagerTest {

	@Test
	public void aDownloadIsCachedUnderItsUrlsHashAndZeroMeansItFailed() throws Exception {
		StandInServers servers = AppHarness.servers();
		// what the service's onCreate does first: it sets up the cache directory
		((RadioactiveApp) RuntimeEnvironment.getApplication()).Initialize(null);
		String url = servers.baseUrl() + "/img/cover_s101.png";
		String other = servers.baseUrl() + "/img/cover_s103.png";

		assertEquals(1, RadioactiveCacheManager.DownloadFile(url, false));
		File file = new File(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(url));
		assertEquals(new File(RadioactiveCacheManager.CACHE_DIRECTORY), file.getParentFile());
		assertTrue(file.getName(), file.getName().matches("[0-9a-f]{32}"));
		assertTrue(RadioactiveCacheManager.IsFileExistFromUrl(url));
		assertNotNull(RadioactiveCacheManager.GetFileDrawable(file.getPath(), false));
		assertFalse(file.getName().equals(RadioactiveCacheManager.GetFilenameFromUrl(other)));

		// with the cache allowed, a file already there is not fetched again
		int requests = servers.requests().size();
		assertEquals(1, RadioactiveCacheManager.DownloadFile(url, true));
		assertEquals(requests, servers.requests().size());

		String missing = servers.baseUrl() + "/media/none.ogg";
		assertEquals(0, RadioactiveCacheManager.DownloadFile(missing, false));
		assertFalse(RadioactiveCacheManager.IsFileExistFromUrl(missing));
	}
}
