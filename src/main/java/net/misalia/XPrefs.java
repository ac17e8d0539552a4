/*
 * Builds the app's settings from the JSON app config, keeping only the parts for the station whose
 * id matches the application's default station, plus a list of broadcast frequencies read from the
 * bundled asset frequencies.json. loadConfig walks the "stations" array, fills feed objects, photo
 * sections, live events, program items, podcast categories and de-duplicated background image
 * URLs, then reads the asset and finally defers to the superclass. Callers reach the object
 * through the superclass's shared instance. createDummy builds a second instance, and
 * mergeAppConfigWith replaces this object's content with that instance's by reference. Getters
 * hand out the stored objects themselves, not copies.
 */
package net.misalia;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;

import net.misalia.api.ListOfContestsAndPromos;
import net.misalia.api.ListOfEntertainmentNewsSections;
import net.misalia.api.ListOfPodcastCategories;
import net.misalia.api.ListOfRadioShows;
import net.misalia.api.ListOfVideoFeeds;
import net.misalia.api.PhotoSection;
import net.misalia.api.RadioShow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.utils.DataUtils;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.ThumbikUtils;

import views.onair.StationFrequency;
import views.scribblelive.ScribbleLiveEvent;

/**
 * Settings subclass adding the station-specific lists; most fields are reassigned wholesale by
 * mergeAppConfigWith, so other code should re-read them through the getters rather than keep old
 * references.
 */
public class XPrefs extends RadioactivePrefs {
	/**
	 * Final and set to false in the constructor, so canUseAdwizz reports false for every instance.
	 */
	private final boolean useAdwizz;
	private final String oblenoAFRBaseUrl;
	/**
	 * Keyed by zone; created empty in the constructor and read by getAdswizZoneId.
	 */
	private final EnumMap<OblenoZoneId, Integer> oblenoZoneId;
	private ListOfVideoFeeds listOfVideoFeeds;
	private ArrayList<PhotoSection> listOfPhotoSections;
	private ListOfEntertainmentNewsSections listOfEntertainmentNews;
	private ListOfContestsAndPromos listOfContestsAndPromos;
	private ListOfRadioShows listOfFeaturedPrograms;
	private ListOfPodcastCategories listOfPodcastCategories;	
	/**
	 * Each background list holds distinct URLs in the order their config entries appear.
	 */
	private List<String> listOfEntertainmentNewsBackgroundUrls;
	private List<String> listOfContestsBackgroundUrls;
	private List<String> listOfPhotosBackgroundUrls;
	private List<String> listOfVideosBackgroundUrls;
	private List<String> listOfPodcastsBackgroundUrls;
	private List<String> listOfOnAirBackgroundUrls;
	private List<String> listOfShowsBackgroundUrls;
	private List<String> listOfStationsBackgroundUrls;
	private ArrayList<RadioShow> listOfProgramItems;	
	private ArrayList<ScribbleLiveEvent> listOfScribbleLiveEvents;
	private ArrayList<StationFrequency> listOfStationFrequencies;
	
	/**
	 * Both accessors return the same object as sharedXPrefs; the cast there throws
	 * ClassCastException if the superclass's shared instance is some other RadioactivePrefs
	 * subclass.
	 */
	public static RadioactivePrefs shared() {
		return sharedXPrefs();
	}

	public static XPrefs shared_2() {
		return sharedXPrefs();
	}
	
