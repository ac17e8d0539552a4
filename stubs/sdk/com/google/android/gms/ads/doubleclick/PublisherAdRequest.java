// Stand-in for Google Play services ads (com.google.android.gms.ads.doubleclick.PublisherAdRequest): a DFP ad request
// with no targeting.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

	public static final class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}

	private PublisherAdRequest() {
	}
}
