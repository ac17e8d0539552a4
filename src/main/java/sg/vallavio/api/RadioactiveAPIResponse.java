package sg.vallavio.api;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.utils.DataUtils;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.http.HttpResponse;
import sg.vallavio.utils.http.HttpUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public final class RadioactiveAPIResponse implements IJSONifyableObject {
  public static final int STATUS_NO_ERROR = 200;          // Success uses the same code as status
  public static final int STATUS_NOT_INITIALIZED = -1;    // Status not initialized (i.e. a call was not made to the server, or some code issue resulted in an invalid status)
  public static final int STATUS_ASYNC = -2;              // The async request was sent out, but has not returned from the API call or the response has not been parsed yet

  public static final int ERROR_NO = 0;                   // No error
  public static final int ERROR_NOT_INITIALIZED = -1;     // Error not initialized
  public static final int ERROR_INVALID_PAYLOAD = -2;     // Response doesn't have a valid API payload

  public final String apiUrl;
  public final boolean parsePayload;

  /**
   * HTTP response status code
   */
  public int status = STATUS_NOT_INITIALIZED;

  public int error = ERROR_NOT_INITIALIZED;
  public String errorDescription = null;

  public JSONObject objectPayload = null;
  public JSONArray arrayPayload = null;
  public Object payload = null;

  /**
   * Builds an empty response with status STATUS_NOT_INITIALIZED; callers fill in status, error and
   * payload themselves, as the meta cache does.
   */
  public RadioactiveAPIResponse(String _apiUrl) {
    this.apiUrl = _apiUrl;
    this.parsePayload = true;
  }

  /**
   * Only a 200 status with parsing enabled unwraps the body; any other status or parsePayload
   * false keeps the raw content and both parsed forms, with error set to ERROR_NO.
   */
  public RadioactiveAPIResponse(String _apiUrl, HttpResponse httpResponse, boolean _parsePayload) {
    this.apiUrl = _apiUrl;
    this.status = httpResponse.status;
    this.parsePayload = _parsePayload;

    JSONObject json_object = httpResponse.contentToJSONObject();
    JSONArray  json_array = httpResponse.contentToJSONArray();
    if (httpResponse.status == STATUS_NO_ERROR && this.parsePayload) {
      // When the body is not a JSON object, the whole body is the payload: a JSON array if it
      // parses as one, otherwise the raw content string.
      if (json_object == null) {
        this.error = ERROR_NO;
        this.errorDescription = null;
        if (json_array == null) {
          this.objectPayload = null;
          this.arrayPayload = null;
          this.payload = httpResponse.content;
        } else {
          this.payload = json_array;
          this.arrayPayload = json_array;
          this.objectPayload = null;
        }
      } else {
        // An object body is treated as an envelope: "payload" is read first and "data" only when
        // "payload" is absent.
        Object m_payload = json_object.opt("payload");
        if (m_payload == null) m_payload = json_object.opt("data");
        this.payload = m_payload;
        String errorDesc = StringUtils.NullIfEmpty(json_object.optString("errorDescription"));
        if (errorDesc == null) errorDesc = StringUtils.NullIfEmpty(json_object.optString("errorContext"));
        this.errorDescription = errorDesc;
        // A missing "error" field counts as ERROR_INVALID_PAYLOAD only when the payload is an
        // object; array or scalar payloads always get ERROR_NO.
        if (m_payload instanceof JSONObject) {
          Object m_error = json_object.opt("error"); // Error in the direct API call
          this.error = (m_error == null ? ERROR_INVALID_PAYLOAD : DataUtils.getIntValue(m_error));
          this.objectPayload = (JSONObject) m_payload;
          this.arrayPayload = null;
        } else {
          this.error = ERROR_NO; // Some API calls may not have an "error" field, so successful connection, so assume no error
          // A scalar or absent payload leaves both typed payload fields null, so
          // hasValidObjectResponse and hasValidArrayResponse return false.
          this.arrayPayload = (m_payload instanceof JSONArray ? (JSONArray) m_payload : null);
          this.objectPayload = null;
        }
      }
    } else {
      this.payload = httpResponse.content;
      this.objectPayload = json_object;
      this.arrayPayload = json_array;
      this.error = ERROR_NO;
      this.errorDescription = null;
    }
  }

  public RadioactiveAPIResponse(String _apiUrl, HttpResponse httpResponse) {
    this(_apiUrl, httpResponse, true);
  }

  public boolean hasValidResponseStatus() {
    return (this.status == STATUS_NO_ERROR);
  }

  /**
   * Requires status 200 as well, so an object parsed from an error response does not count as
   * valid.
   */
  public boolean hasValidObjectResponse() {
    return (this.hasValidResponseStatus() && this.objectPayload != null);
  }

  public boolean hasValidArrayResponse() {
    return (this.hasValidResponseStatus() && this.arrayPayload != null);
  }

  @Override
  public String toString() {
    return this.toJSON().toString();
  }

  @Override
  public JSONObject toJSON() {
    JSONObject json = new JSONObject();

    // Serialization errors are swallowed, so the returned object may be missing keys.
    try {
      json.put("apiUrl", JSONUtils.toJSON(this.apiUrl));

      json.put("status", this.status);
      json.put("error", this.error);
      json.put("errorDescription", JSONUtils.toJSON(this.errorDescription));

      json.put("payload", JSONUtils.toJSON(this.payload));
    } catch (Throwable t) { /* Ignored */ }

    return json;
  }

  public static RadioactiveAPIResponse MakeAPICall(String apiUrl) {
    return MakeAPICall(apiUrl, true);
  }

  /**
   * Performs a blocking GET on the calling thread.
   */
  public static RadioactiveAPIResponse MakeAPICall(String apiUrl, boolean parsePayload) {
    return new RadioactiveAPIResponse(apiUrl, HttpUtils.GET(apiUrl, false), parsePayload);
  }
}
