package com.obleno.utils;

/**
 * The error handed to a request handler when an ad request ends without a response; it carries a
 * short description such as "timeout".
 */
public class PhantomError {

	private final String _message;

	public PhantomError(String message) {
		_message = message;
	}

	public String getMessage() {
		return _message;
	}
}
