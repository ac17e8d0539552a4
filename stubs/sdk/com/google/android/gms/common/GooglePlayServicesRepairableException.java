// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesRepairableException): checked,
// never thrown by the stand-ins.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
