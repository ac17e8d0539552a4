/*
 * Maps one contest or promotion JSON object into four nullable strings. Callers check it with
 * isValid before keeping it, and toJSON, which toString also uses, writes it back out. A missing
 * or null key leaves its field null, and the image value is only transformed when read through
 * getImageUrl.
 */
package net.misalia.api;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.ThumbikUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class ContestAndPromo implements IJSONifyableObject
{
	private String 				itemTitle		= null;
	private String 				itemDescription = null;
	private String 				itemImageUrl	= null;
	private String 				itemUrl 		= null;
		
	public ContestAndPromo() {}

	/*
	 * Sample JSON formatting for single item
	 		{
    			"url": "...",
    			"title": "...",
    			"description": "...",
    			"image": "..."
  			}
	 */
	public ContestAndPromo(JSONObject json) 
	{
		// isNull is true both for an absent key and for JSON null; any other value goes through
		// optString, so a number such as 5 is stored as "5".
		itemUrl 		= (json.isNull("url") == false)			? json.optString("url") 		: null;
		itemTitle 		= (json.isNull("title") == false) 		? json.optString("title") 		: null;
		itemDescription	= (json.isNull("description") == false) 	? json.optString("description") 	: null;
		itemImageUrl 	= (json.isNull("image") == false)		? json.optString("image") 	: null;
	}
	
	public boolean isValid()
	{
		return StringUtils.IsNullOrEmpty(itemTitle, itemDescription) == false;
	}

	public String getFormUrl() 
	{
		return itemUrl;
 	}

	public String getTitle() 
	{
		return itemTitle;
	}
	
	public String getDescription()
	{
		return itemDescription;
	}
	
	public String getImageUrl()
	{
		// The stored image value is passed to ThumbikUtils.imageUrl with the fixed arguments 305
		// and 152 on every call, while toJSON keeps the raw value.
		return ThumbikUtils.imageUrl(itemImageUrl, 305, 152);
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
 			// Output keys are the field names, not the url, title, description and image keys the
 			// constructor reads.
 			json.put("itemUrl", JSONUtils.toJSON(itemUrl));
 			json.put("itemTitle", JSONUtils.toJSON(itemTitle));
 			json.put("itemDescription", JSONUtils.toJSON(itemDescription));
 			json.put("itemImageUrl", JSONUtils.toJSON(itemImageUrl));
 		} catch( JSONException e) {}

 		return json;
 	}
}
