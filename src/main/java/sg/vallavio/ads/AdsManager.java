package sg.vallavio.ads;

import android.util.Log;

import com.crittercism.app.Crittercism;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.utils.ResourceFile;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.XMLUtils;
import sg.vallavio.utils.http.HttpUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

/**
 * This class keeps ads grouped under caller-chosen keys, such as ad types, and also indexes them
 * by Ad.id. It persists everything through RadioactivePrefs as JSON.
 */
public class AdsManager implements IJSONifyableObject {
	
	//// Constants ////
	public static final String kPrefs__adsManager = "AdsManager";
	
	/**
	 * This is seven days in milliseconds, 604800000, and it stays within int range.
	 */
	public static final long RESOURCE_EXPIRY = 7*24*60*60*1000;	// delete after seven days
	
	public static final String kJSON_ads="ads";
	public static final String kJSON_deletedResources="deletedResources";
	
	public static final String kAdType_splash = "splash";
	public static final String kAdType_audio = "audio";
	public static final String kAdType_video = "video";
	
	public static String API_ENDPOINT = "ads.vallavio.sg";
	
	

	private final HashMap<String, ArrayList<Ad>> ads = new HashMap<String, ArrayList<Ad>>();
	private final HashMap<String, Ad> adsById = new HashMap<String, Ad>();
	
	// Resources marked for deletion, keyed by file path
	protected final HashMap<String,ResourceFile> deletedAssets = new HashMap<String,ResourceFile>();
	
	// Listeners
	public interface Listener { 
		public void Ads__onAdPlayed(Ad ad); 
	}
	
	public List<Ad> allAds() { return new ArrayList<Ad>(adsById.values()); }
	
	/**
	 * Get all urls currently included in ads
	 * @param bFilterDownloadedFiles - if true then wont return urls if they map to files that have already been downloaded.
	 */
	public Set<String> allURLs(boolean bFilterDownloadedFiles) {
		HashSet<String> urls = new HashSet<String>();
		for (Map.Entry<String, ArrayList<Ad>> entry : ads.entrySet()) {
			for (Ad ad : entry.getValue()) {
				ResourceFile file = ad.file();
				if ( file.bFilePathIsUrl ) {
					if ( ! bFilterDownloadedFiles || ! file.exists())
						urls.add(file.filePath);
				}
			}
		}
		return urls;
	}
	
	/**
	 * Registering the same id twice replaces the adsById entry but appends a second copy to the
	 * key list.
	 */
	public void registerAd(String key, Ad ad) {
		ArrayList<Ad> adsForKey = ads.get(key);
		ad.managerKey = key;
		ad.manager = this;
		if ( adsForKey == null ) {
			adsForKey = new ArrayList<Ad>();
			ads.put(key, adsForKey);
		}
		adsForKey.add(ad); 
		adsById.put(ad.id, ad);
	}
	public void deleteAd(String key, Ad ad, boolean bDeleteFile) {
		ArrayList<Ad> adsForKey = ads(key);
		
		if ( adsForKey != null )
			adsForKey.remove(ad);
		
		// mark the ad's file for deletion
		if ( bDeleteFile )
			markAdResourceForDeletion(ad.file(), true);
		
		ad.managerKey = null;
		ad.manager = null;
		
		// Ad.equals compares by id, so list removal finds the registered instance even if a
		// different but equal object is passed.
		adsById.remove(ad.id);
	}
	public void markAdResourceForDeletion(ResourceFile resource, boolean bUpdateTimeStamp) {
		String key = resource.getFilePath();
		// A resource with no file path cannot be tracked by key, so it is deleted at once instead.
		if ( key != null ) {
			if ( bUpdateTimeStamp )  resource.setMarkDeletionTimeStamp(System.currentTimeMillis());
			deletedAssets.put(key, resource);
		}
		else {
			resource.delete();
		}
	}
	
