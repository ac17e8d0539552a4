package net.misalia.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

/**
 * Reads DJs from the first document's "astroradio_announcer" array under "cms_documents".
 */
public class ListOfRadioDJs implements IJSONifyableObject
{
	private final List<RadioDJ> listOfDJs = new ArrayList<>();
	
	/**
	 * Constructor to create object from JSON
	 */
	public ListOfRadioDJs(JSONObject json)
	{
		if (json != null)
		{
			// Both optJSONArray and optJSONObject give null on a missing or wrongly typed key, so
			// each step of the lookup is checked before the next call.
			JSONArray json_documents = json.optJSONArray("cms_documents");
			JSONObject json_document = (json_documents != null) ? json_documents.optJSONObject(0) : null;
			JSONArray json_array = (json_document != null) ? json_document.optJSONArray("astroradio_announcer") : null;
			if (json_array != null && json_array.length() > 0)
			{
				final int num_length = json_array.length();
				for (int i=0; i < num_length; i++) 
				{
					JSONObject json_object = json_array.optJSONObject(i);
					if (json_object != null)
					{
						RadioDJ item = new RadioDJ(json_object);
						// DJs missing an id, name or image are dropped.
						if (item.isValid())
						{
							listOfDJs.add(item);
						}
					}
				}
			}
		}
	}
	
	public boolean isValid()
	{
		// True only when at least one DJ was kept.
		return (listOfDJs.isEmpty() == false);
	}   
	
	/**
	 * @return list of Radio DJs
	 */
	public List<RadioDJ> getListOfDJs()
	{
		return ((listOfDJs.isEmpty() == false) ? listOfDJs : new ArrayList<RadioDJ>());
	}
	
	@Override
 	public String toString()
 	{
 		return this.toJSON().toString();
 	}

	@Override
 	public JSONObject toJSON() 
 	{
 		JSONObject json = new JSONObject();
 		try {
 			json.put("listOfDJs", JSONUtils.toJSON(listOfDJs));
 			} catch( JSONException e) {}

 		return json;
 	}

}
