/*
 * Plays one audio file or URL with Android's MediaPlayer and reports progress to
 * AudioCoreEventsManager. When ResourceFile gives no resource id, the constructor picks the data
 * source: a path flagged as a URL is used directly and prepared asynchronously, and any other path
 * is copied to external storage and prepared synchronously. It also installs completion handling
 * and starts a one-second timer that polls the playback position through a Handler. onPrepared
 * starts playback and reports the duration. Completion, MediaPlayer errors and setup failures all
 * end in die(), which stops the timer, releases the MediaPlayer and marks shutdown done.
 */
package sg.vallavio.audio.nativeplayers;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveApp.StringRes;
import sg.vallavio.audio.AbstractMusicPlayer;
import sg.vallavio.audio.AudioCoreEventsManager;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.utils.FileUtils;
import sg.vallavio.utils.ResourceFile;

public class AudioFileStreamPlayer extends AbstractMusicPlayer implements OnErrorListener, OnPreparedListener {

    private MediaPlayer mediaPlayer;
    private boolean bIsPaused;
    private final AudioFileInformation audioFileInfo;
    /**
     * Created with no arguments, so it is bound to the Looper of the constructing thread; the
     * Timer thread posts its position reads here instead of touching MediaPlayer itself.
     */
    private Handler currentPosHandler = new Handler();

