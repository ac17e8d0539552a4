package net.misalia.api;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.utils.DataUtils;
import sg.vallavio.utils.FileUtils;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.http.HttpResponse;
import sg.vallavio.utils.http.HttpUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class AstroRadioAPIResponse implements IJSONifyableObject {
    public static final int ERROR_NOT_INITIALIZED = -1;
    public static final int ERROR_NO = 0;
    public static final int ERROR_INVALID_PAYLOAD = -2;

    public static final int STATUS_NOT_INITIALIZED = -1;
    public static final int STATUS_ASYNC = -2;
    public static final int STATUS_NO_ERROR = 200;

    final private String apiUrl;
    private int status = STATUS_NOT_INITIALIZED;
    private int error = ERROR_NOT_INITIALIZED;
    private String errorDescription = null;
    private JSONObject objectPayload = null;
    private JSONArray arrayPayload = null;
    private Object payload = null;
    private String stringContent = null;

    public AstroRadioAPIResponse(String _apiUrl) {
        apiUrl = _apiUrl;
    }

    public AstroRadioAPIResponse(String _apiUrl, HttpResponse r) {
        apiUrl = _apiUrl;
        this.status = r.status;

        JSONObject json_object = r.contentToJSONObject();
        JSONArray json_array = r.contentToJSONArray();
        String string_content = r.contentToString();

        if (r.status != 200) {
            this.payload = r.content;
            this.objectPayload = json_object;
            this.arrayPayload = json_array;
            this.stringContent = string_content;
            this.error = ERROR_NO;
            this.errorDescription = null;

        } else if (json_object == null) {
            this.error = ERROR_NO;
            this.errorDescription = null;

            if (json_array == null) {
                this.objectPayload = null;
                this.arrayPayload = null;
                this.payload = r.content;
                this.stringContent = r.contentToString();
            } else {
                this.payload = json_array;
                this.arrayPayload = json_array;
                this.objectPayload = null;
            }
        } else {
            Object m_payload = json_object;

            this.payload = m_payload;
            this.errorDescription = StringUtils.NullIfEmpty(json_object.optString("errorDescription"));

            if (this.errorDescription == null) {
                this.errorDescription = StringUtils.NullIfEmpty(json_object.optString("errorContext"));
            }

            if (m_payload instanceof JSONObject) {
                Object m_error = ((JSONObject) m_payload).opt("error");

                if (m_error == null) {
                    this.error = ERROR_INVALID_PAYLOAD;
                } else {
                    this.error = DataUtils.getIntValue(m_error);
                }
                this.objectPayload = (JSONObject) m_payload;
                this.arrayPayload = null;
            } else {
                this.error = ERROR_NO;

                if ((m_payload instanceof JSONArray)) {
                    this.arrayPayload = (JSONArray) m_payload;

                }else
                {
                    this.arrayPayload = null;
                }

                this.objectPayload = null;
            }
        }
    }

    public boolean hasValidResponseStatus() {
        return this.status == 200;
    }

    public boolean hasValidObjectResponse() {
        return hasValidResponseStatus() && (this.objectPayload != null);
    }

    public boolean hasValidArrayResponse() {
        return hasValidResponseStatus() && (this.arrayPayload != null);
    }

    public boolean hasValidStringContentResponse() {
        return hasValidResponseStatus() && (this.stringContent != null);
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }


    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getError() {
        return this.error;
    }

    public void setError(int e) {
        this.error = e;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put("apiUrl", JSONUtils.toJSON(this.apiUrl));
            json.put("status", this.status);
            json.put("error", this.error);
            json.put("errorDescription", JSONUtils.toJSON(this.errorDescription));
            json.put("payload", JSONUtils.toJSON(this.payload));
        } catch (Throwable error) {
        }

        return json;
    }


    static public AstroRadioAPIResponse MakeAPIcall(String a_apiUrl) {
        String apiUrl = a_apiUrl;
        String filename = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(apiUrl);
        File cachedFile = new File(filename);
        HttpResponse response = null;

        //Look for cached responses first
        if (cachedFile.exists()) {
            try {
                String validCache = FileUtils.toString(cachedFile);

                if (!StringUtils.IsNullOrEmpty(validCache)) {
                    response = new HttpResponse(200); //Since we don't cache any error responses, it's okay to assume this
                    response.content = validCache.getBytes();
                    response.contentType = "application/json";
                    return new AstroRadioAPIResponse(apiUrl, response);
                }
            } catch (Throwable ex) {

                try {
                    cachedFile.delete();
                } catch (Throwable ex2) {
                }
            }
        }

        response = HttpUtils.GET(apiUrl, false);

        if (response != null && response.isValid()) {
            //Don't cache corrupted data
            String apiResponse = response.contentToString();

            if (apiResponse != null) {
                BufferedWriter writter = null;
                boolean isOK = false;

                try {
                    writter = new BufferedWriter(new FileWriter(cachedFile));
                    writter.write(apiResponse);
                    isOK = true;
                } catch (Throwable ex) {
                } finally {
                    try {
                        if (!isOK) {
                            cachedFile.delete();
                        }
                        if (writter != null) {
                            writter.close();
                        }
                    } catch (Throwable ex) {
                    }
                }
            }
        }

        return response != null ? new AstroRadioAPIResponse(apiUrl, response) : new AstroRadioAPIResponse(apiUrl);
    }
}
