package com.obleno.adinfo;

import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vo.AdSettings;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Leaf node that wraps a single Ad and reports it as exactly one AdSettings entry.
 */
public class AdInfoLeaf extends AdInfo {
	protected Ad _ad;

	@Override
	public ArrayList<AdSettings> ad_settings(AdMatch adMatch) {
		AdSettings adSettings = new AdSettings();
		
		adSettings.nonLinearCreativeInfos = _ad.getNonLinearCreativeInfos(adMatch);
		adSettings.linearCreativeInfo = _ad.getLinearCreativeInfo(adMatch);
		adSettings.impressions = _ad.getImpressions();
		adSettings.context = _ad.getContext();
		adSettings.etag_impressions = _ad.getExternal_tag_impressions();
		adSettings.adSystems.add(_ad.getAdSystem());
		// Extensions are cast to Element before their character data is read.
		adSettings.extensions = XmlUtil.getCharacterDataFromElement((Element) _ad.getExtensions());
		adSettings.errors = _ad.getErrors();
		
		ArrayList<AdSettings> arr = new ArrayList<AdSettings>();
		arr.add(adSettings);
		return arr;
	}

	

}
