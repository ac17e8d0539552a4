package sg.vallavio.audio;

import android.os.Handler;

import java.io.File;

import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.app.common.RadioactiveApp;

public final class AudioCoreEventsManager {

    public static abstract interface Auxiliary {

	public void AudioCore__onAudioFilePlaybackCompleted(boolean isCurrentInstance, AudioFileInformation audioFileInfo);

	public void AudioCore__onAudioFilePlaybackPaused(boolean isCurrentInstance, AudioFileInformation audioFileInfo);

	public void AudioCore__onAudioFilePlaybackResumed(boolean isCurrentInstance, AudioFileInformation audioFileInfo);

	public void AudioCore__onAudioStreamStopped(boolean isCurrentInstance, Station station, int streamDurationSeconds);

	public void AudioCore__onAudioStreamStarted(boolean isCurrentInstance, Station station);

	public void AudioCore__onStopTimerActivated();

	public void AudioCore__onMetaDataUpdate(Song meta);

	public void AudioCore__onAudioTotalDurationUpdate(int totalDuration);

	public void AudioCore__onAudioCurrentPositionUpdate(int currentPosition);

	public void AudioCore__onAudioBufferStatusUpdate(int percentFilled);

	public void AudioCore__onStatusUpdate(int statusStringResourceId, String statusParam);

	public void AudioCore__notifyForcedShutdown(int statusStringResourceId, String statusParam);

	public File AudioCoreRequest__getCacheDirectory();

	public void AudioCore__onObleNoAdAvailable(OblenoParserResult obleNoInfo);

	public int AudioCore__getResourceId(RadioactiveApp.StringRes resourceId);

	public int AudioCore__getResourceId(RadioactiveApp.DrawableRes resourceId);
    }

    protected static Auxiliary sharedAuxiliary;
    protected static Handler sharedHandler;

    static synchronized public void Init(Auxiliary _auxiliary, Handler _sharedHandler) {
	AudioCoreEventsManager.sharedAuxiliary = _auxiliary;
	AudioCoreEventsManager.sharedHandler = _sharedHandler;
    }

    static public synchronized long getCurrentReportingCode() {
	return AudioCoreEventsManager.sharedInstanceCode;
    }

    static synchronized public File requestCacheDir() {
	return AudioCoreEventsManager.sharedAuxiliary.AudioCoreRequest__getCacheDirectory();
    }

    static abstract class CommandWithMessage implements Runnable {

	final int messageStringId;
	final String statusParam;

	CommandWithMessage(int msgId, String statusParam) {
	    this.messageStringId = msgId;
	    this.statusParam = statusParam;
	}

	CommandWithMessage(int msgId) {

	    this(msgId, null);
	}
    }

    static class CmdStatusUpdate extends
	    CommandWithMessage {

	CmdStatusUpdate(int msgId, String param) {
	    super(msgId, param);
	}

	@Override
	public void run() {
	    sharedAuxiliary.AudioCore__onStatusUpdate(this.messageStringId, this.statusParam);
	}

	@Override
	public String toString() {
	    return "Audio::Update::Core>" + this.messageStringId;
	}
    }

    static class CmdForcedShutdownNotify extends
	    CommandWithMessage {

	CmdForcedShutdownNotify(int msgId, String parameter) {
	    super(msgId, parameter);
	}

	@Override
	public void run() {
	    sharedAuxiliary.AudioCore__notifyForcedShutdown(this.messageStringId, this.statusParam);
	}

	@Override
	public String toString() {
	    return "Audio::Notify::ForcedShutdown>" + this.messageStringId;
	}
    }

    static class CmdMetaDataUpdate implements
	    Runnable {

	private final Song meta;

	CmdMetaDataUpdate(Song _meta) {
	    this.meta = _meta;
	}

	@Override
	public void run() {
	    sharedAuxiliary.AudioCore__onMetaDataUpdate(this.meta);
	}

	@Override
	public String toString() {
	    return "Audio::Update::Metadata>" + this.meta;
	}
    }

    static class CmdObleNoAdAvailable implements
	    Runnable {

	public final OblenoParserResult obleNoInfo;

	CmdObleNoAdAvailable(OblenoParserResult result) {
	    this.obleNoInfo = result;
	}

	@Override
	public void run() {
	    sharedAuxiliary.AudioCore__onObleNoAdAvailable(this.obleNoInfo);
	}

	@Override
	public String toString() {
	    return "Audio::Update::ObleNo>" + this.obleNoInfo;
	}
    }

    static class CmdAudioTotalDurationUpdate implements
	    Runnable {

	private final int totalDuration;

	CmdAudioTotalDurationUpdate(int totalDuration) {
	    this.totalDuration = totalDuration;
	}

	@Override
	public void run() {
	    sharedAuxiliary.AudioCore__onAudioTotalDurationUpdate(totalDuration);
	}

	@Override
	public String toString() {
	    return "Audio::Update::TotalDuration(ms)>";
	}
    }

