package views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.facebook.Session;

import java.net.HttpURLConnection;
import java.net.URL;

import net.misalia.AppHarness;
import net.misalia.XMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.vallavio.audio.Song;
import sg.vallavio.service.RadioactiveAudioStatus;

import views.onair.MetaInfoWithVoting;
import views.onair.OnAirViewController;

/**
 * The sharing dialog of the song on air (SharingDialogViewController through RadioactiveContentSharer), opened by
 * the On Air row's share button, with the song the meta API has on air:
 * e-mail with the themed subject and body, Twitter with the themed status the user may edit (signing in first), and
 * Facebook's feed dialog after the login prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingDialogViewControllerTest {

	private static final String CALLBACK = "radiotest://twitter-callback";

	/** Before the first app of this JVM is made, so that it reads the endpoint settings pointing at the stand-ins. */
	@BeforeClass
	public static void startServers() throws Exception {
		AppHarness.servers();
	}

	@Test
	public void theSongIsSharedByEmailTwitterAndFacebook() throws Exception {
		System.setProperty("radio.twitter.key", "test-consumer-key");
		System.setProperty("radio.twitter.secret", "test-consumer-secret");
		System.setProperty("radio.twitter.callback", CALLBACK);
		ActivityController<XMainActivity> controller = AppHarness.launch();
		XMainActivity activity = AppHarness.toMainView(controller);
		// Radio One plays, with the song its meta API gives
		assertTrue(AppHarness.waitFor(() -> RadioactiveAudioStatus.shared.currentMeta != null && RadioactiveAudioStatus.shared.getPlayerStatus().isPlayingStation(), 30000));

		// e-mail: the composer gets the themed subject and body, with the station's download link
		String aboutSong = aboutSongOnAir();
		tap(openSharing(activity), "sharing__btn_email");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Have a look: " + aboutSong, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("I found " + aboutSong + " on Radio One."));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Get the app: http://www.example.com/app?station=stn1"));

		// Twitter: the edit dialog holds the themed status; posting signs in first, then the status is posted
		String aboutTweeted = aboutSongOnAir();
		tap(openSharing(activity), "sharing__btn_twitter");
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(edit).getView();
		assertEquals(aboutTweeted + " on Radio One", input.getText().toString());
		String status = aboutTweeted + " on Radio One " + System.nanoTime();
		input.setText(status);
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		signInToTwitter(controller);
		assertTrue(AppHarness.waitFor(() -> status.equals(activity.contentSharer.lastTwitterStatusShared), 15000));
		assertTrue(AppHarness.servers().requests().stream().anyMatch(r -> r.contains("/1.1/statuses/update.json")));

		// Facebook: with the session closed the user is asked to sign in, then the feed dialog posts
		tap(openSharing(activity), "sharing__btn_facebook");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please sign in to Facebook to share.", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHarness.waitFor(() -> "Thanks for sharing!".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(Session.getActiveSession().isOpened());
	}

	private static String aboutSongOnAir() {
		Song song = RadioactiveAudioStatus.shared.currentMeta;
		return song.title + " by " + song.artist;
	}

	/** Taps the share button of the On Air page's row of the song on air; returns the sharing dialog it opens. */
	private static Dialog openSharing(XMainActivity activity) {
		OnAirViewController onAir = PagesTest.shownPage(activity, OnAirViewController.class);
		PagesTest.find(PagesTest.rowView(onAir, item -> item instanceof MetaInfoWithVoting), "meta_info__btn_share").performClick();
		AppHarness.idleFor(300);
		return ShadowDialog.getLatestDialog();
	}

	private static void tap(Dialog dialog, String name) {
		dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id", dialog.getContext().getPackageName())).performClick();
		AppHarness.idleFor(300);
	}

	/** The browser step of twitter4j's OAuth: the stand-in signs in and sends the user to the app's callback. */
	private static void signInToTwitter(ActivityController<XMainActivity> controller) throws Exception {
		Intent[] browser = new Intent[1];
		assertTrue(AppHarness.waitFor(() -> {
			Intent i = shadowOf(controller.get()).getNextStartedActivity();
			if (i != null && String.valueOf(i.getData()).contains("/oauth/authorize")) {
				browser[0] = i;
			}
			return browser[0] != null;
		}, 10000));
		HttpURLConnection c = (HttpURLConnection) new URL(browser[0].getData().toString()).openConnection();
		c.setInstanceFollowRedirects(false);
		String callback = c.getHeaderField("Location");
		c.disconnect();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
	}
}
