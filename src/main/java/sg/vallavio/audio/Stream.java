/*
 * Describes one playable stream: its URL, a StreamFormat and an optional MIME content type.
 * guessFromURL picks the format from the URL scheme, or for http URLs from the content type
 * HttpUtils reports. LoadFromJSON and LoadAllFromJSON rebuild streams from the keys toJSON writes,
 * dropping entries that fail to parse. Station uses the copy constructor and equals when it copies
 * and compares stations.
 */
package sg.vallavio.audio;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.http.HttpUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

/**
 * A container for Stream Info. This container is separated from
 * the Station class itself since a Station may comprise more than a single Stream.
 */
public class Stream implements Serializable, IJSONifyableObject {
	private static final long serialVersionUID = 1L;
	
	/**
	 * url is the only field that can change after construction; format and contentType are fixed.
	 */
	public String url;
	public final StreamFormat format;
	public final String contentType;
	
	public Stream(String _url, StreamFormat _format, String _contentType) {
		this.url = _url;
		this.format = _format;
		// An empty content type is stored as null, so a missing contentType that optString reads
		// as empty in LoadFromJSON ends up null.
		this.contentType = StringUtils.NullIfEmpty(_contentType);
	}
	
	/**
	 * Copies all three fields; strings and enum constants are immutable, so sharing them is
	 * enough.
	 */
	public Stream(Stream ref) {
		this.url = ref.url;
		this.format = ref.format;
		this.contentType = ref.contentType;
	}
	
	@Override
	public String toString() {
		return this.toJSON().toString();
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject result = new JSONObject();
		try {
			result.put( "url" , JSONUtils.toJSON(this.url) );
			// A null format is written as an empty string; LoadFromJSON then fails at
			// StreamFormat.valueOf, so such a stream does not survive a round trip.
			result.put( "format" , (this.format == null) ? "" : this.format.name() );
			result.put( "contentType" , JSONUtils.toJSON(this.contentType) );
		} catch (Throwable e) {
			/* No action here */
		}
		return result;
	}
	
	/**
	 * Checks the URL given and does one or more of the following:<br/>
	 * 1) Returns a new Stream object appropriate for the URL in question, <br/>
	 * 2) Evaluates the content type of an HTTP URL. Match established.<br/><br/>
	 * Return null if either the protocol is not supported or the supported formats cannot be determined.
	 */
	public static Stream guessFromURL(String _url) {
		Stream result = null;
		if (StringUtils.IsNullOrEmpty(_url))
			return result;
		
		// Schemes are matched by case-sensitive prefix; https and any other scheme fall through
		// and give null. No branch produces OPUS.
		if ( _url.startsWith("mms://") ) {
			result = new Stream(
				_url,
				StreamFormat.MMS,
				"audio/x-ms-wma"
			);
		}
		else if ( _url.startsWith("mmsh://") ) {
			result = new Stream(
				_url,
				StreamFormat.MMSH,
				"audio/x-ms-wma"
			);
		}
		else if ( _url.startsWith("http://") ) {
			// Only http URLs trigger a content type lookup. Types outside the lists below leave
			// the result null; for example, audio/aac gives AAC and audio/x-ms-wma over http gives
			// MMSH.
			String contentType = HttpUtils.GetContentType(_url);
			if ("audio/mpeg".equals(contentType) ||
					"audio/mid".equals(contentType) ||
					"audio/imy".equals(contentType) ||
					"audio/xmf".equals(contentType) ||
					"audio/mxmf".equals(contentType) ||
					"audio/rtttl".equals(contentType) ||
					"audio/rtx".equals(contentType) ||
					"audio/ota".equals(contentType) ||
					"audio/x-wav".equals(contentType) ||
					"audio/vnd.wave".equals(contentType) ||
					"audio/ogg".equals(contentType) ||
					"audio/3gp".equals(contentType) ||
					"audio/3gpp".equals(contentType) ||
					"audio/3gpp2".equals(contentType) ||
					"audio/mp4".equals(contentType) ||
					"audio/m4a".equals(contentType) ||
					"audio/mpeg4-generic".equals(contentType) ||
					"audio/MP4A-LATM".equals(contentType)
			){
				result = new Stream(
					_url,
					StreamFormat.NATIVE_HTTP,
					contentType
				);
			} else if ( "audio/x-ms-wma".equals(contentType) ) {
				result = new Stream(
					_url,
					StreamFormat.MMSH,
					contentType
				);
			} else if ("audio/aac".equals(contentType) || "audio/aacp".equals(contentType) ) {
				result = new Stream(
					_url,
					StreamFormat.AAC,
					contentType
				);
			}
		}
		
		// Guessed Stream is returned. Be alert for NULL.
		return result;
	}

	public static Stream LoadFromJSON(JSONObject _jsonObject) {
		Stream result = null;
		try {
			// getString throws for a missing url or format, and valueOf throws for a name that is
			// not a StreamFormat constant; either case is caught and gives null.
			result = new Stream(
					_jsonObject.getString("url"),
					StreamFormat.valueOf( _jsonObject.getString("format") ),
					_jsonObject.optString("contentType")
				);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Stream[] LoadAllFromJSON(JSONArray _jsonArray) {
		final ArrayList<Stream> streams = new ArrayList<>();
		// Entries that are not objects or that fail LoadFromJSON are skipped, and the rest keep
		// their order. An array with no valid entry gives an empty array, which the Station
		// constructor rejects.
		for (int i=0,len=_jsonArray.length();i<len;i++){
			try {
				JSONObject jObjStream = _jsonArray.getJSONObject(i);
				Stream stream = Stream.LoadFromJSON(jObjStream);
				if (stream != null) {
					streams.add(stream);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return streams.toArray( new Stream[] {} );
	}

	@Override
	public boolean equals(Object o) {
		// INVALID
		if (o==null || !(o instanceof Stream))
			return false;
		Stream stream_o = (Stream)o;
		
		// Each check fails when this value is null or empty but the other's is not, or when this
		// value is non-null and differs; format is compared as an enum the same way.
		if (
				(StringUtils.IsNullOrEmpty(this.url) && !StringUtils.IsNullOrEmpty(stream_o.url) ) ||
				((this.url != null && !this.url.equals(stream_o.url)))
			)
			return false;
		
		if (
				(this.format == null && stream_o.format != null ) ||
				((this.format != null && !this.format.equals(stream_o.format)))
			)
			return false;
		
		if (
				(StringUtils.IsNullOrEmpty(this.contentType) && !StringUtils.IsNullOrEmpty(stream_o.contentType) ) ||
				((this.contentType != null && !this.contentType.equals(stream_o.contentType)))
			)
			return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}

}
