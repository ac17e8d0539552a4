/*
 * Performs one API request and delivers its result: execute either runs the request inline or
 * starts a thread. run calls MakeAPICall, then the postExecute hook, then returnResponse. The
 * response field is shared state: run writes it before postExecute, so subclasses can read it and
 * set its payload.
 */
package sg.vallavio.api;

import android.os.Handler;

public class RadioactiveAPIExecutor implements Runnable 
{
    public final String apiUrl;
    public final RadioactiveAPIResponseListener listener;
    public final boolean parsePayload;

    public RadioactiveAPIResponse response = null;

    public RadioactiveAPIExecutor(String givenUrl, 
            RadioactiveAPIResponseListener givenListener, boolean givenParsePayload) 
    {
        this.apiUrl = givenUrl;
        this.listener = givenListener;
        this.parsePayload = givenParsePayload;
    }

    public RadioactiveAPIExecutor(String givenUrl, 
            RadioactiveAPIResponseListener givenListener) 
    {
        this(givenUrl, givenListener, true);
    }

    public void run() 
    {
        // The response is stored before postExecute so overrides can inspect its status and change
        // its payload.
        response = RadioactiveAPIResponse.MakeAPICall(this.apiUrl, this.parsePayload);
        postExecute();
        returnResponse(response, listener);
    }

    public void postExecute() 
    {
        //override in subclass to perform work
    }

    /**
     * With no listener it blocks and returns the real response; with a listener it returns a
     * placeholder at once and the real result reaches the listener later.
     */
    public RadioactiveAPIResponse execute() 
    {
        RadioactiveAPIResponse asyncResponse;
        if (listener == null) {
            run();
            asyncResponse = response;
        } 
        else 
        {
            new Thread(this).start();
            asyncResponse = new RadioactiveAPIResponse(this.apiUrl);
            // status -2 marks a call still running in the background
            asyncResponse.status = -2;
            asyncResponse.error = 0;
        }

        return asyncResponse;
    }

    /**
     * Calls the listener through its Handler when one is given, otherwise on the current thread,
     * and returns the response unchanged, which may be null.
     */
    public static RadioactiveAPIResponse returnResponse(final RadioactiveAPIResponse response,
            RadioactiveAPIResponseListener listener) {
        if (listener != null) {
            final Handler handler = listener.RadioactiveAPI__getThreadHandler();
            final Runnable task = new Runnable() {
                public void run() {
                    listener.RadioactiveAPI__onResponse(response);
                }
            };
            if (handler != null) {
                handler.post(task);
            } else {
                task.run();
            }
        }
        return response;
    }
}
