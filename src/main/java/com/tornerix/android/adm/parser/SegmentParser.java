/*
 * Extracts body.segments from a response. Returns an empty array when the response is null, either
 * key is missing, or a value has the wrong type, logging an error in that last case.
 */
package com.tornerix.android.adm.parser;

import com.tornerix.android.adm.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SegmentParser {

	
	public static JSONArray parseSegments(JSONObject response) {
		JSONArray result = new JSONArray();
		
		try {
			
	        if (response != null && response.has("body")) {
	        	
	        	JSONObject body = response.getJSONObject("body");
	        	
				if (body.has("segments")) {
					result = body.getJSONArray("segments");
				}
	        }
	 		        
		} catch (JSONException e) {
			LogUtils.e("Krux SDK parse segments error");
		}
		
		return result;
	}
}
