package com.obleno.adinfo.vast.vast2.creative;

import com.obleno.adinfo.LinearCreative;
import com.obleno.adinfo.vast.vast2.Vast2Ad;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.tracker.vast.VastClickTracker;
import com.obleno.utils.Util;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * This class wraps around the VAST wrapper linear element.
 * 
 * 
 */
public class Vast2WrapperLinear extends LinearCreative {

	/**
	 * subclass constructor sets all members
	 * 
	 * @param adXML
	 *            xml that is passed by the subclass
	 * @param adId
	 *            the ad id
	 * @param exts
	 *            the extensions element
	 */
	public Vast2WrapperLinear(Element adXML, String adId, Element exts) {
		// Unlike Vast2InlineLinear, no sequence is read here, and the passed adId is kept.
		_adXml = adXML;
		extensions = exts;
		AdID = adId;
	}

	/**
	 * returns an array of Strings with the clickThrough of the creative
	 * 
	 * @return array of Strings with the clickThrough of the creative
	 */

	@Override
	public ArrayList<String> getClickThrough() {
		// This always returns an empty list, because this class never reads a ClickThrough.
		if (_clickThrough == null) {
			_clickThrough = new ArrayList<String>();
		}
		return _clickThrough;
	}

	/**
	 * returns an array of tracker objects with the clickTracking of the
	 * creative
	 * 
	 * @return an array of tracker objects with the clickTracking of the
	 *         creative
	 */
	@Override
	public ArrayList<Tracker> getClickTrackings() {
		// This is built once from VideoClicks/ClickTracking, the same way as in Vast2InlineLinear.
		// A missing id attribute gives "".
		if (_clickTrackings == null) {
			_clickTrackings = new ArrayList<Tracker>();
			Element videoClicks = XmlUtil.getNodeXMLContent(_adXml,
					"VideoClicks");
			if (videoClicks != null) {

				NodeList clickTrackingsList = XmlUtil
						.getNodesXMLContent(videoClicks, "ClickTracking");

				if (clickTrackingsList != null) {

					for (int i = 0; i < clickTrackingsList.getLength(); i++) {
						Element clickTrackingXml = (Element) clickTrackingsList
								.item(i);
						if (Util.isNotEmptyText(clickTrackingXml.toString())) {
							_clickTrackings
									.add(new VastClickTracker(
											XmlUtil.getCharacterDataFromElement(clickTrackingXml),
											clickTrackingXml
													.getAttribute("id") // Get ID
									));
						} else {
							Awp.error("No url for clicktracking");
						}
					}

				}
			}
		}
		return _clickTrackings;

	}

	/**
	 * returns an object that holds all the tracking events for this creative
	 * 
	 * @return an object that holds all the tracking events for this creative
	 */
	@Override
	public HashMap<String, Object> getTrackingEvents() {
		// This is built once. Custom events are added to the map from Vast2Ad.
		if (_trackingEvents == null) {
			_trackingEvents = Vast2Ad.getTrackingEvents(_adXml);
			_trackingEvents = addCustomTrackingEvents(_trackingEvents);
		}

		return _trackingEvents;
	}

	/**
	 * returns an array of tracker objects with the customClicks of the creative
	 * 
	 * @return an array of tracker objects with the customClicks of the creative
	 */
	@Override
	public ArrayList<Tracker> getCustomClicks() {
		// This always returns an empty list, because CustomClick elements are not read here.
		if (_customClicks == null) {
			_customClicks = new ArrayList<Tracker>();
		}
		return _customClicks;
	}

}
