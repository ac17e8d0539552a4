/*
 * Builds a list of StationPodcastCategory from a JSON array in array order, skipping slots that
 * are not objects. Every built category is added with no validity check, so isValid only reports
 * whether the array held at least one object.
 */
package net.misalia.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class ListOfPodcastCategories implements IJSONifyableObject
{
	private final List<StationPodcastCategory> listOfPodcastCategories = new ArrayList<>();
	
	/**
	 * Constructor to create object from JSON
	 */
	public ListOfPodcastCategories(JSONArray json)
	{
		if (json != null)
		{
			final int json_len = json.length();
			for (int i=0; i < json_len; i++) 
			{
				JSONObject json_object = json.optJSONObject(i);
				if (json_object != null)
				{
					StationPodcastCategory newsItem = new StationPodcastCategory(json_object);
					listOfPodcastCategories.add(newsItem);
				}
			}
		}
	}
	
	/**
	 * Is it a valid object?
	 */
	public boolean isValid()
	{
		// True only when at least one category was added.
		return (listOfPodcastCategories.isEmpty() == false);
	}
	
	/**
	 * @return list of categories
	 */
	public List<StationPodcastCategory> getListOfCategories()
	{
		// A non-empty list is returned as is and shares state with this object; an empty one is
		// replaced by a new list, so nothing added to it is kept.
		return ((listOfPodcastCategories.isEmpty() == false) ? listOfPodcastCategories : new ArrayList<StationPodcastCategory>());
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
 			json.put("listOfPodcastCategories", JSONUtils.toJSON(listOfPodcastCategories));
 			} catch( JSONException e) {}

 		return json;
 	}


}
