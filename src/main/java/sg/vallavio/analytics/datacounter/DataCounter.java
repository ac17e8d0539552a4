/*
 * Keeps running data totals per traffic type for the current day, week and month, and saves them
 * as JSON in a private app file. A process-wide instance is built by init, or lazily by shared. It
 * loads the saved file and then calls updateDate with the current GMT date, so totals from an
 * earlier period are cleared before use. Callers add amounts through updateUsage. When given a
 * date, it first rolls the period forward, then adds the amount to all three totals of one type.
 * save writes the whole state back.
 */
package sg.vallavio.analytics.datacounter;

import android.content.Context;
import android.util.Log;

import com.crittercism.app.Crittercism;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.utils.FileUtils;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class DataCounter implements IJSONifyableObject
{

	public static final String KJSON_dataStream = "stream";
	public static final String kJSON_dataHttp = "http";
	public static final String KJSON_dataOthers = "others";
	/**
	 * Type name given to the summed record that getAllDataUsage builds.
	 */
	public static final String KJSON_dataAll = "all";
	/**
	 * With week and month, this is the last seen period: day of month, week of year and month
	 * 1-12. updateDate compares incoming values with these to decide which totals to clear.
	 */
	protected int day;
	public static final String kJSON_day = "day";
	protected int week;
	public static final String kJSON_week = "week";
	protected int month;
	public static final String kJSON_month = "month";
	/**
	 * Totals keyed by data type; updateUsage and fromJSON both insert under the record's own type,
	 * so key and getDataType agree.
	 */
	protected HashMap<String, DataUsage> dataUsages;
	public static final String KJSON_dataUsage = "dataBreakdown";
	
	/**
	 * Process-wide instance, replaced by init and also by every call to load.
	 */
	protected static DataCounter sharedInstance;

	protected Context context; 
	
	/**
	 * Set to true once any load call finishes, whether or not a saved file was actually read.
	 */
	public static boolean bLoadedFromPrefs = false;
	
	public DataCounter(Context _context)
	{
		// Starts at day 1, week 1, month 1 with no totals, so the first updateDate with another
		// date only replaces the stored date.
		this(_context, 1, 1, 1);
	}
	
	public DataCounter(Context _context, int _day, int _week, int _month)
	{
		this(_context, _day, _week, _month, null);
	}
	
	public DataCounter(Context _context, int _day, int _week, int _month, HashMap<String, DataUsage> _dataUsages)
	{
	    this.context = _context;
	    this.day = _day;
		this.month = _month;
		this.week = _week;
		this.dataUsages = _dataUsages;
		// A null map becomes an empty one, so later methods can read and insert without null
		// checks.
		if (this.dataUsages == null)
			this.dataUsages = new HashMap<String, DataUsage>();
	}
	
	public int getDay() {
		return day;
	}

	
	public int getWeek() {
		return week;
	}

	
	public int getMonth() {
		return month;
	}

	public static void init(Context context)
	{
		sharedInstance = load(context);
		// Calendar.MONTH counts from 0, so +1 stores 1-12 as load and fromJSON do; for example,
		// March gives 2 + 1 = 3. Calling updateDate right after loading clears totals kept from an
		// earlier day, week or month.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		sharedInstance.updateDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.WEEK_OF_YEAR), calendar.get(Calendar.MONTH)+1);
	}
	
	public static DataCounter shared()
	{
		// On first use this builds the instance from the application context.
		if (sharedInstance == null)
			init(RadioactiveApp.shared.getApplicationContext());
		return sharedInstance;
	}
	
	public static String getFileName()
	{
		return DataCounter.class.getSimpleName();
	}
	
	public static DataCounter load(Context context, String prefsKey)
	{
		FileInputStream fis = null;
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Start from an empty counter dated today in GMT. It is returned unchanged when the file
		// is missing, empty or unreadable, or when its text is not valid JSON.
		sharedInstance = new DataCounter(context, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.WEEK_OF_YEAR), calendar.get(Calendar.MONTH)+1);
		try 
		{
			String fileName;
			// A null or empty key selects the default file named after this class, the same rule
			// save uses, so both address one file.
			if (StringUtils.IsNullOrEmpty(prefsKey))
				fileName = getFileName();
			else
				fileName = prefsKey;
			fis = context.openFileInput(fileName);
			String sDataCounter = FileUtils.toString(fis);
			if (!StringUtils.IsNullOrEmpty(sDataCounter))
			{
				try
				{
					sharedInstance = DataCounter.fromJSON(context, new JSONObject(sDataCounter));
				} 
				catch (JSONException e)
				{
					Log.e(RadioactiveApp.LOG_TAG, e.getMessage());
					if (RadioactiveApp.hasCrittercism) Crittercism.logHandledException(e);
				}
			}
		} 
		catch (Throwable e) 
		{
		} 
		finally
		{
			if (fis != null)
			{
				try 
				{
					fis.close();
				}
				catch (Throwable e)
				{
				}
			}
		}
		bLoadedFromPrefs = true;
		return sharedInstance;
	}
	
	public static DataCounter load(Context context)
	{
		return load(context, null);
	}
	
	public void save(String prefsKey)
	{
		// Without a context there is no file to write to, so the call does nothing.
		if (context == null)
			return;
		String json = this.toJSON().toString();
		BufferedWriter w = null;
		try
		{
			String fileName;
			if (StringUtils.IsNullOrEmpty(prefsKey))
				fileName = getFileName();
			else
				fileName = prefsKey;
			// MODE_PRIVATE replaces earlier file content rather than appending; any exception
			// while opening or writing is ignored.
			w  =  new BufferedWriter(new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE)));
			w.write(json);
			w.flush();
		}
		catch (Throwable e)
		{
		}
		finally
		{
			if (w != null)
			{
				try
				{
					w.close();
				}
				catch (Throwable e)
				{
				}
			}
		}
	}
	
	public void save()
	{
		save(null);
	}
	
	@Override
	public JSONObject toJSON()
	{
		JSONObject obj = JSONUtils.createJSONObject(this);
		try
		{
			obj.put(kJSON_day, this.day);
			obj.put(kJSON_week, this.week);
			obj.put(kJSON_month, this.month);
			// The breakdown is a JSON array of the per-type records in the HashMap's unspecified
			// order; fromJSON rebuilds the keys from each record's dataType.
			obj.put(KJSON_dataUsage, JSONUtils.toJSON(dataUsages.values()));
		} 
		catch (JSONException e)
		{
			Log.e(RadioactiveApp.LOG_TAG, e.getMessage());
		}
		return obj;
	}
	
	public static DataCounter fromJSON(Context context, JSONObject json)
	{
		DataCounter dataCounter = null;
		try 
		{
			HashMap<String, DataUsage> dataUsages = new HashMap<String, DataUsage>();
			// A missing or non-array breakdown gives no totals. Entries that are not objects, or
			// that DataUsage.fromJSON rejects, are skipped, and a later entry of the same type
			// replaces an earlier one.
			JSONArray json_dataUsages = json.optJSONArray(KJSON_dataUsage);
			if (json_dataUsages != null)
			{
				int count = json_dataUsages.length();
				for (int i = 0; i < count; i++)
				{
					JSONObject json_dataUsage = json_dataUsages.optJSONObject(i);
					if (json_dataUsage != null)
					{
						DataUsage usage = DataUsage.fromJSON(json_dataUsage);
						if (usage != null)
						{
							dataUsages.put(usage.getDataType(), usage);
						}
					}
				}
			}
			// A missing or non-integer day, week or month throws here. That also drops the parsed
			// totals and falls through to the fresh counter below.
			dataCounter = new DataCounter(context, json.getInt(kJSON_day), json.getInt(kJSON_week), json.getInt(kJSON_month), dataUsages);
		} 
		catch (JSONException e)
		{
			Log.e(RadioactiveApp.LOG_TAG, e.getMessage());
			if (RadioactiveApp.hasCrittercism) Crittercism.logHandledException(e);
		}
		if (dataCounter == null)
		{
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			dataCounter = new DataCounter(context, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.WEEK_OF_YEAR), calendar.get(Calendar.MONTH)+1);
		}
		return dataCounter;
	}
	
	public DataUsage getAllDataUsage()
	{
		// Sums each period over all types into a new record that is not stored; for example, day
		// totals of 100 and 50 give 150. With no types, all three sums stay 0.
		DataUsage allUsage = new DataUsage(KJSON_dataAll);
		Collection<DataUsage> collUsages = dataUsages.values();
		for (DataUsage usage : collUsages)
		{
			allUsage.setDataForMonth(allUsage.getDataForMonth() + usage.getDataForMonth());
			allUsage.setDataForWeek(allUsage.getDataForWeek() + usage.getDataForWeek());
			allUsage.setDataForDay(allUsage.getDataForDay() + usage.getDataForDay());
		}
		return allUsage;
	}
	
	public DataUsage getDataUsage(String type)
	{
		return dataUsages.get(type);
	}
	
	public synchronized void updateUsage(String type, long dataUsed, int dayOfMonth, int weekOfYear, int monthOfYear)
	{
		// Rolling the date first means an amount for a new day is added after the old day's total
		// is cleared, not wiped by it.
		this.updateDate(dayOfMonth, weekOfYear, monthOfYear);
		this.updateUsage(type, dataUsed);
		
	}
	
	public synchronized void updateUsage(String type, long dataUsed)
	{
		// An unseen type starts at zero, so its first amount becomes all three of its totals.
		if (!dataUsages.containsKey(type))
			dataUsages.put(type, new DataUsage(type));
		DataUsage usage =  dataUsages.get(type);
		// The same amount goes to day, week and month, so month >= week >= day holds while amounts
		// are non-negative and resets come only through updateDate.
		usage.setDataForDay(usage.getDataForDay() + dataUsed);
		usage.setDataForWeek(usage.getDataForWeek() + dataUsed);
		usage.setDataForMonth(usage.getDataForMonth() + dataUsed);
	}
	
	/**
	 * Only the largest changed unit is checked: a month change clears all three totals, a week
	 * change clears week and day, a day change clears day. After a month or week change the stored
	 * smaller units are updated as well, so the next call with the same values clears nothing. For
	 * example, stored 31/5/1 followed by 1/1/2 clears everything and stores 1/1/2.
	 */
	public synchronized void updateDate(int dayOfMonth, int weekOfYear, int monthOfYear)
	{
		if (this.month != monthOfYear)
		{
			Collection<DataUsage> collUsages = dataUsages.values();
			for (DataUsage usage : collUsages)
			{
				usage.setDataForMonth(0);
				usage.setDataForWeek(0);
				usage.setDataForDay(0);
			}
			this.month = monthOfYear;
			this.week = weekOfYear;
			this.day = dayOfMonth;
		}
		else if (this.week != weekOfYear)
		{
			Collection<DataUsage> collUsages = dataUsages.values();
			for (DataUsage usage : collUsages)
			{
				usage.setDataForWeek(0);
				usage.setDataForDay(0);
			}
			this.week = weekOfYear;
			this.day = dayOfMonth;
		}
		else if (this.day != dayOfMonth)
		{
			Collection<DataUsage> collUsages = dataUsages.values();
			for (DataUsage usage : collUsages)
			{
				usage.setDataForDay(0);
			}
			this.day = dayOfMonth;
		}
		
	}
	
	@Override
	public String toString()
	{
		return this.toJSON().toString();
	}
}
