package com.obleno.phantom.handlers;

import com.obleno.phantom.AdResponse;
import com.obleno.utils.PhantomError;

import java.util.ArrayList;

/**
 * Callback contract for multi-asset requests: exactly one of the two methods reports the outcome,
 * either a list of responses or a single error.
 */
public interface AdMultiRequestHandlerInterface {

    /**
     * This is the callback method for multi-asset requests.
     * It provides an ArrayList of AdResponses, one for each requested asset.
     *
     * @param   adResponseArray     contains for each asset the parsed information
     * @see     AdResponse
     */
    public void onMultiResponseReady(ArrayList<AdResponse> adResponseArray);

    /**
     * This is the callback method for errors during the multi-asset request.
     * A PhantomError provides a short message description.
     *
     * @param   err     a PhantomError which contains a short description message
     * @see             PhantomError
     */
    public void onResponseError(PhantomError err);
}
