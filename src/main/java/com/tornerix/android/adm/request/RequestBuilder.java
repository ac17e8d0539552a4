/*
 * Creates tagged Volley requests whose responses go to listener classes in this package: JSON
 * requests forward to a RequestCallback, while string requests only log.
 */
package com.tornerix.android.adm.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.tornerix.android.adm.utils.LogUtils;

public class RequestBuilder {

    /**
     * Static, so each create call changes it for every builder and listener.
     */
    static boolean debugEnabled;
    /**
     * Shared tag that NetworkReceiver passes to cancelAll to drop every request made here.
     */
    public static String requestTag = "KRUX_REQUEST";

    public static RequestBuilder create(boolean debugEnabled) {
        RequestBuilder.debugEnabled = debugEnabled;
        
        return new RequestBuilder();
    }

    public JsonObjectRequest newJsonRequest(String url, RequestCallback callback) {
        if (debugEnabled) {
            LogUtils.i("KRUX SDK URL Request : " + url);
        }
        // A null body makes Volley issue a GET.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url,
                null,
                new JsonResponseListener(this, callback),
                new JsonErrorListener(this));


        jsObjRequest.setTag(requestTag);

        return jsObjRequest;
    }

    public StringRequest newStringRequest(String url) {
        if (debugEnabled) {
            LogUtils.i("KRUX SDK URL Request : " + url);
        }
        StringRequest strReq = new StringRequest(url,
                new StringResponseListener(this),
                new StringErrorListener(this));

        strReq.setTag(requestTag);

        return strReq;
    }
}