	/**
	 * Every list starts empty rather than null except the single-object feeds, which stay null
	 * until the config supplies a non-empty array. The Obleno fields are fixed here:
	 * oblenoZoneId starts with no entries.
	 */
	private XPrefs(Activity _activity, Handler _handler, boolean _isDummy) {
		super(_activity, _handler, null, _isDummy);
		useAdwizz = false;			
		oblenoAFRBaseUrl = null;
		oblenoZoneId = new EnumMap<OblenoZoneId, Integer>(OblenoZoneId.class);
		listOfVideoFeeds = null;
		listOfPhotoSections = new ArrayList<PhotoSection>();
		listOfEntertainmentNews = null;
		listOfContestsAndPromos = null;
		listOfFeaturedPrograms = null;
		listOfPodcastCategories = null;
		listOfEntertainmentNewsBackgroundUrls = new ArrayList<String>();
		listOfContestsBackgroundUrls = new ArrayList<String>();
		listOfPhotosBackgroundUrls = new ArrayList<String>();	
		listOfVideosBackgroundUrls = new ArrayList<String>();
		listOfPodcastsBackgroundUrls = new ArrayList<String>();
		listOfOnAirBackgroundUrls = new ArrayList<String>();
		listOfShowsBackgroundUrls = new ArrayList<String>();
		listOfStationsBackgroundUrls = new ArrayList<String>();
		listOfProgramItems = new ArrayList<>();
		listOfScribbleLiveEvents = new ArrayList<ScribbleLiveEvent>();
		listOfStationFrequencies = new ArrayList<StationFrequency>();

		
	}
	
	/**
	 * Public entry point; always builds a non-dummy instance.
	 */
	public XPrefs(Activity _activity, Handler _handler) {
		this(_activity, _handler, false);
	}
	
	public static XPrefs sharedXPrefs() {
		return (XPrefs) sharedInstance;
	}
	
	@Override
	public RadioactivePrefs createDummy() {
		// The dummy reuses this instance's activity and handler.
		return new XPrefs(activity, handler, true);
	}

