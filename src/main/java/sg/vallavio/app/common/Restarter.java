/*
 * Restarts the app by using AlarmManager to schedule a broadcast to this receiver two seconds
 * ahead, then killing the current process. On receipt, the receiver launches the main activity
 * class supplied by the application.
 */
package sg.vallavio.app.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class Restarter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent newIntent = new Intent(context, ((RadioactiveApp) context.getApplicationContext()).app__getXMainActivityClass());
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void restart(Activity activity) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, 2);

        Intent intent = new Intent(activity, Restarter.class);
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so repeated
        // calls replace the pending alarm.
        PendingIntent sender = PendingIntent.getBroadcast(activity, 192837, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);

        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
