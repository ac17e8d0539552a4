/*
 * Turns ad markers found in stream ICY metadata into an OblenoParserResult and hands it to
 * AudioCoreEventsManager. enableParsing must run first, because it stores the base URL and zone
 * IDs in static fields that every later URL is built from. parseIcyMeta reads the context,
 * duration and insertion type from the metadata, then chains two background GETs: one for the
 * image HTML and one for the text HTML. Once both have answered and the image HTML is not the
 * empty-ad placeholder, processHttpResult pulls the image and clickthrough URLs from it and the
 * result is pushed out.
 */
package sg.vallavio.obleno;

import android.os.Handler;
import android.util.Log;

import java.net.HttpURLConnection;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import sg.vallavio.obleno.OblenoParserResult.ObleNoInsertionType;
import sg.vallavio.obleno.OblenoParserResult.obleNoAdType;
import sg.vallavio.audio.AudioCoreEventsManager;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.http.HttpResponse;
import sg.vallavio.utils.http.HttpUtils;
import sg.vallavio.utils.http.HttpUtils.ResultListener;

public class OblenoProcessor {
	public static final String INSERTION_TYPE_KEY = "insertionType";
	public static final String DURATION_MILLISECONDS_KEY = "durationMilliseconds";
	public static final String METADATA_KEY = "metadata=";
	public static final String CONTEXT_KEY = "oblenoContext=";
	public static final String IS_OBLENO_KEY = "adw_ad";
	public static final String SEPARATOR = "='";
	
	/**
	 * Each zone ID stays -1 until enableParsing runs, so a URL built before then contains "-1" as
	 * its zone.
	 */
	private static String afrBaseUrl = null;
	private static int prerollZoneIdForImage= -1;
	private static int prerollZoneIdForText= -1;
	private static int midrollZoneIdForImage = -1;
	private static int midrollZoneIdForText = -1;

	/**
	 * While false, parseIcyMeta logs an error and rejects all metadata.
	 */
	private static boolean enabled;
	
	/**
	 * Everything is static, so the class is never instantiated.
	 */
	private OblenoProcessor(){
	}
	
	public static void enableParsing(String baseUrl,int preRollZoneIdForImage,int midRollZoneIdForImage, int preRollZoneIdForText, int midRollZoneIdForText){
		OblenoProcessor.afrBaseUrl = baseUrl;
		OblenoProcessor.prerollZoneIdForImage = preRollZoneIdForImage;
		OblenoProcessor.midrollZoneIdForImage = midRollZoneIdForImage;
		OblenoProcessor.prerollZoneIdForText = preRollZoneIdForText;
		OblenoProcessor.midrollZoneIdForText = midRollZoneIdForText;
		enabled = true;
	}
	
