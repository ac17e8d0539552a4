/*
 * Sends page-view and event requests to URLs taken from a remote config, and fetches audience
 * segments. The constructor builds a stopped Volley queue, queues the config request and registers
 * a NetworkReceiver that starts or stops the queue with connectivity. ConfigListener then fills
 * config and calls loadSegments, which reads cached segments or queues a request answered by
 * SegmentListener. Until config arrives, trackPageView and fireEvent send nothing and return
 * false. Trackers form a singly linked chain through addTracker, and each accepted tracking call
 * is also passed to the downstream tracker. Several fields are package-visible so the listener
 * classes can write them.
 */
package com.tornerix.android.adm;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tornerix.android.adm.model.KruxConfig;
import com.tornerix.android.adm.request.RequestBuilder;
import com.tornerix.android.adm.utils.AdvertisingIdHelper;
import com.tornerix.android.adm.utils.LocationHelper;
import com.tornerix.android.adm.utils.LogUtils;
import com.tornerix.android.adm.utils.PreferencesHelper;
import com.tornerix.android.adm.utils.UrlHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class KruxTracker implements EventTracker2 {

        /**
         * Null until ConfigListener assigns it; both tracking methods check it, while buildUrl and
         * addLocation assume it is already set.
         */
        KruxConfig config;
        /**
         * Set by loadSegments from the cache or by SegmentListener after a fetch; null until one
         * of them runs.
         */
        JSONArray segments;

        NetworkReceiver networkReceiver;

        private String configId;
        /**
         * Copied into the receiver's flush flag when the config arrives, and makes the tracking
         * methods log the URL instead of queueing a request.
         */
        boolean dryRun = false;
        Context context;
        private AdvertisingIdHelper userIdHelper;
        private RequestQueue requestQueue;
        private RequestBuilder requestBuilder;
        /**
         * The same list instance is handed to the NetworkReceiver, which logs and clears it on a
         * flush.
         */
        private List pendingRequests;
        /**
         * Next tracker in the chain, or null at the tail.
         */
        private EventTracker2 downstream;
        SegmentsChangeListener segmentsListener;
        boolean debug;

        public KruxTracker(Context context, String configId) {
            this(context, configId, false);
        }

        public KruxTracker(Context context, String configId, boolean debug) {
            this.configId = configId;
            this.context = context;

            this.debug = debug;
            this.userIdHelper = new AdvertisingIdHelper(context);
            this.requestQueue = Volley.newRequestQueue(context);

            // The queue stays stopped until the network receiver reports a connection
            requestQueue.stop();

            // create also sets the static debug flag read by every request listener, so the most
            // recently built tracker decides request logging for all of them.
            this.requestBuilder = RequestBuilder.create(debug);

            this.pendingRequests = new ArrayList();

            // Queued while the queue is stopped; ConfigListener gets the response only once the
            // receiver starts the queue.
            fetchConfig();


            // The receiver is registered on the given context and is unregistered in onStop.
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            this.networkReceiver = new NetworkReceiver(requestQueue, pendingRequests);
            context.registerReceiver(networkReceiver, filter);
        }

        /**
         * Adds the publisher id and advertising id to params, changing a bundle passed in by the
         * caller, and builds the URL. These keys are written last, so they replace any same-named
         * keys already present. Needs config to be set.
         */
        private String buildUrl(Bundle params, String url) {
            if (params == null) {
                params = new Bundle();
            }
            params.putString("_kpid", config.getPublisherUuid());
            params.putString("_kuid", userIdHelper.getAdvertisingId());

            return UrlHelper.buildUrl(url, params);
        }

        /**
         * Requests the config JSON for configId with mobile=1; the response goes to
         * ConfigListener.
         */
        private void fetchConfig() {
            Bundle params = new Bundle();
            params.putString("mobile", "1");

            String url = UrlHelper.buildUrl("https://cdn.krxd.net/controltag/config/" + configId, params);

            JsonObjectRequest request = requestBuilder.newJsonRequest(url, new ConfigListener(this));
            requestQueue.add(request);
        }

        /**
         * Adds lat and long only when LocationHelper reports a location; the config's location
         * flag is passed to the helper.
         */
        private void addLocation(Bundle params) {
            LocationHelper locHelper = new LocationHelper(context, config.isLocationEnabled());
            if (locHelper.hasLocation()) {
                params.putString("long", locHelper.getLongitude());
                params.putString("lat", locHelper.getLatitude());
            }
        }

        /**
         * Copies every entry of src into out as a string, prefixing keys that do not start with
         * _k. Example: prefix _kpa_ with key section and value 3 gives _kpa_section=3, while a key
         * _kx stays _kx. A null value becomes the string null, and a later put of the same key
         * replaces an earlier one. Does nothing when src is null.
         */
        private void copyParams(Bundle src, Bundle out, String prefix) {
            if (src != null) {
                Iterator iterator = src.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String)iterator.next();

                    String value = String.valueOf(src.get(key));

                    if (!key.startsWith("_k")) {
                        key = new StringBuilder(prefix).append(key)
                                .toString();
                    }

                    out.putString(key, value);
                }
            }
        }

        /**
         * A cached array is used at once and the segments listener notified; otherwise a request
         * to the config's user-data URL, carrying the publisher and advertising ids, is queued and
         * SegmentListener fills segments later.
         */
        final void loadSegments() {
            JSONArray cachedSegments = PreferencesHelper.getCacheSegments(
                    context, debug);

            if (cachedSegments != null) {
                this.segments = cachedSegments;

                if (this.segmentsListener != null) {
                    this.segmentsListener.onSegmentsChange();
                }
            } else {
                String url = buildUrl(null, config.getUserData());
                LogUtils.i("Krux Segment URL: " + url);

                JsonObjectRequest request = requestBuilder.newJsonRequest(
                        url, new SegmentListener(this));

                requestQueue.add(request);

            }
        }

        /**
         * Affects later tracking calls only; the receiver's flush flag is copied from this field
         * just once, when the config response arrives.
         */
        public void setDryRun(boolean dryRun) {
            this.dryRun = dryRun;
        }

        /**
         * Appends to the tail of the chain by recursing into the downstream tracker when one is
         * set. Example: with A linked to B, A.addTracker(C) runs B.addTracker(C), giving A, B, C.
         * A null argument clears only this tracker's link, which stopTracker relies on.
         */
        @Override
        public void addTracker(EventTracker2 tracker) {
            if (downstream == null || tracker == null) {
                downstream = tracker;
            } else {
                downstream.addTracker(tracker);
            }
        }

        @Override
        public EventTracker2 getNextTracker() {
            return downstream;
        }

        /**
         * Removes the first chain entry identical to tracker and stops it. This tracker is never
         * matched, because the walk begins at its downstream. Example: for A, B, C, stopTracker(B)
         * leaves A linked to C, with B detached and stopped. Nothing happens when the tracker is
         * not in the chain.
         */
        public void stopTracker(EventTracker2 tracker) {

            EventTracker2 prev = this;
            EventTracker2 curr = getNextTracker();

            while (curr != null) {
                if (curr == tracker) {

                    //update prev to skip curr
                    prev.addTracker(null);
                    // The clearing call above is needed, because addTracker with a link already
                    // set would append after that link instead of replacing it.
                    prev.addTracker(curr.getNextTracker());

                    //update curr to remove next and prev
                    curr.addTracker(null);

                    // Runs after unlinking, and stops only curr, not the trackers that followed
                    // it.
                    curr.onStop();

                    break;
                } else {
                    prev = curr;
                    curr = curr.getNextTracker();
                }
            }
        }

        /**
         * Only unregisters the receiver; the queue and downstream trackers are left as they are.
         */
        @Override
        public void onStop() {
            // release the network receiver registered on the given context
            if (networkReceiver != null) {
                context.unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
        }

        /**
         * Returns true once config has a non-empty event URL, even in dry run, where the URL is
         * only logged; before that the event is dropped and false returned. The caller's bundle
         * gains event_uid, _kpid and _kuid, and the downstream tracker receives that same bundle
         * because the URL is built before forwarding.
         */
        @Override
        public boolean fireEvent(String eventKey, Bundle parameters) {

            boolean result = false;

            if (config != null && !TextUtils.isEmpty(config.getEventUrl())) {

                if (parameters == null) {
                    parameters = new Bundle();
                }

                parameters.putString("event_uid", eventKey);

                String url = buildUrl(parameters, config.getEventUrl());

                if (downstream != null) {
                    downstream.fireEvent(eventKey, parameters);
                }

                if (dryRun) {
                    LogUtils.i("KRUX SDK DRY RUN request that will be called. Event URL: " + url);
                } else {
                    StringRequest request = requestBuilder.newStringRequest(url);
                    requestQueue.add(request);
                }

                result = true;
            } else {
                if (debug) {
                    LogUtils.w("Krux SDK: not getting configuration");
                }
            }

            return result;
        }

        /**
         * Builds a fresh query bundle, so the caller's bundles stay unchanged and the downstream
         * tracker receives them as given. Later puts win: page params, then user params, then the
         * fixed _kcp_ and tech_ keys, then the ids added by buildUrl. Returns true under the same
         * config rule as fireEvent.
         */
        @Override
        public boolean trackPageView(String screenId, Bundle pageParams,
                                     Bundle userParams) {
            boolean result = false;

            if (config != null && !TextUtils.isEmpty(config.getPixelUrl())) {

                Bundle queryParams = new Bundle();

                copyParams(pageParams, queryParams, "_kpa_");
                copyParams(userParams, queryParams, "_kua_");

                if (downstream != null) {
                    downstream.trackPageView(screenId, pageParams, userParams);
                }

                queryParams.putString("_kcp_d", "android_mobile_sdk");
                queryParams.putString("_kcp_s", config.getSiteUrl());
                queryParams.putString("_kcp_sc", screenId);

                addLocation(queryParams);

                queryParams.putString("tech_browser", "android_app");

                //Get device language
                String deviceLanguage = Locale.getDefault().getLanguage();
                queryParams.putString("tech_browser_lang", deviceLanguage);

                //Device model
                String deviceModel = Build.MODEL;
                queryParams.putString("tech_device", deviceModel);

                //Device manufacturer
                String deviceManufacturer = Build.MANUFACTURER;
                queryParams.putString("tech_manufacturer", deviceManufacturer);

                //OS
                String opSystem = "Android_" + new Integer(android.os.Build.VERSION.SDK_INT).toString();
                queryParams.putString("tech_os", opSystem);

                String url = buildUrl(queryParams, config.getPixelUrl());

                if (dryRun) {
                    LogUtils.i("KRUX SDK DRY RUN request that will be called Track Page URL :" + url);
                } else {

                    StringRequest request = requestBuilder.newStringRequest(url);
                    requestQueue.add(request);

                }
                result = true;
            } else {
                if (debug) {
                    LogUtils.w("Krux SDK: not getting configuration");
                }
            }

            return result;
        }

        /**
         * The listener is called from loadSegments on a cache hit and from SegmentListener after a
         * fetch.
         */
        public void setSegmentsChangeListener(SegmentsChangeListener listener) {
            this.segmentsListener = listener;
        }

        public JSONArray getSegments() {
            return segments;
        }

}
