/*
 * Wraps an HTTP status code, the raw body bytes and a content type, and turns the body into
 * trimmed text or org.json values. The decoded text is cached on the first contentToString call,
 * and the JSON parsers and toJSON reuse it. Parse failures return null instead of throwing.
 */
package sg.vallavio.utils.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.json.IJSONifyableObject;

public class HttpResponse implements IJSONifyableObject {
    public int status;
    public byte[] content;
    public String contentType;
    /**
     * Filled lazily by contentToString and stays null while content is null.
     */
    private String stringContent = null;

    public HttpResponse(int _code, byte[] _content, String _contentType) {
        status = _code;
        content = _content;
        contentType = _contentType;
    }

    public HttpResponse(int _code) {
        this(_code, null, null);
    }

    /**
     * Only status 200 with at least one body byte counts, so a 204 or an empty 200 is invalid.
     */
    public boolean isValid() {
        return (
            status == 200 &&
            content != null &&
            content.length > 0
        );
    }

    public String contentToString() {
        if(stringContent == null && content != null) {
            // Decodes with the platform default charset and strips surrounding whitespace.
            stringContent = (content != null) ? (new String(content)).trim() : "";
        }
        return stringContent;
    }

    public JSONObject contentToJSONObject() {
        JSONObject retval = null;
        if(content != null) {
            try {
                // Text that is malformed or is not an object, such as a JSON array, leaves retval
                // null.
                retval = new JSONObject(contentToString());
            } catch (JSONException e) {
            }
        }
        return retval;
    }

    public JSONArray contentToJSONArray() {
        JSONArray retval = null;
        if(content != null) {
            try {
                retval = new JSONArray(contentToString());
            } catch (JSONException e) {
            }
        }
        return retval;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

    @Override
    public JSONObject toJSON() {
        JSONObject retval = new JSONObject();
        try {
            retval.put("status", status);
            // The payload is the trimmed body text as a plain string, not parsed JSON.
            retval.put("payload", contentToString());
        } catch (JSONException e) {
        }
        return retval;
    }
}
