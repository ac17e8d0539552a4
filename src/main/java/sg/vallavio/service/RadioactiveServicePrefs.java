package sg.vallavio.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;

/**
 * Prefs of the service side, which has no activity: it gives RadioactivePrefs.shared() to the
 * service code (player tags, obleno url params) when the service runs on its own. When the app's
 * own prefs (created by the activity) already exist in this process, this instance is made as a
 * dummy so the shared instance stays the activity's one.
 */
public class RadioactiveServicePrefs extends RadioactivePrefs {

	public RadioactiveServicePrefs(Handler _handler) {
		this(_handler, RadioactivePrefs.shared() != null);
	}

	private RadioactiveServicePrefs(Handler _handler, boolean _isDummy) {
		super(null, _handler, null, _isDummy);
	}

	@Override
	public RadioactivePrefs createDummy() {
		return new RadioactiveServicePrefs(handler, true);
	}

	/**
	 * Same file and mode as the base class, opened from the application since there is no
	 * activity here.
	 */
	@Override
	public SharedPreferences getServicePrefs() {
		String servicePrefsName = RadioactiveApp.shared.getAppName() + SERVICE_PREFS_NAME;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return RadioactiveApp.shared.getSharedPreferences(servicePrefsName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		return RadioactiveApp.shared.getSharedPreferences(servicePrefsName, 0);
	}
}
