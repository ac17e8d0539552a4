/*
 * Filters a JSON array of programs into RadioShow entries in array order: slots that are not
 * objects are skipped, and shows failing RadioShow.isValid are dropped. isValid here then says
 * whether any show survived.
 */
package net.misalia.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class ListOfRadioShows implements IJSONifyableObject 
{
	private final List<RadioShow> listOfShows = new ArrayList<>();
	
	/**
	 * @param json a list of programs
	 */
	public ListOfRadioShows(JSONArray json)
	{
		if (json != null)
		{
			final int json_len = json.length();
			
			// Example: an array of four where one slot is JSON null and one show is invalid leaves
			// two shows.
			for (int i=0; i < json_len; i++) 
			{
				JSONObject json_program = json.optJSONObject(i);
				if (json_program != null)
				{
					RadioShow item = new RadioShow(json_program);
					if (item.isValid())
					{
						listOfShows.add(item);
					}
				}
			}
		}
	}
	
	
	/**
	 * Is it a valid object?
	 */
	public boolean isValid()
	{
		// True only when at least one show was kept.
		return (listOfShows.isEmpty() == false);
	}   
	
	/**
	 * @return list of Radio shows
	 */
	public List<RadioShow> getListOfShows()
	{
		// Returns the live list, or a new empty list when none were kept.
		return ((listOfShows.isEmpty() == false) ? listOfShows : new ArrayList<RadioShow>());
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
			json.put("listOfShows", JSONUtils.toJSON(listOfShows));
		} catch( JSONException e) {e.printStackTrace();}

		return json;
	}

}
