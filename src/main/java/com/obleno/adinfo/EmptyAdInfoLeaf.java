/*
 * Stands in for an ad that yielded nothing: returns one AdSettings marked leafType "empty" with
 * empty lists, an empty context, a single empty ad system and no creative info, so callers still
 * get a one-element list.
 */
package com.obleno.adinfo;

import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vo.AdSettings;

import java.util.ArrayList;

public class EmptyAdInfoLeaf extends AdInfo {

	protected Ad _ad;

	@Override
	public ArrayList<AdSettings> ad_settings(AdMatch adMatch) {
		AdSettings adSettings = new AdSettings();
		
		adSettings.leafType = "empty";
		adSettings.impressions = new ArrayList<>();
		adSettings.context = "";
		adSettings.etag_impressions = new ArrayList<>();
		adSettings.errors = new ArrayList<>();
		adSettings.adSystems.add("");
		adSettings.linearCreativeInfo = null;
		adSettings.nonLinearCreativeInfos = null;
		
		ArrayList<AdSettings> arrList = new ArrayList<AdSettings>();
		arrList.add(adSettings);
		return arrList;
	}		
		

}
