/*
 * Reads a native ad's title, description, landing URL and screenshot URL from a JSON object, and
 * isValid lets callers reject ads before use. A null object leaves every field null. Otherwise a
 * missing or JSON-null key gives an empty string, except that a missing screenshots key leaves the
 * image URL null.
 */
package net.misalia.api;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.IJSONifyableObject;

public class InMobiNativeAdObj implements IJSONifyableObject
{	
	private String title;
	private String description;
	private String clickthruUrl;
	private String imageUrl;
	
	/**
	 * Constructor to create object from JSON
	 */
	public InMobiNativeAdObj(JSONObject json)
	{
		if (json != null)
		{
			title = (json.isNull("title") == false) ? json.optString("title") : "";

			description = (json.isNull("description") == false) ? json.optString("description") : "";
			
			clickthruUrl = (json.isNull("landingURL") == false) ? json.optString("landingURL") : "";
			
			if (json.has("screenshots"))
			{
				// optJSONObject gives null when "screenshots" is present but not an object, and
				// the image URL is then left empty.
				JSONObject screenshotsObj = json.optJSONObject("screenshots");
				imageUrl = (screenshotsObj != null && screenshotsObj.isNull("url") == false) ? screenshotsObj.optString("url") : "";
			}
		}
	}
	
	public boolean isValid()
	{
		return StringUtils.IsNullOrEmpty(title, imageUrl, clickthruUrl) == false;
	}
	
	public String getAdsTitle()
	{
		return title;
	}
	
	public String getAdsDescription()
	{
		return description;
	}
	
	public String getAdsClickthruUrl()
	{
		return clickthruUrl;
	}
	
	public String getAdsImageUrl()
	{
		return imageUrl;
	}
	
	@Override
	public JSONObject toJSON()
	{
		JSONObject json = new JSONObject();
		try {
			// org.json's put with a null value removes the key, so fields left null, such as
			// imageUrl without screenshots, are omitted rather than written.
			json.put("title", title);
			json.put("description", description);
			json.put("clickthruUrl", clickthruUrl);
			json.put("imageUrl", imageUrl);
		} catch( JSONException e) {e.printStackTrace();}

		return json;
	}

}
