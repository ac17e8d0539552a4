/*
 * Starts an HTTP Live Stream playing through an Android MediaPlayer as soon as the object is
 * built. The constructor gives the URL to the player and prepares it asynchronously. The
 * MediaPlayer then calls back either onPrepared, which starts playback and reports the stream as
 * started, or onError. Every setup exception and player error goes through dieWithError, which
 * notifies the events manager, reports the stream stopped and tears the player down.
 */
package sg.vallavio.audio.nativeplayers;

import static sg.vallavio.app.common.RadioactiveApp.LOG_TAG;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import sg.vallavio.app.common.RadioactiveApp.StringRes;
import sg.vallavio.audio.AbstractMusicPlayer;
import sg.vallavio.audio.AudioCoreEventsManager;
import sg.vallavio.audio.Station;

/**
 * Plays an HTTP Live Stream directly with the Android {@link android.media.MediaPlayer}.
 */
public class NativeHTTPLiveStreamPlayer extends AbstractMusicPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

	private final MediaPlayer mediaPlayer = new MediaPlayer();

	public NativeHTTPLiveStreamPlayer(Station _station, String _streamURL, long _listenerInstanceCode,boolean bUserAction) {
		super(_station, _streamURL, _listenerInstanceCode, bUserAction);

		// Listeners are registered before prepareAsync so that the prepared, error and buffering
		// callbacks can reach this object.
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);

		try {
			//Setup the player
			AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, StringRes.Audio__StreamReady);
			mediaPlayer.setDataSource(streamURL);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Returns at once; playback begins later, in onPrepared.
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			dieWithError(StringRes.Audio_Native__errSetupPlayer);
		} catch (Exception e) {
			e.printStackTrace();
			dieWithError(StringRes.Audio_Native__errSetupPlayer);
		}
	}

	/***
	 * Forcibly shutdown the module by reporting the fact
	 * @param audioErrconnfailed the error to report
	 */
	private void dieWithError(StringRes audioErrconnfailed) {
		// The forced-shutdown notice and the stopped report go out before die(false) releases the
		// MediaPlayer.
		AudioCoreEventsManager.forcedShutdownNotify(listenerInstanceCode, audioErrconnfailed );
		reportStreamStopped();
		die(false);
	}


	@Override
	public void die(boolean bUserAction) {
		super.die(bUserAction);
		mediaPlayer.release();
		shutdownUtils.setShutdownDone();
	}


	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.i(LOG_TAG, "MediaPlayer buffer status..." + percent);
		// Forwards the percentage the MediaPlayer reports straight to the events manager.
		AudioCoreEventsManager.updateAudioBufferStatus(listenerInstanceCode, percent);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i(LOG_TAG, "MediaPlayer is ready. Starting playback now");
		try {
			bIsReady = true;
			AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, StringRes.Audio__Buffering);
			mediaPlayer.start();
			AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, 0);
			reportStreamStarted();
		} catch (Exception e) {
			dieWithError(StringRes.Audio_Native__errSetupPlayer);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(LOG_TAG, "MediaPlayer error : " + what + ":" + extra);
		dieWithError(StringRes.Audio_Native__errSetupPlayer);
		// Returning false leaves the error unhandled, which under the MediaPlayer contract leads
		// to the completion listener being called; none is registered here.
		return false;
	}
}
