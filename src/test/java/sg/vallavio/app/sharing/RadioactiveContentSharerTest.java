package sg.vallavio.app.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.misalia.AppHarness;
import net.misalia.XMainActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sg.vallavio.api.RadioactiveMeta;
import sg.vallavio.api.RadioactiveMetaAPI;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.config.GalleryItem;
import sg.vallavio.config.ProgramItem;
import sg.vallavio.themes.ThemesManager;

/**
 * The rules the sharing job rests on: the themed share text follows the item's type (song, station without a song, photo, show),
 * a post without the edit dialog sends that text (signing in first), and the same text is not posted twice.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioactiveContentSharerTest {

	/** Before the first app of this JVM is made, so that it reads the endpoint settings pointing at the stand-ins. */
	@BeforeClass
	public static void startServers() throws Exception {
		AppHarness.servers();
	}

	@Test
	public void theShareTextFollowsTheItemType() throws Exception {
		XMainActivity activity = AppHarness.launch().get();
		ThemesManager themes = activity.themesManager;
		Station station = RadioactivePrefs.shared().stationsById.get("stn1");
		Song song = songOnAir();

		SharedItem ofSong = new SharedItem(station, song);
		assertEquals(song.title + " by " + song.artist + " on Radio One", ofSong.getShareStatus(themes, ShareAPI.TWITTER));
		assertEquals("Shared: " + song.title + " by " + song.artist, ofSong.msg_posted(themes));

		// a station without song metadata takes the "_nometa" texts
		SharedItem ofStation = new SharedItem(station, null);
		assertEquals(SharedItem.SHARED_ITEM_TYPE_SONG, ofStation.itemType);
		assertEquals("Listening to Radio One", ofStation.getShareStatus(themes, ShareAPI.FACEBOOK));
		assertEquals("Share this station", ofStation.statusDlg_title(themes));

		SharedItem ofPhoto = new SharedItem(station, new GalleryItem(new JSONObject().put("title", "Main stage")));
		assertEquals(SharedItem.SHARED_ITEM_TYPE_GALLERY, ofPhoto.itemType);
		assertEquals("Main stage on Radio One", ofPhoto.getShareStatus(themes, ShareAPI.WEIBO));
		assertEquals("Share this photo", ofPhoto.statusDlg_title(themes));
		assertEquals("Have a look: Main stage", ofPhoto.email_subject(themes));

		SharedItem ofShow = new SharedItem(station, new ProgramItem(new JSONObject().put("name", "Morning Drive").put("subtitle", "with Sam and Lee")));
		assertEquals(SharedItem.SHARED_ITEM_TYPE_PROGRAM, ofShow.itemType);
		assertEquals("Morning Drive on Radio One", ofShow.getShareStatus(themes, ShareAPI.RENREN));
		assertEquals("Shared: Morning Drive", ofShow.msg_posted(themes));
	}

	@Test
	public void aPostWithoutTheDialogSendsTheShareTextOnceAfterSigningIn() throws Exception {
		System.setProperty("radio.weibo.key", "test-weibo-key");
		System.setProperty("radio.weibo.secret", "test-weibo-secret");
		System.setProperty("radio.renren.appId", "test-renren-app");
		System.setProperty("radio.renren.key", "test-renren-key");
		System.setProperty("radio.renren.secret", "test-renren-secret");
		XMainActivity activity = AppHarness.launch().get();
		RadioactiveContentSharer sharer = activity.contentSharer;
		Station station = RadioactivePrefs.shared().stationsById.get("stn1");
		Song song = songOnAir();
		String songText = song.title + " by " + song.artist + " on Radio One";

		sharer.doPostStatus(ShareAPI.WEIBO, new SharedItem(station, song), false);
		assertTrue(sharer.lastWeiboStatusShared, AppHarness.waitFor(() -> songText.equals(sharer.lastWeiboStatusShared), 10000));

		sharer.doPostStatus(ShareAPI.RENREN, new SharedItem(station, new GalleryItem(new JSONObject().put("title", "Main stage"))), false);
		assertTrue(sharer.lastRenRenStatusShared, AppHarness.waitFor(() -> "Main stage on Radio One".equals(sharer.lastRenRenStatusShared), 10000));

		// the same text again: only the "posted" message, nothing is sent
		sharer.doPostStatus(ShareAPI.WEIBO, new SharedItem(station, song), false);
		assertEquals("Shared: " + song.title + " by " + song.artist, ShadowToast.getTextOfLatestToast());
		assertEquals("Main stage on Radio One", sharer.lastStatusShared);
	}

	/** The song the stand-in backend has on air now. */
	private static Song songOnAir() {
		return ((RadioactiveMeta) RadioactiveMetaAPI.getMeta(true, "stn1", null, 0, 0).payload).currentSong;
	}
}
