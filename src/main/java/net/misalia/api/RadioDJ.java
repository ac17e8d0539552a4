/*
 * Maps a DJ JSON object, read from its NodeID, Name and Image keys, into nullable strings;
 * ListOfRadioDJs keeps only DJs passing isValid. toJSON writes those three fields under the field
 * names.
 */
package net.misalia.api;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class RadioDJ implements IJSONifyableObject
{
	private String djID            		= null;
	private String djName          		= null;
	private String djImage              	= null;
	private String djDescription	        = null;
	
	public RadioDJ(JSONObject json) 
	{
		// The constructor dereferences its argument, so it needs a non-null object; absent or
		// JSON-null keys give null, and a numeric NodeID such as 42 is stored as "42" through
		// optString.
		djID 			= (json.isNull("NodeID") == false)		? json.optString("NodeID") 	: null;
		djName 			= (json.isNull("Name") == false) 		? json.optString("Name") 		: null;
		djImage 		= (json.isNull("Image") == false) 		? json.optString("Image") 	: null;
	}
	
	/**
	 * Is it a valid object?
	 */
	public boolean isValid()
	{
		return StringUtils.IsNullOrEmpty(djID, djName, djImage) == false;
	}
	
	public String getId() 
	{
		return djID;
	}
	
	public String getName() 
	{
		return djName;
	}
	
	public String getImageUrl()
	{
		return djImage;
	}
	
	public String getDescription()
	{
		return djDescription;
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
 			json.put("djID", JSONUtils.toJSON(djID));
 			json.put("djName", JSONUtils.toJSON(djName));
 			json.put("djImage", JSONUtils.toJSON(djImage));
 			} catch( JSONException e) {}

 		return json;
 	}
}
