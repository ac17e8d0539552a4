/*
 * Value object for one ad: the URL whose cached screenshot stands for it, plus its display text.
 * It can be built empty, from two strings, or from a JSONObject. It turns back into JSON through
 * toJSON, which toString also uses. equals and hashCode both use exactly the two fields, so equal
 * items hash alike and can serve as set or map keys.
 */
package views.obleno;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class OblenoItem implements IJSONifyableObject, Serializable
{
	private static final long serialVersionUID = 1L;
	private String adsUrl = null;
	private String adsText = null;
	
	public OblenoItem()
	{
	}
	
	public OblenoItem(String adsUrl, String text)
	{
		this.adsUrl = adsUrl;
		this.adsText = text;
	}
	
	public OblenoItem(JSONObject obj)
	{
		// A null obj leaves both fields null. optString returns "" for a missing key, so a JSON
		// item without adsUrl gets "" rather than null and fails isValid.
		if(obj != null)
		{
			adsUrl = obj.optString("adsUrl");
			adsText = obj.optString("adsText");
		}
	}
	
	public boolean isValid()
	{
		// Only the URL decides validity; the text may be null or empty.
		return !StringUtils.IsNullOrEmpty(adsUrl);
	}
	
	public String getAdsUrl()
	{
		return adsUrl;
	}
	
	public String getAdsText()
	{
		return adsText;
	}
	
	@Override
	public String toString()
	{
		return toJSON().toString();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((adsText == null) ? 0 : adsText.hashCode());
		result = prime * result + ((adsUrl == null) ? 0 : adsUrl.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OblenoItem other = (OblenoItem) obj;
		if (adsText == null) {
			if (other.adsText != null)
				return false;
		} else if (!adsText.equals(other.adsText))
			return false;
		if (adsUrl == null) {
			if (other.adsUrl != null)
				return false;
		} else if (!adsUrl.equals(other.adsUrl))
			return false;
		return true;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		
		// A JSONException is swallowed, so the returned object may lack any key whose put failed.
		try {
			obj.put("adsUrl", StringUtils.EmptyIfNull(adsUrl));
			obj.put("adsText", JSONUtils.toJSON(adsText));
		} catch (JSONException e) {
		}
		
		return obj;
	}
}
