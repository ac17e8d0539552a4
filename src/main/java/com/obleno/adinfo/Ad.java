/*
 * Wraps one ad element of an ad response and turns its parsed data into value objects for
 * playback. The constructor stores the element and takes its id attribute as AdID; getExtensions
 * and getAdSystem read the stored XML directly. The creative lists start empty and are only read
 * here: the first linear creative becomes one LinearCreativeInfo, and every non-linear creative
 * becomes a NonLinearCreativeInfo, each with a valid flag. The remaining getters log an "Override"
 * error and return null, -1, an empty string or the unset field.
 */
package com.obleno.adinfo;

import com.obleno.adinfo.filter.AdFilter;
import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vast.vast2.Vast2InLineAd;
import com.obleno.adinfo.vo.AdSystem;
import com.obleno.adinfo.vo.LinearCreativeInfo;
import com.obleno.adinfo.vo.NonLinearCreativeInfo;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.utils.Util;
import com.obleno.utils.XmlUtil;
import com.obleno.videocomponent.valueobject.PlayerInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parent of all Ads.
 *
 */
public class Ad {
	public String media;
	
	protected String _viewKey;
	protected String _context;
	protected int _maxNonLinearDuration;
	protected String _errorUrl;
	
	/**
	 * The three creative lists are created empty, so the size checks in the getters never meet
	 * null.
	 */
	protected ArrayList<Creative> _linearCreatives = new ArrayList<Creative>();
	protected ArrayList<Creative> _nonLinearCreatives = new ArrayList<Creative>();
	protected ArrayList<Creative> _companionCreatives = new ArrayList<Creative>();
	/**
	 * Not initialized here, so getImpressions returns null until something assigns it.
	 */
	protected ArrayList<Tracker> _impressions;
	protected ArrayList<Tracker> _errorTrackers;
	
	protected HashMap<String, Object> _customTrackingEvents;
	
	protected Element _adXml;
	
	protected String AdID;
	
	/**
	 * AdID becomes "-" when the id attribute is absent, since DOM getAttribute then returns an
	 * empty string; a null element is only logged, leaving AdID null, and later calls that read
	 * _adXml, such as getExtensions or getAdSystem, throw NullPointerException.
	 */
	public Ad(Element aXml){
		_adXml = aXml;
		if (_adXml!=null){
			String tmpAdID =_adXml.getAttribute("id");
			if(  tmpAdID != null && !tmpAdID.equals("")) {
				this.AdID = tmpAdID;
			}else{
				this.AdID ="-";
			}
		}else{
			Awp.error("adXml is null");
		}
	}
	
	public NodeList getExtensions(){
	    // Only the first Extensions element anywhere below the ad is used; getElementsByTagName
	    // returns an empty list rather than null, so the length check is what decides.
	    if(this._adXml.getElementsByTagName("Extensions") != null && this._adXml.getElementsByTagName("Extensions").getLength() >0) {
    		Element extensionsElem = (Element) this._adXml.getElementsByTagName("Extensions").item(0);
    		NodeList tmpNodeList = XmlUtil.getNodesXMLContent(extensionsElem, "Extension", true);
    		return tmpNodeList;
    	}else{
    		return null;
    	}
	}
	
