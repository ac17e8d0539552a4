/*
 * Relays an alarm broadcast to the main activity: only when the intent type equals
 * ALARM_TIME_PREFS_KEY does it start the activity class named in the extra, marking the launch
 * with its own type, the receive time and a true flag under that key.
 */
package sg.vallavio.views.controllers.alarm_sleep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

	public static final String EXTRA_MAIN_ACTIVITY_CLASS_KEY = "MainActivityClass";
	public static final String ALARM_RECEIVED_TIME = "alarm_received_time";
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String type = intent.getType();
			if (AlarmSleepViewController.ALARM_TIME_PREFS_KEY.equals(type)) {
				Intent startMainIntent = new Intent(context,Class.forName((String) intent.getExtras().get(EXTRA_MAIN_ACTIVITY_CLASS_KEY)));
				// Required because a receiver's context is not an activity.
				startMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startMainIntent.setType(AlarmReceiver.class.toString());
				startMainIntent.putExtra(ALARM_RECEIVED_TIME, new Date().getTime());
				
				startMainIntent.putExtra(type, true);
				context.startActivity(startMainIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
