/*
 * Success callback for page-view and event requests: the response body is only logged, and only
 * when the static debug flag from RequestBuilder is on; nothing reaches the tracker.
 */
package com.tornerix.android.adm.request;

import com.android.volley.Response;
import com.tornerix.android.adm.utils.LogUtils;

class StringResponseListener implements Response.Listener {

        final RequestBuilder builder;

        StringResponseListener(RequestBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onResponse(Object response) {
            logSuccess((String) response);
        }

        public void logSuccess(String response) {

            if (RequestBuilder.debugEnabled) {
                LogUtils.i("KRUX SDK request send success  " + response.toString());
            }

        }
    }
