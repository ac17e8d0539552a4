// Stand-in for the RenRen Connect Android SDK (com.renren.api.connect.android.exception.RenrenAuthError): a failed login.
package com.renren.api.connect.android.exception;

public class RenrenAuthError extends RuntimeException {

	public RenrenAuthError(String message) {
		super(message);
	}
}