	/**
	 * Reads every station whose "id" equals the default station id ignoring case, then the
	 * frequency asset, then the superclass config; the superclass's result is returned.
	 */
	@Override
	protected boolean loadConfig(JSONObject _appConfig) {	
		JSONArray json_array = _appConfig.optJSONArray("stations");	
		int num_length = json_array.length();
		// If two stations match, for example ids "abc" and "ABC" with default "Abc", both are
		// read: list fields keep growing across them while single-object feeds keep the last
		// non-empty value.
		for(int i=0;i<num_length;i++){
			
			if(json_array.optJSONObject(i).optString("id").equalsIgnoreCase(XApplication.shared.getDefaultStationId())){
				// has() can be true while the value is not an array; optJSONArray then gives null
				// and the block is skipped.
				if(json_array.optJSONObject(i).has("videos")) {
					JSONArray json_video = json_array.optJSONObject(i).optJSONArray("videos");
					// An empty array leaves the previous value in place, so a fresh instance keeps
					// null.
					if(json_video != null && json_video.length()>0)
						listOfVideoFeeds =  new ListOfVideoFeeds(json_video);		
				}
				
				if(json_array.optJSONObject(i).has("videos_background_images")) {
					JSONArray json_videos_backgrounds = json_array.optJSONObject(i).optJSONArray("videos_background_images");
					if(json_videos_backgrounds!=null){
						// For each entry only the "android2" string is used; isNull is true for
						// both a missing key and JSON null, so either leaves the URL empty and the
						// entry is skipped.
						for(int y=0; y<json_videos_backgrounds.length(); y++){
							JSONObject json = json_videos_backgrounds.optJSONObject(y);
							String backgroundUrl = "";
							if(!json.isNull("android2")) {
								backgroundUrl = json.optString("android2");
							} 
							if(!StringUtils.IsNullOrEmpty(backgroundUrl)) {
								// The URL returned by ThumbikUtils.imageUrl for a 320 by 480 size
								// is what gets stored and compared.
								String resizedBackgroundUrl = ThumbikUtils.imageUrl(backgroundUrl, 320, 480);
								// Duplicates are judged after conversion: two entries with the
								// same "android2" URL yield one list element, the first one's
								// position kept.
								if (!listOfVideosBackgroundUrls.contains(resizedBackgroundUrl)) {
									listOfVideosBackgroundUrls.add(resizedBackgroundUrl);		
								}	
							}
						}
					}
				}
				
				if(json_array.optJSONObject(i).has("photos")) {
					JSONArray json_photo_section = json_array.optJSONObject(i).optJSONArray("photos");
					if(json_photo_section !=null){
						// Elements that are not objects are skipped; each object becomes one
						// PhotoSection appended to the list.
						for(int x=0;x<json_photo_section.length();x++){
							JSONObject json_photo_album = json_photo_section.optJSONObject(x);
							if(json_photo_album != null){
								PhotoSection photoSection =  new PhotoSection(json_photo_album);
								listOfPhotoSections.add(photoSection);
							}
						}
					} else{
						// Logged when "photos" exists but is not an array.
						Log.i("XXX", "Photo Is Null!!");
					}
				}
				
				// Same steps as the video backgrounds, filling the photos background list.
				if(json_array.optJSONObject(i).has("photos_background_images")) {
					JSONArray json_photos_backgrounds = json_array.optJSONObject(i).optJSONArray("photos_background_images");
					if(json_photos_backgrounds!=null){
						for(int y=0; y<json_photos_backgrounds.length(); y++){
							JSONObject json = json_photos_backgrounds.optJSONObject(y);
							String backgroundUrl = "";
							if(!json.isNull("android2")) {
								backgroundUrl = json.optString("android2");
							} 
							if(!StringUtils.IsNullOrEmpty(backgroundUrl)) {
								String resizedBackgroundUrl = ThumbikUtils.imageUrl(backgroundUrl, 320, 480);
								if (!listOfPhotosBackgroundUrls.contains(resizedBackgroundUrl)) {
									listOfPhotosBackgroundUrls.add(resizedBackgroundUrl);		
								}	
							}
						}
					}
				}
				
				if(json_array.optJSONObject(i).has("entertainment_news")){
					JSONArray json_news = json_array.optJSONObject(i).optJSONArray("entertainment_news");
					// Replaced only by a non-empty array, like the video feeds.
					if(json_news != null && json_news.length()>0){
						listOfEntertainmentNews =  new ListOfEntertainmentNewsSections(json_news);
					}
				}
				
				// Same steps as the video backgrounds, filling the entertainment news background
				// list.
				if(json_array.optJSONObject(i).has("entertainment_news_background_images")) {
					JSONArray json_news_backgrounds = json_array.optJSONObject(i).optJSONArray("entertainment_news_background_images");
					if(json_news_backgrounds!=null){
						for(int y=0; y<json_news_backgrounds.length(); y++){
							JSONObject json = json_news_backgrounds.optJSONObject(y);
							String backgroundUrl = "";
							if(!json.isNull("android2")) {
								backgroundUrl = json.optString("android2");
							} 
							if(!StringUtils.IsNullOrEmpty(backgroundUrl)) {
								String resizedBackgroundUrl = ThumbikUtils.imageUrl(backgroundUrl, 320, 480);
								if (!listOfEntertainmentNewsBackgroundUrls.contains(resizedBackgroundUrl)) {
									listOfEntertainmentNewsBackgroundUrls.add(resizedBackgroundUrl);		
								}	
							}
						}
					}
				}
				
				if(json_array.optJSONObject(i).has("entertainment_contests")){
					JSONArray json_contests = json_array.optJSONObject(i).optJSONArray("entertainment_contests");
					// Replaced only by a non-empty array.
					if(json_contests != null && json_contests.length()>0){
						listOfContestsAndPromos = new ListOfContestsAndPromos(json_contests);
					}
				}
				
				// Same steps as the video backgrounds, filling the contests background list.
				if(json_array.optJSONObject(i).has("entertainment_contests_background_images")) {
					JSONArray json_contests_backgrounds = json_array.optJSONObject(i).optJSONArray("entertainment_contests_background_images");
					if(json_contests_backgrounds!=null){
						for(int y=0; y<json_contests_backgrounds.length(); y++){
							JSONObject json = json_contests_backgrounds.optJSONObject(y);
							String backgroundUrl = "";
							if(!json.isNull("android2")) {
								backgroundUrl = json.optString("android2");
							} 
							if(!StringUtils.IsNullOrEmpty(backgroundUrl)) {
								String resizedBackgroundUrl = ThumbikUtils.imageUrl(backgroundUrl, 320, 480);
								if (!listOfContestsBackgroundUrls.contains(resizedBackgroundUrl)) {
									listOfContestsBackgroundUrls.add(resizedBackgroundUrl);		
								}	
							}
						}
					}
				}
				
				// Reads "podcasts_background_images" into the podcasts background list with the
				// same steps.
				if(json_array.optJSONObject(i).has("podcasts_background_images")) {
					JSONArray json_news_backgrounds = json_array.optJSONObject(i).optJSONArray("podcasts_background_images");
					if(json_news_backgrounds!=null){
						for(int y=0; y<json_news_backgrounds.length(); y++){
							JSONObject json = json_news_backgrounds.optJSONObject(y);
							String backgroundUrl = "";
							if(!json.isNull("android2")) {
								backgroundUrl = json.optString("android2");
							} 
							if(!StringUtils.IsNullOrEmpty(backgroundUrl)) {
								String resizedBackgroundUrl = ThumbikUtils.imageUrl(backgroundUrl, 320, 480);
								if (!listOfPodcastsBackgroundUrls.contains(resizedBackgroundUrl)) {
									listOfPodcastsBackgroundUrls.add(resizedBackgroundUrl);		
								}	
							}
						}
					}
				}		
				
				// Same steps, filling the on-air background list.
				if(json_array.optJSONObject(i).has("on_air_background_images")){
					JSONArray json_onair_backgrounds = json_array.optJSONObject(i).optJSONArray("on_air_background_images");
					if(json_onair_backgrounds!=null){
						for(int y=0; y<json_onair_backgrounds.length(); y++){
							JSONObject json = json_onair_backgrounds.optJSONObject(y);
							String backgroundUrl = "";
							if(!json.isNull("android2")) {
								backgroundUrl = json.optString("android2");
							} 
							if(!StringUtils.IsNullOrEmpty(backgroundUrl)) {
								String resizedBackgroundUrl = ThumbikUtils.imageUrl(backgroundUrl, 320, 480);
								if (!listOfOnAirBackgroundUrls.contains(resizedBackgroundUrl)) {
									listOfOnAirBackgroundUrls.add(resizedBackgroundUrl);		
								}	
							}
						}
					}
				}
				// Same steps, filling the shows background list.
				if(json_array.optJSONObject(i).has("shows_background_images")){
					JSONArray json_shows_backgrounds = json_array.optJSONObject(i).optJSONArray("shows_background_images");
					if(json_shows_backgrounds!=null){
						for(int y=0; y<json_shows_backgrounds.length(); y++){
							JSONObject json = json_shows_backgrounds.optJSONObject(y);
							String backgroundUrl = "";
							if(!json.isNull("android2")) {
								backgroundUrl = json.optString("android2");
							} 
							if(!StringUtils.IsNullOrEmpty(backgroundUrl)) {
								String resizedBackgroundUrl = ThumbikUtils.imageUrl(backgroundUrl, 320, 480);
								if (!listOfShowsBackgroundUrls.contains(resizedBackgroundUrl)) {
									listOfShowsBackgroundUrls.add(resizedBackgroundUrl);		
								}	
							}
						}
					}
				}
				
				if(json_array.optJSONObject(i).has("scribblelive_events")){
					JSONArray json_scribblelive_events = json_array.optJSONObject(i).optJSONArray("scribblelive_events");
					if(json_scribblelive_events!=null){
						// Each object element becomes one ScribbleLiveEvent appended in config
						// order; other elements are skipped.
						for(int scribblelive_count =0; scribblelive_count<json_scribblelive_events.length(); scribblelive_count++){
							JSONObject json = json_scribblelive_events.optJSONObject(scribblelive_count);
							if(json!=null){						
								ScribbleLiveEvent event = new ScribbleLiveEvent(json);
								listOfScribbleLiveEvents.add(event);							
							}
						}
					}
				}
				
				if(json_array.optJSONObject(i).has("featured_programs")) {
					JSONArray json_featured_programs = json_array.optJSONObject(i).optJSONArray("featured_programs");
					// Replaced only by a non-empty array.
					if(json_featured_programs != null && json_featured_programs.length()>0){
						listOfFeaturedPrograms =  new ListOfRadioShows(json_featured_programs);
					}
				}
			
				// Same steps, filling the stations background list.
				if(json_array.optJSONObject(i).has("stations_background_images")){
					JSONArray json_stations_backgrounds = json_array.optJSONObject(i).optJSONArray("stations_background_images");
					if(json_stations_backgrounds!=null){
						for(int y=0; y<json_stations_backgrounds.length(); y++){
							JSONObject json = json_stations_backgrounds.optJSONObject(y);
							String backgroundUrl = "";
							if(!json.isNull("android2")) {
								backgroundUrl = json.optString("android2");
							} 
							if(!StringUtils.IsNullOrEmpty(backgroundUrl)) {
								String resizedBackgroundUrl = ThumbikUtils.imageUrl(backgroundUrl, 320, 480);
								if (!listOfStationsBackgroundUrls.contains(resizedBackgroundUrl)) {
									listOfStationsBackgroundUrls.add(resizedBackgroundUrl);		
								}	
							}
						}
					}
				}
				
				// "programs" and "podcasts" are read from the nested "extra" object, not from the
				// station itself.
				if(json_array.optJSONObject(i).has("extra")) {
					JSONObject json_extra = json_array.optJSONObject(i).optJSONObject("extra");
					if(json_extra != null) {
						JSONArray json_programs = json_extra.optJSONArray("programs");
						// A missing "programs" array adds no items, and each element is
						// passed to RadioShow as-is.
						for(int programs_count =0; json_programs != null && programs_count<json_programs.length(); programs_count++){
							RadioShow programItem = new RadioShow(json_programs.optJSONObject(programs_count));
							listOfProgramItems.add(programItem);
						}
						JSONArray json_podcast_cat = json_extra.optJSONArray("podcasts");
						
						// Unlike the other single-object feeds, any "podcasts" array replaces the
						// categories, including an empty one.
						if(json_podcast_cat != null) {
							listOfPodcastCategories = new ListOfPodcastCategories(json_podcast_cat);
						}
					}
				}
			}
			
		}
		// Runs once after the station loop, whether or not any station matched.
		AssetManager assetManager = activity.getAssets();
		InputStream is;
		try {
			is = assetManager.open("frequencies.json");
			if(is != null){
				try {
					// The whole file is read into one string before parsing.
					JSONObject data_json = new JSONObject(convertStreamToString(is));
					if(data_json!=null){
						JSONArray freq_json_array = data_json.optJSONArray("frequencies");
						// Each element adds one StationFrequency; frequencies from earlier
						// loadConfig calls on the same instance stay in the list.
						for(int i =0;i<freq_json_array.length();i++){
							String state_name = freq_json_array.optJSONObject(i).optString("state_name");
							// optDouble yields NaN for a missing or non-numeric key, so such
							// values reach StationFrequency and LatLng as NaN.
							double frequency  = freq_json_array.optJSONObject(i).optDouble("frequency");
							double latitude  = freq_json_array.optJSONObject(i).optDouble("latitude");
							double longitude  = freq_json_array.optJSONObject(i).optDouble("longitude");
							StationFrequency stationFrequency = new StationFrequency(state_name, frequency, new LatLng(latitude,longitude));						
							listOfStationFrequencies.add(stationFrequency);
						}
					}
				} catch (JSONException e) {
					// A parse failure is printed and skipped; frequencies added before it stay.
					e.printStackTrace();
				}	
			} else{
				Log.i("XXX", "Can't read file > frequencies.json");
			}	
		} catch (IOException e) {
			e.printStackTrace();
		}
								
		
		// Called last, after this class's fields are filled.
		return super.loadConfig(_appConfig);
	}
	
