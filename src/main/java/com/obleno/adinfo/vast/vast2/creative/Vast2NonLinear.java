package com.obleno.adinfo.vast.vast2.creative;

import com.obleno.adinfo.NonLinearCreative;
import com.obleno.adinfo.vast.vast2.Vast2Ad;
import com.obleno.adinfo.vo.NonLinearMediaInfo;
import com.obleno.utils.Util;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * class that wraps around a vast2 NonLinearCreative
 * 
 * 
 */
public class Vast2NonLinear extends NonLinearCreative {
	/**
	 * holds the resource of this NonLinearCreative
	 */
	private String _resource;
	/**
	 * object that holds information about the media it houses
	 */
	private NonLinearMediaInfo _nonLinearMediaInfo;

	/**
	 * subclass constructor sets all members
	 * 
	 * @param adXml
	 *            xml that is passed by the subclass
	 * @param adId
	 *            the ad id
	 * @param exts
	 *            the extensions element
	 */
	public Vast2NonLinear(Element adXml, String adId, Element exts) {
		_adXml = adXml;
		AdID = adId;
		extensions = exts;
		// Only a NonLinear element carries a resource to look up
		if (adXml.getNodeName() != null) {
			if (adXml.getNodeName().equalsIgnoreCase("NonLinear")) {
				ArrayList<String> typeChoices = new ArrayList<String>();
				typeChoices.add("StaticResource");
				typeChoices.add("IFrameResource");
				typeChoices.add("HTMLResource");
				for (int i = 0; i < typeChoices.size(); i++) {
					String typeChoice = typeChoices.get(i);
					_resource = XmlUtil.getNodeSimpleValue(_adXml, typeChoice);
					// Only null is rejected here, so an empty StaticResource still wins over the
					// later types.
					if (_resource != null) {
						if (typeChoice == "StaticResource") {
							// Only a static resource gets a media info object in the constructor;
							// creativeType comes from the first StaticResource descendant.
							_nonLinearMediaInfo = new NonLinearMediaInfo();
							_nonLinearMediaInfo.creativeType = XmlUtil
									.checkForAttribute(
											(Element) _adXml
													.getElementsByTagName(
															"StaticResource")
													.item(0),
											"creativeType", true);
						}
						_nonLinearType = typeChoice;
						break;
					}
				}
			}
		}
		// These replace the passed adId and are read from the grandparent of adXml, which must
		// exist as an Element.
		AdID = XmlUtil.checkForAttribute(
				(Element) adXml.getParentNode().getParentNode(), "AdID");
		sequence = (XmlUtil.checkForAttribute(
				(Element) adXml.getParentNode().getParentNode(), "sequence"));
		id = XmlUtil.checkForAttribute(
				(Element) adXml.getParentNode().getParentNode(), "id");

	}

	/**
	 * returns the nonLinearMediaInfo of this code
	 * 
	 * @return nonLinearMediaInfo object that holds general information about
	 *         the media embedded in this code
	 */
	@Override
	public NonLinearMediaInfo getNonLinearMediaInfo() {
		// The object may already exist from the constructor, which keeps its creativeType.
		if (_nonLinearMediaInfo == null) {
			_nonLinearMediaInfo = new NonLinearMediaInfo();
		}

		// Attributes are read only once. After filled is set, later calls return the stored values
		// without re-reading the XML.
		if (!_nonLinearMediaInfo.filled) {
			_nonLinearMediaInfo.apiFramework = XmlUtil.checkForAttribute(
					_adXml, "apiFramework");
			_nonLinearMediaInfo.width = XmlUtil.getInt(XmlUtil
					.checkForAttribute(_adXml, "width", true));
			_nonLinearMediaInfo.height = XmlUtil.getInt(XmlUtil
					.checkForAttribute(_adXml, "height", true));
			// Both default to true, and only the exact text "false" disables them.
			_nonLinearMediaInfo.maintainAspectRatio = !"false".equals(XmlUtil
					.checkForAttribute(_adXml, "maintainAspectRatio"));
			_nonLinearMediaInfo.scalable = !"false".equals(XmlUtil.checkForAttribute(_adXml,
					"scalable"));
			_nonLinearMediaInfo.expandedHeight = XmlUtil
					.getInt(XmlUtil.checkForAttribute(_adXml, "expandedHeight"));
			_nonLinearMediaInfo.expandedWidth = XmlUtil.getInt(XmlUtil
					.checkForAttribute(_adXml, "expandedWidth"));
			// The attribute text is converted to seconds by Util.toSeconds.
			_nonLinearMediaInfo.minSuggestedDuration = Util
					.toSeconds(XmlUtil.checkForAttribute(_adXml,
							"minSuggestedDuration"));
			_nonLinearMediaInfo.id = XmlUtil.checkForAttribute(_adXml, "id");
			_nonLinearMediaInfo.filled = true;
		}
		return _nonLinearMediaInfo;
	}

	/**
	 * returns the resource of this non linear creative
	 * 
	 * @return resource of this non linear creative
	 */
	@Override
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
		// This is built once. Custom events are added to the map from Vast2Ad.
		if (_trackingEvents == null) {
			_trackingEvents = Vast2Ad.getTrackingEvents(_adXml);
			_trackingEvents = addCustomTrackingEvents(_trackingEvents);
		}
		return _trackingEvents;
	}

	@Override
	public String getNonLinearClickThrough() {
		return XmlUtil.getNodeSimpleValue(_adXml, "NonLinearClickThrough");
	}


}
