/*
 * Runs an ad request on whatever thread executes this runnable, then posts the end notification to
 * the thread that built it.
 */
package com.obleno.phantom.runners;

import android.os.Handler;

import com.obleno.phantom.internal.AdRequestInterface;

public class RequestRunnable implements Runnable {

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so that thread must have
     * one.
     */
    private Handler handler = new Handler();
    private AdRequestInterface ariInterface;

    public RequestRunnable (AdRequestInterface ari) {
        this.ariInterface = ari;
    }

    @Override
    public void run() {
        ariInterface.adRequest();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ariInterface.sayAdRequestEnded();
            }
        });
    }
}
