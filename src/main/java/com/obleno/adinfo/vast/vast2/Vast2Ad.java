/*
 * Parses one VAST 2 Ad element: the constructor walks each Creative under Creatives, adds Linear
 * ones to the inherited linear list and hands each NonLinearAds block to nonLinearFactory, which
 * the inline and wrapper subclasses override. Every creative is built by Creative.vast2factory
 * together with the ad's first Extensions element, or null when it has none. Impression trackers
 * are built on first request and kept in an inherited field. The static getTrackingEvents groups
 * the Tracking elements under one TrackingEvents node by event name for callers elsewhere.
 */
package com.obleno.adinfo.vast.vast2;

import com.obleno.adinfo.Ad;
import com.obleno.adinfo.Creative;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.tracker.vast.VastImpressionTracker;
import com.obleno.tracker.vast.VastTrackingEventTracker;
import com.obleno.utils.Util;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Vast2Ad extends Ad
	{
		
		/**
		 * isWrapper reaches only the linear creatives; non-linear creatives get no such flag from
		 * this constructor.
		 */
		public Vast2Ad(Element xml, boolean isWrapper)
		{
			super(xml);

			// Creatives Section
			Element xlCreativesXML = XmlUtil.getNodeXMLContent(_adXml, "Creatives", true);

			if (xlCreativesXML != null)
			{
				NodeList xlCreativesList = XmlUtil.getNodesXMLContent(xlCreativesXML, "Creative", true);
				

				for (int p = 0; p < xlCreativesList.getLength(); p++)
				{
					Element creativeXML = (Element) xlCreativesList.item(p);
					// Only the names Linear, NonLinearAds and CompanionAds are checked, and only
					// the first two have branches here, so a CompanionAds creative falls into the
					// error branch and adds nothing.
					String creativeType = XmlUtil.childNodeIs(creativeXML, true, "Linear", "NonLinearAds", "CompanionAds");
					
					
					if (creativeType.equalsIgnoreCase("Linear"))
					{
						Element LinearCreativeXML = XmlUtil.getNodeXMLContent(creativeXML, "Linear");
						
						if (LinearCreativeXML != null)
						{
							// The Extensions lookup searches every descendant of the ad and uses
							// the first match; with none, null is passed.
							_linearCreatives.add(Creative.vast2factory(LinearCreativeXML, "vast1linear", AdID,
									(Element) (_adXml.getElementsByTagName("Extensions").getLength() > 0
									? _adXml.getElementsByTagName("Extensions").item(0) : null), isWrapper));
						}
						
					}
					else if (creativeType.equalsIgnoreCase("NonLinearAds"))
					{
						Element nonLinearAdsXML = XmlUtil.getNodeXMLContent(creativeXML, "NonLinearAds");
						
						if (nonLinearAdsXML != null)
						{
							// This runs inside the constructor chain, so an override sees only
							// state set up by Ad's constructor, such as _adXml, AdID and the
							// creative lists.
							nonLinearFactory(nonLinearAdsXML);
						}
					}
					else
					{
						Awp.error("This type of creative is not accepted: [" + creativeType + "]");
					}
				}	
			}
			else
			{
				Awp.error("There is no creative in the inline ad!");
			}
		}
		
		public Vast2Ad(Element xml)
		{
			this(xml, false);
		}
		
		/**
		 * The base version adds no creatives and only logs; subclasses supply the real parsing.
		 */
		protected void nonLinearFactory(Element xml)
		{
			Awp.error("133 Override");
		}
		
		private void companionFactory(Element xml, boolean isWrapper)
		{
			//Calling Companions
			NodeList companions = xml.getElementsByTagName("Companion");
			if (companions.getLength() > 0)
			{
				for (int j = 0; j < companions.getLength(); j++)
				{
					Element companionAdXML = (Element) companions.item(j);
					_companionCreatives.add(Creative.vast2factory(companionAdXML, "vast2companion", AdID,
							(Element) (_adXml.getElementsByTagName("Extensions").getLength() > 0
							? _adXml.getElementsByTagName("Extensions").item(0) : null)));
				}
			}
		}
		
		/**
		 * The list is built once and cached, even when empty, so later calls return the same
		 * instance without reading the XML again; each Impression text becomes one
		 * VastImpressionTracker with an empty second argument.
		 */
		@Override
		public ArrayList<Tracker> getImpressions()
		{
			Awp.info();
			if (_impressions == null)
			{
				ArrayList<Tracker> impressions = new ArrayList<>();
				ArrayList impresssionUrlArray = XmlUtil.getNodesSimpleContent(_adXml, "Impression", true);
				
				if (impresssionUrlArray != null && impresssionUrlArray.size() > 0)
				{
					for (int i = 0; i < impresssionUrlArray.size(); i++)
					{
						String impressionUrl = (String) impresssionUrlArray.get(i);
						impressions.add(new VastImpressionTracker(impressionUrl, ""));
					}
				}
				else
				{	
					Awp.error("There is no Impression!");
				}
				_impressions = impressions;
			}
			
			return _impressions;
		}
		
		
		
		/**
		 * Returns a map from lowercased event name to an ArrayList of VastTrackingEventTracker,
		 * typed as Object, so callers must cast; for example two Tracking tags with event="Start"
		 * and one with "complete" give {"start": [t1, t2], "complete": [t3]}. A missing
		 * TrackingEvents or Tracking tag yields an empty map rather than null.
		 */
		public static HashMap<String, Object> getTrackingEvents(Element xml)
		{
			Element trackingEventsXML = XmlUtil.getNodeXMLContent(xml, "TrackingEvents");
			HashMap<String, Object> trackingEventsToReturn = new HashMap<>();
			if (trackingEventsXML != null)
			{
				// getElementsByTagName matches Tracking elements at any depth, not just direct
				// children.
				NodeList trackings = trackingEventsXML.getElementsByTagName("Tracking");
				if (trackings.getLength() > 0)
				{
					for (int k = 0; k < trackings.getLength(); k++)
					{
						Element tracking = (Element) trackings.item(k);
						// Lowercasing merges events that differ only in case into one key.
						String attr = tracking.getAttribute("event").toLowerCase();
						if (attr != null && attr != "")
						{
							if (trackingEventsToReturn.get(attr) == null)
							{
								// The key's list is created before the text check, so an event can
								// map to an empty list.
								trackingEventsToReturn.put(attr, new ArrayList<>());
							}
							if (Util.isNotEmptyText(tracking.toString()))
							{
								((ArrayList) trackingEventsToReturn.get(attr)).add(new VastTrackingEventTracker(XmlUtil.getCharacterDataFromElement(tracking), null));
							}							
						}
						else
						{
							Awp.error(XmlUtil.ERROR_MUSTHAVE_THEATTR + "NodeName: Tracking" + " -> attribute: event");
						}
					}
				}
				else
				{
					Awp.info("No Tracking tag in the TrackingEvents! Empty dictionary will be provided.");
				}
			}
			else
			{
				Awp.info("No TrackingEvents tag! Empty dictionary will be provided.");
			}
			return trackingEventsToReturn;
		}

	}
