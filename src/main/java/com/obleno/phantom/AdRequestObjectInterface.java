/*
 * Ad request parameters with defaults: a timeout of 3000, a placeholder server, protocol version
 * 2.0, empty zone and tag strings and a test referrer. Callers overwrite the public fields before
 * use.
 */
package com.obleno.phantom;

public class AdRequestObjectInterface {

	public int timeout = 3000;
	public String server = "demo.adserver.example";
	public String protocolVersion = "2.0";
	public String zoneId = "";
	public String zone_alias = "";
	public String companionZones = "";
	public String tagsArray = "";
	public String referrer = "http://phantomTest";





}
