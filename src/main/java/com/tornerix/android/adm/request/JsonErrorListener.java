/*
 * Error callback for JSON requests: it logs the Volley error message and nothing else, so a failed
 * config or segment request leaves the tracker's fields unchanged.
 */
package com.tornerix.android.adm.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tornerix.android.adm.utils.LogUtils;

class JsonErrorListener implements Response.ErrorListener {

        final RequestBuilder builder;

        JsonErrorListener(RequestBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.e("KRUX SDK Volley error : " + error.getMessage());

        }
    }
