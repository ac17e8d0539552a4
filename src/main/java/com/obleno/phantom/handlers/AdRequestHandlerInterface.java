package com.obleno.phantom.handlers;

import com.obleno.phantom.AdResponse;
import com.obleno.utils.PhantomError;

/**
 * Callback contract for a single ad request: the caller receives either one AdResponse or one
 * PhantomError.
 */
public interface AdRequestHandlerInterface {

    /**
     * This is the callback method for regular ad requests.
     * It delivers the AdResponse for the request.
     *
     * @param   adResponse  the response of the ad request
     * @see     AdResponse
     */
    public void onResponseReady(AdResponse adResponse);

    /**
     * This is the callback method for errors during the ad request.
     * A PhantomError provides a short message description.
     *
     * @param   err     a PhantomError which contains a short description message
     * @see             PhantomError
     */
    public void onResponseError(PhantomError err);
}
