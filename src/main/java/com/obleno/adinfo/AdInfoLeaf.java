/*
 * Turns the single ad held in _ad into exactly one AdSettings entry, copying its creatives,
 * impressions, context, external tag impressions, ad system, extensions and errors.
 */
package com.obleno.adinfo;

import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vo.AdSettings;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;

public class AdInfoLeaf extends AdInfo {
	protected Ad _ad;

	/**
	 * The match is passed only to the two creative lookups, and _ad must be set before this runs;
	 * the result is always a one-element list.
	 */
	@Override
	public ArrayList<AdSettings> ad_settings(AdMatch adMatch) {
		AdSettings adSettings = new AdSettings();
		
		adSettings.nonLinearCreativeInfos = _ad.getNonLinearCreativeInfos(adMatch);
		adSettings.linearCreativeInfo = _ad.getLinearCreativeInfo(adMatch);
		adSettings.impressions = _ad.getImpressions();
		adSettings.context = _ad.getContext();
		adSettings.etag_impressions = _ad.getExternal_tag_impressions();
		adSettings.adSystems.add(_ad.getAdSystem());
		// The character data of the ad's Extensions element ("" when there is none).
		adSettings.extensions = XmlUtil.getCharacterDataFromElement(XmlUtil.getNodeXMLContent(_ad._adXml, "Extensions"));
		adSettings.errors = _ad.getErrors();
		
		ArrayList<AdSettings> arr = new ArrayList<AdSettings>();
		arr.add(adSettings);
		return arr;
	}

	

}
