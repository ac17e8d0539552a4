/*
 * Base data holder shared by linear and non-linear creatives. Each subclass sets isLinear in its
 * constructor, so callers can tell the two apart from that flag.
 */
package com.obleno.adinfo.vo;

import com.obleno.tracker.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

public class CreativeInfo {
	public boolean valid;
	public String AdID;
	public String visitorCookie;
	public String sessionId;
	public String zone;
	public int duration;
	/**
	 * Values are typed as Object, so readers must cast each one.
	 */
	public HashMap<String,Object> trackingEvents;
	public ArrayList<String> clickThrough;
	public ArrayList<Tracker> clickTrackings;
	public ArrayList<Tracker> customClicks;
	public String adParameters;
	public boolean isLinear;

}
