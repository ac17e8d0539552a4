// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesNotAvailableException): checked,
// never thrown by the stand-ins.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

	public GooglePlayServicesNotAvailableException(String message) {
		super(message);
	}
}
