package com.tornerix.android.adm.parser;

import com.tornerix.android.adm.model.KruxConfig;

import org.json.JSONObject;

public class ConfigParser {

	/**
	 * Reads the tracker config, a JSON object with the keys of KruxConfig:
	 * {"publisherUuid":..,"pixel":..,"event":..,"site":..,"userData":..,"locationEnabled":bool}
	 * (pixel, event and userData are URLs). A missing key, or a null response, leaves that value
	 * null (location off), so the tracking calls that need it do nothing.
	 */
	public static KruxConfig parseConfig(JSONObject response) {
		KruxConfig config = new KruxConfig();
		
		if (response != null) {
			config.setPublisherUuid(optString(response, "publisherUuid"));
			config.setPixelUrl(optString(response, "pixel"));
			config.setEventUrl(optString(response, "event"));
			config.setSiteUrl(optString(response, "site"));
			config.setUserData(optString(response, "userData"));
			config.setLocationEnabled(response.optBoolean("locationEnabled", false));
		}
		
		return config;
	}
	
	/**
	 * Null for a missing key or a JSON null.
	 */
	private static String optString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}
}
