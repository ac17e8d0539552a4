/*
 * Holds one entertainment news entry read from a JSON object into five nullable strings;
 * EntertainmentNewsSection builds these and keeps only those passing isValid. Only the thumbnail
 * is transformed on read, while the image and every other field are returned and serialised as
 * stored.
 */
package net.misalia.api;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.ThumbikUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class EntertainmentNews implements IJSONifyableObject
{
	private String 				title			= null;
	private String 				description 	= null;
	private String 				image			= null;
	private String 				thumbnail		= null;
	private String 				url 			= null;
		
	public EntertainmentNews() {}

	/*
	 * Sample JSON formatting for single item
			{
            "title": "...",
            "description": "...",
            "image": "~/getmedia/...",
            "thumbnail": "",
            "url": "..."
        	}
	 */
	public EntertainmentNews(JSONObject json) 
	{
		// Absent keys and JSON null both give null; other values are stored through optString, so
		// non-string values become their string form.
		title 			= (json.isNull("title") == false)			? json.optString("title") 		: null;
		description 	= (json.isNull("description") == false) 	? json.optString("description") 	: null;
		image	 		= (json.isNull("image") == false) 			? json.optString("image") 	: null;
		thumbnail		= (json.isNull("thumbnail") == false)		? json.optString("thumbnail") 		: null;
		url		 		= (json.isNull("url") == false)				? json.optString("url") 	: null;
	}
	
	public boolean isValid()
	{
		return StringUtils.IsNullOrEmpty(title, description) == false;
	}

	public String getTitle() 
	{
		return title;
 	}

	public String getDescription() 
	{
		return description;
	}
	
	public String getImageUrl()
	{
		return image;
	}
	
	public String getNewsUrl()
	{
		return url;
	}
	
	public String getThumbnailUrl()
	{
		// Unlike getImageUrl, which returns the raw value, the thumbnail is passed through
		// StringUtils.EmptyIfNull before ThumbikUtils.imageUrl with the fixed arguments 305 and
		// 152.
		return ThumbikUtils.imageUrl(StringUtils.EmptyIfNull(thumbnail), 305, 152);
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
 			// Uses the same key names the constructor reads, so the output has the input's shape.
 			json.put("title", JSONUtils.toJSON(title));
 			json.put("description", JSONUtils.toJSON(description));
 			json.put("image", JSONUtils.toJSON(image));
 			json.put("thumbnail", JSONUtils.toJSON(thumbnail));
 			json.put("url", JSONUtils.toJSON(url));
 			} catch( JSONException e) {}

 		return json;
 	}
}
