/*
 * One weekly broadcast slot given as a day number from 1 to 7 and start and end times in HHMM form
 * such as 1930. containsTime tests whether a day and time fall inside the slot, letting a slot
 * whose start is later than its end carry on past midnight into the following day. getTime splits
 * an HHMM value into hour and minute, shifted by a minute offset and wrapped to 24 hours.
 */
package net.misalia.api;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class RadioShowtime implements IJSONifyableObject
{
	private final int day;
	private final int startTime;
	private final int endTime;

	public RadioShowtime(int day, int startTime, int endTime)
	{
		this.day = day;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public RadioShowtime (JSONObject json)
	{
		// A missing or null key gives -1, which isValid then rejects.
		this.day = !json.isNull("day") ? json.optInt("day") : -1;
		this.startTime = !json.isNull("start-time") ? json.optInt("start-time") : -1;
		this.endTime = !json.isNull("end-time") ? json.optInt("end-time") : -1;
	}

	public int getDay()
	{
		return day;
	}

	public int getStartTime()
	{
		return startTime;
	}

	public int getEndTime()
	{
		return endTime;
	}

	@Override
	public String toString()
	{
		return toJSON().toString();
	}

	@Override
	public JSONObject toJSON()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("day", JSONUtils.toJSON(Integer.valueOf(day)));
			json.put("startTime", JSONUtils.toJSON(Integer.valueOf(startTime)));
			json.put("endTime", JSONUtils.toJSON(Integer.valueOf(endTime)));

		}
		catch (JSONException e) {}
		return json;
	}

	/**
	 * Example: day 5 from 2200 to 0200 contains day 5 at 2300 and day 6 at 0100, but not day 6 at
	 * 0200 because the end is exclusive. A slot on day 7 runs over into day 1. When the start
	 * equals the end, the non-wrapping branch is taken and nothing ever matches.
	 */
	public boolean containsTime(int timeToCheck, int dayToCheck)
	{
		boolean contains = day == dayToCheck;

		if (startTime > endTime)
		{
			int nextDay = day + 1;
			if (nextDay > 7)
				nextDay = 1;

			// show runs past midnight into the next day
			if (dayToCheck == day)
			{
				contains &= timeToCheck >= startTime;
			}
			else if (dayToCheck == nextDay)
			{
				// This assigns rather than and-ing, because the day test made at the top is false
				// on the following day.
				contains = timeToCheck < endTime;
			}
			else
			{
				contains = false;
			}
		}
		else
		{
			contains &= timeToCheck >= startTime && timeToCheck < endTime;
		}

		return contains;
	}

	public boolean isValid()
	{
		// Requires a day of at least 1 and non-negative times; an upper bound is not checked.
		return day >= 1 && startTime >=0 && endTime >=0;
	}

	public static class TimeResult
	{
		public int hour = 0;
		public int minute = 0;
		public int utcDif = 0;
		public boolean newDay = false;
	}

	public TimeResult getStartTime(int utcTimeDiff)
	{
		return getTime(utcTimeDiff, startTime);
	}

	public TimeResult getEndTime(int utcTimeDiff)
	{
		return getTime(utcTimeDiff, endTime);
	}

	/**
	 * Example: 2330 with +45 gives minute 75, then hour 24 and minute 15, which wraps to 00:15
	 * with newDay set. 0015 with -30 gives minute -15, then 45 with hour -1, which wraps to 23:45.
	 * newDay does not say which direction the day changed in.
	 */
	public static TimeResult getTime(int utcTimeDiff, int timeRef)
	{
		TimeResult result = new TimeResult();

		int m_hour = timeRef / 100;
		int m_minute = (timeRef - (m_hour * 100)) + utcTimeDiff;

		if (m_minute >= 60 || m_minute < -60)
		{
			m_hour += m_minute / 60;
			m_minute %= 60;
		}

		if (m_minute < 0)
		{
			m_minute += 60;
			--m_hour;
		}

		result.newDay = false;

		if (m_hour >= 24 || m_hour < 0)
		{
			// Adding 24 before the second modulo keeps negative hours in the range 0 to 23.
			m_hour = ((m_hour % 24) + 24) % 24;
			result.newDay = true;
		}

		result.hour = m_hour;
		result.minute = m_minute;

		return result;
	}
}
