/*
 * Base creative that holds a parsed VAST creative element plus the click, tracking and extension
 * data shared by linear, non-linear and companion creatives. vast2factory maps a creative type
 * string to a concrete VAST 2 creative class. Most getters here only log and return null or -1,
 * while getAdParameters reads the AdParameters text from the element. Custom tracking URLs found
 * in CustomTracking extensions are merged into a tracking-event map as tracker objects.
 */
package com.obleno.adinfo;

import com.obleno.adinfo.vast.vast2.creative.Vast2Companion;
import com.obleno.adinfo.vast.vast2.creative.Vast2InlineLinear;
import com.obleno.adinfo.vast.vast2.creative.Vast2NonLinear;
import com.obleno.adinfo.vast.vast2.creative.Vast2WrapperLinear;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.tracker.vast.VastCustomTrackingEventTracker;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Creative {
	protected Element _adXml;
	public String id;
	public String AdID;
	public String sequence;
	protected int _duration;
	protected String _companionAdType;
	protected String _nonLinearType;
	protected ArrayList<String> _clickThrough;

	protected ArrayList<Tracker> _clickTrackings;
	protected ArrayList<Tracker> _customClicks;
	protected HashMap<String, Object> _trackingEvents;
	/**
	 * Extensions element that getCustomTrackingEvents searches for CustomTracking nodes.
	 */
	protected Element extensions;

	/**
	 * The base version logs an error and returns null.
	 */
	public ArrayList<String> getClickThrough() {
		Awp.error("82 Override");
		return null;
	}

	public void setClickThrough(ArrayList<String> _clickThrough) {
		this._clickThrough = _clickThrough;
	}

	public ArrayList<Tracker> getClickTrackings() {
		Awp.error("88 Override");
		return null;
	}
	
	public void setClickTrackings(ArrayList<Tracker> _clickTracking) {
		this._clickTrackings = _clickTracking;
	}

	public ArrayList<Tracker> getCustomClicks() {
		Awp.error("Custom clicks Override");
		return null;
	}
	public void setCustomClicks(ArrayList<Tracker> _customClicks) {
		this._customClicks = _customClicks;
	}

	public HashMap<String, Object> getTrackingEvents() {
		Awp.error("Tracking events Override");
		return null;
	}

	public void setTrackingEvents(HashMap<String, Object> _trackingEvents) {
		this._trackingEvents = _trackingEvents;
	}

	public String getVisitor_cookie() {
		Awp.debug2("Non obleno creative vas asked for visitor cookie!");
		return null;
	}

	public String getZone() {
		Awp.debug2("Non obleno creative was asked for zone");
		return null;
	}

	public String getSessionId() {
		Awp.debug2("Non obleno creative was asked for sessionId");
		return null;
	}

	public int getDuration() {
		Awp.error("Non obleno non linear is checking for this");
		return -1;
	}

	public String getAdParameters() {
		return XmlUtil.getNodeSimpleValue(_adXml, "AdParameters");
	}
	
	/**
	 * Shortcut for the inline, non-wrapper case.
	 */
	static public Creative vast2factory(Element adXml, String creativeType, String adId, Element extensions){
		return vast2factory(adXml, creativeType, adId, extensions, false);
	}
	/**
	 * Matches creativeType case-insensitively. vast1linear gives a wrapper or an inline linear
	 * creative, chosen by isWrapper. vast2nonLinear and vast2companion give their own classes and
	 * ignore isWrapper, and any other type returns null. For example, (el, "VAST2Companion", id,
	 * ext, true) yields a Vast2Companion.
	 */
	static public Creative vast2factory(
			Element adXml, 
			String creativeType, 
			String adId, 
			Element extensions, 
			boolean isWrapper){
		Creative creative = null;
		if (creativeType.equalsIgnoreCase("vast1linear"))	{
			if (isWrapper){
				creative = new Vast2WrapperLinear(adXml, adId, extensions);
			}
			else{
				creative = new Vast2InlineLinear(adXml, adId, extensions);
			}
		}
		else if (creativeType.equalsIgnoreCase("vast2nonLinear"))
			creative = new Vast2NonLinear(adXml, adId, extensions);
		else if (creativeType.equalsIgnoreCase("vast2companion"))
			creative = new Vast2Companion(adXml, adId, extensions);

		return creative;
	}
	
	/**
	 * Maps each Tracking element's event attribute to the list of its text values, across every
	 * TrackingEvents element inside each CustomTracking extension node. Returns null when no
	 * CustomTracking node is found, and an empty map when such nodes exist but hold no Tracking
	 * elements.
	 */
	protected HashMap<String, Object> getCustomTrackingEvents() {
		Awp.info();
		HashMap<String, Object> events = null;
		ArrayList<Node> ext = XmlUtil.getExtenstions(extensions, "CustomTracking");
		// The map is created only when at least one node exists, so the loop below runs only while
		// events is non-null.
		if (ext.size() > 0)
			{
			events = new HashMap<> ();
			}
		for (Node ad : ext) {
			NodeList nodeList_trackingEvents = ((Element) ad)
					.getElementsByTagName("TrackingEvents");
			if (nodeList_trackingEvents.getLength() > 0) {
				for (int k = 0; k < nodeList_trackingEvents.getLength(); k++) {
					NodeList list;	
					list = ((Element) nodeList_trackingEvents.item(k)).getElementsByTagName("Tracking"); 
					for (int k2 = 0; k2 < list.getLength(); k2++) {
						// Repeated event names share one list; two Tracking elements with
						// event="mute" give "mute" -> [firstUrl, secondUrl] in document order.
						if (events.get (((Element)list.item(k2)).getAttribute("event")) == null)
							{
							events.put(((Element)list.item(k2)).getAttribute("event"), new ArrayList<String> ());
							}
						ArrayList<String> arr = (ArrayList<String>)events.get (((Element)list.item(k2)).getAttribute("event"));
						arr.add(XmlUtil.getCharacterDataFromElement((Element)list.item(k2)));
						Awp.debug("~custom event: " + ((Element)list.item(k2)).getAttribute("event") + "->" + XmlUtil.getCharacterDataFromElement((Element)list.item(k2)));
					}
				}
			}
		}
		if (events == null) {
			Awp.error("No Custom events for Custom Trackings");
			events = null; 
		}
		return events;
	}
	
	/**
	 * Appends every custom tracking URL to the given map in place and returns that same map.
	 * trackingEvents must not be null, since its size is logged at the end. Any list already
	 * stored under a custom event's name must be an ArrayList of Tracker, because the new trackers
	 * are added to it.
	 */
	protected HashMap<String, Object> addCustomTrackingEvents(HashMap<String, Object> trackingEvents)	{
		HashMap<String, Object> customTrckEvents = getCustomTrackingEvents();
		Awp.debug("trackingEvents=" + trackingEvents);
		Awp.debug("customTrckEvents=" + customTrckEvents);
		//load custom tracking events
		if (customTrckEvents != null) {
			Iterator<Map.Entry<String, Object>> iter = customTrckEvents.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> mEntry = (Map.Entry<String, Object>) iter.next();
				String ce = mEntry.getKey();
				// An event name not yet in the map gets a new empty list, so custom URLs for
				// existing event names land after the trackers already there.
				if (trackingEvents.get(ce) == null) { 
					trackingEvents.put (ce, new ArrayList<Tracker>()); 
				}
				ArrayList<Tracker> arr = (ArrayList<Tracker>) trackingEvents.get(ce); 
				ArrayList<String> customArr = (ArrayList<String>) mEntry.getValue();
				for (int ci = 0; ci < customArr.size(); ci++) {
					String trackUrl = customArr.get(ci);
					VastCustomTrackingEventTracker vCTT = 
							new VastCustomTrackingEventTracker(trackUrl, null);
					arr.add (vCTT);  		
				}
			}
		}
		Awp.debug("trackingEvents size=" + trackingEvents.size() + " trackingEvents=" +trackingEvents);
		return trackingEvents;
	}
	
	public Element getAdXml() {
		return _adXml;
	}
}
