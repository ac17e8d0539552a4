/*
 * Builds a list of EntertainmentNewsSection from a JSON array in array order, skipping slots that
 * are not objects. Unlike the item lists, sections get no validity check, so a section object with
 * no keys is still added and makes isValid true.
 */
package net.misalia.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class ListOfEntertainmentNewsSections implements IJSONifyableObject 
{
	private final List<EntertainmentNewsSection> listOfNewsSections = new ArrayList<>();
	
	/**
	 * Constructor to create object from JSON
	 */
	public ListOfEntertainmentNewsSections(JSONArray json)
	{
		if (json != null)
		{
			final int json_len = json.length();
			for (int i=0; i < json_len; i++) 
			{
				JSONObject json_object = json.optJSONObject(i);
				// A null or non-object slot is passed over because the section constructor
				// dereferences its argument.
				if (json_object != null)
				{
					EntertainmentNewsSection newsSection = new EntertainmentNewsSection(json_object);
					listOfNewsSections.add(newsSection);
				}
			}
		}
	}
	
	
	/**
	 * Is it a valid object?
	 */
	public boolean isValid()
	{
		// True only when at least one section was kept.
		return (listOfNewsSections.isEmpty() == false);
	}
	
	/**
	 * @return list of news sections
	 */
	public List<EntertainmentNewsSection> getListOfSections()
	{
		// Returns the live list when it has sections, otherwise a new empty list that is not
		// connected to this object.
		return ((listOfNewsSections.isEmpty() == false) ? listOfNewsSections : new ArrayList<EntertainmentNewsSection>());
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
 			json.put("listOfNewsSections", JSONUtils.toJSON(listOfNewsSections));
 			} catch( JSONException e) {}

 		return json;
 	}
}
