package sg.vallavio.config;

import org.json.JSONObject;

/**
 * Weekly slot: day from 1 to 7, with times in hhmm form, for example 1830 for 18:30.
 */
public class ProgramShowtime extends ConfigItem {

	private static final long serialVersionUID = 2951081968705279698L;
	public int day;
	public int startTime;
	public int endTime;

	public ProgramShowtime(JSONObject _json) {
		super(_json);
		day = optInt("day");
		startTime = optInt("start-time", "starttime", "startTime", "start");
		endTime = optInt("end-time", "endtime", "endTime", "end");

		// With no explicit id the id is built from day, start and end, so identical slots share an
		// id.
		if(itemId == null) itemId = makeId(day, startTime, endTime);
	}

	public ProgramShowtime(ProgramShowtime ref) {
		super(ref);
		this.day = ref.day;
		this.startTime = ref.startTime;
		this.endTime = ref.endTime;
	}

	@Override
	public boolean isValid() {
		// Only lower bounds are checked; a day above 7 or a time such as 2575 still passes.
		return super.isValid() && day >= 1 && startTime >= 0 && endTime >= 0;
	}

	public boolean containsTime(int timeToCheck, int dayToCheck) {
		// if startTime > endTime, the show starts in this day and finishes after midnight
		if(startTime > endTime) {
			int nextDay = day + 1;
			if(nextDay > 7) nextDay = 1;
			// check if in this day
			if(dayToCheck == day) {
				return timeToCheck >= startTime;
			} else if(dayToCheck == nextDay) {
				return timeToCheck < endTime;
			}
			return false;
		}
		// default
		return dayToCheck == day && timeToCheck >= startTime && timeToCheck < endTime;
	}

	/**
	 * Calculate the startTime, considering a specific UTC time difference (in minutes)
	 */
	public TimeResult getStartTime(int utcTimeDiff) {
		return getTime(utcTimeDiff, startTime);
	}
	/**
	 * Calculate the endTime, considering a specific UTC time difference (in minutes)
	 */
	public TimeResult getEndTime(int utcTimeDiff) {
		return getTime(utcTimeDiff, endTime);
	}
	/**
	 * Adds a minute offset to an hhmm time. For example 2330 with +90 gives 01:00 with newDay
	 * true. newDay is set only when the hour wraps and does not say which direction; utcDif is
	 * never set.
	 */
	public static TimeResult getTime(int utcTimeDif, int timeRef) {
		final TimeResult r = new TimeResult();
		int m_hour = timeRef / 100;
		int m_minute = timeRef - m_hour*100;
		// calculate time difference. Note: does not change DayOfWeek
		m_minute += utcTimeDif;
		// For -90, Java truncation gives hour-1 and minute -30; the next step then corrects the
		// minute to 30 and lowers the hour again.
		if(m_minute >= 60 || m_minute < -60) {
			m_hour += (m_minute / 60);
			m_minute = m_minute % 60;
		}
		if(m_minute < 0) {
			m_minute += 60;
			m_hour--;
		}
		r.newDay = false;
		if(m_hour >= 24 || m_hour < 0) {
			// Double modulo keeps the hour in the range 0 to 23 even when the sum is negative.
			m_hour = ((m_hour % 24) + 24) % 24;
			r.newDay = true;
		}
		// update result
		r.hour = m_hour;
		r.minute = m_minute;
		return r;
	}

	@Override
	public JSONObject toJSON() {
		final JSONObject _json = super.toJSON();
		try {
			_json.put("day", day);
			_json.put("start-time", startTime);
			_json.put("end-time", endTime);
		} catch(Throwable e) {}
		return _json;
	}

	public static class TimeResult {
		public int hour = 0;
		public int minute = 0;
		public int utcDif = 0;
		public boolean newDay = false;
	}
}
