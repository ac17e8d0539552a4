/*
 * Holds one radio show's text fields and its weekly time slots, built either empty or from a JSON
 * object whose "showtimes" array elements each become a RadioShowtime. Slots can also be appended
 * later, and the list returned by getShowtimes is the same one the lookups scan. Lookups take a
 * time and day, or derive them through ProgramDayTime from the clock or a given Calendar, and
 * return the first slot in list order whose containsTime matches. toJSON writes its own key names
 * (showTitle rather than the "id" the constructor reads), so its output does not feed back into
 * that constructor.
 */
package net.misalia.api;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.config.ProgramDayTime;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.ThumbikUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class RadioShow implements IJSONifyableObject
{
	private String showTitle = null;
	private String showDescription = null;
	private String showBannerUrl = null;
	private String showFullImage = null;
	private String showSubtitle = null;
	private String showLocation = null;

	private final ArrayList<RadioShowtime> showtimes = new ArrayList<RadioShowtime>();

	public RadioShow()
	{
	}

	/**
	 * Each field is set from its key with optString when the key is present and not JSON null, and
	 * is left null otherwise; the title comes from the "id" key.
	 */
	public RadioShow (JSONObject json)
	{
		// TODO - check presence of one value at least in the json object . . .

		showTitle = !json.isNull("id") ? json.optString("id") : null;
		// The same present-and-not-null test is applied to every remaining key, so a JSON null and
		// a missing key both end up as a null field.
		showSubtitle = !json.isNull("subtitle") ? json.optString("subtitle") : null;
		showDescription = !json.isNull("extra-info") ? json.optString("extra-info") : null;
		showBannerUrl = !json.isNull("logo") ? json.optString("logo") : null;
		showFullImage = !json.isNull("logo-meta") ? json.optString("logo-meta") : null;
		showLocation = !json.isNull("location") ? json.optString("location") : null;

		if (!json.isNull("showtimes"))
		{
			JSONArray showtime_json = json.optJSONArray("showtimes");
			if (showtime_json != null && showtime_json.length() > 0)
			{
				for (int i = 0; i < showtime_json.length(); i++)
				{
					RadioShowtime showtime = new RadioShowtime(showtime_json.optJSONObject(i));
					showtimes.add(showtime);
				}
			}
		}
	}

	/**
	 * Appends every slot of the given list in order after the existing ones; a null list is
	 * ignored and duplicates are kept, so an earlier duplicate wins in getShow.
	 */
	public void addShowtimes (ArrayList<RadioShowtime> showtimes)
	{
		if (showtimes != null)
		{
			for (RadioShowtime showtime:showtimes) {
				this.showtimes.add(showtime);
			}
		}
	}

	/**
	 * A show counts as valid only when its title, read from "id", is non-null and non-empty.
	 */
	public boolean isValid ()
	{
		return (!StringUtils.IsNullOrEmpty(showTitle));
	}

	public String getTitle()
	{
		return showTitle;
	}

	public String getDescription()
	{
		return showDescription;
	}

	public String getBannerUrl()
	{
		// A null banner is passed as an empty string so the resize helper always receives a
		// non-null value, sized 305 by 152.
		return ThumbikUtils.imageUrl(StringUtils.EmptyIfNull(showBannerUrl), 305, 152);
	}

	public String getImageUrl()
	{
		return showFullImage;
	}

	public String getSubTitle()
	{
		return showSubtitle;
	}

	public String getLocation()
	{
		return showLocation;
	}

	/**
	 * Returns the live list, so changes made by the caller are seen by getShow and isPlaying.
	 */
	public ArrayList<RadioShowtime> getShowtimes()
	{
		return showtimes;
	}

	/**
	 * Walks the slots in insertion order and stops at the first match; for example, with slots for
	 * day 2 at 0900 to 1100 and day 2 at 1000 to 1200, a query of 1030 on day 2 returns the first.
	 * It returns null when the list is empty or nothing matches.
	 */
	public RadioShowtime getShow(int time, int day)
	{

		if (!showtimes.isEmpty()) {
			RadioShowtime showtime;
			Iterator<RadioShowtime> iterator = showtimes.iterator();
			do {
				if (!iterator.hasNext()) {
					return null;
				}

				showtime = iterator.next();
			} while (!showtime.containsTime(time, day));

			return showtime;
		}

		return null;
	}

	public RadioShowtime getShowNow(Calendar cal)
	{
		// Only the time and dayOfWeek of the ProgramDayTime built from the given Calendar are
		// used.
		ProgramDayTime dt = ProgramDayTime.now(cal);
		return getShow(dt.time, dt.dayOfWeek);
	}

	public RadioShowtime getShowNow()
	{
		ProgramDayTime dt = ProgramDayTime.now();
		return getShow(dt.time, dt.dayOfWeek);
	}

	/**
	 * Playing means that some slot contains the given time and day.
	 */
	public boolean isPlaying(int time, int day)
	{
		return null != getShow(time, day);
	}

	public boolean isPlayingNow(Calendar cal)
	{
		ProgramDayTime dt = ProgramDayTime.now(cal);
		return isPlaying(dt.time, dt.dayOfWeek);
	}

	public boolean isPlayingNow()
	{
		ProgramDayTime dt = ProgramDayTime.now();
		return isPlaying(dt.time, dt.dayOfWeek);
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
			json.put("showTitle", JSONUtils.toJSON(showTitle));
			json.put("showSubtitle", JSONUtils.toJSON(showSubtitle));
			json.put("showDescription", JSONUtils.toJSON(showDescription));
			json.put("showBannerUrl", JSONUtils.toJSON(showBannerUrl));
			json.put("showFullImage", JSONUtils.toJSON(showFullImage));
			json.put("showLocation", JSONUtils.toJSON(showLocation));
			// The slot list is passed through JSONUtils so each RadioShowtime is written with its
			// own toJSON keys.
			json.put("showtimes", JSONUtils.toJSON(showtimes));

		}
		catch (JSONException e) {}
		return json;
	}

    public void addShowtime(RadioShowtime showtime) {
        showtimes.add(showtime);
    }
}