    /**
     * Rewrites a station's podcast list in place so it keeps only items whose "guid" appears in
     * podcastsByGUID, with each kept item enriched from the matching entry.
     */
    private void loadStationPodcastsWithGUID(JSONObject json_station, HashMap<String, JSONObject> podcastsByGUID) {

    	if(json_station != null) {
    		JSONObject json_podcastsParent = json_station;
            // The list is looked for on the station itself, then under "extra", then under
            // "extras".
            JSONArray json_podcasts = json_podcastsParent.optJSONArray("podcasts");
        	
            if (json_podcasts == null) {
                json_podcastsParent = json_station.optJSONObject("extra");
                // "extras" is tried only when "extra" is absent: for {"extra":{},
                // "extras":{"podcasts":[...]}} the parent is "extra", it has no "podcasts", and
                // the method returns unchanged.
                if (json_podcastsParent == null) {
                    json_podcastsParent = json_station.optJSONObject("extras");
                    if (json_podcastsParent == null) {
                        return;
                    }
                }
                json_podcasts = json_podcastsParent.optJSONArray("podcasts");
                if (json_podcasts == null) {
                    return;
                }
            }

            // Copy the matching podcast's details into each item; items without a match are dropped
            JSONArray json_validPodcasts = new JSONArray();
            int numPodcasts = json_podcasts.length();
            for (int podcastIndex = 0; podcastIndex < numPodcasts; podcastIndex++) {
                JSONObject json_podcast = json_podcasts.optJSONObject(podcastIndex);
                if (json_podcast != null) {
                    JSONArray json_podcast_items = json_podcast.optJSONArray("items");
                    // A podcast with a missing or empty "items" array is dropped.
                    if (json_podcast_items != null && json_podcast_items.length() > 0) {
                        JSONArray valid_json_podcast_items = new JSONArray();
                        int numItems = json_podcast_items.length();
                        for (int podcastItemIndex = 0; podcastItemIndex < numItems; podcastItemIndex++) {
                            JSONObject json_podcast_item = json_podcast_items.optJSONObject(podcastItemIndex);
                            if (json_podcast_item != null) {
                            	String title = DataUtils.getStringValue(json_podcast_item.opt("title"));
                            	String thumbnail = DataUtils.getStringValue(json_podcast_item.opt("thumbnail"));
                            	String guid = DataUtils.getStringValue(json_podcast_item.opt("guid"));
                            	
                            	// Items with a missing or empty guid, or a guid not in the map,
                            	// are dropped.
                            	if (!StringUtils.IsNullOrEmpty(guid)) {
                                    JSONObject json_real_podcast = podcastsByGUID.get(guid);
                                    if (json_real_podcast != null) {
                                        JSONArray json_real_podcast_keys = json_real_podcast.names();
                                        int numKeys = json_real_podcast_keys.length();
                                        // Every key of the matched entry is copied onto the item,
                                        // except that the item's own non-empty title and thumbnail
                                        // win; for item {"guid":"g1","title":"Ep 5"} and map entry
                                        // g1 = {"title":"Show","author":"A"} the result is
                                        // {"guid":"g1","title":"Ep 5","author":"A"}.
                                        for (int k = 0; k < numKeys; k++) {
                                        	String key = DataUtils.getStringValue(json_real_podcast_keys.opt(k));
                                        	if (key != null) {
                                        		Object value = json_real_podcast.opt(key);
                                        		if (value != null) {
                                        			try {
                                        				if ("title".equals(key)) {
                                        					if (StringUtils.IsNullOrEmpty(title)) {
                                        						json_podcast_item.put("title", value);
                                        					}
                                        				} else if ("thumbnail".equals(key)) {
                                        					if (StringUtils.IsNullOrEmpty(thumbnail)) {
                                        						json_podcast_item.put("thumbnail", value);
                                        					}
                                        				} else {
                                        					// Other keys overwrite the item's value, including
                                        					// "guid" if the matched entry has one.
                                        					json_podcast_item.put(key, value);
                                        				}
                                        			} catch (JSONException e) {
                                        				e.printStackTrace();
                                        			}
                                        		}
                                        	}
                                        }
                                        // The item is kept even when a put above failed and was
                                        // only printed.
                                        valid_json_podcast_items.put(json_podcast_item);
                                    }
                                }
                            }
                        }
                        // A podcast stays only if at least one item survived; its "items" is
                        // replaced by the filtered array.
                        if (valid_json_podcast_items.length() > 0) {
                            try {
                                json_podcast.put("items", valid_json_podcast_items);
                                json_validPodcasts.put(json_podcast);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            try {
            	// The parent's "podcasts" is replaced even when nothing survived, leaving an empty
            	// array there.
            	json_podcastsParent.put("podcasts", json_validPodcasts);
            } catch (JSONException e) {
            	e.printStackTrace();
            }
    	}
    }	
	
	@Override
	protected void mergeAppConfigWith(RadioactivePrefs _dummy) {
		// The superclass merges its own fields first.
		super.mergeAppConfigWith(_dummy);
		// Throws ClassCastException if the argument is not an XPrefs.
		XPrefs dummy = (XPrefs) _dummy;	
		// Plain reference assignments: from here this instance and the argument share the same
		// lists, so later changes through either one show in both.
		this.listOfVideoFeeds  = dummy.listOfVideoFeeds;		
		this.listOfPhotoSections  = dummy.listOfPhotoSections;		
		this.listOfEntertainmentNews   = dummy.listOfEntertainmentNews;
		this.listOfContestsAndPromos  = dummy.listOfContestsAndPromos;
		this.listOfFeaturedPrograms   = dummy.listOfFeaturedPrograms;
		this.listOfPodcastCategories   = dummy.listOfPodcastCategories;	
		this.listOfEntertainmentNewsBackgroundUrls  = dummy.listOfEntertainmentNewsBackgroundUrls;
		this.listOfContestsBackgroundUrls  = dummy.listOfContestsBackgroundUrls;
		this.listOfPhotosBackgroundUrls    = dummy.listOfPhotosBackgroundUrls;		
		this.listOfVideosBackgroundUrls  = dummy.listOfVideosBackgroundUrls;		
		this.listOfPodcastsBackgroundUrls  = dummy.listOfPodcastsBackgroundUrls;		
		this.listOfOnAirBackgroundUrls   = dummy.listOfOnAirBackgroundUrls;
		this.listOfShowsBackgroundUrls  = dummy.listOfShowsBackgroundUrls;
		this.listOfProgramItems   = dummy.listOfProgramItems;
		this.listOfScribbleLiveEvents  = dummy.listOfScribbleLiveEvents;
		this.listOfStationsBackgroundUrls  = dummy.listOfStationsBackgroundUrls;
		// The frequency list comes from the argument too, so this instance's own frequencies are
		// replaced, not combined.
		this.listOfStationFrequencies  = dummy.listOfStationFrequencies;
	}
	
	
	/**
	 * Returns the integer stored for the given zone in oblenoZoneId.
	 */
	public int getAdswizZoneId(OblenoZoneId id) {
		return oblenoZoneId.get(id).intValue();
	}
	
	/**
	 * Always false, as set in the constructor.
	 */
	public boolean canUseAdwizz() {
		return useAdwizz;
	}
	
	/**
	 * Always null, as set in the constructor.
	 */
	public String getOblenoAFRBaseUrl() {
		return oblenoAFRBaseUrl;
	}
	
	/**
	 * Null until a non-empty "videos" array was loaded or merged in.
	 */
	public ListOfVideoFeeds getAllVideos() {
		return listOfVideoFeeds;
	}
	
	/**
	 * Returns the live list; changes made by callers change this object's state.
	 */
	public ArrayList<PhotoSection> getAllPhotos() {
		return listOfPhotoSections;
	}
	
	public ListOfEntertainmentNewsSections getAllEntertainmentNews() {
		return listOfEntertainmentNews;
	}
	
	public ListOfContestsAndPromos getAllContestsAndPromos() {
		return listOfContestsAndPromos;
	}
	
	/**
	 * Returns the featured programs, not the "extra" program items.
	 */
	public ListOfRadioShows getAllRadioShows() {
		return listOfFeaturedPrograms;
	}

	public ListOfPodcastCategories getAllPodcastCategories() {
		// Null until a "podcasts" array was found under "extra".
		return listOfPodcastCategories;
	}
	
	public List<String> getAllEntertainmentNewsBackgrounds() {
		return listOfEntertainmentNewsBackgroundUrls;
	}
	
	public List<String> getAllContestsBackgrounds() {
		return listOfContestsBackgroundUrls;
	}
	
	public List<String> getAllPhotosBackgrounds() {
		return listOfPhotosBackgroundUrls;
	}
	
	public List<String> getAllVideosBackgrounds() {
		return listOfVideosBackgroundUrls;
	}

	public List<String> getAllPodcastsBackgrounds() {
		return listOfPodcastsBackgroundUrls;
	}
	
	public List<String> getAllOnairBackgrounds() {
		return listOfOnAirBackgroundUrls;
	}
	
	public List<String> getAllShowsBackgrounds() {
		return listOfShowsBackgroundUrls;
	}
	
	public List<String> getAllStationsBackgrounds() {
		return listOfStationsBackgroundUrls;
	}
	
	public ArrayList<RadioShow> getAllProgramItems() {
		// A null field yields a new empty list that is not stored, so additions to it are lost.
		return (listOfProgramItems == null)? new ArrayList<RadioShow>() : listOfProgramItems;
	}
	
	public ArrayList<ScribbleLiveEvent> getAllScribbleLiveEvents() {
		return listOfScribbleLiveEvents;
	}
	
    /**
     * Each zone carries a lower-case string id; the constants also serve as keys of oblenoZoneId.
     */
    public enum OblenoZoneId {
    	Preroll("preroll"),
    	Midroll("midroll"),
    	Fallback("fallback");
    	
    	public final String zoneId;
    	
    	private OblenoZoneId(String _zoneId) {
    		zoneId = _zoneId;
    	}
    }

	/**
	 * Filled from frequencies.json in loadConfig or replaced by mergeAppConfigWith.
	 */
	public ArrayList<StationFrequency> getStationFrequencies() {
		return listOfStationFrequencies;
	}
	
	/**
	 * Decodes the whole stream as UTF-8 and returns it as one string.
	 */
	private static String convertStreamToString(InputStream is) throws IOException {
		Writer writer = new StringWriter();
		
		// Characters are copied in chunks of up to 2048 until read returns -1 at end of stream.
		char[] buffer = new char[2048];
		try {
			Reader reader = new BufferedReader(
					new InputStreamReader(is,
							"UTF-8"));
			int n;
				while ((n = reader.read(buffer)) != -1) {
					
					writer.write(buffer, 0, n);
				}
			} finally {
				// The input stream is closed even when reading throws; the IOException still
				// reaches the caller.
				is.close();
			}
		final String text = writer.toString();
		return text;
	}

}
