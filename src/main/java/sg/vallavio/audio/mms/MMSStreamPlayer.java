/*
 * Plays an MMS stream by running the native decoder on a thread started from the constructor.
 * run() initialises the decoder, then calls nextIteration in a loop until shutdown is requested.
 * Meanwhile the listener callbacks create a PCMPlayerB, feed it decoded bytes and push status
 * updates to AudioCoreEventsManager. However the loop ends, the finally block reports the stream
 * stopped, releases the decoder and the PCM player, and marks shutdown done.
 */
package sg.vallavio.audio.mms;

import android.os.Process;
import android.util.Log;

import com.crittercism.app.Crittercism;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveApp.StringRes;
import sg.vallavio.audio.AbstractMusicPlayer;
import sg.vallavio.audio.AudioCoreEventsManager;
import sg.vallavio.audio.Station;
import sg.vallavio.audio.pcm.PCMPlayerB;
import sg.vallavio.utils.MiscUtils;
import sg.vallavio.utils.StringUtils;

public final class MMSStreamPlayer extends AbstractMusicPlayer implements MMSDecoderJNIInterface.Listener, Runnable {

    public static final boolean LoadMMSLibrary() {
        return MMSDecoderJNIInterface.LoadLibrary();
    }

    private PCMPlayerB player = null;
    /**
     * The field is initialised before the constructor body starts the thread, so the decoder
     * already exists when run() uses it.
     */
    private final MMSDecoderJNIInterface decoder = new MMSDecoderJNIInterface(this);

    public MMSStreamPlayer(Station _station, String _streamURL, long _listenerInstanceCode, boolean bUserAction) {
        super(_station, _streamURL, _listenerInstanceCode, bUserAction);
        new Thread(this).start();
    }

    @Override
    public int MMS__PCMPlayerInit(float sampleRate, int channelCount) {
        // The sample rate is truncated to an int, so 44100.0f becomes 44100.
        player = new PCMPlayerB(streamURL, (int) sampleRate, channelCount, listenerInstanceCode);
        return 1;
    }

    @Override
    public void MMS__PCMPlayerWriteToAudioCache(byte[] data, int length) {
        // Decoded bytes that arrive before MMS__PCMPlayerInit has created a player are dropped.
        if (player != null) {
            player.writeToPCMBuffer(data, 0, length);
        }
    }

    @Override
    public void MMS__SetPlayerStatus(StringRes statusStringResId) {
        AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, statusStringResId);
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        try {
            Log.i(RadioactiveApp.LOG_TAG, "Start Decoder on URL " + streamURL + " ...");

            if (decoder.initDecoder(streamURL)) {
                bIsReady = true;
                long last_timeout_error = 0;
                while (shutdownUtils.isShutdownRequested() != true) {
                    // Pauses 10 ms before each decode step.
                    MiscUtils.Sleep(10);

                    int ret = decoder.nextIteration();

                    if (ret == -1) {
                        // Returning here still runs the finally block, which does all the cleanup.
                        return;
                    } else if (ret == 0) {
                        // A 0 result starts a timeout clock if it is not already running. Once
                        // more than 10000 ms pass with no positive result, the player reports a
                        // lost connection and exits; for example, a first 0 at t=5000 ms followed
                        // by only zeros ends the loop at about t=15001 ms.
                        if (last_timeout_error == 0) {
                            last_timeout_error = System.currentTimeMillis();
                        }
                        if (System.currentTimeMillis() - last_timeout_error > 10000) {
                            MMS__SetPlayerStatus(StringRes.Audio__errConnLost);
                            Log.e(RadioactiveApp.LOG_TAG, "Too many timeout errors, just die");
                            return;
                        }
                    } else {
                        // Any result other than -1 or 0 counts as progress: it reports the stream
                        // as started on every such iteration and resets the timeout clock.
                        reportStreamStarted();
                        last_timeout_error = 0;
                    }
                }
            }
        } catch (Throwable e) {
            if (RadioactiveApp.hasCrittercism) {
                Crittercism.logHandledException(e);
            }
            reportStreamStopped();
            e.printStackTrace();
            Log.e(RadioactiveApp.LOG_TAG, StringUtils.EmptyIfNull(e.getMessage()));
        } finally {
            reportStreamStopped();
            // forcedShutdownNotify is sent only when the loop ended by itself (init failure, -1,
            // timeout or an exception), not when shutdown was requested.
            if (shutdownUtils.isShutdownRequested() != true) {
                AudioCoreEventsManager.forcedShutdownNotify(listenerInstanceCode, 0);
            }

            decoder.releaseResources();
            if (player != null) {
                player.die();
            }

            // Called last, after the native decoder and PCM player have been released.
            shutdownUtils.setShutdownDone();
        }
    }

}
