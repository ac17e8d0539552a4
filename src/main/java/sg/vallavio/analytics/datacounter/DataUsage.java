/*
 * Holds one data type's totals for the current day, week and month, which DataCounter adds to and
 * resets through the setters. It converts to and from JSON for DataCounter's saved file. It also
 * implements Parcelable, so it can be written into an Android Parcel and recreated through
 * CREATOR.
 */
package sg.vallavio.analytics.datacounter;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.crittercism.app.Crittercism;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class DataUsage implements IJSONifyableObject, Parcelable
{

	public static final String kJSON_dataType = "dataType";
	/**
	 * Key under which DataCounter stores this record; it is also written to JSON and to parcels.
	 */
	protected String dataType;
	public static final String kJSON_dataForDay = "dataForDay";
	protected long dataForDay;
	public static final String kJSON_dataForWeek = "dataForWeek";
	protected long dataForWeek;
	public static final String kJSON_dataForMonth = "dataForMonth";
	protected long dataForMonth;
	
	public DataUsage(String _dataType)
	{
		// New types start with all three totals at zero.
		this(_dataType, 0, 0, 0);
	}
	
	public DataUsage(String _dataType, long _dataForDay, long _dataForWeek, long _dataForMonth)
	{
		this.dataType = _dataType;
		this.dataForDay = _dataForDay;
		this.dataForWeek = _dataForWeek;
		this.dataForMonth = _dataForMonth;
	}
	
	public String getDataType() {
		return dataType;
	}

	public long getDataForDay() {
		return dataForDay;
	}
	
	public void setDataForDay(long _dataForDay)
	{
		this.dataForDay = _dataForDay;
	}
	

	public long getDataForWeek() {
		return dataForWeek;
	}
	
	public void setDataForWeek(long _dataForWeek)
	{
		this.dataForWeek = _dataForWeek;
	}

	public long getDataForMonth() {
		return dataForMonth;
	}

	public void setDataForMonth(long _dataForMonth)
	{
		this.dataForMonth = _dataForMonth;
	}
	
	public static DataUsage fromJSON(JSONObject json)
	{
		DataUsage dataUsage = null;
		try 
		{
			// All four keys are required; if any is missing or cannot be converted, null is
			// returned and DataCounter.fromJSON skips the entry.
			dataUsage = new DataUsage(json.getString(kJSON_dataType), json.getLong(kJSON_dataForDay), json.getLong(kJSON_dataForWeek), json.getLong(kJSON_dataForMonth));
		} 
		catch (JSONException e) 
		{
			Log.e(RadioactiveApp.LOG_TAG, e.getMessage());
			if (RadioactiveApp.hasCrittercism) Crittercism.logHandledException(e);
		}
		return dataUsage;
	}
	@Override
	public JSONObject toJSON()
	{
		// Writes the same four keys that fromJSON reads back.
		JSONObject obj = JSONUtils.createJSONObject(this);
		try
		{
			obj.put(kJSON_dataType, this.dataType);
			obj.put(kJSON_dataForDay, this.dataForDay);
			obj.put(kJSON_dataForWeek, this.dataForWeek);
			obj.put(kJSON_dataForMonth, this.dataForMonth);
		} 
		catch (JSONException e)
		{
			Log.e(RadioactiveApp.LOG_TAG, e.getMessage());
		}
		return obj;
	}
	
	@Override
	public String toString()
	{
		return this.toJSON().toString();
	}

	@Override
	public int describeContents() {
		// Nothing special such as a file descriptor is written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order must match the Parcel constructor's read order: type, then day, week and
		// month.
		out.writeString(dataType);
		out.writeLong(dataForDay);
		out.writeLong(dataForWeek);
		out.writeLong(dataForMonth);
	}
	
	public static final Parcelable.Creator<DataUsage> CREATOR
    = new Parcelable.Creator<DataUsage>() 
	{
		public DataUsage createFromParcel(Parcel in) 
		{
			return new DataUsage(in);
		}
		
		public DataUsage[] newArray(int size) 
		{
			return new DataUsage[size];
		}
	};
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them; reordering either side would
	 * swap the totals between periods.
	 */
	DataUsage(Parcel in) 
	{
		dataType = in.readString();
		dataForDay = in.readLong();
		dataForWeek = in.readLong();
		dataForMonth = in.readLong();
	}
}
