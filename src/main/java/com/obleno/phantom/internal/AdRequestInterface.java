/*
 * Contract for running an ad request and then signalling that it has ended.
 */
package com.obleno.phantom.internal;

public interface AdRequestInterface {
    public void adRequest();
    public void sayAdRequestEnded();
}
