/*
 * Wrapper form of a VAST 2 ad: it passes true as isWrapper so Vast2Ad flags its linear creatives,
 * and exposes the VASTAdTagURI that points to the next VAST document. It also supplies non-linear
 * parsing for the constructor, reads MaxNonLinearDuration from an AdServer extension, and builds
 * error trackers with an extra true argument. Error trackers are cached in an inherited field
 * after their first call.
 */
package com.obleno.adinfo.vast.vast2;

import com.obleno.adinfo.Creative;
import com.obleno.debug.Awp;
import com.obleno.tracker.vast.VastErrorTracker;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Vast2WrapperAd extends Vast2Ad
	{
		public Vast2WrapperAd(Element xml)
		{
			
			super(xml, true);
		}
		
		@Override
		public String getWrapperUrl()
		{
			return XmlUtil.getNodeSimpleValue(_adXml, "VASTAdTagURI", true);
		}
		
		@Override
		protected void nonLinearFactory(Element xml)
		{
			// Both searches cover all descendants, so a nested TrackingEvents inside a NonLinear
			// also counts toward the rejection below.
			NodeList nonLinears = xml.getElementsByTagName("NonLinear");
			NodeList trackingEvents = xml.getElementsByTagName("TrackingEvents");
			Element nonLinearAdXML;
			// Three cases: NonLinear and TrackingEvents together are only logged; NonLinear alone
			// gives one creative each; anything else passes the whole NonLinearAds element as one
			// creative.
			if (nonLinears.getLength() > 0 && trackingEvents.getLength() > 0)
			{
				Awp.error("Cannot have tracking events and nonLinear creative under the same NonLinearAds tag!");
			}
			else if (nonLinears.getLength() > 0)
			{
				for (int j = 0; j < nonLinears.getLength(); j++)
				{
					nonLinearAdXML = (Element) nonLinears.item(j);
					_nonLinearCreatives.add(Creative.vast2factory(nonLinearAdXML, "vast2nonLinear", AdID,
							(Element) (_adXml.getElementsByTagName("Extensions").getLength() > 0
							? _adXml.getElementsByTagName("Extensions").item(0) : null)));
				}
			}
			else
			{
					// Here the NonLinearAds element itself, not a NonLinear child, is handed to
					// the factory.
					_nonLinearCreatives.add(Creative.vast2factory(xml, "vast2nonLinear", AdID,
							(Element) (_adXml.getElementsByTagName("Extensions").getLength() > 0
							? _adXml.getElementsByTagName("Extensions").item(0) : null)));	
			}
			
		}
		
		/**
		 * The XML is read only when the field is non-zero; at 0 the method returns 0 untouched.
		 * Each AdServer extension overwrites the value, so with two holding 10 and 20 the result
		 * is 20; no Extensions tag sets -1.
		 */
		@Override
		public int getMaxNonLinearDuration()
		{
			if (_maxNonLinearDuration != 0)
			{
				if (_adXml.getElementsByTagName("Extensions") != null
						&& _adXml.getElementsByTagName("Extensions").getLength() > 0)
				{
					NodeList extensions = XmlUtil.getNodesXMLContent((Element) _adXml.getElementsByTagName("Extensions").item(0), "Extension", true);
					if (extensions != null)
					{
						for (int i = 0; i < extensions.getLength(); i++)
						{
							Element extension = (Element) extensions.item(i);
							if (extension.getAttribute("type").equalsIgnoreCase("AdServer")) 
							{
								_maxNonLinearDuration = XmlUtil.getInt(XmlUtil.getNodeSimpleValue(extension, "MaxNonLinearDuration"));
							}
							else
							{
								Awp.error("No AdServer typed Extension tag was found!");
							}
						}
					}
					else
					{
						Awp.error("No Extension tags were found!");
					}
				}
				else
				{
					Awp.error("No Extenstions tag!");
					_maxNonLinearDuration = -1;
				}
			}
			
			return _maxNonLinearDuration;
		}
		
		
		/**
		 * Like the inline version, it yields at most one tracker from the Error value, but builds
		 * it with a third argument of true; the list is cached once built.
		 */
		@Override
		public ArrayList getErrors()
		{
			if (_errorTrackers == null)
			{
				_errorTrackers = new ArrayList<>();
				String errorXML = XmlUtil.getNodeSimpleValue(_adXml, "Error");

				if (errorXML != null && !errorXML.equals(""))
				{
					_errorTrackers.add(new VastErrorTracker(errorXML, "", true));	
				}	
			}
			return _errorTrackers;
			
		}
		
	}
