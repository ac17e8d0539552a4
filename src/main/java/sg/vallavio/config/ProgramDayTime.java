package sg.vallavio.config;

import java.util.Calendar;

/**
 * A moment of the week in the numbering of ProgramShowtime: time in hhmm form (18:30 gives 1830)
 * and day of the week from Monday = 1 to Sunday = 7.
 */
public class ProgramDayTime {

	public final int time;
	public final int dayOfWeek;

	private ProgramDayTime(int time, int dayOfWeek) {
		this.time = time;
		this.dayOfWeek = dayOfWeek;
	}

	public static ProgramDayTime now() {
		return now(Calendar.getInstance());
	}

	/**
	 * Uses the calendar's own time zone. Calendar counts Sunday = 1 to Saturday = 7, so Sunday
	 * becomes 7 and Monday becomes 1.
	 */
	public static ProgramDayTime now(Calendar cal) {
		final int calDay = cal.get(Calendar.DAY_OF_WEEK);
		return new ProgramDayTime(
				cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE),
				(calDay == Calendar.SUNDAY) ? 7 : calDay - 1);
	}
}
