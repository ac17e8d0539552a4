/*
 * Drives two panes, an alarm clock and a sleep timer, switched by tab buttons. The alarm time is
 * kept both in a static field and in preferences, and fires through AlarmManager as a broadcast to
 * AlarmReceiver, which reopens the main activity. The sleep timer is run by the service; its
 * display text is kept in the service session so a newly built controller can show it again. Each
 * set action first calls the matching reset, so a new alarm or timer replaces the old one.
 */
package sg.vallavio.views.controllers.alarm_sleep;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class AlarmSleepViewController extends TitleViewController {

	public static final String ALARM_TIME_PREFS_KEY = "key_alarm_time";
	public static final String SLEEP_TIME_PREFS_KEY = "key_sleep_time";
	
	/**
	 * Defaults until a constructor replaces them with the main activity class name's hash and that
	 * plus one; the alarm PendingIntent is always built with REQUEST_CODE_ALARM.
	 */
	public static int REQUEST_CODE_ALARM = 210222061;
	public static int REQUEST_CODE_SLEEP = 210222062;
	
	/**
	 * Static, so the alarm time and its PendingIntent outlive one controller and are shared by
	 * every instance in the process; 0 means no alarm is set.
	 */
	private static long alarmTime = 0;
	private static long sleepTime = 0;
	private static PendingIntent alarmIntent = null;
	private static PendingIntent sleepIntent = null;
	
	private final View view_alarm;
	private final View view_sleep;
	
	private final ImageView img_alarm_sleep_banner;

	private final ImageButton btn_alarm_sleep_alarm;
	private final ImageButton btn_alarm_sleep_sleep;
		
	private final TimePicker picker_alarm;

	private final ImageButton btn_alarm_set;
	private final ImageButton btn_alarm_reset;
	
	private final TextView lbl_alarm;
	private final TextView lbl_sleep_hours;
	private final TextView lbl_sleep_minutes;

	private final TimePicker picker_sleep;
	private final ImageButton btn_sleep_set;
	private final ImageButton btn_sleep_reset;

	private final TextView lbl_sleep;
	
	public AlarmSleepViewController(RadioactiveActivity activity, IRadioactiveViewListener _listener, TitleBar _title) 
	{
		super("alarm",
				activity, 
				LayoutInflater.from(activity).inflate(RadioactiveApp.shared.getLayoutIdForName("alarm_sleep"), null),
				_listener,
				_title);
		
		// Derived from the class name, so the code is the same on every start and the
		// PendingIntent rebuilt below matches one registered earlier.
		REQUEST_CODE_ALARM = RadioactiveApp.shared.app__getXMainActivityClass().getName().hashCode();
		REQUEST_CODE_SLEEP = REQUEST_CODE_ALARM + 1;
		
		img_bg = findImageViewByName("alarm__img__bg"); 

		view_alarm = findViewByName("alarm__content_layout");
		view_sleep = findViewByName("sleep__content_layout");
		
		img_alarm_sleep_banner = findImageViewByName("alarm_sleep_banner");
 
		btn_alarm_sleep_alarm = findImageButtonByName("alarm_sleep_alarm");
		btn_alarm_sleep_sleep = findImageButtonByName("alarm_sleep_sleep");

		picker_alarm = (TimePicker) findViewByName("alarm_picker");

		btn_alarm_set = findImageButtonByName("alarm_btn_set");
		btn_alarm_reset = findImageButtonByName("alarm_btn_reset");
		
		lbl_alarm = findTextViewByName("alarm_lbl");
		mainActivity.themesManager.themeTextLabel(lbl_alarm, "alarm_lbl");
		
		lbl_sleep_hours = findTextViewByName("lbl_sleep_hours");
		mainActivity.themesManager.themeTextLabel(lbl_sleep_hours, "sleep_lbl_hours");

		lbl_sleep_minutes = findTextViewByName("lbl_sleep_minutes");
		mainActivity.themesManager.themeTextLabel(lbl_sleep_minutes, "sleep_lbl_minutes");

		picker_sleep = (TimePicker) findViewByName("sleep_picker");
		// The sleep picker is read as a duration, so 24-hour view and a 00:00 start let hours run
		// from 0 to 23.
		picker_sleep.setIs24HourView(true);
		
		btn_sleep_set = findImageButtonByName("sleep_btn_set");
		btn_sleep_reset = findImageButtonByName("sleep_btn_reset");

		picker_sleep.setCurrentHour(0);
		picker_sleep.setCurrentMinute(0);

		lbl_sleep = findTextViewByName("sleep_lbl");
		mainActivity.themesManager.themeTextLabel(lbl_sleep, "sleep_lbl");

		setOnClickListener(btn_alarm_sleep_alarm, btn_alarm_sleep_sleep, btn_alarm_set, btn_alarm_reset, btn_sleep_set, btn_sleep_reset);
		
		//Restore the saved alarm on first use
		if(alarmTime == 0)
		{
			// Runs while the static is 0, including after a reset. The PendingIntent is rebuilt
			// with the same request code, type and component as in onClick, so resetAlarm can
			// cancel an alarm scheduled by an earlier process.
			alarmTime = RadioactivePrefs.shared().getPrefsLong(ALARM_TIME_PREFS_KEY, 0l);
			Intent intent = new Intent(mainActivity,AlarmReceiver.class);
			intent.setType(ALARM_TIME_PREFS_KEY);
			intent.putExtra(AlarmReceiver.EXTRA_MAIN_ACTIVITY_CLASS_KEY,RadioactiveApp.shared.app__getXMainActivityClass().getName());
			alarmIntent = PendingIntent.getBroadcast(mainActivity, REQUEST_CODE_ALARM , intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		
		if(alarmTime>0)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(alarmTime);
			
			// The saved time is shown only while it is still in the future; a past time leaves the
			// label empty but alarmTime unchanged.
			if(calendar.after(Calendar.getInstance()))
			{	
				Date date = calendar.getTime();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");	
				lbl_alarm.setText(mainActivity.themesManager.getText("alarm_timer_set").replace("<TIME>", simpleDateFormat.format(date)));
			}
		}
		
		//Show the active sleep time
		String toShow = mainActivity.service.Session__getValue(SLEEP_TIME_PREFS_KEY);			
		// The sleep text comes from the service session, not preferences; resetSleep stores ""
		// there, which leaves the label as laid out.
		if(!StringUtils.IsNullOrEmpty(toShow))
			lbl_sleep.setText(toShow);
	}

	@Override
	public void applyTheme()
	{
		super.applyTheme();

		ThemesManager themeManager = mainActivity.themesManager;

		if (img_alarm_sleep_banner != null) 
			img_alarm_sleep_banner.setImageDrawable(themeManager.getImageDrawable("alarm_hdr_base"));

		btn_alarm_sleep_alarm.setImageDrawable(themeManager.getButtonDrawable("alarm_btn_tab_alarm"));
		btn_alarm_sleep_sleep.setImageDrawable(themeManager.getButtonDrawable("alarm_btn_tab_sleep"));
		
		btn_alarm_set.setImageDrawable(themeManager.getButtonDrawable("alarm_btn_save"));
		btn_alarm_reset.setImageDrawable(themeManager.getButtonDrawable("alarm_btn_clear"));
		
		btn_sleep_set.setImageDrawable(themeManager.getButtonDrawable("alarm_btn_savesleep"));
		btn_sleep_reset.setImageDrawable(themeManager.getButtonDrawable("alarm_btn_clearsleep"));
	}
	
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
	
		if (v == btn_alarm_sleep_alarm) 
		{
			view_alarm.setVisibility(View.VISIBLE);
			view_sleep.setVisibility(View.GONE);
		} 
		else if (v == btn_alarm_sleep_sleep) 
		{
			view_alarm.setVisibility(View.GONE);
			view_sleep.setVisibility(View.VISIBLE);
		} 
		else if (v == btn_alarm_set)
		{
			// Cancels and clears any earlier alarm before the new one is computed.
			resetAlarm();
			picker_alarm.clearFocus();
			
			btn_alarm_set.setSelected(true);
			int hour = picker_alarm.getCurrentHour();
			// Converts to 12-hour form for the label: hour 0 gives 12 AM, 12 gives 12 PM, 19 gives
			// 7 PM.
			int hour_AMPM = hour;
			boolean isPM = (hour_AMPM >= 12);
			if (isPM) 
				hour_AMPM -= 12;
			if (hour_AMPM == 0) 
				hour_AMPM = 12;
			
			int min = picker_alarm.getCurrentMinute();
			
			Calendar cal = Calendar.getInstance();
			// The current hour and minute are taken before cal is moved to the picked time; a
			// picked time at or before now goes to tomorrow, so at 14:30 a pick of 14:30 fires
			// tomorrow and 14:31 fires today.
			long nowHour = cal.get(Calendar.HOUR_OF_DAY);
			long nowMinute = cal.get(Calendar.MINUTE);
			
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			//If the hour is set less than the current hour, then it has to be set for tomorrow
			if((hour < nowHour) || (hour == nowHour && min <= nowMinute))
				cal.add(Calendar.DAY_OF_MONTH, 1);
			
			//Initialize the alarm.
			Intent intent = new Intent(mainActivity,AlarmReceiver.class);
			intent.setType(ALARM_TIME_PREFS_KEY);
			intent.putExtra(AlarmReceiver.EXTRA_MAIN_ACTIVITY_CLASS_KEY,RadioactiveApp.shared.app__getXMainActivityClass().getName());
			// FLAG_UPDATE_CURRENT with the same request code updates the extras of any matching
			// PendingIntent instead of making a second one.
			alarmIntent = PendingIntent.getBroadcast(mainActivity, REQUEST_CODE_ALARM , intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						
			// The assignment updates the static field and the preference together.
			RadioactivePrefs.shared().setPrefsLong(ALARM_TIME_PREFS_KEY, alarmTime = cal.getTimeInMillis());
			
			// Initialize start playing timer.
			AlarmManager am = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
			// A one-shot wall-clock alarm that wakes the device; the receiver acts only because of
			// the intent type set above.
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
			
			// The time is formatted by hand, with the minute padded to two digits, so hour 19,
			// minute 5 gives "7:05PM".
			lbl_alarm.setText(mainActivity.themesManager.getText("alarm_timer_set").replace("<TIME>",hour_AMPM + ":" + (min > 9 ? "" : "0") + min + (isPM ? "PM" : "AM")));
			btn_alarm_reset.setVisibility(View.VISIBLE);
			btn_alarm_reset.setEnabled(true);
		} 
		else if (v == btn_alarm_reset)
			resetAlarm();
		else if (v == btn_sleep_set)
		{
			resetSleep();
			picker_sleep.clearFocus();

			btn_sleep_set.setSelected(true);
			int hours = picker_sleep.getCurrentHour();
			int mins = picker_sleep.getCurrentMinute();
	
			// resetSleep has already run, so a 0:00 pick cancels any running timer and only shows
			// a toast.
			if (hours == 0 && mins == 0)
				Toast.makeText(mainActivity, "Time cannot be 0", Toast.LENGTH_SHORT).show();
			else
			{
				Calendar cal = Calendar.getInstance();
				// cal only supplies the displayed end time; the service gets the duration in
				// milliseconds, so 1 h 30 min is 3600000 + 1800000 = 5400000.
				cal.add(Calendar.HOUR_OF_DAY, hours);
				cal.add(Calendar.MINUTE, mins);
				
				mainActivity.service.activateStopPlaybackTimer(hours * 3600000L + mins * 60000L);
				
				Date date = cal.getTime();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");	
				String toDisplay = mainActivity.themesManager.getText("sleep_timer_set").replace("<TIME>", simpleDateFormat.format(date));
				
				// Kept in the session so a later controller's constructor can show it again.
				mainActivity.service.Session__setValue(SLEEP_TIME_PREFS_KEY, toDisplay);
				
				lbl_sleep.setText(toDisplay);
				Toast.makeText(mainActivity, mainActivity.themesManager.getText("sleep_timer_duration_set").replace("<DURATION>", hours + "hour(s) and " + mins + "minute(s)"), Toast.LENGTH_SHORT).show();
				btn_sleep_reset.setVisibility(View.VISIBLE);
				btn_sleep_reset.setEnabled(true);
			}
		} 
		else if (v == btn_sleep_reset)
			resetSleep();
	}

	public void resetAlarm()
	{
		// Only cancels when a PendingIntent exists; the stored alarm time is cleared in any case.
		if (alarmIntent != null) {
			AlarmManager am = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
			am.cancel(alarmIntent);		
		}
		RadioactivePrefs.shared().setPrefsLong(ALARM_TIME_PREFS_KEY, alarmTime = 0);
		lbl_alarm.setText("");
		btn_alarm_reset.setVisibility(View.INVISIBLE);
		btn_alarm_reset.setEnabled(false);
	}
	
	public void resetSleep()
	{		
		// Stops the service's timer and clears the session text, so a new controller shows no
		// sleep time.
		mainActivity.service.deactivateStopPlaybackTimer();
		
		lbl_sleep.setText("");
		btn_sleep_reset.setVisibility(View.INVISIBLE);
		btn_sleep_reset.setEnabled(false);
		mainActivity.service.Session__setValue(SLEEP_TIME_PREFS_KEY, "");
	}
}
