/*
 * Holds the settings parsed for one ad: a linear creative, a raw list of non-linear creatives,
 * tracker lists and ad-system entries. All of these are public mutable fields that callers fill
 * and read directly.
 */
package com.obleno.adinfo.vo;

import com.obleno.tracker.Tracker;

import java.util.ArrayList;

public class AdSettings {

	
	public LinearCreativeInfo linearCreativeInfo;
	public ArrayList nonLinearCreativeInfos;
	public String extensions;
	public String leafType = "normal";
	public int maxNonLinearDuration;
	public ArrayList<Tracker> impressions = new ArrayList<Tracker>();
	public ArrayList etag_impressions = new ArrayList();
	public ArrayList errors;
	public ArrayList adSystems = new ArrayList<AdSystem>();
	public String context = "";
	public String protocol = "";
	
	public ArrayList alentyData = new ArrayList();
	
	
	
	
	public NonLinearCreativeInfo getNonLinearCreativeInfo(){
		
		// Returns only the first non-linear creative, and null when the list is null or empty.
		// Because the list is raw, the cast fails at runtime if element 0 is not a
		// NonLinearCreativeInfo.
		return  (NonLinearCreativeInfo) (nonLinearCreativeInfos!=null && nonLinearCreativeInfos.size()>0?nonLinearCreativeInfos.get(0):null);
	}
	
	

}