	public void checkAdResourceDeletionExpiry() {
		manageDeletedResources.run();
	}
	/**
	 * Exactly one key returns the live internal list, which may be null. Any other count,
	 * including zero, returns a fresh combined list and never null.
	 */
	public ArrayList<Ad> ads(String... keys) { 
		if ( keys.length != 1 ) {
			ArrayList<Ad> combinedAds = new ArrayList<Ad>();
			for(String key: keys) {
				ArrayList<Ad> mAds = ads.get(key);
				if ( mAds != null )
					combinedAds.addAll(mAds);
			}
			return combinedAds;
		}
		else
			return ads.get(keys[0]);
	}
	public Ad nextPlayableAd(String stationIdOrNull, String... keys) {
		return nextPlayableAd(defaultComparator, stationIdOrNull, keys);
	}
	public Ad nextPlayableAd(Comparator<Ad> comparator, String stationIdOrNull,String... keys ) {
		if ( Ad.DEBUG ) Log.d(RadioactiveApp.LOG_TAG, "Looking for Ad  - stationId="+stationIdOrNull+" -- Keys="+Arrays.toString(keys));
		Ad nextAd = null;
		Collection<Ad> originalListAds = ads(keys);
		if ( originalListAds == null || originalListAds.isEmpty() )  {
			if ( Ad.DEBUG ) Log.d(RadioactiveApp.LOG_TAG, "No ads found for these keys");
		}
		else {
			// The list is copied so that sorting never reorders the manager's own lists.
			List<Ad> adsForKey = new ArrayList<Ad>(originalListAds);
			
			if ( Ad.DEBUG ) Log.d("AdsManager","Looking for ads of type :"+JSONUtils.toJSON(keys)+":\n"+JSONUtils.toJSON(adsForKey));
			Collections.sort(adsForKey, comparator);
			
			for ( Ad ad : adsForKey ) {
				// Sorting only orders the candidates. Each one is still checked against the
				// station, because the comparator ignores station id.
				if ( ad.canPlayForStation(stationIdOrNull) ) {
					if ( Ad.DEBUG ) Log.d(RadioactiveApp.LOG_TAG,"Ad can play : "+ad);
					nextAd = ad;
					break;
				}
				else if ( Ad.DEBUG ) Log.d(RadioactiveApp.LOG_TAG,"Ad cannot play : "+ad);
			}
			if ( nextAd == null && Ad.DEBUG ) Log.d(RadioactiveApp.LOG_TAG,"No Ad playable right now");
		}
		return nextAd;
	}
	
	//// Static Comparator
	public static final Comparator<Ad> defaultComparator = new Comparator<Ad>() {
		
		@Override
	    public int compare(Ad ad1, Ad ad2 ) {
			int result = 0;
			if ( ad2 == null )				result = 1;
			else {
		    
		    	// 1. Sort by ability to play now
		    	boolean bCanPlay1 = ad1.canPlayForAnyStation();
		    	boolean bCanPlay2 = ad2.canPlayForAnyStation();
		    	if ( bCanPlay1 != bCanPlay2 )	
		    		result = bCanPlay1 ? -1 : 1;
		    	
		    	// 2. Sort by times played (ascending)
		    	else {
			    	long numTimePlayed1 = ad1.numTimePlayed();
			    	long numTimePlayed2 = ad2.numTimePlayed();
			    	if ( numTimePlayed2 != numTimePlayed1 )	result = numTimePlayed2 > numTimePlayed1 ? -1 : 1;
			    	
			    	// 3. Sort priority (descending)
			    	else {
			    		int priority1 = ad1.priority();
			    		int priority2 = ad2.priority();
			    		if ( priority2 != priority1 ) result = ( priority1 > priority2 )? -1 : 1;
			    		
			    		// 4. Sort by last played ( ascending )
			    		else {
			    		
				    		long timeLastPlayed1 = ad1.timeLastPlayed();
				    		long timeLastPlayed2 = ad2.timeLastPlayed();
				    		result =  timeLastPlayed2 > timeLastPlayed1 ? -1 :  (timeLastPlayed2 == timeLastPlayed1 ? 0 : 1 );
			    		}
			    	}
		    	}
			}
	    	return result;
	    }

	};
	
