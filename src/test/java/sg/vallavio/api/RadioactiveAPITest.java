package sg.vallavio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import net.misalia.AppHarness;
import net.misalia.stub.StandInServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The listeners API's error path through the app's own RadioactiveAPI calls against the stand-in backend: a second vote
 * of a device that the app no longer remembers is answered with an error. Station stn3 is used so that votes from the
 * screens' tests do not mix in.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioactiveAPITest {

	/** Before the first app of this JVM is made, so that it reads the endpoint settings pointing at the stand-ins. */
	@BeforeClass
	public static void startServers() throws Exception {
		AppHarness.servers();
	}

	@Test
	public void aVoteTheServerHasCountedComesBackAsAnError() throws Exception {
		AppHarness.launch();
		StandInServers servers = AppHarness.servers();
		RadioactiveAPI.voteForSong("s303", 1, "stn3");
		int[] counted = servers.votes("stn3", "s303");

		// without the app's record (as after a reinstall) the server still counts the device once
		RadioactiveAPI.votedSongs.clear();
		RadioactiveAPIResponse again = RadioactiveAPI.voteForSong("s303", -1, "stn3");
		assertEquals(200, again.status);
		assertEquals(1, again.error);
		assertArrayEquals(counted, servers.votes("stn3", "s303"));
	}
}
