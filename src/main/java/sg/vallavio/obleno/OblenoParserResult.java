package sg.vallavio.obleno;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

/**
 * One parsed ad response. The JSON constructor and toJSON() use the same key constants, so a
 * result can be round-tripped.
 */
public class OblenoParserResult implements IJSONifyableObject {
	
	public enum ObleNoInsertionType {
		midroll, preroll,
	}
	
	public enum obleNoAdType {
		flash, image, video
	}
	
	/**
	 * The full ads url for verification
	 */
	public static final String ADS_FULL_URL = "adsUrl";
	
	/**
	 * The raw full obleno HTML response
	 */
	public static final String RAW_AFR_HTML_RESPONSE = "afrHtml";
	
	/**
	 * Minimum duration of this ad, in milliseconds
	 */
	public static final String DURATION_MILLISECONDS_KEY = "duration_millis";

	/**
	 * The insertion type name
	 */
	public static final String INSERTION_TYPE_KEY = "insertion_type";

	/**
	 * The obleno context to use for verification
	 */
	public static final String OBLENO_CONTEXT_KEY = "oblenoContext";

	/**
	 * The {@link obleNoAdType}
	 */
	public static final String AD_TYPE_KEY = "adType";
	
    /**
     * Optional advertisement text to be displayed along with the media
     */
    public static final String AD_TEXT_KEY = "adsText";

	/**
	 * The image or video Url to load
	 */
	public static final String IMG_URL_KEY = "adUrl";

	/**
	 * The clickthrough Url to load
	 */
	public static final String CLICKTHRU_URL_KEY = "clickthruUrl";

	/**
	 * Minimum duration the ad, in milliseconds
	 */
	private int durationMillis;

	/**
	 * PREROLL, MIDROLL
	 */
	private ObleNoInsertionType insertionType;
	
	/**
	 * The context parameter, used for verification
	 */
	private String oblenoContext;

	/**
	 * FLASH, IMAGE, VIDEO
	 */
	private obleNoAdType type;

	/**
	 * The Image or video url string
	 */
	private String imageUrl = "";
	
	/**
	 * The clickthru url string
	 */
	private String clickthroughUrl;
	
	/**
	 * Optional Advertisement text to be displayed along with the image
	 */
	private String adsText;
	
	/**
	 * The full ads request url
	 */
	private String adsUrl;
	
	/**
	 * The raw Obleno HTML response
	 */
	private String rawAfrHtmlResponse;

	public OblenoParserResult() {

	}
	
	/**
	 * Throws when insertion_type or adType is missing or not an exact enum constant name.
	 * optString returns "" for missing keys, so the context never fails as null here.
	 */
	public OblenoParserResult(JSONObject json) throws OblenoParserException {
		// A missing duration reads as 0.
		setDurationMillis(json.optInt(DURATION_MILLISECONDS_KEY));
		setInsertionType(json.optString(INSERTION_TYPE_KEY));
		setOblenoContext(json.optString(OBLENO_CONTEXT_KEY));
		setAdType(json.optString(AD_TYPE_KEY));
		setImageUrl(json.optString(IMG_URL_KEY));
		setClickThroughUrl(json.optString(CLICKTHRU_URL_KEY));
		setAdsText(json.optString(AD_TEXT_KEY));
		setRawAfrHtmlResponse(json.optString(RAW_AFR_HTML_RESPONSE));
		setAdsFullUrl(json.optString(ADS_FULL_URL));
	}

	/**
	 * Set the full ads url used
	 * 
	 * @param adsUrl
	 *            The url
	 */
	public void setAdsFullUrl(String adsUrl) {
		this.adsUrl = adsUrl;
	}

	/**
	 * Get the full ads url used
	 * 
	 * @return The url
	 */
	public String getAdsFullUrl() {
		return this.adsUrl;
	}
	
	/**
	 * Set obleno raw HTML response
	 * 
	 * @param rawAfrHtmlResponse
	 *            The http response
	 */
	public void setRawAfrHtmlResponse(String rawAfrHtmlResponse) {
		this.rawAfrHtmlResponse = rawAfrHtmlResponse;
	}

	/**
	 * Get the obleno raw HTML response
	 * 
	 * @return The http response
	 */
	public String getRawAfrHtmlResponse() {
		return this.rawAfrHtmlResponse;
	}
	
	/**
	 * Get the minimum duration, in millis
	 * 
	 * @return durationMillis Int duration in milliseconds
	 */
	public int getDurationMillis() {
		return this.durationMillis;
	}

	/**
	 * Set the minimum duration, in millis
	 * 
	 * @param durationMillis
	 *            Int duration in milliseconds
	 */
	public void setDurationMillis(int durationMillis) {
		this.durationMillis = durationMillis;
	}

	/**
	 * Get the {@link ObleNoInsertionType}
	 * 
	 * @return The insertion type
	 */
	public ObleNoInsertionType getInsertionType() {
		return this.insertionType;
	}

	/**
	 * Set the {@link ObleNoInsertionType}
	 * 
	 * @param insertionType
	 *            The insertion type
	 * @throws OblenoParserException
	 *             If the parameter is null
	 */
	public void setInsertionType(ObleNoInsertionType insertionType)
			throws OblenoParserException {
		if (insertionType == null)
			throw new OblenoParserException("insertionType cannot be null");
		this.insertionType = insertionType;
	}
	