	/**
	 * Deletes resources whose deletion mark has expired
	 */
	protected final Runnable manageDeletedResources = new Thread(new Runnable() {
		
	    @Override
	    public void run() {
	    	
	    	// iterate to remove deleted assets if they expire
			synchronized ( deletedAssets ) {
				Iterator<Map.Entry<String,ResourceFile>> it = deletedAssets.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String,ResourceFile> pairs = it.next();
					ResourceFile resource = pairs.getValue();
					// A timestamp of 0 means the resource was never marked through deleteAd. Such
					// entries are only removed from tracking, and their files are kept.
					if ( resource.getMarkDeletionTimeStamp() == 0 ) {
						it.remove(); //avoids a ConcurrentModificationException
						continue;
					}
					if ( (System.currentTimeMillis() - resource.getMarkDeletionTimeStamp()) > RESOURCE_EXPIRY ) {

						Log.d(RadioactiveApp.LOG_TAG, "Resource Expired. Removing "+resource.filePath);
						resource.delete();
						it.remove();
					}
				}
			}
	    }
	    
	});
	
	/**
	 * Pass XML configurations
	 */
	public void updateFromConfig(Document config) {
		NodeList children = config.getElementsByTagName(getClass().getSimpleName());
		if ( children != null && children.getLength() > 0 ) {
			try {
				__updateFromAdsConfig(new JSONObject(XMLUtils.GetCDATA(children.item(0))));
			} catch (JSONException e) { 
				e.printStackTrace(); 
				if(RadioactiveApp.hasCrittercism) Crittercism.logHandledException(e);
			}
			finally {
				this.save();
			}
		}
	}
	/**
	 * Pass in the JSON configurations to update values, then save them
	 */
	public void updateFromConfig(JSONObject config) {
		// the config is in the form { "AdsManager" : { config } }
		JSONObject adsConfig = config.optJSONObject(getClass().getSimpleName());
		
		// to help out external users passing in their own format ( without the "AdsManager" config) then just use the actual config. 
		if ( adsConfig == null ) 
			adsConfig =config;
		
		__updateFromAdsConfig(adsConfig);
		this.save();
	}
	
	
	public void __updateFromAdsConfig(JSONObject adsConfig) {
		AdsManager newConfig = AdsManager.fromJSON(adsConfig);
		ArrayList<Ad> myAds = new ArrayList<Ad>(adsById.values());
		
		
		for (Ad myAd : myAds) {
			// Ads are matched by id, so a change of station or file counts as removal plus a new
			// ad.
			Ad newAd = newConfig.adsById.get(myAd.id);
			
			// 1. If an ad exists in MY Ads Manager but NOT in the new Ads Manager then delete it.
			if ( newAd == null ) {
				deleteAd(myAd.managerKey, myAd, true);
			}
		}
		
		boolean bHasNewAd = false;
		for (Ad newAd : newConfig.adsById.values()) {
			Ad myAd = adsById.get(newAd.id);
			
			// 2. If an ad exists in NEW Ads Manager config but not in MY Ads Manager then add it
			if ( myAd == null ) { 
				registerAd(newAd.managerKey, newAd); 
				bHasNewAd = true;
			}

			// 3. Ok we have a match. so now we just update our existing values with the new values
			else {
				myAd.updateFromReference(newAd);
				
				// If it has expired then delete it
				if ( myAd.hasExpired() ) {
					deleteAd(myAd.managerKey, myAd, true);
				}
				
				// if it wanted to be deleted --- reset the deletion
				else if ( deletedAssets.containsKey(myAd.file().getFilePath())) {
					deletedAssets.remove(myAd.file().getFilePath());
				}
			}
			
		}
		
		// 4. If there's a newly added ad we reset all the play counts
		if ( bHasNewAd ) {
			ArrayList<Ad> updatedAds = new ArrayList<Ad>(adsById.values());
			for ( Ad myAd : updatedAds) {
				myAd.resetNumTimePlayed();
			}
		}
	}


	// Persistence 
	public static AdsManager load(final String prefsKey ) {
		String sAdsManager = RadioactivePrefs.shared().getPrefsString(StringUtils.IsNullOrEmpty(prefsKey) ? kPrefs__adsManager : prefsKey, null);
		
		AdsManager adsManager = null;
		
		if ( ! StringUtils.IsNullOrEmpty(sAdsManager) )
			try {
				adsManager = AdsManager.fromJSON(new JSONObject(sAdsManager));
			} catch (JSONException e) { 
				e.printStackTrace(); 
				if(RadioactiveApp.hasCrittercism) Crittercism.logHandledException(e);
			}
			
		// If stored data is missing or unreadable, an empty manager is created and saved in its
		// place.
		if ( adsManager == null ) {
			adsManager = new AdsManager();
			// Every load prunes deletion marks older than RESOURCE_EXPIRY.
			adsManager.save(prefsKey);
		}
		adsManager.checkAdResourceDeletionExpiry();
		
		return adsManager;
		
	}
	
	public static AdsManager load() { return load(null); }
	
	public void save(String prefsKey) {
		String json = toJSON().toString();
		RadioactivePrefs.shared().setPrefsString( StringUtils.IsNullOrEmpty(prefsKey) ? kPrefs__adsManager : prefsKey, json);
	}
	
	public void save() { save(null); }
	
	public void report_played(Ad ad) {
		// Saving first persists the updated play count and date before the ping goes out in the
		// background.
		save();
		if ( ad.reportUrl() != null )
			HttpUtils.PINGUrlInBackground(ad.reportUrl());
	}
	
	public static AdsManager fromJSON(JSONObject json) {
		AdsManager mgr = new AdsManager();
		try {
			JSONObject json_ads = json.optJSONObject(kJSON_ads);
			
			// to help out external users passing in their own format ( without the "ads" config) then just use the actual config. 
			if ( json_ads == null ) 
				json_ads = json;
			
			int numAds;
			int numOfDeletedResources;
			for (Iterator<String> iter = json_ads.keys(); iter.hasNext();) {
				String key = iter.next();
				JSONArray json_adsArray = json_ads.getJSONArray(key);
				numAds = json_adsArray.length();
				for ( int i=0; i<numAds; i++ ) {
					Ad ad = Ad.fromJSON(json_adsArray.getJSONObject(i));
					if ( ad != null ) {
						mgr.registerAd(key, ad);
					}
				}
			}
			
			
			JSONArray json_deletedResources = json.optJSONArray(kJSON_deletedResources);
			if ( json_deletedResources != null ) {
				numOfDeletedResources = json_deletedResources.length();
				for ( int i = 0 ; i < numOfDeletedResources ; i++ ) {
					ResourceFile resource = ResourceFile.fromJSON(json_deletedResources.getJSONObject(i));
					if ( resource != null ) {
						// Passing false keeps the stored timestamps, so the seven-day expiry keeps
						// counting across restarts.
						mgr.markAdResourceForDeletion(resource, false);
						
					}
				}
			}
		} catch (Throwable e) { e.printStackTrace(); if(RadioactiveApp.hasCrittercism) Crittercism.logHandledException(e);}
		return mgr;
	}
	
	@Override
	public String toString() {
		return toJSON().toString();
	}
	@Override
	public JSONObject toJSON() {
		JSONObject obj = JSONUtils.createJSONObject(this);
		try {
			obj.put(kJSON_ads, JSONUtils.toJSON(ads));
			obj.put(kJSON_deletedResources, JSONUtils.toJSON(deletedAssets.values()));
		} catch (JSONException e) { e.printStackTrace(); }
		return obj;
	}
}
