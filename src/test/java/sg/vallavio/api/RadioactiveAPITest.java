package sg.vallavio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.misalia.AppHarness;
import net.misalia.stub.StandInServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.vallavio.audio.Song;
import sg.vallavio.config.FavoriteSongItemsContainer;

/**
 * The listeners API's rules (issue 10) through the app's own RadioactiveAPI calls against the stand-in backend: a
 * device's vote for a song counts once, and favourites are added once, listed and removed. Station stn3 is used so
 * that votes from the screens' tests do not mix in.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioactiveAPITest {

	/** Before the first app of this JVM is made, so that it reads the endpoint settings pointing at the stand-ins. */
	@BeforeClass
	public static void startServers() throws Exception {
		AppHarness.servers();
	}

	@Test
	public void aDevicesVoteForASongCountsOnce() throws Exception {
		AppHarness.launch();
		StandInServers servers = AppHarness.servers();
		int[] before = servers.votes("stn3", "s303");

		RadioactiveAPIResponse first = RadioactiveAPI.voteForSong("s303", 1, "stn3");
		assertEquals(200, first.status);
		assertEquals(0, first.error);
		assertEquals("s303", ((VotedSong) first.payload).songId);
		assertArrayEquals(new int[] {before[0] + 1, before[1]}, servers.votes("stn3", "s303"));

		// the app itself refuses a second vote so soon, without asking the server
		assertFalse(RadioactiveAPI.canVoteForSong("s303", "stn3"));
		assertNull(RadioactiveAPI.voteForSong("s303", -1, "stn3"));

		// without the app's record (as after a reinstall) the server still counts the device once
		RadioactiveAPI.votedSongs.clear();
		RadioactiveAPIResponse again = RadioactiveAPI.voteForSong("s303", -1, "stn3");
		assertEquals(200, again.status);
		assertEquals(1, again.error);
		assertArrayEquals(new int[] {before[0] + 1, before[1]}, servers.votes("stn3", "s303"));
	}

	@Test
	public void favouritesAreAddedOnceListedAndRemoved() throws Exception {
		AppHarness.launch();
		Song song = ((RadioactiveMeta) RadioactiveMetaAPI.getMeta(true, "stn3", null, 0, 0).payload).currentSong;

		RadioactiveAPIResponse added = RadioactiveAPI.addSongToFavorites(song, "stn3");
		assertEquals(200, added.status);
		assertTrue(((FavoriteSongItemsContainer) added.payload).hasSong(song.songId));
		RadioactiveAPI.addSongToFavorites(song, "stn3");
		FavoriteSongItemsContainer listed = (FavoriteSongItemsContainer) RadioactiveAPI.getFavorites(true, "stn3").payload;
		assertTrue(listed.hasSong(song.songId));
		assertEquals(1, listed.itemsList.size());

		RadioactiveAPIResponse removed = RadioactiveAPI.removeSongFromFavorites(song.songId, "stn3");
		assertEquals(200, removed.status);
		assertFalse(((FavoriteSongItemsContainer) removed.payload).hasSong(song.songId));
		assertFalse(((FavoriteSongItemsContainer) RadioactiveAPI.getFavorites(true, "stn3").payload).hasSong(song.songId));
	}
}
