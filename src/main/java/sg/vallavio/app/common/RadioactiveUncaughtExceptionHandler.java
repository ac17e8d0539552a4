package sg.vallavio.app.common;

import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Default handler installed by RadioactiveActivity: logs the crash, then restarts the app through
 * Restarter, which kills this process and brings the main activity back a few seconds later.
 */
public class RadioactiveUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final WeakReference<RadioactiveActivity> activityRef;

	public RadioactiveUncaughtExceptionHandler(RadioactiveActivity activity) {
		activityRef = new WeakReference<RadioactiveActivity>(activity);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(RadioactiveApp.LOG_TAG, "Uncaught exception in thread " + thread.getName(), ex);
		final RadioactiveActivity activity = activityRef.get();
		if (activity != null) {
			try {
				Restarter.restart(activity);
			} catch (Throwable t) {
				Log.e(RadioactiveApp.LOG_TAG, "Restart failed", t);
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
