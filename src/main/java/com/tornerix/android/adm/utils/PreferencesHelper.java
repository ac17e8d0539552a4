package com.tornerix.android.adm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferencesHelper 
{
	private static SharedPreferences getSdkPreferences(Context context)
	{
		return context.getSharedPreferences("SDK",Context.MODE_PRIVATE);
	}

	public static boolean isConnetion( Context context){
		return getSdkPreferences(context).getBoolean("connetion", false);
	}
	
	public static void  setConnection(Context context, boolean connection)
	{
		getSdkPreferences(context).edit().putBoolean("connetion", connection).commit();
	}
	
	public static JSONArray getCacheSegments(Context context, boolean debug)
	{
		try
		{
			SharedPreferences pref = getSdkPreferences(context);

	        long expiryCacheTime = pref.getLong("time", 0);
	        long currentTime = getTime();
	        
			if(debug)
			{
		        LogUtils.i("KRUX SDK Segments Time Expiry "+expiryCacheTime);

		        LogUtils.i("KRUX SDK Current Time "+currentTime);
			}
			
	        if ( currentTime < expiryCacheTime )
	        {
	            JSONArray jsonArray = new JSONArray(pref.getString("data", "[]"));
	            if(debug)
	            {
	             LogUtils.i("KRUX CACHE SEGMENTS"+jsonArray.toString());
	            }
	            return jsonArray;
	        }
	        else
	        {
	            pref.edit().clear().commit();
	        }
		}catch(JSONException e){
			LogUtils.e(e.getMessage());
		}
		
        return null;
	}
	
	public static void setSegments(JSONArray segments, long cacheTime, Context context)
	{
        SharedPreferences.Editor editor = getSdkPreferences(context).edit();
        editor.putString("data", segments.toString());  // storing string
        editor.putLong("time", cacheTime+ getTime() ); // storing long
        editor.commit(); // commit changes
	}
	
	public static  long getTime()
	{
		Time now = new Time();
        now.setToNow();
        return now.toMillis(false);
	}
	
	public static long getExpiryCacheTime( Context context)
	{
		return getSdkPreferences(context).getLong("time", 0);
	}
	
	
}