	public static boolean parseIcyMeta(final String meta, final long listenerInstanceCode, final Handler mHandler) {
		if (!enabled) {
			Log.e("Obleno", "OBLENO NOT ENABLED");
			return false;
		}

		// Cheap rejection of ordinary track metadata before any splitting is done.
		if (!meta.contains(IS_OBLENO_KEY)) {
			return false;
		}
		if (meta.contains("oblenoContext")) {

			int durationMillis = -1;
			String oblenoContext = null;
			ObleNoInsertionType insertionType = null;

			// Fields are ';'-separated, and each part is checked against all three keys
			// independently.
			String[] metaInfo = meta.split(";");
			for (String part : metaInfo) {
				if (part.contains(METADATA_KEY)) {
					if (part.contains(CONTEXT_KEY)) {
						String temp = part.replace("\'", "");
						// Keep the text after the last "oblenoContext=" in this part, quotes
						// already stripped, so a context value that itself contains '=' survives
						// intact.
						int start = temp.lastIndexOf(CONTEXT_KEY) + CONTEXT_KEY.length();
						int end = temp.length();
						oblenoContext = temp.substring(start, end);
					} else {
						// When there is no "oblenoContext=", the context is whatever follows the
						// first '=' once the metadata prefix, quotes and "comment=" have been
						// removed.
						String temp = part.replace(METADATA_KEY, "").trim().replace("'", "").replace("\"", "").replace("comment=", "");
						oblenoContext = temp.substring(temp.indexOf("=") + 1, temp.length());
					}
				}
				if (part.contains(DURATION_MILLISECONDS_KEY)) {
					// SEPARATOR is two characters, but only one is skipped, so the opening quote
					// is kept and then removed with the others. For
					// "durationMilliseconds='30000'", this gives "'30000'" and then "30000". If
					// SEPARATOR is missing, the whole part fails to parse and the duration stays
					// -1.
					String s = part.substring(part.indexOf(SEPARATOR) + 1, part.length()).replace("'", "");
					try {
						durationMillis = Integer.parseInt(s);
					} catch (NumberFormatException nfe) {
					}
				}
				if (part.contains(INSERTION_TYPE_KEY)) {
					String s = part.substring(part.indexOf(SEPARATOR) + 1, part.length()).replace("'", "");
					try {
						// The value must match an ObleNoInsertionType constant name exactly;
						// otherwise insertionType stays null.
						insertionType = ObleNoInsertionType.valueOf(s);
					} catch (IllegalArgumentException | NullPointerException e) {
					}
				}
			}

			// Only the insertion type is required. A missing context or duration is kept as null
			// or -1 and still builds a request.
			if (insertionType == null) {
				Log.e("Obleno", "No insertion type");
				return false;
			}

			final OblenoParserResult result = new OblenoParserResult();
			try {
				result.setOblenoContext(oblenoContext);
				result.setDurationMillis(durationMillis);
				result.setInsertionType(insertionType);
				
				//We initialize to image in case there is no better info afterwards.
				result.setAdType(obleNoAdType.image);
				
				//Prepare URL for the first call, adswiss image and clickthru
				result.setAdsFullUrl(prepareUrl(insertionType, result.getOblenoContext()));

			} catch (OblenoParserException apw) {
				apw.printStackTrace();
			}

			// prepareUrl switches on insertionType, which was checked for null above.
			HttpUtils.GETInBackground(prepareUrl(insertionType, result.getOblenoContext()), false, new ResultListener() {

				@Override
				public void onResult(HttpResponse httpResult) {
					// If the image request fails, the chain stops here with nothing reported, even
					// though parseIcyMeta has already returned true.
					if(httpResult.status==HttpURLConnection.HTTP_OK) {
					final String imageResponse = httpResult.contentToString();
		//Now get the text without parsing one by one the tags to extract URL and CONTENT. just get the DIV and remove it.
						HttpUtils.GETInBackground(prepareUrlForText(result.getInsertionType(), result.getOblenoContext()), false, new ResultListener() {
					
							@Override
							public void onResult(HttpResponse httpResult) {
								if(httpResult.status==HttpURLConnection.HTTP_OK){
									String textResponse = httpResult.contentToString();
									if(!StringUtils.IsNullOrEmpty(textResponse)){
										Document doc = Jsoup.parse(textResponse);
										if(doc!=null){
											// The ad text is the body text before the first div.
											// For "<body> Listen now <div>..</div></body>", the
											// div and everything after it is cut, then the text up
											// to the first '>' is cut, leaving "Listen now".
											String htmlBody = doc.body().toString().trim();
											if(htmlBody.contains("<div")){
												String endpartToRemove = htmlBody.substring(htmlBody.indexOf("<div"), htmlBody.length());
												String newString = htmlBody.replace(endpartToRemove, "");
												if(newString.contains(">")){
													String frontPartToRemove = newString.substring(0,htmlBody.indexOf(">")+1);
													String adsText = newString.replace(frontPartToRemove, "");

													if (!StringUtils.IsNullOrEmpty(adsText)){
														result.setAdsText(adsText.trim());
													}
												}
											}
										}
									}
								}
								//Set raw response and tell it to the audio core.
								if(!oblenoHasEmptyImage(imageResponse)){
									result.setRawAfrHtmlResponse(imageResponse);
									try {
										processHttpResult(imageResponse, result, mHandler);
									} catch (OblenoParserException apw) {
										apw.printStackTrace();
									}
									// Callers receive the parsed ad only through this push, keyed
									// by the listener code given to parseIcyMeta.
									AudioCoreEventsManager.updateObleNoAd(listenerInstanceCode, result);
								}
							}
						},mHandler);
				}
				}
			},mHandler);

			// True means the requests were queued, not that an ad was found.
			return true;
		} else {
			Log.e("Obleno", "No OblenoContext");
			return false;
		}
	}

