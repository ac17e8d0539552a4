/*
 * Error callback for page-view and event requests; it only logs the Volley error message, with no
 * other effect on the tracker.
 */
package com.tornerix.android.adm.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tornerix.android.adm.utils.LogUtils;

class StringErrorListener implements Response.ErrorListener {

        final RequestBuilder builder;

        StringErrorListener(RequestBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.e("KRUX SDK Volley error" + error.getMessage());

        }
    }
