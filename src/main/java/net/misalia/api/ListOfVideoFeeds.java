package net.misalia.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

/**
 * Wraps every video section object in the config's "videos" array; sections are checked with
 * StationEventVideoSection.isValid where they are shown.
 */
public class ListOfVideoFeeds implements IJSONifyableObject
{
	private final List<StationEventVideoSection> listOfVideos = new ArrayList<>();
	
	/**
	 * Constructor to create object from JSON
	 */
	public ListOfVideoFeeds(JSONArray json)
	{
		if (json != null)
		{
			final int json_len = json.length();
			for (int i=0; i < json_len; i++) 
			{
				JSONObject json_object = json.optJSONObject(i);
				// Non-object slots in the array are skipped.
				if (json_object != null)
				{
					listOfVideos.add(new StationEventVideoSection(json_object));
				}
			}
		}
	}
	
	/**
	 * @return list of video sections
	 */
	public List<StationEventVideoSection> getListOfVideos()
	{
		return listOfVideos;
	}

	@Override
	public JSONObject toJSON() 
	{
		JSONObject json = new JSONObject();
		try {
			json.put("listOfVideos", JSONUtils.toJSON(listOfVideos));
			} catch( JSONException e) {}

		return json;
	}
}
