package sg.vallavio.app.common;

import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Default handler installed by RadioactiveActivity: logs the crash, then restarts the app through
 * Restarter, which kills this process and brings the main activity back a few seconds later.
 * Where the process survives the kill (e.g. under a test runner) the handler that was in place
 * before carries on, or, with none, the crash is printed as the runtime prints it.
 */
public class RadioactiveUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final WeakReference<RadioactiveActivity> activityRef;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public RadioactiveUncaughtExceptionHandler(RadioactiveActivity activity) {
		activityRef = new WeakReference<RadioactiveActivity>(activity);
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// every new activity installs a handler again: chain to the one before ours, not to ours
		while (previous instanceof RadioactiveUncaughtExceptionHandler) {
			previous = ((RadioactiveUncaughtExceptionHandler) previous).previousHandler;
		}
		previousHandler = previous;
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
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		} else {
			// no handler before ours: print as the runtime does without one
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			ex.printStackTrace();
		}
	}
}