    static class CmdAudioCurrenPositionUpdate implements
	    Runnable {

	private final int currentPosition;

	CmdAudioCurrenPositionUpdate(int currentPosition) {
	    this.currentPosition = currentPosition;
	}

	@Override
	public void run() {
	    sharedAuxiliary.AudioCore__onAudioCurrentPositionUpdate(currentPosition);
	}

	@Override
	public String toString() {
	    return "Audio::Update::CurrentPostion(ms)>" + this.currentPosition;
	}
    }

    static class CmdAudioBufferStatusUpdate implements
	    Runnable {

	private final int bufferPercentFilled;

	CmdAudioBufferStatusUpdate(int percentFilled) {
	    this.bufferPercentFilled = percentFilled;
	}

	@Override
	public void run() {
	    sharedAuxiliary.AudioCore__onAudioBufferStatusUpdate(this.bufferPercentFilled);
	}

	@Override
	public String toString() {
	    return "Audio::Update::BufferFilled%>" + this.bufferPercentFilled;
	}
    }

    /**
     * The Streams *
     */
    static class CmdAudioStreamStoppedNotification implements
	    Runnable {

	public final long instanceCode;
	public final Station station;
	public final int streamDurationSeconds;

	CmdAudioStreamStoppedNotification(long _instanceCode, Station _station, int _streamDurationSeconds) {
	    this.instanceCode = _instanceCode;
	    this.station = _station;
	    this.streamDurationSeconds = _streamDurationSeconds;
	}

	@Override
	public void run() {
	    sharedAuxiliary.AudioCore__onAudioStreamStopped(this.instanceCode == AudioCoreEventsManager.sharedInstanceCode,
		    this.station, this.streamDurationSeconds);
	}

	@Override
	public String toString() {
	    return "Audio:::StreamStopped";
	}
    }

    static class CmdAudioStreamStartedNotification implements
	    Runnable {

	public final long instanceCode;
	public final Station station;

	CmdAudioStreamStartedNotification(long _instanceCode, Station _station) {
	    this.instanceCode = _instanceCode;
	    this.station = _station;
	}

	@Override
	public void run() {
	    sharedAuxiliary.AudioCore__onAudioStreamStarted(this.instanceCode == AudioCoreEventsManager.sharedInstanceCode, this.station);
	}

	@Override
	public String toString() {
	    return "Audio:::StreamStarted";
	}
    }

    /**
     * actual instance reporting bookkeeping *
     */
    protected static long sharedInstanceCode = 0;

    static synchronized public void stopEventsReporting(int errorMessageId) {
	stopEventsReporting(errorMessageId, null);
    }

    static synchronized public void stopEventsReporting(int errorMessageId, String parameter) {
	AudioCoreEventsManager.sharedInstanceCode++;
	if (errorMessageId != 0) {
	    AudioCoreEventsManager.sharedHandler.post(new CmdStatusUpdate(errorMessageId, parameter));
	}

    }

    static synchronized public void forcedShutdownNotify(long instanceCode, int errorMessageResId, String errorMsgParam) {
	if (instanceCode == AudioCoreEventsManager.sharedInstanceCode) {
	    AudioCoreEventsManager.sharedHandler.post(new CmdForcedShutdownNotify(errorMessageResId, errorMsgParam));
	}
    }

    static synchronized public void forcedShutdownNotify(long instanceCode, int errorMessageResId) {
	forcedShutdownNotify(instanceCode, errorMessageResId, null);
    }

    static synchronized public void forcedShutdownNotify(long instanceCode, RadioactiveApp.StringRes errorMessageResId, String errorMsgParam) {
	forcedShutdownNotify(instanceCode, AudioCoreEventsManager.sharedAuxiliary.AudioCore__getResourceId(errorMessageResId), errorMsgParam);
    }

    static synchronized public void forcedShutdownNotify(long instanceCode, RadioactiveApp.StringRes errorMessageResId) {
	forcedShutdownNotify(instanceCode, errorMessageResId, null);
    }

    static synchronized public void updateAppStatus(long instanceCode, int statusStringResId, String param) {
	if (instanceCode == AudioCoreEventsManager.sharedInstanceCode) {
	    AudioCoreEventsManager.sharedHandler.post(new CmdStatusUpdate(statusStringResId, param));
	}
    }

    static synchronized public void updateAppStatus(long instanceCode, RadioactiveApp.StringRes statusStringResId, String param) {
	updateAppStatus(instanceCode, AudioCoreEventsManager.sharedAuxiliary.AudioCore__getResourceId(statusStringResId), param);
    }

    static synchronized public void updateAppStatus(long instanceCode, int statusStringResId) {
	updateAppStatus(instanceCode, statusStringResId, null);
    }

    static synchronized public void updateAppStatus(long instanceCode, RadioactiveApp.StringRes statusStringResId) {
	updateAppStatus(instanceCode, AudioCoreEventsManager.sharedAuxiliary.AudioCore__getResourceId(statusStringResId), null);
    }