    public AudioFileStreamPlayer(AudioFileInformation audioFileInfo, long _listenerInstanceCode, boolean bUserAction) {
        super(audioFileInfo.getAudioFileUrl(), _listenerInstanceCode, bUserAction);
        this.audioFileInfo = audioFileInfo;
        if (getCurrentPositionScheduler == null) {
            getCurrentPositionScheduler = new UpdateCurrentPositionScheduler();
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);

        File tempFile = null;
        final ResourceFile file = new ResourceFile(this.streamURL, true);
        boolean bPrepareAsync = false;
        boolean bUseFileUrl = true;
        try {
            if (file.resourceId == null) {
                if (file.bFilePathIsUrl && bUseFileUrl) {
                    mediaPlayer.setDataSource(file.filePath);
                    bPrepareAsync = true;
                } else {
                    // Local files are played from a copy in external storage
                    tempFile = new File(Environment.getExternalStorageDirectory(),
                            file.getHashedUrl() + "." + file.fileExtension);

                    boolean bSuccess = FileUtils.copyFile(new File(file.getFilePath()), tempFile);

                    if (bSuccess) {
                        tempFile.exists();
                    }
                    mediaPlayer.setDataSource(tempFile.getAbsolutePath());
                }
            }
            final File finalTempFile = tempFile;
            // On natural completion this deletes the temporary copy, reports completion with the
            // file info, then shuts down through die(false).
            final Runnable onCompletion = new Runnable() {
                @Override
                public void run() {
                    if (finalTempFile != null) {
                        finalTempFile.delete();
                    }

                    AudioCoreEventsManager.reportAudioFilePlaybackCompleted(listenerInstanceCode, audioFileInfo);

                    die(false);
                }
            };

            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    onCompletion.run();
                }
            });

            if (bPrepareAsync) {
                mediaPlayer.prepareAsync();
                // Polling starts before playback is ready; the poll only reports positive
                // positions, so nothing is sent until playback moves forward.
                getCurrentPositionScheduler.startUpdateCurrentPositionScheduler();
            } else {
                // Blocks the constructing thread until the local copy is prepared.
                mediaPlayer.prepare();
                getCurrentPositionScheduler.startUpdateCurrentPositionScheduler();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup exception deletes the temporary copy and ends the player with the
            // setup-error status.
            if (tempFile != null) {
                tempFile.delete();
            }
            dieWithError(StringRes.Audio_Native__errSetupPlayer);
        }
    }

    public AudioFileInformation getAudioFileInformation() {
        return audioFileInfo;
    }

    /**
     * Clamps the seek target to [0, duration]: a value in (0, duration] seeks there, 0 seeks to
     * the start, and a negative or too-large value seeks to the end. With a duration of 180000,
     * both 200000 and -5 seek to 180000.
     */
    public void updateCurrentProgress(int progress) {

        if (mediaPlayer != null) {
            if (progress > 0 && progress <= mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(progress);
            } else if (progress == 0) {
                mediaPlayer.seekTo(0);
            } else {
                mediaPlayer.seekTo(mediaPlayer.getDuration());
            }
        }
    }

    /**
     * Calls MediaPlayer directly; after die() released it, this throws an exception.
     */
    public void pause() {
        bIsPaused = true;
        mediaPlayer.pause();
        AudioCoreEventsManager.reportAudioFilePlaybackPaused(listenerInstanceCode, audioFileInfo);
    }

    public void resume() {
        bIsPaused = false;
        mediaPlayer.start();
        AudioCoreEventsManager.reportAudioFilePlaybackResumed(listenerInstanceCode, audioFileInfo);
    }

    public boolean isPaused() {
        return bIsPaused;
    }

    /**
     * Sends the forced-shutdown notice with the error resource and the file info as JSON, reports
     * the stream stopped, then runs the normal die(false) cleanup.
     */
    private void dieWithError(StringRes audioErrconnfailed) {
        AudioCoreEventsManager.forcedShutdownNotify(listenerInstanceCode, audioErrconnfailed, audioFileInfo.toJSON().toString());
        reportStreamStopped();
        die(false);
    }

    private UpdateCurrentPositionScheduler getCurrentPositionScheduler = null;

    /**
     * Owns the Timer that polls the playback position once per second while the player is alive.
     */
    private class UpdateCurrentPositionScheduler {

        private Timer timer;

        public void startUpdateCurrentPositionScheduler() {
            // Cancels any earlier timer first, so repeated starts keep at most one timer running.
            stopBackgroundChangingScheduler();
            timer = new Timer();
            TimerTask getCurrentPositionProcess = new TimerTask() {

                @Override
                public void run() {
                    currentPosHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaPlayer != null) {
                                int currentPosition = mediaPlayer.getCurrentPosition();
                                if (currentPosition > 0) {
                                    AudioCoreEventsManager.updateAudioCurrentPosition(listenerInstanceCode, currentPosition);
                                }
                            }
                        }
                    });
                }
            };
            // At a fixed rate: the first tick runs at once, then one runs every 1000 ms.
            timer.scheduleAtFixedRate(getCurrentPositionProcess, 0, 1000);
        }

        private void stopBackgroundChangingScheduler() {
            if (timer != null) {
                timer.cancel();
                // A cancelled Timer cannot be reused, which is why each start creates a new one;
                // purge removes the cancelled tasks from its queue.
                timer.purge();
            }
        }
    }

    @Override
    public void die(boolean bUserAction) {
        // The base class shuts down first, then polling stops, then the MediaPlayer is released.
        super.die(bUserAction);
        if (getCurrentPositionScheduler != null) {
            getCurrentPositionScheduler.stopBackgroundChangingScheduler();
        }
        // Released once and cleared, so position polls still queued on the handler skip it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        shutdownUtils.setShutdownDone();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(RadioactiveApp.LOG_TAG, "MediaPlayer error : " + what + ":" + extra);
        dieWithError(StringRes.Audio_Native__errSetupPlayer);
        // Returning false tells MediaPlayer the error was not handled here.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.i(RadioactiveApp.LOG_TAG, "MediaPlayer is ready. Starting playback now");
        try {
            // Sets the status to buffering, starts playback, reports the total duration, then
            // clears the status with 0 before reporting the stream started; an exception at any
            // step ends the player with the setup error.
            AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, StringRes.Audio__Buffering);
            mediaPlayer.start();
            bIsReady = true;
            AudioCoreEventsManager.updateAudioTotalDuration(listenerInstanceCode, this.mediaPlayer.getDuration());
            AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, 0);
            reportStreamStarted();
        } catch (Exception e) {
            dieWithError(StringRes.Audio_Native__errSetupPlayer);
        }
    }
}
