package com.tornerix.android.adm.request;

import org.json.JSONObject;

/**
 * Receives the JSON body of a successful request made by RequestBuilder.newJsonRequest.
 */
public interface RequestCallback {
    public void handleResponse(JSONObject response);
}
