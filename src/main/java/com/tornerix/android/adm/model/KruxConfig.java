/*
 * Plain holder for the remote settings the tracker uses: the publisher id sent as _kpid, the
 * page-view and event URLs, the site value sent as _kcp_s, the URL queried for segments, and
 * whether location may be read. Location defaults to off, and toString leaves it out.
 */
package com.tornerix.android.adm.model;

public class KruxConfig {

	private String publisherUuid;
	private String pixelUrl;
	private String eventUrl;
	private String siteUrl;
	private String userData;
	
	private boolean locationEnabled = false; 

	public String getPublisherUuid() {
		return publisherUuid;
	}

	public void setPublisherUuid(String publisherUuid) {
		this.publisherUuid = publisherUuid;
	}

	public void setLocationEnabled(boolean locationEnabled) {
		this.locationEnabled = locationEnabled;
	}
	
	public String getPixelUrl() {
		return pixelUrl;
	}

	public void setPixelUrl(String pixel) {
		this.pixelUrl = pixel;
	}

	public String getEventUrl() {
		return eventUrl;
	}

	public void setEventUrl(String event) {
		this.eventUrl = event;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public void setSiteUrl(String site) {
		this.siteUrl = site;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public boolean isLocationEnabled() {
		return locationEnabled;
	}

	@Override
	public String toString() {
		return "ConfigKrux [publisherUuid=" + publisherUuid + ", pixel="
				+ pixelUrl + ", event=" + eventUrl + ", site=" + siteUrl
				+ ", userData=" + userData + "]";
	}
	
	
}