	/**
	 * Returns the info of the first Linear Creative, or null if the ad has no Linear Creatives.
	 * 
	 * @param adMatch
	 * @return
	 */
	public LinearCreativeInfo getLinearCreativeInfo(AdMatch adMatch) {
		LinearCreativeInfo result= null;
		// Any linear creatives after the first are ignored, and the result stays null when the
		// list is empty.
		if(_linearCreatives.size() > 0){
			result = new LinearCreativeInfo();
			new AdFilter(adMatch);
			
			// The cast requires the list to hold LinearCreative objects, or a ClassCastException
			// is thrown.
			LinearCreative tmpLinearCreative = (LinearCreative) _linearCreatives.get(0);
				
			// The first entry of the media file list wins; the single media file is only a
			// fallback when the list is null or empty.
			if(tmpLinearCreative.getMediaFiles() != null && tmpLinearCreative.getMediaFiles().size()>0 ){
				result.mediaFile = tmpLinearCreative.getMediaFiles().get(0);
			}else
			if( tmpLinearCreative.getMediaFile() != null ){
				result.mediaFile = tmpLinearCreative.getMediaFile();
			}
			
			result.adParameters = tmpLinearCreative.getAdParameters();
			result.clickThrough = tmpLinearCreative.getClickThrough();
			result.clickTrackings = tmpLinearCreative.getClickTrackings();
			result.customClicks = tmpLinearCreative.getCustomClicks();
			result.duration = tmpLinearCreative.getDuration();
			result.sessionId = tmpLinearCreative.getSessionId();
			result.trackingEvents = tmpLinearCreative.getTrackingEvents();
			result.visitorCookie = tmpLinearCreative.getVisitor_cookie();
			result.zone = tmpLinearCreative.getZone();
			
			// The info is marked valid only when a media file with a non-null source was found,
			// whatever the other fields hold.
			if(result.mediaFile != null && result.mediaFile.source != null && result.mediaFile.source != null){
				result.valid = true;
			}else{
				result.valid = false;
			}
			
			result.AdID = tmpLinearCreative.AdID;
		}		
		return result;
	}
	
	/**
	 * Returns the infos of all nonLinear creatives, or null if the ad has none.
	 * 
	 * @param adMatch
	 * @return
	 */
	public ArrayList<NonLinearCreativeInfo> getNonLinearCreativeInfos(AdMatch adMatch) {
		ArrayList<NonLinearCreativeInfo> _infos = null;
		// Returns null when there are no non-linear creatives, otherwise one info per creative in
		// list order.
		if(_nonLinearCreatives.size() > 0){
			new AdFilter(adMatch);
			// Nonlinears are not filtered.
			ArrayList<Creative> applicableNonLinearCreatives = _nonLinearCreatives;
			
			if(applicableNonLinearCreatives.size()==0){
				// Picking the nonLinear whose height is closest above a fifth of the player height.
				applicableNonLinearCreatives = new ArrayList<Creative>();
				int minDif = 100000;
				int bestNonLinearIndex = 0;
				int tmpMaxDif = 0;
				
				if(this instanceof Vast2InLineAd){
					for(int i=0; i<_nonLinearCreatives.size(); i++){
						// Example: with a player height of 400 the target is 80, so creative
						// heights 60, 90 and 120 give differences -20, 10 and 40 and index 1 is
						// picked; when no difference is positive, index 0 is kept.
						tmpMaxDif = ((NonLinearCreative)_nonLinearCreatives.get(i)).getNonLinearMediaInfo().height - Math.round(PlayerInfo.height/5);
						if(tmpMaxDif < minDif && tmpMaxDif>0){
							minDif = tmpMaxDif;
							bestNonLinearIndex = i;
						}
					}
				}
				applicableNonLinearCreatives.add(_nonLinearCreatives.get(bestNonLinearIndex));
			}
			
			_infos = new ArrayList<NonLinearCreativeInfo>();
			
			for(int i=0; i<applicableNonLinearCreatives.size(); i++){
				NonLinearCreativeInfo _info = new NonLinearCreativeInfo();
				_info.AdID = ((NonLinearCreative)applicableNonLinearCreatives.get(i)).AdID;
				_info.adParameters = ((NonLinearCreative)applicableNonLinearCreatives.get(i)).getAdParameters();
				_info.clickThrough = ((NonLinearCreative)applicableNonLinearCreatives.get(i)).getClickThrough();
				_info.clickTrackings = ((NonLinearCreative)applicableNonLinearCreatives.get(i)).getClickTrackings();
				_info.customClicks = ((NonLinearCreative)applicableNonLinearCreatives.get(i)).getCustomClicks();
				_info.duration = ((NonLinearCreative)applicableNonLinearCreatives.get(i)).getDuration();
				_info.sessionId = ((NonLinearCreative)applicableNonLinearCreatives.get(i)).getSessionId();
				_info.trackingEvents = ((NonLinearCreative)applicableNonLinearCreatives.get(i)).getTrackingEvents();
				_info.visitorCookie = ((NonLinearCreative)applicableNonLinearCreatives.get(i)).getVisitor_cookie();
				_info.zone = ((NonLinearCreative)applicableNonLinearCreatives.get(i)).getZone();
				_info.nonLinearMediaInfo = ((NonLinearCreative)applicableNonLinearCreatives.get(i)).getNonLinearMediaInfo();
				_info.resource = ((NonLinearCreative)applicableNonLinearCreatives.get(i)).getResource();
				_info.nonLinearType = ((NonLinearCreative)applicableNonLinearCreatives.get(i)).getNonLinearType();
				_info.nonLinearClickThrough = ((NonLinearCreative)applicableNonLinearCreatives.get(i)).getNonLinearClickThrough();
				// An info without a resource or without media info is still added, but flagged
				// invalid.
				if(_info.resource == null || ((NonLinearCreative)applicableNonLinearCreatives.get(i)).getNonLinearMediaInfo() == null){
					_info.valid = false;
				}else{
					_info.valid = true;
				}
				_infos.add(_info);
			}
		}
		return _infos;
	}
	
