/*
 * Converts between Date and strings and truncates dates to time slots. The SQL helpers use
 * "yyyy-MM-dd HH:mm:ss" in GMT, and the rest use the default time zone. Truncation formats a date
 * with a pattern that keeps only the wanted fields, then parses the text back, so dropped fields
 * return at cleared values. prepareDateForKey combines getTimeMatchingTimeFrame with a
 * frame-specific pattern and prefix to build grouping keys. Each call builds its own
 * SimpleDateFormat, since those instances are not thread-safe.
 */
package sg.vallavio.utils;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	public static String MakeSQLTime(final long ms) {
		SimpleDateFormat dataFormatGMT = new SimpleDateFormat(timeFormat);
		dataFormatGMT.setTimeZone(DateUtils.getUTCTimeZone());
		// format accepts a Number and treats it as epoch milliseconds.
		return dataFormatGMT.format(Long.valueOf(ms));
	}

	public static String MakeSQLTime(final Date datetime) {
		SimpleDateFormat dataFormatGMT = new SimpleDateFormat(timeFormat);
		dataFormatGMT.setTimeZone(DateUtils.getUTCTimeZone());
		return dataFormatGMT.format(datetime);
	}

	/**
	 * Returns null for null input or for text that does not match timeFormat.
	 */
	public static Date ParseSQLTime(final String time) {
		Date date = null;

		if (time != null) {
			try {
				SimpleDateFormat dataFormatGMT = new SimpleDateFormat(timeFormat);
				dataFormatGMT.setTimeZone(DateUtils.getUTCTimeZone());
				date = dataFormatGMT.parse(time);
			} catch (ParseException e) {
			}
		}

		return date;
	}

	public static final String timeFormat = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Date to String
	 */
	public static String dateToString(Date date) {
		// Unlike the SQL helpers, this uses the default time zone.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		return fmt.format(date);
	}

	/**
	 * String to Date
	 */
	public static Date stringToDate(String sDate) {
		Date date = null;
		try {
			SimpleDateFormat fmt= new SimpleDateFormat("yyyyMMdd HH:mm:ss");
			date = fmt.parse(sDate);
		} catch (ParseException e) {
		}
		return date;
	}

	/**
	 * Keep the time up to the hour (runs at currentHour:00:00)
	 */
	public static Date getTimeSlotHour(final Date time){
		Date date = time;

		if (time == null) {
		} else {
			// Digits in the pattern are literal, so formatting writes zero minutes and seconds and
			// parsing drops milliseconds: 10:47:33 becomes 10:00:00. Null input or a failed parse
			// returns the input unchanged.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd HH:00:00");
			try {
				date = fmt.parse(fmt.format(time));
			} catch (ParseException e) {
			}
		}

		return date;
	}

	/**
	 * Keep the time up to the quarter hour (runs at currentHour:15, currentHour:30, currentHour:45 or currentHour:00)
	 */
	public static Date getTimeSlot15minutes(final Date time){
		Date date = null;

		if (time == null) {
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTime(time);
			int currentMinute = cal.get(Calendar.MINUTE);
			// Rounds the minute down to a multiple of 15, so the result is 0, 15, 30 or 45: minute
			// 47 gives floor(3.13)=3, times 15, which is 45.
			int currentSlot = ((int)Math.floor(currentMinute*1.0/15))*15 % 60;
			cal.set(Calendar.MINUTE, currentSlot);
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd HH:mm:00");
			
			try {
				// The round trip zeroes seconds and milliseconds, so 10:47:33 becomes 10:45:00; on
				// a parse failure the calendar time keeps its seconds.
				date = fmt.parse(fmt.format(cal.getTime()));
			} catch (ParseException e) {
				date = cal.getTime();
			}
		}
		
		return date;
	}

	/**
	 * Get the current time up to the hour (runs at currentHour:00:00)
	 */
	public static Date getCurrentTimeSlotHour(){
		return getTimeSlotHour(new Date());
	}

	/**
	 * Get the quarter hour current time (runs at currentHour:15, currentHour:30, currentHour:45 or currentHour:00)
	 */
	public static Date getCurrentTimeSlot15minutes(){
		return getTimeSlot15minutes(new Date());
	}
	
	
	/**
		Keep only the parts of the date given by the format (weeks start on Monday)
	*/
	public static Date ReformatDate(final String format,final Date datetime) {
		Date date = datetime;
		
		if (datetime == null) {
		} else {
			SimpleDateFormat fmt = new SimpleDateFormat(format);
			try {
				Calendar calendar = Calendar.getInstance();
				// Setting Monday as the first day of the week affects week numbers ("ww") in both
				// format and parse.
				calendar.setFirstDayOfWeek(Calendar.MONDAY);
				fmt.setCalendar(calendar);
				// Fields absent from the pattern come back cleared, so "yyyy/MM/01 00:00:00"
				// yields the first of the month at midnight. A failed parse returns the input.
				date = fmt.parse(fmt.format(datetime));
			} catch (ParseException e) {
			}
		}
		
		return date;
	}
	
    /**
     * 15 minutes
     */
	public static final int kTimeFrame_15min=15;
	public static final int kTimeFrame_1hr=60;
	public static final int kTimeFrame_1day=24;
	public static final int kTimeFrame_1day2=24*60;
	public static final int kTimeFrame_1week=24*7;
	public static final int kTimeFrame_1month=30;
	public static final int kTimeFrame_none=0;
	
	/**
	 * Remove time from datetime based on the timeframe type
	 */
	public static Date getTimeMatchingTimeFrame(final int timeFrameType, final Date time) {
		Date matchingTime;

		if (time == null) {
			matchingTime = null;
		} else {
			// Frames with no case, including kTimeFrame_none, return the time unchanged.
			switch (timeFrameType) {
				case kTimeFrame_1hr:
					matchingTime = getTimeSlotHour(time);
					break;
				case kTimeFrame_1day:
				case kTimeFrame_1day2:
					matchingTime = ReformatDate("yyyy/MM/dd 00:00:00", time);
					break;
				case kTimeFrame_1week:
					// The week-year letter "YYYY" is used only from API level 24; lower levels use
					// the calendar year. Only the year and week number are read back, dropping day
					// and time.
					matchingTime = ReformatDate((android.os.Build.VERSION.SDK_INT >= 24 ? "YYYY" : "yyyy") + "/ww/01 00:00:00", time);
					break;
				case kTimeFrame_1month:
					matchingTime = ReformatDate("yyyy/MM/01 00:00:00", time);
					break;
				case kTimeFrame_15min:
					matchingTime = getTimeSlot15minutes(time);
					break;
				default:
					matchingTime = time;
					break;
			}
		}
		
		return matchingTime;
	}

	public static final String kDateFormatDay="yyyyMMdd";
	/**
	 * Uses the same API-level choice of year letter as the week frame above.
	 */
	public static final String kDateFormatWeek=(android.os.Build.VERSION.SDK_INT >= 24 ? "YYYY" : "yyyy") + "ww";
	public static final String kDateFormatMonth="yyyyMM";

	public static String getStringDateDay(final Date date) {
		return date != null ? new SimpleDateFormat(kDateFormatDay).format(date) : "";
	}

	public static String getStringDateMonth(final Date date) {
		return date != null ? new SimpleDateFormat(kDateFormatMonth).format(date) : "";
	}
	
	public static Date getDateDay(final Date date) {
		return DateUtils.ReformatDate(kDateFormatDay,	date);
	}
	
	public static Date getDateWeek(final Date date) {
		return DateUtils.ReformatDate(kDateFormatWeek,	date);
	}

	public static Date getDateMonth(final Date date) {
		return DateUtils.ReformatDate(kDateFormatMonth,date);
	}
	
	public static String prepareDateForKey(final int timeFrameType, final Date time) {
		String dateKey;

		if (time == null) {
			dateKey = "";
		} else {
			String dateFormat=null;
			String dateKeyPrepend=null;
			// Truncating first makes every time in one frame yield the same key. For example, any
			// time from 10:45 to 10:59 in the 15-minute frame gives "15m" plus the day and "1045".
			Date timeFrameTime = DateUtils.getTimeMatchingTimeFrame(timeFrameType,time);
			
			switch (timeFrameType) {
				case kTimeFrame_1hr:
					dateKeyPrepend="H";
					dateFormat = "yyyyMMddHH";
					break;
				case kTimeFrame_1day:
				case kTimeFrame_1day2:
					dateKeyPrepend="D";
					dateFormat="yyyyMMdd";
					break;
				case kTimeFrame_1week:
					dateKeyPrepend="W";
					dateFormat = (android.os.Build.VERSION.SDK_INT >= 24 ? "YYYY" : "yyyy") + "ww";
					break;
				case kTimeFrame_1month:
					dateKeyPrepend="M";
					dateFormat = "yyyyMM";
					break;
				case kTimeFrame_15min:
					dateKeyPrepend="15m";
					dateFormat = "yyyyMMddHHmm";
					break;
				default:
					dateFormat = "yyyyMMddHHmm";
					break;
			}

			Format formatter = new SimpleDateFormat(dateFormat);
			dateKey = dateKeyPrepend + formatter.format(timeFrameTime);
		}
		
		return dateKey;
	}

	public static TimeZone getUTCTimeZone() {
		// "GMT" has zero offset and no daylight saving, so it serves as UTC here.
		return TimeZone.getTimeZone("GMT");
	}

	public static Calendar getUTCCalendar() {
		return Calendar.getInstance(getUTCTimeZone());
	}
}
