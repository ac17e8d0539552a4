/*
 * Reads one news section from a JSON object: four nullable strings plus an items array that
 * becomes a list of EntertainmentNews. The constructor dereferences its argument, so it needs a
 * non-null object, which ListOfEntertainmentNewsSections checks for. The item list is filled only
 * during construction, and getListOfNews hands out that same list, so changes made through it show
 * up in toJSON.
 */
package net.misalia.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class EntertainmentNewsSection implements IJSONifyableObject
{
	private String 				id				= null;
	private String 				title			= null;
	private String 				image			= null;
	private String 				displayPath		= null;
	/**
	 * Keeps input order; never null, and empty when items is absent, is not an array or holds
	 * nothing valid.
	 */
	private final List<EntertainmentNews>	items	= new ArrayList<>();
	
	/**
	 * Constructor to create object from JSON
	 */
	public EntertainmentNewsSection(JSONObject json)
	{
		
		/*
		 * Sample JSON formatting for single item
			{
            "id": "...",
            "title": "...",
            "image": "~/getmedia/...",
            "displayPath": "...",
            "items": [...]
        	}
        */

      	id 				= (json.isNull("id") == false)			? json.optString("id") 	: null;
 		title			= (json.isNull("title") == false) 		? json.optString("title") 	: null;
		image 			= (json.isNull("image") == false)		? json.optString("image") 		: null;
		displayPath		= (json.isNull("displayPath") == false)	? json.optString("displayPath") 	: null;
		           		
		if (json.has("items"))
		{
			// optJSONArray gives null when items is present but not an array, for example a
			// string, and the list then stays empty.
			JSONArray json_array = json.optJSONArray("items");
			if (json_array != null)
			{
				for (int i=0; i < json_array.length(); i++) 
				{
					// Slots that are not objects, such as a number, are skipped, and built entries
					// failing isValid are dropped, so an array of three with one number yields at
					// most two items.
					JSONObject json_object = json_array.optJSONObject(i);
					if (json_object == null)
					{
						continue;
					}
					EntertainmentNews item = new EntertainmentNews(json_object);
					if (item.isValid())
					{
						items.add(item);
					}
				}
			}
		}
	}
	
	public String getId() 
	{
		return id;
	}
	
	public String getTitle() 
	{
		return title;
	}
	
	public String getImageUrl()
	{
		return image;
	}
	
	/**
	 * @return list of news entries
	 */
	public List<EntertainmentNews> getListOfNews()
	{
		return items;
	}
	
	public String getDisplayPath()
    {
    	return displayPath;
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
 			json.put("id", JSONUtils.toJSON(id));
 			json.put("title", JSONUtils.toJSON(title));
 			json.put("image", JSONUtils.toJSON(image));
 			json.put("displayPath", JSONUtils.toJSON(displayPath));
 			json.put("items", JSONUtils.toJSON(items));
 			} catch( JSONException e) {}

 		return json;
 	}
}
