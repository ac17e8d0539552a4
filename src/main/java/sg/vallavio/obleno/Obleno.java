/*
 * Builds an ad-zone configuration from JSON: two base URLs plus integer zone ids and one duration.
 * It accepts two layouts. The "zoneId" object is keyed by placement (right_banner, splash, text),
 * and the "zones" object is keyed by insertion point (preroll, midroll, splash, fallback,
 * on_song_metadata). "zones" is read second, so its values win where both layouts set a field. Any
 * id whose key is absent stays 0, which isValid treats as unset. The copy constructor and toJSON
 * carry all ten fields.
 */
package sg.vallavio.obleno;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class Obleno implements IJSONifyableObject, Serializable
{
	private static final long serialVersionUID = 3626265743365575425L;
	
	/**
	 * Key for the image id inside each "zones" entry, and inside on_song_metadata under both
	 * "zones" and "durations".
	 */
	private static final String IMAGE_KEY = "img_300x250";
	private static final String VIDEO_KEY = "video";
	private static final String TEXT_KEY = "text";
	private static final String DURATION_KEY = "duration_img_300x250";
	
	private String afrBaseUrl = null;
	private String splashAdsBaseUrl = null;
	/**
	 * Every id starts at 0 and keeps that value when its key is missing.
	 */
	private int imagePrerollZoneId = 0;
	private int imageMidrollZoneId = 0;
	private int imageFallbackZoneId = 0;
	private int textPrerollZoneId = 0;
	private int textMidrollZoneId = 0;
	private int splashVideoZoneId = 0;
	private int songCompanionZoneId = 0;
	private int songCompanionDuration = 0;
	
	public Obleno(JSONObject json)
	{
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// stores an empty string.
		afrBaseUrl = json.isNull("frame_url") == false ? json.optString("frame_url") : "";
		splashAdsBaseUrl = json.isNull("xml_url") == false ? json.optString("xml_url") : "";
		

		if (json.has("zoneId"))
		{
			JSONObject json_zoneId = json.optJSONObject("zoneId");
			if (json_zoneId != null)
			{
				if (json_zoneId.has("right_banner"))
				{
					// optInt returns 0 for a missing sub-key, so a right_banner object without
					// "fallback" leaves that id 0.
					imagePrerollZoneId = json_zoneId.optJSONObject("right_banner").optInt("preroll");
					imageMidrollZoneId = json_zoneId.optJSONObject("right_banner").optInt("midroll");
					imageFallbackZoneId = json_zoneId.optJSONObject("right_banner").optInt("fallback");
				}
				
				if (json_zoneId.has("splash"))
				{
					splashVideoZoneId = json_zoneId.optJSONObject("splash").optInt("video");
				}
				
				if (json_zoneId.has("text"))
				{
					textPrerollZoneId = json_zoneId.optJSONObject("text").optInt("preroll");
					textMidrollZoneId = json_zoneId.optJSONObject("text").optInt("midroll");
				}
			}
		}
		
		// Read after "zoneId", so for any field that both layouts set, the value from "zones"
		// replaces the earlier one.
		if (json.has("zones"))
		{
			JSONObject json_zoneId = json.optJSONObject("zones");
			if (json_zoneId != null)
			{
				if (json_zoneId.has("preroll"))
				{
					JSONObject preroll_json = json_zoneId.optJSONObject("preroll");
					// Both ids are overwritten whenever a preroll object exists. For example,
					// zoneId.text.preroll 7 followed by a zones.preroll holding only an image id
					// resets textPrerollZoneId to 0.
					imagePrerollZoneId = preroll_json.optInt(IMAGE_KEY);
					textPrerollZoneId = preroll_json.optInt(TEXT_KEY);
				}
				
				if (json_zoneId.has("midroll"))
				{
					JSONObject midroll_json = json_zoneId.optJSONObject("midroll");
					imageMidrollZoneId = midroll_json.optInt(IMAGE_KEY);
					textMidrollZoneId = midroll_json.optInt(TEXT_KEY);
				}
				
				if (json_zoneId.has("splash"))
				{	
					splashVideoZoneId = json_zoneId.optJSONObject("splash").optInt(VIDEO_KEY);
				
				}
				
				if (json_zoneId.has("fallback"))
				{					
					imageFallbackZoneId = json_zoneId.optJSONObject("fallback").optInt(IMAGE_KEY);
					
				}
				
				if (json_zoneId.has("on_song_metadata"))
				{
					JSONObject songAds_json = json_zoneId.optJSONObject("on_song_metadata");
					// A missing or null image key gives 0, which isValid does not check, so the
					// song companion stays optional.
					songCompanionZoneId = songAds_json.isNull(IMAGE_KEY) == false ? songAds_json.optInt(IMAGE_KEY) : 0;
					
				}
				
			}
		}
		
		// Only the on_song_metadata image entry is read from the separate "durations" object.
		if (json.has("durations"))
		{
			JSONObject json_duration = json.optJSONObject("durations");
			if (json_duration != null)
			{
				if (json_duration.has("on_song_metadata"))
				{
					JSONObject onSong_json = json_duration.optJSONObject("on_song_metadata");
					songCompanionDuration = onSong_json.isNull(IMAGE_KEY) == false ? onSong_json.optInt(IMAGE_KEY) : 0;
					
				}
			}
		}

	}
	
	/**
	 * Every field is a primitive or an immutable String, so the copy shares no mutable state with
	 * ref.
	 */
	public Obleno(Obleno ref)
	{
		this.afrBaseUrl = ref.afrBaseUrl;
		this.splashAdsBaseUrl = ref.splashAdsBaseUrl;
		this.imagePrerollZoneId = ref.imagePrerollZoneId;
		this.imageMidrollZoneId = ref.imageMidrollZoneId;
		this.imageFallbackZoneId = ref.imageFallbackZoneId;
		this.textPrerollZoneId = ref.textPrerollZoneId;
		this.textMidrollZoneId = ref.textMidrollZoneId;
		this.splashVideoZoneId = ref.splashVideoZoneId;
		this.songCompanionZoneId = ref.songCompanionZoneId;
		this.songCompanionDuration = ref.songCompanionDuration;
	}


	public boolean isValid()
	{
		// The config is valid only with a non-empty frame URL and non-zero image preroll and
		// midroll ids; the text, splash, fallback and song values may stay 0. For example,
		// frame_url set with preroll 12 and midroll 0 gives false.
		return StringUtils.IsNullOrEmpty(afrBaseUrl) == false && imagePrerollZoneId != 0 && imageMidrollZoneId != 0;
	}

	/**
	 * @return the afrBaseUrl
	 */
	public String getAfrBaseUrl()
	{
		return afrBaseUrl;
	}

	/**
	 * @return the splashAdsBaseUrl
	 */
	public String getSplashAdsBaseUrl()
	{
		return splashAdsBaseUrl;
	}

	/**
	 * @return the imagePrerollZoneId
	 */
	public int getImagePrerollZoneId()
	{
		return imagePrerollZoneId;
	}

	/**
	 * @return the imageMidrollZoneId
	 */
	public int getImageMidrollZoneId()
	{
		return imageMidrollZoneId;
	}

	/**
	 * @return the imageFallbackZoneId
	 */
	public int getImageFallbackZoneId()
	{
		return imageFallbackZoneId;
	}

	/**
	 * @return the textPrerollZoneId
	 */
	public int getTextPrerollZoneId()
	{
		return textPrerollZoneId;
	}

	/**
	 * @return the textMidrollZoneId
	 */
	public int getTextMidrollZoneId()
	{
		return textMidrollZoneId;
	}

	/**
	 * @return the splashVideoZoneId
	 */
	public int getSplashVideoZoneId()
	{
		return splashVideoZoneId;
	}
	
	/**
	 * @return the songCompanionZoneId
	 */
	public int getSongCompanionZoneId()
	{
		return songCompanionZoneId;
	}
	
	/**
	 * @return the songCompanionDuration
	 */
	public int getSongCompanionDuration()
	{
		return songCompanionDuration;
	}

	@Override
	public JSONObject toJSON()
	{
		JSONObject json = new JSONObject();
		try
		{
			// The output keys are the field names, not the input keys such as "frame_url" or
			// "zones", so this object cannot be passed back to the JSON constructor to rebuild the
			// config.
			json.put("afrBaseUrl", JSONUtils.toJSON(afrBaseUrl));
			json.put("splashAdsBaseUrl", JSONUtils.toJSON(splashAdsBaseUrl));
			json.put("imagePrerollZoneId", JSONUtils.toJSON(imagePrerollZoneId));
			json.put("imageMidrollZoneId", JSONUtils.toJSON(imageMidrollZoneId));
			json.put("imageFallbackZoneId", JSONUtils.toJSON(imageFallbackZoneId));
			json.put("textPrerollZoneId", JSONUtils.toJSON(textPrerollZoneId));
			json.put("textMidrollZoneId", JSONUtils.toJSON(textMidrollZoneId));
			json.put("splashVideoZoneId", JSONUtils.toJSON(splashVideoZoneId));
			json.put("songCompanionZoneId", JSONUtils.toJSON(songCompanionZoneId));
			json.put("songCompanionDuration", JSONUtils.toJSON(songCompanionDuration));
		}
		catch (JSONException e)
		{
		}
		return json;
	}

}
