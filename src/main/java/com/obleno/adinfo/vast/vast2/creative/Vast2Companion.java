package com.obleno.adinfo.vast.vast2.creative;

import com.obleno.adinfo.Creative;
import com.obleno.adinfo.vast.vast2.Vast2Ad;
import com.obleno.adinfo.vo.CompanionMediaInfo;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * This instance wraps around a VAST2 &lt;Companion/&gt; element. It exposes
 * access to different types and properties of the companion creative.
 *
 */
public class Vast2Companion extends Creative {
	/**
	 * holds this companion's resource
	 */
	private String _resource;
	/**
	 * an object that holds companion media information
	 */
	private CompanionMediaInfo _companionMediaInfo;

	/**
	 * The passed adId is kept only until the grandparent's AdID attribute replaces it below, so
	 * adXml must have at least two Element ancestors.
	 */
	public Vast2Companion(Element adXml, String adId, Element exts) {
		// save xml
		_adXml = adXml;
		AdID = adId;
		extensions = exts;
		// check resource type
		ArrayList<String> typeChoices = new ArrayList<String>();
		// The order sets priority: the first type with non-empty text wins, so StaticResource
		// beats IFrameResource, which beats HTMLResource.
		typeChoices.add("StaticResource");
		typeChoices.add("IFrameResource");
		typeChoices.add("HTMLResource");
		for (int i = 0; i < typeChoices.size(); i++) {
			String typeChoice = typeChoices.get(i);
			// This is assigned before the emptiness check, so if no type matches, _resource keeps
			// whatever the last lookup returned and _companionAdType stays unset.
			_resource = XmlUtil.getNodeSimpleValue(_adXml, typeChoice);
			if (XmlUtil.getNodeSimpleValue(_adXml, typeChoice) != null
					&& !XmlUtil.getNodeSimpleValue(_adXml, typeChoice).equals("")) {
				_companionAdType = typeChoice;
				if (typeChoice == "StaticResource") {
					_companionMediaInfo = new CompanionMediaInfo();
					// Only a static resource gets a media info object here; creativeType comes
					// from the first StaticResource descendant.
					_companionMediaInfo.creativeType = XmlUtil
							.checkForAttribute(
									(Element) _adXml
											.getElementsByTagName(
													"StaticResource").item(0),
									"creativeType", true);
				}

				break;
			}
		}

		// These three are read from the grandparent of the Companion element, not from the
		// Companion itself.
		AdID = XmlUtil.checkForAttribute(
				(Element) adXml.getParentNode().getParentNode(), "AdID");
		sequence = (XmlUtil.checkForAttribute(
				(Element) adXml.getParentNode().getParentNode(), "sequence"));
		id = XmlUtil.checkForAttribute(
				(Element) adXml.getParentNode().getParentNode(), "id");
	}

	/**
	 * returns the alt text attached to this element
	 * 
	 * @return alt text as a String
	 */
	public String getAltText() {
		return XmlUtil.getNodeSimpleValue(_adXml, "AltText");
	}

	/**
	 * returns click through url attached to this companion creative
	 * 
	 * @return click through url attached to this companion creative
	 */
	public String getCompanionClickThrough() {
		return XmlUtil.getNodeSimpleValue(_adXml, "CompanionClickThrough");
	}

	/**
	 * returns an object that holds companion media information
	 * 
	 * @return an object that holds companion media information
	 */
	public CompanionMediaInfo getCompanionMediaInfo() {
		// The constructor may have created this object already; reusing it keeps its creativeType.
		// All other fields are re-read from the XML on every call.
		if (_companionMediaInfo == null) {
			_companionMediaInfo = new CompanionMediaInfo();
		}

		_companionMediaInfo.apiFramework = XmlUtil.checkForAttribute(_adXml,
				"apiFramework");
		_companionMediaInfo.width = XmlUtil.getInt(XmlUtil.checkForAttribute(
				_adXml, "width", true));
		_companionMediaInfo.height = XmlUtil.getInt(XmlUtil.checkForAttribute(
				_adXml, "height", true));
		_companionMediaInfo.expandedHeight = XmlUtil
				.getInt(XmlUtil.checkForAttribute(_adXml, "expandedHeight"));
		_companionMediaInfo.expandedWidth = XmlUtil.getInt(XmlUtil
				.checkForAttribute(_adXml, "expandedWidth"));
		_companionMediaInfo.id = XmlUtil.checkForAttribute(_adXml, "id");

		return _companionMediaInfo;
	}

	/**
	 * returns the resource of this companion
	 * 
	 * @return the resource of this companion
	 */
	public String getResource() {
		return _resource;
	}

	/**
	 * returns an object that holds all the tracking events for this creative
	 * 
	 * @return an object that holds all the tracking events for this creative
	 */
	@Override
	public HashMap<String, Object> getTrackingEvents() {
		// This is built once and cached. Custom events are merged into the map that Vast2Ad
		// returns, so the order of these two steps matters.
		if (_trackingEvents == null) {
			_trackingEvents = Vast2Ad.getTrackingEvents(_adXml);
			_trackingEvents = addCustomTrackingEvents(_trackingEvents);

		}

		return _trackingEvents;
	}

}
