/*
 * Turns a JSON array of contest and promotion objects into a list of ContestAndPromo in array
 * order. Slots that are not objects, and entries that fail isValid, are dropped. The list is
 * filled only in the constructor, so isValid and the getter reflect what survived that filtering.
 */
package net.misalia.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class ListOfContestsAndPromos implements IJSONifyableObject
{
	private final List<ContestAndPromo> listOfContestsAndPromos = new ArrayList<>();
	
	/**
	 * Constructor to create object from JSON
	 */
	public ListOfContestsAndPromos(JSONArray json)
	{
		if (json != null)
		{
			final int json_len = json.length();
			if (json_len > 0)
			{
				for (int i=0; i < json_len; i++) 
				{
					JSONObject json_object = json.optJSONObject(i);
					
					if (json_object != null)
					{
						ContestAndPromo item = new ContestAndPromo(json_object);
						if (item.isValid())
						{
							listOfContestsAndPromos.add(item);
						}
					}
				}
			}
		}
	}
	
	/**
	 * @return list of contests and promotions
	 */
	public List<ContestAndPromo> getListOfContestsAndPromos()
	{
		// When non-empty, the live list is returned, so edits through it reach toJSON; when empty,
		// a fresh list is returned, so additions to it are not kept.
		return ((listOfContestsAndPromos.isEmpty() == false) ? listOfContestsAndPromos : new ArrayList<ContestAndPromo>());
	}
	
	/**
	 * Is it a valid object?
	 */
	public boolean isValid()
	{
		// Returns true only when at least one entry was kept.
		return (listOfContestsAndPromos.isEmpty() == false);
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
			json.put("listOfContestsAndPromos", JSONUtils.toJSON(listOfContestsAndPromos));
			} catch( JSONException e) {}

		return json;
	}

}
