/*
 * Success callback for JSON requests: casts the Volley response to a JSONObject, logs it when the
 * static debug flag is on, and hands it to the RequestCallback, which here is ConfigListener or
 * SegmentListener.
 */
package com.tornerix.android.adm.request;

import com.android.volley.Response;
import com.tornerix.android.adm.utils.LogUtils;

import org.json.JSONObject;

class JsonResponseListener implements Response.Listener{

        final RequestBuilder builder;
        final RequestCallback callback;

        JsonResponseListener(RequestBuilder builder, RequestCallback callback) {
            this.builder = builder;
            this.callback = callback;
        }
        @Override
        public void onResponse(Object response) {

            handleResponse((JSONObject)response);
        }

        public void handleResponse(JSONObject response) {

            if (RequestBuilder.debugEnabled) {
                LogUtils.i("KRUX SDK Response : " + response.toString());
            }

            callback.handleResponse(response);
        }
    }
