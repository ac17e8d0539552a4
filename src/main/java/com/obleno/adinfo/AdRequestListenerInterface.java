/*
 * Callback pair an ad request uses to report success or failure.
 */
package com.obleno.adinfo;

public interface AdRequestListenerInterface {
	public void adRequestCompleted();
	public void adRequestError();
}
