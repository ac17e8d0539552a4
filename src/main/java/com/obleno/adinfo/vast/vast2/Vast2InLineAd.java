/*
 * Inline form of a VAST 2 ad: it supplies the non-linear creative parsing that Vast2Ad's
 * constructor calls, and reads title, survey, description, AdServer context and error URL straight
 * from the ad XML. The context and error trackers are cached in inherited fields on their first
 * call, while title, survey and description are read again on every call.
 */
package com.obleno.adinfo.vast.vast2;

import com.obleno.adinfo.Creative;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.tracker.vast.VastErrorTracker;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Vast2InLineAd extends Vast2Ad
	{		
		public Vast2InLineAd(Element xml)
		{
			super(xml);
		}
		
		
		@Override
		protected void nonLinearFactory(Element xml)
		{
			// Each NonLinear element at any depth becomes one creative; with none, nothing is
			// added and an error is logged.
			NodeList nonLinears = xml.getElementsByTagName("NonLinear");
			Element nonLinearAdXML;
			if (nonLinears.getLength() > 0)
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
				Awp.error("NonLinear ad has to present for Inline Vast2 NonLinearAds tag");
			}
			
		}
		
		/**
		 * Scans the Extension children of the first Extensions element and returns the AdContext
		 * of the first AdServer-typed one whose value is not null. If the last value read is null,
		 * _context stays null and the next call searches again.
		 */
		@Override
		public String getContext()
		{
			
			if (_context == null)
			{
				// Starting from an empty string means an ad without a context is cached as "" and
				// not searched again.
				_context = "";
				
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
								_context = XmlUtil.getNodeSimpleValue(extension, "AdContext");
								if (_context != null)
								{
									return _context;
								}
							}
							else
							{
								// This logs once for every Extension not typed AdServer, even when
								// a later one supplies the context.
								Awp.error("No Adserver tag or attribute was found for the context");
							}
						}
					}
					else
					{
						Awp.error("No extensions were found!");
					}
				}
				else
				{
					Awp.error("No Extensions tag!");
					_context = "";
				}
			}
			
			return _context;	
		}
		
		@Override
		public String getTitle()
		{
			String title = XmlUtil.getNodeSimpleValue(_adXml, "AdTitle", true);
			return title;
		}
		
		@Override
		public String getSurvey()
		{
			return XmlUtil.getNodeSimpleValue(_adXml, "Survey");
		}
		
		@Override
		public String getDescription()
		{
			return XmlUtil.getNodeSimpleValue(_adXml, "Description");
		}
		
		
		
		/**
		 * Yields at most one tracker, from the Error value; a missing or empty value leaves an
		 * empty list, which is still cached.
		 */
		@Override
		public ArrayList<Tracker> getErrors()
		{
			if (_errorTrackers == null)
			{
				_errorTrackers = new ArrayList<>();
				 
				String errorUrl = XmlUtil.getNodeSimpleValue(_adXml, "Error");

				if (errorUrl != null && !errorUrl.equals(""))
				{
					_errorTrackers.add(new VastErrorTracker(errorUrl, ""));	
				}	
			}
			return _errorTrackers;
				
		}
	
	
	}
