// Stand-in for Google Play services ads (com.google.android.gms.ads.AdRequest): an ad request with no targeting, and the
// no-fill error code that every stand-in ad load reports.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final int ERROR_CODE_NO_FILL = 3;

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}

	private AdRequest() {
	}
}