	/**
	 * Null or empty input counts as empty. Otherwise the opening body tag, the closing tag, spaces
	 * and newlines are stripped, and the rest is compared without case to the placeholder. For
	 * example, '<div id="awz_append"></div>' becomes the spaceless marker and matches.
	 */
	public static boolean oblenoHasEmptyImage(String afrResponse) {
		String EMPTY_ADS_INDICATION_STRING = "<divid=\"awz_append\"></div>";
		boolean isEmpty=true;
		if (!StringUtils.IsNullOrEmpty(afrResponse)) {
			Document doc = Jsoup.parse(afrResponse);
			if (doc != null) {
				Element bodyElement = doc.body();
				if(bodyElement!=null){
					String bodyElementString=bodyElement.toString();
					if(bodyElementString!=null && bodyElementString.startsWith("<body")){
						int indexOfEndTag=bodyElementString.indexOf(">")+1;
						String subStringBody = bodyElementString.substring(0,indexOfEndTag);
						if(subStringBody!=null){
							String bodyElementsToCompare = bodyElementString.replace(subStringBody, "").replace("</body>", "").trim().replace(" ", "").replace("\n", "");
							isEmpty = bodyElementsToCompare.equalsIgnoreCase(EMPTY_ADS_INDICATION_STRING) ;
						}

					}
				}


			}}                        
		return isEmpty;
	}

	/**
	 * The response is split on spaces and scanned token by token, so a later matching token
	 * overwrites an earlier one. Attribute values that contain spaces come through split.
	 */
	public static void processHttpResult(String response,final OblenoParserResult result, Handler mHandler) throws OblenoParserException {
		String imgUrl = null;
		String clickthru = null;
		
		final String keywordData = "data=";
		final String keywordSrc = "src=";
		
		//Determinate ad type
		if (response.contains("application/x-shockwave-flash")) {
			// Flash markup quotes with double quotes, so only those are stripped before matching
			// "data=" and "href=".
			String[] info = response.split(" ");
			for (String s : info) {
				String temp = s.replace("\"", "");
				if (temp.startsWith(keywordData)) {
					imgUrl = temp.replace(keywordData, "");
				} else if (temp.startsWith("href=")) {
					// As in the image branch, the "href=" prefix is dropped from the clickthrough.
					clickthru = temp.replace("href=", "");
				}
			}
			result.setAdType(obleNoAdType.flash);
		} else {
			String[] info = response.split(" ");
			for (String s : info) {
				String temp = s.replace("'", "");
				// A src pointing at a .php page is taken as an impression tracker and not as the
				// image.
				if (temp.startsWith(keywordSrc) && !temp.contains(".php")) {
					imgUrl = temp.replace(keywordSrc, "");
				} else if (temp.startsWith("href=")) {
					clickthru = temp.replace("href=", "");
				} else if (temp.startsWith(keywordSrc) && temp.contains(".php")) {
					String impressionUrl = temp.replace(keywordSrc, "");
					// The impression is fire-and-forget: its response is only checked for null.
					HttpUtils.GETInBackground(impressionUrl, false, new ResultListener() {
						
						@Override
						public void onResult(HttpResponse result) {
							if (result == null) {
								Log.e("Obleno", "Impression Url returns null");
							}
						}
					},mHandler);
				}
			}
			result.setAdType(obleNoAdType.image);
		}

		result.setImageUrl(imgUrl);

		if (!StringUtils.IsNullOrEmpty(clickthru)) {
			// The clickthrough is URL-decoded only if one was found; otherwise the result's
			// clickthrough is left untouched.
			result.setClickThroughUrl(StringUtils.URLDecode(clickthru));
		}
		
	}

	/**
	 * The URL is the base URL, the image zone ID and "&context=" joined as plain text. For
	 * example, zone 5 and context "abc" give afrBaseUrl + "5&context=abc". Any other insertion
	 * type leaves the zone empty.
	 */
	public static String prepareUrl(ObleNoInsertionType insertionType, String oblenoContext) {
		String paramZoneIdForImage = null;
			switch (insertionType) {
			case preroll:
				paramZoneIdForImage = String.valueOf(prerollZoneIdForImage);
				break;
			case midroll:
				paramZoneIdForImage = String.valueOf(midrollZoneIdForImage);
				break;
			default:
				break;
			}
			String afrUrlForImage = afrBaseUrl + StringUtils.EmptyIfNull(paramZoneIdForImage) + "&context=" + StringUtils.EmptyIfNull(oblenoContext);
			return afrUrlForImage; // without escaping
		}

	/**
	 * This is built the same way as prepareUrl but uses the text zone IDs, so image and text ads
	 * for one context come from separate zones.
	 */
	public static String prepareUrlForText(ObleNoInsertionType insertionType, String oblenoContext) {
		String paramZoneIdForText = null;
		switch (insertionType) {
		case preroll:
			paramZoneIdForText = String.valueOf(prerollZoneIdForText);
			break;
		case midroll:
			paramZoneIdForText = String.valueOf(midrollZoneIdForText);
			break;
		default:
			break;
		}
		String afrUrlForText = afrBaseUrl + StringUtils.EmptyIfNull(paramZoneIdForText) + "&context=" + StringUtils.EmptyIfNull(oblenoContext);
		return afrUrlForText;
	}
}
