package sg.vallavio.audio.aac.bass;

import android.os.Handler;
import android.os.Looper;
import android.util.FloatMath;
import android.util.Log;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSOPUS;
import com.un4seen.bass.BASS_AAC;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.obleno.OblenoProcessor;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.audio.AbstractMusicPlayer;
import sg.vallavio.audio.AudioCoreEventsManager;
import sg.vallavio.audio.MetaFetcher;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.audio.StreamFormat;
import sg.vallavio.utils.ShutdownUtils;
import sg.vallavio.utils.StringUtils;

/**
 * Stream player backed by BASS. Each player runs its own thread and only
 * exists while its stream is alive.
 */

public class StreamPlayerWithBASS extends AbstractMusicPlayer implements Runnable {

	final long listenerInstanceCode;
	final public static String STREAM_URL_JSON = "StreamUrl='%7B";
	final public static String STREAM_URL = "StreamUrl=";
	final public static String STREAM_TITLE = "StreamTitle=";

	final public static String STREAM_OBLENO = "adw_ad='true'";
	private MetaFetcher sharedMetaFetcher;

	public StreamPlayerWithBASS(Station _station, String streamUrl,
			long _listenerInstanceCode, boolean bUserAction) {

		super(_station, streamUrl, _listenerInstanceCode, bUserAction);

		/* Set Constructor Vars */

		listenerInstanceCode = _listenerInstanceCode;
		bIsPlaying = false;
		bIsBuffering = true;

		time_last_read = 0;
		time_last_write = 0;
		last_buffer_status_update = 0;
		bStreamShutdownRequested = false;

		/* Setup Bass AAC */

		BASS.BASS_INFO info = new BASS.BASS_INFO();
		BASS.BASS_GetInfo(info);

		// configure the stream
		BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_AGENT,
				RadioactiveApp.shared.getDeviceUserAgent()); // set custom user agent
		BASS.BASS_SetConfig(BASS.BASS_CONFIG_UPDATEPERIOD, 100); // set update period
		// Network pre-buffering is set to 0, so playback does not wait on BASS. Buffering state is
		// tracked by this class instead.
		BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, 0);

		// The playback buffer is 5000 ms, the same as AUDIO_BUFFER_MS (100 * 50).
		BASS.BASS_SetConfig(BASS.BASS_CONFIG_BUFFER, 5000);

		// Discern the format
		switch (_station.getStream().format) {
		case AAC:
			audioOutStream = BASS_AAC.BASS_AAC_StreamCreateURL(streamUrl, 0,
					BASS.BASS_STREAM_STATUS, StreamDownloadCallback, null);
			break;
		case OPUS:
			audioOutStream = BASSOPUS.BASS_OPUS_StreamCreateURL(streamUrl, 0,
					BASS.BASS_STREAM_STATUS, StreamDownloadCallback, null);
			break;
		default:
			audioOutStream = BASS.BASS_StreamCreateURL(streamUrl, 0,
					BASS.BASS_STREAM_STATUS, StreamDownloadCallback, null);
			break;
		}

		if (audioOutStream == 0)
			android.util.Log.d("FUL", "AAC Init did not produce stream");

		bPitch = false;
		flanger = phaser = reverb = 0;

		if (audioOutStream == 0) {
			// Handle here some error code and take some action
			int errorCode = BASS.BASS_ErrorGetCode();
			android.util.Log.i("XXX", "BASS ERROR >> " + errorCode);
			switch (errorCode) {
			case BASS.BASS_ERROR_MEM:
				Log.e(RadioactiveApp.LOG_TAG, "Audio > Memory Error");
				break;
			case BASS.BASS_ERROR_FORMAT:
				Log.e(RadioactiveApp.LOG_TAG, "Audio > Invalid Format");
				break;
			case BASS.BASS_ERROR_INIT:
				Log.e(RadioactiveApp.LOG_TAG, "Audio > Need Init Audio");
				break;
			case BASS.BASS_ERROR_SPEAKER:
				Log.e(RadioactiveApp.LOG_TAG, "Audio > Invalid Speakers");
				break;

			default:
				Log.e(RadioactiveApp.LOG_TAG, "Audio > Unknown Error");
			}

			AudioCoreEventsManager
					.updateAppStatus(
							listenerInstanceCode,
							RadioactiveApp.StringRes.Audio_PCM__errSetupPlayer);
		}

		// The sync is tied to metadata changes. Together with the manual call below, it covers
		// both the start and later track changes.
		BASS.BASS_ChannelSetSync(audioOutStream, BASS.BASS_SYNC_META, 0,
				StreamSyncCallback, null); // Shoutcast meta

		// 'play' the stream
		bIsPlaying = BASS.BASS_ChannelPlay(audioOutStream, false);
		// bIsReady is set only when stream creation succeeded above. Failure is only signalled
		// through the error status.
		bIsReady = (audioOutStream != 0);
		if (bIsReady)
			AudioCoreEventsManager.updateAppStatus(listenerInstanceCode,
					RadioactiveApp.StringRes.Audio__StreamReady);

		// Notify that we have started the stream
		reportStreamStarted();

		// Process whatever meta data is available at stream start
		StreamSyncCallback.SYNCPROC(audioOutStream, 0, 0, null);

		// The thread is started last, so mHandler is still null during the constructor work above.
		new Thread(this).start();
	}

	// Release BASS
	public static void FreeResources() {
		BASS.BASS_Free();
	}

	/**
	 * Request to die the thread
	 */
	public void die(boolean bUserAction) {
		// The shutdown flag is set before the channel is torn down, so callbacks still running see
		// it and skip status updates.
		shutdown_utils.requestShutdown(false);

		bStreamShutdownRequested = true;
		bIsPlaying = false;

		// Terminate Stream
		reportStreamStopped();
		// The channel is paused, stopped, then freed. After StreamFree the handle must not be used
		// again.
		BASS.BASS_ChannelPause(audioOutStream);
		BASS.BASS_ChannelStop(audioOutStream);
		BASS.BASS_StreamFree(audioOutStream);
		stopBufferingTimer();
		if (mHandler != null)
			mHandler.getLooper().quit();
	}

	/** Free Channel */
	protected void finalize() throws Throwable {
		BASS.BASS_ChannelStop(audioOutStream);
		BASS.BASS_StreamFree(audioOutStream);
		super.finalize();
	}

	/** Internal Fns */
	void aux__audioTrackPlay(boolean bDoPlay) {
		// If we have a play request and are not yet playing
		if (bDoPlay && (!bIsPlaying)) {
			// The tags are only logged here. META is tried first, then ICY.
			Object ptr = BASS.BASS_ChannelGetTags(audioOutStream,
					BASS.BASS_TAG_META);
			if (ptr == null)
				ptr = BASS.BASS_ChannelGetTags(audioOutStream,
						BASS.BASS_TAG_ICY);
			if (ptr != null)
				android.util.Log.d("FUL", ptr.toString());

			// Then play
			if (BASS.BASS_ChannelPlay(audioOutStream, false)) {
				bIsPlaying = true;
				AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, 0);
			} else {
				AudioCoreEventsManager
						.forcedShutdownNotify(
								listenerInstanceCode,
								RadioactiveApp.StringRes.Audio_PCM__errPlayFail);
				// Handle here some error code and take some action
				int errorCode = BASS.BASS_ErrorGetCode();
				String error = "Unknown Error";
				Log.e(RadioactiveApp.LOG_TAG,
						"BASS > Couldnt start Audio output. Error code="
								+ errorCode);

				switch (errorCode) {
				case BASS.BASS_ERROR_BUFLOST:
					error = "Init Error";
					break;
				case BASS.BASS_ERROR_HANDLE:
					error = "Invalid Channel";
					break;
				case BASS.BASS_ERROR_DECODE:
					error = "Unplayable Decoding Channel";
					break;
				case BASS.BASS_ERROR_NOHW:
					error = "No Hardware Voices";
					break;
				case BASS.BASS_ERROR_START:
					error = "Output is paused/stopped";
					break;
				}

				Log.e(RadioactiveApp.LOG_TAG, "Audio > " + error);
			}
		}
		// Else if pause / stop has been sent
		else if ((bDoPlay == false) && (bIsPlaying)) {
			// bIsPlaying stays true if the pause fails, so a later pause request tries again.
			if (BASS.BASS_ChannelPause(audioOutStream)) {
				bIsPlaying = false;
			} else {
				// Handle here some error code and take some action
				int errorCode = BASS.BASS_ErrorGetCode();
				Log.w(RadioactiveApp.LOG_TAG,
						"BASS > Couldnt pause Audio output. Error code="
								+ errorCode);
			}
		}
	}

	int aux__getBufferStatus() {
		float length = BASS.BASS_StreamGetFilePosition(audioOutStream, 2);
		float buffer = BASS.BASS_StreamGetFilePosition(audioOutStream, 5);

		float f = 100f * buffer / length;

		// A zero-length put is only for push streams; a URL stream's level is the bytes buffered.
		int pushQBuf = BASS.BASS_StreamPutData(audioOutStream,
				ByteBuffer.allocate(1), 0);

		return ((int) buffer);
	}

	/**
	 * Every field is an empty string, so listeners clear what they show.
	 */
	private void notifyEmptyMetadata() {
		// Inform of null values
		JSONObject songMetaJSON = new JSONObject();
		try {
			songMetaJSON.put("artist", "");
			songMetaJSON.put("id", "");
			songMetaJSON.put("coverUrl", "");
			songMetaJSON.put("track", "");
			songMetaJSON.put("ithos_id", "");

			Song songMeta = new Song(songMetaJSON);
			AudioCoreEventsManager.updateMetaData(listenerInstanceCode,
					songMeta);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected boolean bIsPlaying;
	protected int audioOutStream;
	protected boolean bPitch;
	protected int flanger, reverb, phaser;

	private final BASS.STREAMPROC StreamCallback = new BASS.STREAMPROC() {
		public int STREAMPROC(int handle, ByteBuffer buffer, int length,
				Object user) {
			return BASS.BASS_StreamPutData(audioOutStream, buffer, length);
		}
	};

	final public static int AUDIO_UPDATE_PERIOD = 100; // 100 ms interval
	final public static int kBufferingTooLongTimerInterval = 10000; // 10s
	final public static int BUFFER_STATUS_UPDATE = 10; // 10ms
	/**
	 * This is 5000 ms.
	 */
	final public static int AUDIO_BUFFER_MS = AUDIO_UPDATE_PERIOD * 50;

	final public static int MAX_AUDIO_FRAME_SIZE = 8192;
	final public static int AUDIO_MAX_BUFFER_SIZE = 2646000;
	final public static int AUDIO_UPDATE_SIZE = MAX_AUDIO_FRAME_SIZE;
	final public static int AUDIO_INIT_BUFFER_SIZE = (AUDIO_MAX_BUFFER_SIZE / 3);
	final public static int AUDIO_MIN_BUFFER_LEVEL = (AUDIO_UPDATE_SIZE * 2);

	final private BASS.DOWNLOADPROC StreamDownloadCallback = new BASS.DOWNLOADPROC() {
		public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {

			// A zero or negative status makes the count fall back to the bytes this callback has
			// received, added up.
			long temp = aux__getBufferStatus();
			if (temp <= 0)
				bytesInBuffer += length;
			else
				bytesInBuffer = temp;

			if (time_last_write == 0) {
				time_last_write = System.currentTimeMillis();
			}

			// Once die() has been called, downloads may still arrive, but they no longer change
			// the buffering state or post status.
			if (bStreamShutdownRequested == false) {
				// If the buffer run dry, we set the needs buffering = true
				if (bIsBuffering == false
						&& bytesInBuffer <= AUDIO_MIN_BUFFER_LEVEL) {
					bIsBuffering = true;
					updateBufferStatusIfNeeded(bIsBuffering);
					// If buffering is not cleared within 10 s, onTimerBufferingTooLong forces a
					// shutdown.
					startBufferingTimer();
				}

				// Update our buffer status
				// - Will only let BUFFER_STATUS_UPDATE ms elapse before
				// updating again, in order NOT to pester the Audio event
				// Manager

				updateBufferStatusIfNeeded(bIsBuffering);

				// If is underbuffering, check if we can stop underbuffering
				if (bIsBuffering
						&& (bytesInBuffer >= AUDIO_INIT_BUFFER_SIZE)) {

					bIsBuffering = false;

					// Reset / Stop the old buffer
					stopBufferingTimer();
				}
			}

		}
	};

	private final BASS.SYNCPROC StreamSyncCallback = new BASS.SYNCPROC() {
		// BASS calls this on each Shoutcast metadata change, and the constructor calls it once by
		// hand. It reads the tags itself and ignores the arguments, so the handle and data passed
		// do not matter.
		public void SYNCPROC(int handle, int channel, int data, Object user) {
			Object tag = BASS.BASS_ChannelGetTags(audioOutStream,
					BASS.BASS_TAG_META); // get meta data at stream start
			if (tag instanceof String) // got Shoutcast metadata
			{
				String meta = (String) tag;
				Log.i("Stream", meta);
				/*
				 * 
				 * StreamTitle='xxx';StreamUrl='yyy'; StreamTitle='xxx';
				 * StreamUrl='yyy';adw_ad='true';
				 * durationMilliseconds='360'&playStreamType='ad-supported';
				 * adId='1'
				 */
				if (meta.length() <= 15) {
					notifyEmptyMetadata();
					return;
				} else {

					// The parts are split on ';'. Only the second part, the StreamUrl field, is
					// looked at to pick a case; the first is the title.
					String[] songInfo = meta.split(";");

					// Make sure we have a stream meta data to pull from
					if (songInfo.length > 1) {
						// Candicate 1: song + obleno
						if (songInfo[1].startsWith(STREAM_URL_JSON)
								&& (meta.contains(STREAM_OBLENO) || !meta
										.contains(STREAM_OBLENO))) {
							// Parse out JSON and check obleno
							JSONObject songMetaJSON = new JSONObject();
							if (StringUtils.IsNullOrEmpty(songInfo[1]) == false) {
								if (songInfo[1].startsWith(STREAM_URL)) {
									String streamUrlJSON = StringUtils
											.URLDecode(songInfo[1]);
									// After URL decoding, the quotes and the StreamUrl= prefix are
									// removed. What is left must parse as a JSON object with a
									// "current_song" object in it.
									streamUrlJSON = streamUrlJSON.replace("'",
											"").replace(STREAM_URL, "");

									try {
										JSONObject streamJSON = new JSONObject(
												streamUrlJSON)
												.getJSONObject("current_song");
										songMetaJSON
												.put("id",
														StringUtils
																.NullIfEmpty(streamJSON
																		.optString("id")));
										songMetaJSON
												.put("coverUrl",
														StringUtils
																.NullIfEmpty(streamJSON
																		.optString("coverUrl")));
										songMetaJSON
												.put("track",
														StringUtils
																.NullIfEmpty(streamJSON
																		.optString("track")));
										songMetaJSON
												.put("artist",
														StringUtils
																.NullIfEmpty(streamJSON
																		.optString("artist")));
										songMetaJSON
												.put("ithos_id",
														StringUtils
																.NullIfEmpty(streamJSON
																		.optString("ithos_id")));
									} catch (JSONException e) {
										e.printStackTrace();
									}

									// Inform client of track update
									Song songMeta = new Song(songMetaJSON);
									AudioCoreEventsManager.updateMetaData(
											listenerInstanceCode, songMeta);
								}
							
								// The ad keys are checked even for a song with no ad flag. Parsing
								// is left to OblenoProcessor.
								initiateObleno(meta);
							}

						}
						// Candicate 2: no song, but obleno
						else if (songInfo[1].startsWith(STREAM_URL_JSON) == false
								&& meta.contains(STREAM_OBLENO)) {
							// Only parse out obleno
							initiateObleno(meta);

						}
						// Candicate 3: empty strings
						else {
							notifyEmptyMetadata();
						}
					}
				}
			}
		}
	};

	/**
	 * Aux ones
	 */

	protected boolean bIsBuffering = true;

	protected long bytesInBuffer = 0;

	long currentTime;

	protected long time_last_read, time_last_write, last_buffer_status_update;

	protected boolean bStreamShutdownRequested;
	Handler mHandler = null;

	Runnable onTimerBufferingTooLong = new Runnable() {

		public void run() {
			Log.d(RadioactiveApp.LOG_TAG,
					"PCM Player > Buffering too long, force shutdown");
			AudioCoreEventsManager.forcedShutdownNotify(listenerInstanceCode,
					RadioactiveApp.StringRes.Audio__errWritingPCMBuffer);
		}
	};

	final ShutdownUtils shutdown_utils = new ShutdownUtils();

	/**
	 * mHandler is only set once run() has prepared its looper. Until then this call does nothing.
	 */
	private void stopBufferingTimer() {
		if (mHandler != null)
			mHandler.removeCallbacks(onTimerBufferingTooLong);
	}

	private void updateBufferStatusIfNeeded(boolean bUpdateStringStatus) {
		// Updates are throttled to at most one per 10 ms. The percent is measured against the
		// level that ends buffering, for example ceil(100 * 441000 / 882000) = 50. It can go above
		// 100.
		if ((System.currentTimeMillis() - last_buffer_status_update) >= StreamPlayerWithBASS.BUFFER_STATUS_UPDATE) {
			int bufferPercentFilled = (int) FloatMath.ceil(100.0f
					* aux__getBufferStatus()
					/ StreamPlayerWithBASS.AUDIO_INIT_BUFFER_SIZE);

			// With false, only the timestamp moves and listeners hear nothing.
			if (bUpdateStringStatus) {
				AudioCoreEventsManager.updateAudioBufferStatus(
						listenerInstanceCode, bufferPercentFilled);

				if (bIsBuffering)
					AudioCoreEventsManager
							.updateAppStatus(
									listenerInstanceCode,
									RadioactiveApp.StringRes.Audio__Buffering,
									bufferPercentFilled + "");
				else
					AudioCoreEventsManager.updateAppStatus(listenerInstanceCode,
							0);
			}

			last_buffer_status_update = System.currentTimeMillis();
		}
	}

	private void startBufferingTimer() {
		// Any pending timer is removed first, so only one shutdown callback is ever queued.
		stopBufferingTimer();

		// This needs mHandler, which exists only after the player thread has reached run().
		mHandler.postDelayed(onTimerBufferingTooLong,
				kBufferingTooLongTimerInterval);
	}

	/**
	 * Player runs on an asynchronous thread. This is the timer runner code
	 */
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		// The Looper gives this thread a queue for the buffering timer and for obleno callbacks.
		// loop() blocks until the looper quits.
		Looper.prepare();
		mHandler = new Handler();
		Looper.loop();
		// This is reached only after loop() returns, and it marks the shutdown that die()
		// requested as done.
		shutdown_utils.setShutdownDone();
	}

	public static boolean LoadBASSLibrary() {
		boolean init = false;

		// -1 selects the default output device at 44100 Hz.
		init = BASS.BASS_Init(-1, 44100, 0);

		if (init == false) {
			// Handle here some error code and take some action
			int errorCode = BASS.BASS_ErrorGetCode();
			String error = "Audio >";
			switch (errorCode) {

			case BASS.BASS_ERROR_MEM:
				error += " Insufficient Memory";
				break;

			case BASS.BASS_ERROR_DEVICE:
				error += " Invalid Device";
				break;
			case BASS.BASS_ERROR_DRIVER:
				error += " Missing Device Driver";
				break;
			case BASS.BASS_ERROR_FORMAT:
				error += " Not Supported Format";
				break;
			case BASS.BASS_ERROR_NO3D:
				error += " Missing 3D Support";
				break;
			// An earlier successful init means BASS is usable, so this counts as success.
			case BASS.BASS_ERROR_ALREADY:
				// Already initialized counts as loaded
				error += " Already Initialized";
				Log.e(RadioactiveApp.LOG_TAG, error);
				return true;
			case BASS.BASS_ERROR_DX:
				error += " Missing DX or ALSA";
				break;
			default:
				error += " Unknown Error";
			}
			Log.e(RadioactiveApp.LOG_TAG, error);
		}
		return init;
	}

	private void initiateObleno(String meta) {
		// mHandler is passed through and is null if metadata comes before the player thread has
		// started.
		OblenoProcessor.parseIcyMeta(meta, listenerInstanceCode, mHandler);
	}

}
