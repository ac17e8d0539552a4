/*
 * Plays an HTTP stream with an Android MediaPlayer. The player reads either from a local
 * HTTPStreamRouter or, for .m3u8 URLs, from the stream URL itself. The constructor only wires the
 * listeners and creates the router, so the MediaPlayer gets no data source until the router
 * reports status 1 or -2. At that point the player is reset, pointed at its source and prepared
 * asynchronously, and onPrepared then starts playback. Router failure codes, player errors and
 * setup exceptions all end in dieWithError, and die releases both the MediaPlayer and the router.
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
 * HTTP Stream Player using the Android {@link android.media.MediaPlayer} API, fed through a local {@link HTTPStreamRouter}; .m3u8 URLs are handed to the MediaPlayer directly
 */
public class NativeHTTPStreamPlayer extends AbstractMusicPlayer implements HTTPStreamRouter.Listener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private static final int AUDIO_BUFFER_SIZE = 25600;

	private HTTPStreamRouter streamRouter = null;
	private final MediaPlayer mediaPlayer = new MediaPlayer();


	public NativeHTTPStreamPlayer(Station _station, String _streamURL, long _listenerInstanceCode,boolean bUserAction) {
		super(_station, _streamURL, _listenerInstanceCode, bUserAction);

		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);

		// The router reports back to this object, so all playback setup waits for its status
		// updates.
		streamRouter = new HTTPStreamRouter(this, streamURL, 25600);
	}


	/***
	 * Forcibly shutdown the module by reporting the fact
	 * @param audioErrconnfailed the error to report
	 */
	private void dieWithError(StringRes audioErrconnfailed) {
		AudioCoreEventsManager.forcedShutdownNotify(listenerInstanceCode, audioErrconnfailed );
		reportStreamStopped();
		die(false);
	}


	@Override
	public void die(boolean bUserAction) {
		super.die(bUserAction);
		mediaPlayer.release();
		streamRouter.die();
		shutdownUtils.setShutdownDone();
	}



	@Override
	public void HTTPStreamRouter__onStatusUpdate(int retStatus) {
		//Ignore if we are shutting down
		if(shutdownUtils.isShutdownRequested()){
			return;
		}

		switch (retStatus) {
		case -2:
			Log.e(LOG_TAG, "MediaPlayer disconnected");
			//Relaunch the player below
		case 1:
			Log.i(LOG_TAG, "Server is ready, (re)launch MediaPlayer");
			try {
				bIsReady = true;
				AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, StringRes.Audio__StreamReady);

				// reset returns the player to its idle state, which setDataSource requires, so a
				// relaunch after a disconnect (-2 falls through to here) can reuse the same
				// MediaPlayer.
				mediaPlayer.reset();
				if (streamURL.contains(".m3u8")) {
					mediaPlayer.setDataSource(streamURL);

				} else {
					mediaPlayer.setDataSource("http://localhost:"+ streamRouter.serverPort + "/");
				}

				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				dieWithError(StringRes.Audio_Native__errSetupPlayer);
			} catch (Exception e) {
				e.printStackTrace();
				dieWithError(StringRes.Audio_Native__errSetupPlayer);
			}
			break;
		// Codes -3 and -1 report a lost connection and -4 a failed one; any other code is ignored.
		case -3:
		case -1:
			dieWithError(StringRes.Audio__errConnLost);
			break;
		case -4:
			dieWithError(StringRes.Audio__errConnFailed);
			break;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(LOG_TAG, "MediaPlayer error : " + what + ":" + extra);
		dieWithError(StringRes.Audio_Native__errSetupPlayer);
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i(LOG_TAG, "MediaPlayer is ready. Starting playback now");
		try {
			AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, StringRes.Audio__Buffering);
			mediaPlayer.start();
			AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, 0);
			reportStreamStarted();
		} catch (Exception e) {
			dieWithError(StringRes.Audio_Native__errSetupPlayer);
		}
	}
}
