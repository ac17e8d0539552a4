// Stand-in for the Facebook Android SDK 3 (com.facebook.HttpMethod): the method of a stand-in Graph Request.
package com.facebook;

public enum HttpMethod {
	GET,
	POST
}