	/**
	 * Set the {@link ObleNoInsertionType}
	 * 
	 * @param typeString
	 *            The insertion type in String form
	 * @throws OblenoParserException
	 *             If the parameter is null or not a valid insertion type
	 */
	public void setInsertionType(String typeString)
			throws OblenoParserException {
		try {
			// valueOf is case-sensitive, so "Preroll" or "PREROLL" fails; only "midroll" and
			// "preroll" are accepted.
			this.insertionType = ObleNoInsertionType.valueOf(typeString);
		} catch (IllegalArgumentException e) {
			// Both bad names and null input are wrapped, so callers only need to handle
			// OblenoParserException.
			throw new OblenoParserException(e);
		} catch (NullPointerException e) {
			throw new OblenoParserException(e);
		}
	}
	
	/**
	 * Get the ads context to use for verification
	 * 
	 * @return The ads context
	 */
	public String getOblenoContext() {
		return this.oblenoContext;
	}

	/**
	 * Set the ads context to use for verification
	 * 
	 * @param context
	 *            The ads context
	 * @throws OblenoParserException
	 *             If context is null
	 */
	public void setOblenoContext(String context)
			throws OblenoParserException {
		if (context == null)
			throw new OblenoParserException("context cannot be null");
		this.oblenoContext = context;
	}

	/**
	 * Set the Ad Type
	 * 
	 * @param type
	 *            the {@link obleNoAdType}
	 * @throws OblenoParserException
	 *             If type is null
	 */
	public void setAdType(obleNoAdType type)
			throws OblenoParserException {
		if (type == null)
			throw new OblenoParserException("type cannot be null");
		this.type = type;
	}

	/**
	 * Set the Ad Type
	 * 
	 * @param type
	 *            the {@link obleNoAdType} in String form
	 * @throws OblenoParserException
	 *             If type is null or not a valid ad type
	 */
	public void setAdType(String type) throws OblenoParserException {
		try {
			// Accepts only "flash", "image" or "video", with exact case.
			this.type = obleNoAdType.valueOf(type);
		} catch (IllegalArgumentException e) {
			throw new OblenoParserException(e);
		} catch (NullPointerException e) {
			throw new OblenoParserException(e);
		}

	}

	/**
	 * Set the String of the image or video Url
	 * 
	 * @param imgUrl
	 *            The URL of the image or video
	 */
	public void setImageUrl(String imgUrl)
			throws OblenoParserException {
		// Null and empty both store "", so the getter never returns null after this setter runs.
		// It declares an exception it never throws.
		if (StringUtils.IsNullOrEmpty(imgUrl) == false) {
			this.imageUrl = imgUrl;
		} else {
			this.imageUrl = "";
		}
	}

	/**
	 * Get the Image or video Url string
	 * 
	 * @return The url string
	 */
	public String getImageUrlString() {
		return this.imageUrl;
	}

	/**
	 * Set the String of the site clickthru Url
	 * 
	 * @param clickthru
	 *            The URL of the clickthru
	 */
	public void setClickThroughUrl(String clickthru)
			 {
		// Normalises null to "", as the image URL does.
		if (StringUtils.IsNullOrEmpty(clickthru) == false) {
			this.clickthroughUrl = clickthru;
		} else {
			this.clickthroughUrl = "";
		}
	}

	/**
	 * Get the Ad clickthru Url string
	 * 
	 * @return The url string
	 */
	public String getClickThroughUrlString() {
		return this.clickthroughUrl;
	}
	
	/**
     * Set the advertisement text to be displayed along with the media, if any
     *
     * @param adsText
     *            The advertisement text
     */
    public void setAdsText(String adsText) {
            // Same normalisation as the URLs: the stored text is never null once set.
            if (StringUtils.IsNullOrEmpty(adsText) == false) {
                    this.adsText = adsText;
            } else {
                    this.adsText = "";
            }
    }

    /**
     * Get the advertisement text to be displayed along with the media
     *
     * @return the text
     */
    public String getAdsText() {
            return this.adsText;
    }

	@Override
	public JSONObject toJSON() {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put(DURATION_MILLISECONDS_KEY,
					JSONUtils.toJSON(this.getDurationMillis()));
			json.put(INSERTION_TYPE_KEY,
					JSONUtils.toJSON(this.insertionType == null ? ""
									: this.insertionType.name()));
			json.put(OBLENO_CONTEXT_KEY,
					JSONUtils.toJSON(this.oblenoContext));
			json.put(IMG_URL_KEY, JSONUtils.toJSON(this.imageUrl));
			json.put(CLICKTHRU_URL_KEY,
					JSONUtils.toJSON(this.clickthroughUrl));
			// The enum is passed as is, so the stored form depends on JSONUtils.toJSON, while the
			// parser expects the constant's name.
			json.put(AD_TYPE_KEY, JSONUtils.toJSON(this.type));
			json.put(AD_TEXT_KEY, JSONUtils.toJSON(this.adsText));
			json.put(RAW_AFR_HTML_RESPONSE, JSONUtils.toJSON(this.rawAfrHtmlResponse));
			json.put(ADS_FULL_URL, JSONUtils.toJSON(this.adsUrl));
		} catch (JSONException e) {
			// On failure, returns an empty object rather than the partly filled one, unlike
			// Obleno.toJSON().
			json = new JSONObject();
		}
		return json;
	}
}