    static synchronized public void updateAudioBufferStatus(long instanceCode, int percentFilled) {
	if (instanceCode == AudioCoreEventsManager.sharedInstanceCode) {
	    AudioCoreEventsManager.sharedHandler.post(new CmdAudioBufferStatusUpdate(percentFilled));
	}
    }

    static synchronized public void updateAudioCurrentPosition(long instanceCode, int currentPosition) {
	if (instanceCode == AudioCoreEventsManager.sharedInstanceCode) {
	    AudioCoreEventsManager.sharedHandler.post(new CmdAudioCurrenPositionUpdate(currentPosition));
	}
    }

    static synchronized public void updateAudioTotalDuration(long instanceCode, int totalDuration) {
	if (instanceCode == AudioCoreEventsManager.sharedInstanceCode) {
	    AudioCoreEventsManager.sharedHandler.post(new CmdAudioTotalDurationUpdate(totalDuration));
	}
    }

    static synchronized public void updateMetaData(long instanceCode, Song newMeta) {
	if (instanceCode == AudioCoreEventsManager.sharedInstanceCode) {
	    AudioCoreEventsManager.sharedHandler.post(new CmdMetaDataUpdate(newMeta));
	}
    }

    static synchronized public void reportAudioStreamStarted(long instanceCode, Station station) {

	// -- reported regardless of the current instance code
	AudioCoreEventsManager.sharedHandler.post(new CmdAudioStreamStartedNotification(instanceCode, station));

    }

    static synchronized public void reportAudioStreamStopped(long instanceCode, Station station, int streamDurationSeconds) {

	// -- reported regardless of the current instance code
	AudioCoreEventsManager.sharedHandler.post(new CmdAudioStreamStoppedNotification(instanceCode, station, streamDurationSeconds));

    }

    static public long sharedInstanceCode() {
	return AudioCoreEventsManager.sharedInstanceCode;
    }

    static class CmdAudioFilePlaybackPausedNotification implements
	    Runnable {

	public final long instanceCode;
	public final AudioFileInformation audioFileInfo;

	CmdAudioFilePlaybackPausedNotification(long _instanceCode, AudioFileInformation audioFileInfo) {
	    this.instanceCode = _instanceCode;
	    this.audioFileInfo = audioFileInfo;
	}

	@Override
	public void run() {
	    sharedAuxiliary.AudioCore__onAudioFilePlaybackPaused(
		    this.instanceCode == AudioCoreEventsManager.sharedInstanceCode, this.audioFileInfo);
	}

	@Override
	public String toString() {
	    return "Audio:::AudioFilePaused";
	}
    }

    static class CmdAudioFilePlaybackResumedNotification implements
	    Runnable {

	public final long instanceCode;
	public final AudioFileInformation audioFileInfo;

	CmdAudioFilePlaybackResumedNotification(long _instanceCode, AudioFileInformation audioFileInfo) {
	    this.instanceCode = _instanceCode;
	    this.audioFileInfo = audioFileInfo;
	}

	@Override
	public void run() {
	    sharedAuxiliary.AudioCore__onAudioFilePlaybackResumed(this.instanceCode == AudioCoreEventsManager.sharedInstanceCode, this.audioFileInfo);
	}

	@Override
	public String toString() {
	    return "Audio:::AudioFileResumed";
	}
    }

    static class CmdAudioFilePlaybackCompletedNotification implements
	    Runnable {

	public final long instanceCode;
	public final AudioFileInformation audioFileInfo;

	CmdAudioFilePlaybackCompletedNotification(long _instanceCode, AudioFileInformation audioFileInfo) {
	    this.instanceCode = _instanceCode;
	    this.audioFileInfo = audioFileInfo;
	}

	@Override
	public void run() {
	    sharedAuxiliary.AudioCore__onAudioFilePlaybackCompleted(this.instanceCode == AudioCoreEventsManager.sharedInstanceCode, this.audioFileInfo);
	}

	@Override
	public String toString() {
	    return "Audio:::AudioFileResumed";
	}
    }

    static synchronized public void reportAudioFilePlaybackPaused(long instanceCode, AudioFileInformation audioFileInfo) {

	// -- reported regardless of the current instance code
	AudioCoreEventsManager.sharedHandler.post(new CmdAudioFilePlaybackPausedNotification(instanceCode, audioFileInfo));
    }

    static synchronized public void reportAudioFilePlaybackResumed(long instanceCode, AudioFileInformation audioFileInfo) {

	AudioCoreEventsManager.sharedHandler.post(new CmdAudioFilePlaybackResumedNotification(instanceCode, audioFileInfo));
    }

    static synchronized public void reportAudioFilePlaybackCompleted(long instanceCode, AudioFileInformation audioFileInfo) {

	AudioCoreEventsManager.sharedHandler.post(new CmdAudioFilePlaybackCompletedNotification(instanceCode, audioFileInfo));
    }

    static synchronized public void updateObleNoAd(long instanceCode, OblenoParserResult result) {

	if (instanceCode == AudioCoreEventsManager.sharedInstanceCode) {
	    AudioCoreEventsManager.sharedHandler.post(new CmdObleNoAdAvailable(result));
	}
    }
}