	/**
	 * Returns all companion creatives.
	 * 
	 * @param adMatch
	 * @return
	 */
	public ArrayList<Creative> getCompanionCreatives(Object adMatch) {
		// The argument is ignored and the stored list itself is returned, so changes by the caller
		// show up in this ad.
		return _companionCreatives;
	}
	
	/**
	 * Should return all tracking events from the current ad (all creatives), or return an empty ArrayList.
	 * 
	 * @return
	 */
	public ArrayList<Tracker> getExternal_tag_impressions(){
		// Returns a new empty list each time, so callers can concatenate it without a null check.
		Awp.debug2("External tag impression requested from an ad (VAST) which is not implementing it");
		return new ArrayList<Tracker>();
	}
	
	public ArrayList<Tracker> getImpressions(){
		Awp.error("229 Override! impressions has to be present");
		return _impressions;
	}
	
	/**
	 * Reads the text of the first AdSystem element plus its version attribute, which is an empty
	 * string when absent; null is returned when the text is missing or blank.
	 */
	public AdSystem getAdSystem(){
		// Parameters for the AdSystem
	    String adSystemName = "";
	    String version="";
	    AdSystem adSystem;
	    String tmp = XmlUtil.getNodeSimpleValue(this._adXml, "AdSystem", true);
		if ( tmp != null && Util.isNotEmptyText(tmp)){
		    adSystemName	= tmp;
		    version			= ((Element)this._adXml.getElementsByTagName("AdSystem").item(0)).getAttribute("version");
		    adSystem = new AdSystem(adSystemName, version);
	    }
	    else{
	    	Awp.error("There is no AdSystem!");
	    	adSystem = null;
	    }
	    return adSystem;
	}

	public int getMaxNonLinearDuration() {
		Awp.error("252 Override! maxNonLinearDuration was requested from an ad which is not implementing it");
		return -1;
	}
	
	public ArrayList<Tracker> getErrors(){
		Awp.error("259 Override!");
		return null;
	}
	
	public String getErrorUrl(){
		Awp.error("265 Override!");
		return null;
	}
	
	public String getTitle(){
		Awp.error("272 Override!");
		return null;
	}
	
	public String getWrapperUrl(){
		Awp.error("279 Override!");
		return null;
	}
	
	public String getContext(){
		Awp.error("286 Override!");
		return "";
	}
	
	public String getSurvey() {
		Awp.error("293 Override!");
		return null;
	}
	
	public String getDescription() {
		Awp.error("300 Override!");
		return null;
	}
	
	public HashMap<String, Object> getCustomTrackingEvents(){
		Awp.error("332 Override!");
		return null;
	}
	
	
}
