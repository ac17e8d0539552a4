package sg.vallavio.audio;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.utils.ShutdownUtils;

public abstract class AbstractMusicPlayer {
    protected final Station station;
    protected final String streamURL;
    protected final long listenerInstanceCode;
    protected final ShutdownUtils shutdownUtils;
    protected final boolean bStartFromUserAction;
    protected boolean bStopFromUserAction;
    protected boolean bIsReady = false;
    protected boolean reportStreamStarted = true;
    protected boolean reportStreamStopped = false;
    protected long streamTimeStart = 0;

    protected AbstractMusicPlayer(Station _station, String _streamURL, long _listenerInstanceCode, boolean bUserAction) {
	this.station = _station;
	this.streamURL = RadioactiveApp.shared.prepareUrl(_streamURL);
	this.listenerInstanceCode = _listenerInstanceCode;
	this.shutdownUtils = new ShutdownUtils();
	this.bStartFromUserAction = bUserAction;
    }

    public AbstractMusicPlayer(String _streamURL, long _listenerInstanceCode, boolean bUserAction) {
	this(null, _streamURL, _listenerInstanceCode, bUserAction);
    }

    public void die(boolean bUserAction) {
	this.bStopFromUserAction = bUserAction;
	this.shutdownUtils.requestShutdown(false);

    }

    public boolean isNotShutdown() {
	return !this.shutdownUtils.isShutdownRequested();
    }

    public boolean isReady() {
	return bIsReady;
    }

    protected void reportStreamStarted() {
	if (this.reportStreamStarted) {
	    this.reportStreamStarted = false;
	    this.reportStreamStopped = true;
	    this.streamTimeStart = System.currentTimeMillis();
	    if (station != null) {
		AudioCoreEventsManager.reportAudioStreamStarted(this.listenerInstanceCode, this.station);
	    }
	}
    }

    protected void reportStreamStopped() {
	if (this.reportStreamStopped) {
	    this.reportStreamStopped = false;
	    this.reportStreamStarted = true;
	    if (station != null) {
		AudioCoreEventsManager.reportAudioStreamStopped(this.listenerInstanceCode, this.station,
			(int) ((System.currentTimeMillis() - this.streamTimeStart) / 1000L));
	    }
	}
    }
}
