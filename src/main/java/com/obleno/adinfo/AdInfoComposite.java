/*
 * Groups child AdInfo objects into one node of the ad tree and collects their ad settings. A
 * wrapper node gets its own Ad through createAdRequest, which must run before load: load then
 * fetches the wrapper URL, and adRequestCompleted adds the returned AdInfo as a child, marks the
 * node complete and tells its listener. A node without a request is a plain container: load starts
 * the requests of its composite children and waits until all are complete before notifying.
 * ad_settings flattens every child's settings and, when this node has an Ad, merges its
 * impressions, ad systems, extensions, errors and tracking events into each one.
 */
package com.obleno.adinfo;

import com.obleno.adinfo.adrequest.AdRequest;
import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vo.AdSettings;
import com.obleno.adinfo.vo.LinearCreativeInfo;
import com.obleno.adinfo.vo.NonLinearCreativeInfo;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.utils.Util;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdInfoComposite extends AdInfo implements AdRequestListenerInterface{
	
	/**
	 * Set only by createAdRequest; while it is null, ad_settings passes the children's settings
	 * through unchanged.
	 */
	protected Ad _ad;
	protected ArrayList<AdInfo> children = new ArrayList<AdInfo>();
	/**
	 * Built on the first ad_settings call and returned as is afterwards, so later children or a
	 * different adMatch do not change the result.
	 */
	private ArrayList _adSettings;
	public AdRequest adRequest;
	private AdRequestListenerInterface _listener;
	private int _vastType = 0;
	public String wrapperUrl;
	public String errorUrl;
	
	public AdInfoComposite(){
		this.type = AdInfoConstants.COMPOSITE_TYPE;
	}
	
	/**
	 * Copies the wrapper and error URLs from the ad and registers this node as the request's
	 * listener, so the fetched response comes back through adRequestCompleted.
	 */
	protected void createAdRequest(Ad adChild){
		_ad = adChild;
		wrapperUrl = _ad.getWrapperUrl();
		errorUrl = _ad.getErrorUrl();
		adRequest = new AdRequest();
		adRequest.setListener(this);
	}
	
	public void setListener(AdRequestListenerInterface i){
		_listener = i;
	}
	
	public ArrayList<AdSettings> ad_settings(AdMatch adMatch){
		if(_adSettings == null){
			_adSettings = new ArrayList();
			for (Object c : children){
				AdInfo adInfo = (AdInfo) c;
				// Each child must return a non-null list; the base AdInfo returns null, which
				// makes this loop throw NullPointerException.
				for (Object adSettings : adInfo.ad_settings(adMatch)){
					if(_ad != null)
						_adSettings.add(mergeToAdSettings((AdSettings) adSettings, adMatch));
					else
						_adSettings.add(adSettings);
				}
			}
		}
		return _adSettings;
	}
	
	/**
	 * With a request, only the wrapper URL is loaded; otherwise every composite child must already
	 * hold its own adRequest, and its listener is set to this node before loading.
	 */
	public void load(){
		Awp.error("AdInfoComposite load111");
		if(adRequest!=null){
			Awp.debug("have adRequest wrapperUrl="+wrapperUrl);
			adRequest.load(wrapperUrl);
		}else{
			Awp.error("before multiple111");
			Awp.debug("multiple children length="+children.size());
			for(int i=0; i < children.size(); i++){
				if(children.get(i) instanceof AdInfoComposite){
					Awp.error("AdInfoComposite");
					AdInfoComposite aic = (AdInfoComposite)children.get(i);
					aic.setListener(this);
					aic.adRequest.load(aic.wrapperUrl);
				}
			}
			// Called right away so that a container without composite children completes at once;
			// if a child is still loading, its own completion calls back here and the check runs
			// again.
			adRequestCompleted();
		}
		
	}
	
	public void adRequestError(){
		if (_listener != null){
			_listener.adRequestError();
		}
	}
	
	public void adRequestCompleted(){
		Awp.error("adRequestCompleted111");
		boolean notYetComplete = false;
		if(adRequest==null){
			Awp.error("adrequest null");
			// Example: with two wrapper children, the first completion finds the second incomplete
			// and does nothing, and the second completion finds both complete and notifies the
			// listener.
			for(int i=0; i<children.size(); i++){
				if(children.get(i) instanceof AdInfoComposite){
					AdInfoComposite comp = (AdInfoComposite)children.get(i);
					if(!comp.complete){
						notYetComplete = true;
						break;
					}
				}
			}
			if(!notYetComplete){
				complete = true;
				// No null check in this branch, so a container needs a listener before its
				// children complete.
				_listener.adRequestCompleted();
			}
		}else{
			Awp.error("adRequest exists");
			// add drops a null AdInfo, yet the node is still marked complete and the listener is
			// still notified.
			add(adRequest.getAdInfo());
			complete = true;
			if (_listener != null){
				_listener.adRequestCompleted();
			}
			
		}
	}
	
	public void add(AdInfo wrapper){
		if(wrapper != null){
			children.add(wrapper);
		}
	}
	
	/**
	 * Merges the Ad values from the parent AdInfo with AdSettings from the children.
	 * 
	 * @param _chidAdSettings
	 * @param adMatch
	 * @return
	 */
	private AdSettings mergeToAdSettings(AdSettings _chidAdSettings, AdMatch adMatch){
		// Wrapper impressions and external tag impressions are placed before the child's.
		AdSettings result = new AdSettings();
		
		// -----------------------! Impressions !----------------------------------
		result.impressions = Util.safeConcat(_ad.getImpressions(), _chidAdSettings.impressions);
		// -----------------------! External tag Impressions !---------------------
		result.etag_impressions = Util.safeConcat(_ad.getExternal_tag_impressions(), _chidAdSettings.etag_impressions);
		// -----------------------! AdSystems and Extensions !---------------------
		ArrayList al = new ArrayList();
		al.add(_ad.getAdSystem());
		// The order here is reversed: the child's ad systems come first and the wrapper's system
		// is appended.
		result.adSystems = Util.safeConcat(_chidAdSettings.adSystems, al);
		if( _ad.getExtensions() != null){
			// The wrapper's extensions text is read as the leaf reads its own and appended to the child's.
			result.extensions = _chidAdSettings.extensions + XmlUtil.getCharacterDataFromElement(XmlUtil.getNodeXMLContent(_ad._adXml, "Extensions"));
		}else{
			result.extensions = _chidAdSettings.extensions;
		}
		
		// -----------------------! Errors !---------------------------------------
		if(_ad.getErrors() != null){
			for(int i=0; i<_ad.getErrors().size(); i++){
				// Example: when the child is not an empty leaf and its first error tracker has a
				// trackCounter of 2, each wrapper error counter rises by 2; otherwise each rises
				// by 1. The child's errors list must be non-null.
				if(_chidAdSettings.leafType.equalsIgnoreCase(AdInfoConstants.EMPTY_LEAF) == false && _chidAdSettings.errors.size() > 0){
					Tracker _child = _ad.getErrors().get(i);
					_child.trackCounter += ((Tracker)_chidAdSettings.errors.get(0)).trackCounter;
				}else{
					Tracker _tmp = _ad.getErrors().get(i);
					_tmp.trackCounter++;
				}
			}
			// The wrapper errors are added to the child's list, which the result takes.
			_chidAdSettings.errors.addAll(_ad.getErrors());
			result.errors = _chidAdSettings.errors;
		}else{
			result.errors = _chidAdSettings.errors;
		}
		
		// ---------------------- Linear Creative Info -----------------------------
		LinearCreativeInfo adLinearCreativeInfo = _ad.getLinearCreativeInfo(adMatch);
		// Merged only when both sides have linear info; the child's lists are changed in place,
		// with the wrapper's click entries appended after its own.
		if (_chidAdSettings.linearCreativeInfo!=null && adLinearCreativeInfo!=null){
			_chidAdSettings.linearCreativeInfo.clickThrough.addAll(adLinearCreativeInfo.clickThrough);
			_chidAdSettings.linearCreativeInfo.clickTrackings.addAll(adLinearCreativeInfo.clickTrackings);
			_chidAdSettings.linearCreativeInfo.customClicks.addAll(adLinearCreativeInfo.customClicks);
			_chidAdSettings.linearCreativeInfo.trackingEvents = mergeTrackingEvents(adLinearCreativeInfo.trackingEvents, _chidAdSettings.linearCreativeInfo.trackingEvents);
		}
		
		// ---------------------- NonLinear Creative Info ---------------------------
		ArrayList<NonLinearCreativeInfo> adNonLinearCreativeInfos = _ad.getNonLinearCreativeInfos(adMatch);
		// A wrapper non-linear without a resource only adds its tracking events to every child
		// non-linear; one with a resource is appended as an extra creative.
		if(adNonLinearCreativeInfos != null){
			for (Object nonLinearCreativeInfo : adNonLinearCreativeInfos) {
				if (((NonLinearCreativeInfo) nonLinearCreativeInfo).resource== null){
					if (_chidAdSettings.nonLinearCreativeInfos!=null){
						for (Object nonLinearCreativeInfo2: _chidAdSettings.nonLinearCreativeInfos){
							((NonLinearCreativeInfo)nonLinearCreativeInfo2).trackingEvents = mergeTrackingEvents (((NonLinearCreativeInfo)nonLinearCreativeInfo).trackingEvents, ((NonLinearCreativeInfo)nonLinearCreativeInfo2).trackingEvents);
							
						}
					}
						
				}else{
					if (_chidAdSettings.nonLinearCreativeInfos == null) _chidAdSettings.nonLinearCreativeInfos = new ArrayList();
					_chidAdSettings.nonLinearCreativeInfos.add(nonLinearCreativeInfo);
				}
			}
		}
		
		
		// still missing: 
		// -> companion creative
		// -> resource bundles
		
		// --------------------- Creatives and Protocol ----------------------------
		
		result.linearCreativeInfo = _chidAdSettings.linearCreativeInfo;
		result.nonLinearCreativeInfos = _chidAdSettings.nonLinearCreativeInfos;
		result.protocol = _chidAdSettings.protocol;
		// A positive child duration wins; otherwise the wrapper's value is used, which is -1 from
		// the base Ad.
		if( _chidAdSettings.maxNonLinearDuration > 0 ){
			result.maxNonLinearDuration = _chidAdSettings.maxNonLinearDuration;
		}else{
			result.maxNonLinearDuration = _ad.getMaxNonLinearDuration();
		}
		
		
		
		// Leaf Type.
		result.leafType = _chidAdSettings.leafType;
		
		// Alenty specific data
		result.alentyData = _chidAdSettings.alentyData;
		
		return result;
	}
	
	/**
	 * Events under the same key are joined into a new list, with wrapper trackers first. Keys
	 * found in only one map are copied over. Both maps must be non-null.
	 */
	private HashMap<String, Object> mergeTrackingEvents(HashMap<String, Object> adTrackingEvents, HashMap<String, Object> adSettingsTrackingEvents){
		// Example: wrapper {start:[a]} and child {start:[b], complete:[c]} give {start:[a,b],
		// complete:[c]}; values under a shared key must be ArrayLists for the casts.
		HashMap<String, Object> mergedTrackingsEvents = new HashMap<String, Object>();
		Iterator<Map.Entry<String, Object>> iter = adTrackingEvents.entrySet().iterator();
		Map.Entry mEntry;
		while (iter.hasNext()) {
			mEntry = iter.next();
			if (adSettingsTrackingEvents.get(mEntry.getKey())!=null){
				
				ArrayList joined = new ArrayList((ArrayList)mEntry.getValue());
				joined.addAll((ArrayList)adSettingsTrackingEvents.get(mEntry.getKey()));
				mergedTrackingsEvents.put((String)mEntry.getKey(), joined);
			}else{
				mergedTrackingsEvents.put((String)mEntry.getKey(), adTrackingEvents.get(mEntry.getKey()));
				
			}
		}
		iter = adSettingsTrackingEvents.entrySet().iterator();
		while (iter.hasNext()) {
			mEntry = iter.next();
			if (mergedTrackingsEvents.get(mEntry.getKey())==null){
				
				mergedTrackingsEvents.put((String)mEntry.getKey(), adSettingsTrackingEvents.get(mEntry.getKey()));
				
			}
		}
		return mergedTrackingsEvents;
		
	}
}
