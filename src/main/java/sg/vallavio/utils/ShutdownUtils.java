/*
 * Coordinates a shutdown between threads: one thread calls requestShutdown, a worker polls
 * isShutdownRequested and calls setShutdownDone when it has finished. Neither flag is ever reset,
 * so an instance serves a single shutdown.
 */
package sg.vallavio.utils;

import android.util.Log;

import sg.vallavio.app.common.RadioactiveApp;

/**
 * One thread requests the shutdown and the worker reports completion; both flags are volatile.
 */
public class ShutdownUtils {
	private volatile boolean bDoShutdown = false;
	private volatile boolean bIsShutdownOK = false;
	
	public boolean isShutdownRequested () {
		return bDoShutdown;
	}
	
	public boolean isShutdownDone() {
		return bIsShutdownOK;
	}
	
	public void setShutdownDone() {
		this.bIsShutdownOK = true;
		Log.i (RadioactiveApp.LOG_TAG, "Shutdown OK");
	}
	
	public void requestShutdown(boolean wait) {
		Log.i (RadioactiveApp.LOG_TAG, "Shutdown Requested...");
		this.bDoShutdown = true;
		if (wait) waitTillShutdownDone();
	}
	
	public void waitTillShutdownDone() {
		// Polls every 10 ms with no timeout, so it blocks forever if setShutdownDone is never
		// called.
		while (!bIsShutdownOK) {
			MiscUtils.Sleep(10);
		}
	}
}
