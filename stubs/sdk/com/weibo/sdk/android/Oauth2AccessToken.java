// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.Oauth2AccessToken): a token and when it runs out.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private final String token;
	private long expiresTime;

	/** expiresIn: seconds from now, as the login hands it back. */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token == null ? "" : token;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		expiresTime = System.currentTimeMillis() + seconds * 1000;
	}

	public boolean isSessionValid() {
		return token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
