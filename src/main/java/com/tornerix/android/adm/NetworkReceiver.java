/*
 * Drives the shared Volley queue from connectivity broadcasts. Each broadcast records the
 * connection state in preferences, then starts the queue when connected and stops it when not.
 * When the flush flag is set, a connected broadcast instead stops the queue, logs and empties the
 * pending list and cancels every request carrying the builder's tag.
 */
package com.tornerix.android.adm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.volley.RequestQueue;
import com.tornerix.android.adm.request.RequestBuilder;
import com.tornerix.android.adm.utils.LogUtils;
import com.tornerix.android.adm.utils.PreferencesHelper;

import java.util.List;

public class NetworkReceiver extends BroadcastReceiver{


    private RequestQueue queue;
    private boolean connected, flushOnConnect = false;
    private List pendingRequests;

    public NetworkReceiver(RequestQueue queue, List pendingRequests) {
        this.queue = queue;
        this.pendingRequests = pendingRequests;
    }

    private void flushPending() {
        queue.stop();

        if (pendingRequests != null) {
            for(Object pendingRequest : pendingRequests) {
                LogUtils.i("KRUX SDK DRY RUN request that will be called: " + (String) pendingRequest);
            }
            pendingRequests.clear();
        }
        queue.cancelAll(RequestBuilder.requestTag);
    }

    /**
     * Set from the tracker's dry-run flag when its config arrives.
     */
    public void setFlushOnConnect(boolean flushOnConnect) {
        this.flushOnConnect = flushOnConnect;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A broadcast without the no-connectivity extra counts as connected.
        connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        PreferencesHelper.setConnection(context, connected);

        if (flushOnConnect && connected) {
            flushPending();

        } else {

            if(connected) {
                queue.start();
            } else {
                queue.stop();
            }
        }
    }
}
