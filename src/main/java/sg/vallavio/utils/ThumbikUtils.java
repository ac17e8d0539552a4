/*
 * Builds thumbnail-service URLs. Each imageUrl variant appends an optional "s=WxH" size and a "u="
 * parameter to rootUrl. All variants except imageUrlWithoutEncoding first pass the input through
 * sourceUrl, so an already wrapped URL is unwrapped rather than nested, and then URL-encode it.
 */
package sg.vallavio.utils;

public final class ThumbikUtils {

	public static final String FLAG_NO_ENLARGE = "no_enlarge";
	
	public static String version = "1.0.0";

	public static boolean isChina = false;
	
	/**
	 * Computed once when the class initialises, so later changes to version or isChina do not
	 * alter it.
	 */
	public static String rootUrl = isChina
			? "http://cdn.static.media.example/thumbik/?api=" + version + "&f=" + FLAG_NO_ENLARGE + "&"
			: "http://cdn.static.media.example/thumbik/?api=" + version + "&f=" + FLAG_NO_ENLARGE + "&";
	
public static String imageUrl(String url){
		
		return rootUrl + "&u=" + StringUtils.URLEncode(sourceUrl(url));
	}
	
	public static String imageUrl(String url, int size){
		return rootUrl + "s=" + size + "x" + size + "&u=" + StringUtils.URLEncode(sourceUrl(url));
	}
	
	public static String imageUrl(String url, int width, int height){
		return rootUrl + "s=" + width + "x" + height + "&u=" + StringUtils.URLEncode(sourceUrl(url));
	}
	
	/**
	 * The caller must pass a URL that is already encoded and not wrapped, since neither step is
	 * applied here.
	 */
	public static String imageUrlWithoutEncoding(String url, int width, int height){
		return rootUrl + "s=" + width + "x" + height + "&u=" + url;
	}
		
	public static String sourceUrl(String thumbikUrl){
		
		String sourceUrl = thumbikUrl;
		
		// Each pass takes the text after the first "u=", cuts it at the next "&" and decodes it.
		// For ".../thumbik/?s=9x9&u=a%2Fb.png&x=1" one pass yields "a/b.png", and looping unwraps
		// URLs wrapped several times. A "thumbik" at index 0 does not count as wrapped.
		while(!StringUtils.IsNullOrEmpty(sourceUrl) && sourceUrl.indexOf("thumbik") > 0){
			int pos = sourceUrl.indexOf("u=");
			if(pos != -1){
				sourceUrl = sourceUrl.substring(pos+2);
				pos = sourceUrl.indexOf("&");
				if(pos != -1){
					sourceUrl = sourceUrl.substring(0, pos);
				}
				sourceUrl = StringUtils.URLDecode(StringUtils.EmptyIfNull(sourceUrl));
			} else {
				// No embedded source url left to unwrap
				break;
			}
		}
		
		return sourceUrl;
	}	
}
