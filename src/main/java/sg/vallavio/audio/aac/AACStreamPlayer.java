package sg.vallavio.audio.aac;

import android.util.Log;

import com.crittercism.app.Crittercism;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import sg.vallavio.analytics.datacounter.DataCounter;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.audio.AbstractMusicPlayer;
import sg.vallavio.audio.AudioCoreEventsManager;
import sg.vallavio.audio.MusicPlayer;
import sg.vallavio.audio.Station;
import sg.vallavio.audio.pcm.IPCMPlayer;
import sg.vallavio.audio.pcm.PCMPlayer;
import sg.vallavio.audio.pcm.PCMPlayerB;
import sg.vallavio.utils.MiscUtils;
import sg.vallavio.utils.StringUtils;

/**
 * The AAC stream reader/decoder. The AACDecoderJNIInterface is the
 * lightweight JNI wrapper over the native decoder; the decoded PCM data is
 * passed to the PCM player.
 * 
 */
public final class AACStreamPlayer extends AbstractMusicPlayer implements
		Runnable {

	/** The android pcm audio player instance */
	private IPCMPlayer player = null;
	/** The decoder wrapper */
	private final AACDecoderJNIInterface decoder = new AACDecoderJNIInterface();

	/**
	 * AACStreamPlayer constructor
	 * 
	 * @param _station
	 *            the station selected
	 * @param _streamURL
	 *            the selected channel stream url
	 * @param bUserAction
	 *            true if the call was initiated by the user
	 */
	public AACStreamPlayer(Station _station, String _streamURL,
			long _listenerInstanceCode, boolean bUserAction) {
		super(_station, _streamURL, _listenerInstanceCode, bUserAction);
		// The thread starts from the constructor, so run may begin before a subclass or caller
		// finishes setup.
		new Thread(this).start();
	}

	public static boolean LoadAACLibrary() {
		return AACDecoderJNIInterface.LoadLibrary();
	}

	/**
	 * The thread reading data from the network stream, decoding it, and
	 * playing it.
	 */
	@Override
	public void run() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		InputStream aac_stream = null;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(streamURL)
					.openConnection();
			con.setDefaultUseCaches(false);
			con.setUseCaches(false);
			con.setRequestMethod("GET");
			con.setDoInput(true);
			aac_stream = (InputStream) con.getContent();

			// Buffer for storing the decoded sample
			final byte[] sampleBuffer = AACDecoderJNIInterface
					.CreateSampleBuffer();
			// AAC stream buffer
			final byte[] streamBuffer = AACDecoderJNIInterface
					.CreateStreamBuffer();
			// Wrapping shares storage with streamBuffer, so compact moves bytes the native decoder
			// reads next.
			final ByteBuffer bbStream = ByteBuffer.wrap(streamBuffer);
			// the AAC stream buffer size is minimal setup always
			final int streamBufferSize = bbStream.capacity();
			// we always start from buffer compacted to the left side
			// with 0 size, i.e. all the buffer space available
			int consumed = bbStream.capacity();
			// to restart AAC decoding between corrupted frames of ADTS headers
			long timeRecovering = 0;
			// Invariant: unread bytes sit at the start of streamBuffer and consumed counts the
			// free bytes at the end to refill.
			while (!this.shutdownUtils.isShutdownRequested()) {
				// fill the stream buffer
				while ((consumed) > 0
						&& !this.shutdownUtils.isShutdownRequested()) {
					// small delay to release CPU
					MiscUtils.Sleep(10);
					// read from url stream
					final int readBytes = aac_stream.read(streamBuffer,
							(streamBufferSize - consumed), consumed);
					// read check is -1 when connection lost.
					if (readBytes == -1) {
						throw new AACDecoderException(
								RadioactiveApp.StringRes.Audio__errConnLost);
					}
					// if no bytes read, sleep, else update values
					else if (readBytes == 0) {
						MiscUtils.Sleep(10);
					} else {
						consumed -= readBytes;
						DataCounter.shared().updateUsage("all", readBytes);
					}
				}// fill buffer loop
				if (this.shutdownUtils.isShutdownRequested()) {
					break;
				}
				// stream buffer filled - start decoding it
				bbStream.clear();// much faster than allocate a new buffer
				AACDecodedSampleInfo decodeInfo;
				// setup the decoder on first call
				if (!this.decoder.isInitDone()) {// init codec
					Log.i(RadioactiveApp.LOG_TAG, "Init AAC Decoder");
					AudioCoreEventsManager.updateAppStatus(
							listenerInstanceCode,
							RadioactiveApp.StringRes.Audio__PreparingStream);
					// After init, consumed is reused as the count of bytes the decoder took from
					// the front.
					consumed = this.decoder.initDecoder(streamBuffer,
							streamBufferSize);
					// report failure, this is not recoverable
					if (consumed == -1) {
						throw new AACDecoderException(
								RadioactiveApp.StringRes.Audio_AAC__errSetup_codec);
					}
					// compact the left out buffer
					bbStream.position(consumed);
					// Shifts unread bytes to index 0; e.g. capacity 4096 with 200 consumed leaves
					// 3896 bytes at the start and 200 free at the end.
					bbStream.compact();
					if (this.decoder.isInitDone()) {// init OK, let's create the
													// android audio track
						bIsReady = true;
						AudioCoreEventsManager.updateAppStatus(
								listenerInstanceCode,
								RadioactiveApp.StringRes.Audio__StreamReady);
						if (MusicPlayer.PCM_PLAYER_TYPE_USED == 1) {
							this.player = new PCMPlayerB(streamURL,
									this.decoder.getSampleRate(),
									this.decoder.getChannels(),
									listenerInstanceCode);
						} else {
							this.player = new PCMPlayer(
									this.decoder.getSampleRate(),
									this.decoder.getChannels(),
									listenerInstanceCode);
						}
					}
					// Reached even when the handle is still zero, so init is retried on the next
					// filled buffer.
					reportStreamStarted();
					// The buffer is refilled before the first real decode.
					continue;
				}
				// init has been done, let's decode successive chunks and
				// play them
				decodeInfo = this.decoder.decodeChunk(streamBuffer,
						bbStream.remaining(), sampleBuffer);
				// error only if passing null values to JNI, otherwise,
				// reported in status field
				if (decodeInfo == null) {
					throw new AACDecoderException(
							RadioactiveApp.StringRes.App__errJNIInit);
				}
				consumed = decodeInfo.bufferConsumed;
				// we always compact the buffer fresh (index 0) to the left side
				bbStream.position(consumed);
				bbStream.compact();

				// ADTS frame error, keep reading the stream
				if (decodeInfo.error == AACDecoderJNIInterface.StatusString.errADTSFrame.code) {
					// ADTS frame errors neither start nor reset the recovery timer.
					continue;
				}
				// recoverable errors and get ready for next chunk
				else if (decodeInfo.error != 0 || consumed == 0) {
					if (timeRecovering == 0) {// we start after such an error
						timeRecovering = System.currentTimeMillis();
					} else {// if too much time passed without recovering
							// fatal error, throw up
						if ((System.currentTimeMillis() - timeRecovering) > 10000) {
							throw new AACDecoderException(
									AACDecoderJNIInterface.StatusString
											.GetStringResIdFromCode(decodeInfo.error));
						}
					}
					// Skip one byte in the buffer to resume
					bbStream.flip();
					bbStream.position(Math.min(1, bbStream.limit()));
					bbStream.compact();
					consumed = streamBufferSize - bbStream.position();
					continue;
				}
				// we got none, this is good, reset the error recovering info
				// to zero
				timeRecovering = 0;

				final int sampleSize = decodeInfo.sampleBufferSize;
				if (sampleSize != 0) {// got sample
					// play to speakers
					if (this.player != null) {
						this.player.writeToPCMBuffer(sampleBuffer, 0,
								sampleSize);
					}
				}
			}// end of streaming loop
		} catch (AACDecoderException adException) {
			if (RadioactiveApp.hasCrittercism) {
				Crittercism.logHandledException(adException);
			}

			reportStreamStopped();

			adException.printStackTrace();
			Log.e(RadioactiveApp.LOG_TAG,
					StringUtils.EmptyIfNull(adException.getMessage()));

			AudioCoreEventsManager.forcedShutdownNotify(
					this.listenerInstanceCode,
					adException.stringMessageResId);
		} catch (Exception aException) {
			if (RadioactiveApp.hasCrittercism) {
				Crittercism.logHandledException(aException);
			}

			reportStreamStopped();

			aException.printStackTrace();
			Log.e(RadioactiveApp.LOG_TAG,
					StringUtils.EmptyIfNull(aException.getMessage()));

			AudioCoreEventsManager.forcedShutdownNotify(
					this.listenerInstanceCode,
					RadioactiveApp.StringRes.Audio__errConnLost);
		} finally {
			// Runs after the catch blocks too, so streams may be reported stopped twice.
			reportStreamStopped();

			// Read before the flag is cleared so Stopped is shown only for a requested shutdown.
			final boolean bShutdownRequested = this.shutdownUtils
					.isShutdownRequested();
			this.shutdownUtils.requestShutdown(false);

			// release
			this.decoder.releaseResources();

			if (this.player != null) {
				this.player.die();
				this.player = null;
			}

			if (aac_stream != null) {
				try {
					aac_stream.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(RadioactiveApp.LOG_TAG,
							StringUtils.EmptyIfNull(e.getMessage()));
				}
			}

			if (bShutdownRequested) {
				AudioCoreEventsManager.updateAppStatus(this.listenerInstanceCode,
						RadioactiveApp.StringRes.Audio__Stopped);
			}
			// Signals that all native and audio resources are released.
			this.shutdownUtils.setShutdownDone();
		}
	}
}
