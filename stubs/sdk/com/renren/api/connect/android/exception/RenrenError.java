// Stand-in for the RenRen Connect Android SDK (com.renren.api.connect.android.exception.RenrenError): a refused request.
package com.renren.api.connect.android.exception;

public class RenrenError extends RuntimeException {
	public static final int ERROR_CODE_NO_SESSION = 102;

	private final int errorCode;

	public RenrenError(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
