/*
 * Holds the app-wide state of a radio app: the parsed remote config (stations, content containers,
 * coupons, app message, version strings), the user's social identities, and a write-through cache
 * over the default SharedPreferences. A non-dummy instance registers itself as the shared instance
 * when constructed. onAppConfigUpdated has a fresh instance from createDummy parse the JSON
 * through loadConfig, and only if at least one station results copies the fields over with
 * mergeAppConfigWith, then reconciles the per-station coupon managers and queues program logo
 * downloads. Network calls run through APIExecutorWithDialog, which shows a progress dialog while
 * a call is pending and, on response, dismisses it, notifies a listener and may show a toast.
 * Preference writes update the in-memory map first and then persist through apply when it can be
 * found, otherwise commit; dummy instances never persist.
 */
package sg.vallavio.app.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.ads.Ad;
import sg.vallavio.obleno.Obleno;
import sg.vallavio.api.RadioactiveAPI;
import sg.vallavio.api.RadioactiveAPIResponse;
import sg.vallavio.api.RadioactiveAPIResponseListener;
import sg.vallavio.api.RadioactiveMetaAPI;
import sg.vallavio.api.SocialProfileFacebook;
import sg.vallavio.api.SocialProfileWeibo;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.config.AppMessageItem;
import sg.vallavio.config.AstrologyItemsContainer;
import sg.vallavio.config.ChartItemsContainer;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.config.ConfigItemsContainer;
import sg.vallavio.config.CouponsPrefsItem;
import sg.vallavio.config.EventItemsContainer;
import sg.vallavio.config.FavoriteSongItemsContainer;
import sg.vallavio.config.GalleryItem;
import sg.vallavio.config.GalleryItemsContainer;
import sg.vallavio.config.MoreItemsContainer;
import sg.vallavio.config.PodcastItem;
import sg.vallavio.config.PodcastItemsContainer;
import sg.vallavio.config.ProgramItem;
import sg.vallavio.config.ProgramItemsContainer;
import sg.vallavio.service.RadioactiveServiceConnection;
import sg.vallavio.utils.Base64Coder;
import sg.vallavio.utils.DataUtils;
import sg.vallavio.utils.MiscUtils;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.coupon.CouponManager;

/**
 * Abstract because subclasses must supply createDummy, the parse target used by
 * onAppConfigUpdated. The only static state is sharedInstance, so most members act on one live
 * instance plus short-lived dummies.
 */
public abstract class RadioactivePrefs {

    
    /**
     * Appended to the app name in getServicePrefs to name a second preferences file, separate from
     * the default one used by the cached getters and setters.
     */
    public static final String SERVICE_PREFS_NAME = "_servicePrefs";

    public static final String kPrefs_Ads = "ads";
    
    
    /**
     * Set by the constructor of every non-dummy instance, so the most recently built non-dummy
     * instance is the one returned by shared(). onAppConfigUpdated calls createDummy on it, so it
     * must be set before any config update arrives.
     */
    protected static RadioactivePrefs sharedInstance = null;
    
    /**
     * When true, the constructor skips registering as shared, seeding the cache, looking up apply
     * and first-start detection, and _writeToPrefs returns at once, so a dummy never persists
     * anything. Its getters still fall through to the saved preferences on a cache miss, because
     * its cache starts empty.
     */
    protected final boolean isDummy;

    /**
     * May be null: createSendingDataDialog, downloadProgramImages, the quit timeout and the done
     * toast all check it. downloadProgramImages also casts it to RadioactiveActivity to reach its
     * service.
     */
    protected final Activity activity;
    /**
     * Given to the API layer through RadioactiveAPI__getThreadHandler and used to post the dialog
     * timeout fQuitIfTooLong.
     */
    protected final Handler handler;
    /**
     * Toast text shown when the timeout dismisses a dialog that is still open; null or empty
     * suppresses that toast.
     */
    protected final String msgQuitIfTooLong;

    // ############################################################################################################
    //
    // ############################################################################################################

    public boolean bIsMediaPlaying = false;
    public Ad currentSplashAdPlaying = null;

    // ############################################################################################################
    //
    // ############################################################################################################

    public interface APIResponseListener {
        /**
         * parsedResponse is whatever parseAPIResponse returned, by default the response payload;
         * apiResponse is the raw response with its status.
         */
        public void onAPIResponse(Object parsedResponse, RadioactiveAPIResponse apiResponse);
    }

    /**
     * An inner class, so it reaches the outer dialog methods, activity and handler. Each use in
     * this class is an anonymous subclass that overrides callAPI and is run at once; callAPI
     * passes the executor itself to the API method as the response listener, so completion comes
     * back through RadioactiveAPI__onResponse.
     */
    public abstract class APIExecutorWithDialog implements Runnable, RadioactiveAPIResponseListener {
        /**
         * msg doubles as a switch: when null no dialog is created or dismissed. msgDone, when
         * non-empty, is toasted after the listener runs.
         */
        public final String msg;
        public final String msgDone;
        public final APIResponseListener listener;
        //
        public APIExecutorWithDialog(String _msg, String _msgDone, APIResponseListener _listener) {
            this.msg = _msg;
            this.msgDone = _msgDone;
            this.listener = _listener;
        }
        //
        public abstract RadioactiveAPIResponse callAPI();
        //
        public boolean responseNotFromAPI = false;
        /**
         * Runs on the caller's thread and calls the API synchronously. A status of -2 with a
         * message opens the dialog and leaves delivery to the later callback. responseNotFromAPI
         * is set by a callAPI that built its own response (see API__loadCharts); no callback will
         * come for it, so it is delivered here. In every other case nothing more happens in run,
         * and delivery relies on the listener handed to the API call.
         */
        public void run() {
            RadioactiveAPIResponse r = callAPI();
            // status -2: request still pending, show the progress dialog
            if (msg != null && r != null && r.status == -2) {
                createSendingDataDialog(msg);
            }
            else if (responseNotFromAPI) {
                RadioactiveAPI__onResponse(r);
            }
        }
        //
        public Object parseAPIResponse(RadioactiveAPIResponse apiResponse) {
            // Default leaves the payload unchanged; a subclass can override this to convert the
            // payload before the listener sees it.
            return apiResponse.payload;
        }
        /**
         * Order matters: parse first, then close the dialog, then the listener, then the toast, so
         * the listener runs after the progress UI is gone. The dismiss is tied to msg being
         * non-null, matching the only case in which run could have opened a dialog.
         */
        public void RadioactiveAPI__onResponse(RadioactiveAPIResponse apiResponse) {
            Object parsedResponse = parseAPIResponse(apiResponse);
            if (msg != null) { 
                dismissSendingDataDialog(); 
            }
            if (this.listener != null) {
                this.listener.onAPIResponse(parsedResponse, apiResponse); 
            }
            if (!StringUtils.IsNullOrEmpty(this.msgDone) && activity != null) {
                Toast.makeText(activity, this.msgDone, Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Hands the constructor's handler to the API layer through the listener interface.
         */
        public Handler RadioactiveAPI__getThreadHandler() {
            return handler;
        }
            
    }
    
    // ############################################################################################################
    //
    // ############################################################################################################
    
    public int numConfigDownloads = 0;
    
    /**
     * appConfig is the raw JSON last loaded; appConfigProperties is its "app" object, or an empty
     * object when absent. Both are replaced by reference on each successful merge.
     */
    public JSONObject appConfig = new JSONObject();
    public JSONObject appConfigProperties = new JSONObject();
    
    /**
     * The map and the list hold the same stations: parseStationFromConfig fills both and
     * mergeAppConfigWith replaces both. If two stations share an id, the map keeps the later one
     * while the list keeps both.
     */
    public final ConcurrentHashMap<String, Station> stationsById = new ConcurrentHashMap<String, Station>();
    public List<Station> stationsList = Collections.synchronizedList(new ArrayList<Station>());
    /**
     * One coupon manager per station that has coupon prefs; rebuilt, synced and pruned in
     * onAppConfigUpdated.
     */
    public final ConcurrentHashMap<String, CouponManager> couponsManagerByStationId = new ConcurrentHashMap<String, CouponManager>();    
    
    /**
     * Containers from the top level of the config. When the config has exactly one station,
     * loadConfig fills any null one from that station's, and the station's null ones from these.
     */
    public MoreItemsContainer more = null;
    public ChartItemsContainer charts = null;
    public PodcastItemsContainer podcasts = null;
    public EventItemsContainer events = null;
    public GalleryItemsContainer galleries = null;
    public AstrologyItemsContainer astrology = null;
    public ProgramItemsContainer programs = null;
    public ProgramItem currentProgram = null;
    /**
     * Main coupon manager, kept in step with couponsPrefs at the end of onAppConfigUpdated.
     */
    public CouponManager couponMgr = null;
    public CouponsPrefsItem couponsPrefs = null;
    public Obleno oblenoParams = null;
    
    /**
     * Null when the config has no "app.message" object or the parsed message is not valid.
     */
    public AppMessageItem appMessage = null;
    
    /**
     * Read with optString, so after a load a missing key gives an empty string rather than null.
     */
    public String minAppVersion = null;
    public String latestAppVersion = null;

    // ############################################################################################################
    //
    // ############################################################################################################

    private boolean bSendingFacebookProfile = false;
    /**
     * Tri-state cache: null means the saved flag has not been read yet; bFacebookProfileSent()
     * fills it on first use.
     */
    private Boolean bFacebookProfileSent = null;
    public boolean bFacebookProfileSent() {
        if (bFacebookProfileSent == null) {
            bFacebookProfileSent = getPrefsBoolean(kPrefsFacebook__userProfileSent, false);
        }
        return Boolean.TRUE.equals(bFacebookProfileSent);
    }
    /**
     * Two guards: bSendingFacebookProfile blocks a second send while one is pending, and the sent
     * flag blocks any send after a success. The pending flag is cleared only in the response
     * callback below.
     */
    public void API__updateFacebookProfile(final SocialProfileFacebook profile, RadioactiveActivity context) {
        if (!bSendingFacebookProfile && !bFacebookProfileSent()) {
            bSendingFacebookProfile = true;
            // Shows the themed "updating" text as progress message, with no done toast and no
            // listener.
            new APIExecutorWithDialog(
                    context.themesManager.getText("common_msg_updating"),
                    null,
                    null) {
                @Override
                public RadioactiveAPIResponse callAPI() {
                    return RadioactiveAPI.updateFacebookProfile(profile, this);
                }
                @Override
                public void RadioactiveAPI__onResponse(RadioactiveAPIResponse apiResponse) {
                    // The base method runs first so the dialog is closed before the flags change.
                    super.RadioactiveAPI__onResponse(apiResponse);
                    bSendingFacebookProfile = false;
                    // Only status 200 marks the profile as sent, in memory and in preferences; any
                    // other status or a null response leaves it unsent, so a later call tries
                    // again.
                    if (apiResponse != null && apiResponse.status == 200) {
                        bFacebookProfileSent = Boolean.TRUE;
                        setPrefsBoolean(kPrefsFacebook__userProfileSent, true);
                    }
                }
            }.run();
        }
    }

    /**
     * Same pending/sent pair as the Facebook fields, for the Weibo profile.
     */
    private boolean bSendingWeiboProfile = false;
    private Boolean bWeiboProfileSent = null;
    public boolean bWeiboProfileSent() {
        if (bWeiboProfileSent == null) {
            bWeiboProfileSent = getPrefsBoolean(kPrefsWeibo__userProfileSent, false);
        }
        return Boolean.TRUE.equals(bWeiboProfileSent);
    }
    /**
     * Mirrors API__updateFacebookProfile: send at most once while pending, mark sent only on
     * status 200.
     */
    public void API__updateWeiboProfile(final SocialProfileWeibo profile, RadioactiveActivity context) {
        if (!bSendingWeiboProfile && !bWeiboProfileSent()) {
            bSendingWeiboProfile = true;
            new APIExecutorWithDialog(
                    context.themesManager.getText("common_msg_updating"),
                    null,
                    null) {
                @Override
                public RadioactiveAPIResponse callAPI() {
                    return RadioactiveAPI.updateWeiboProfile(profile, this);
                }
                @Override
                public void RadioactiveAPI__onResponse(RadioactiveAPIResponse apiResponse) {
                    super.RadioactiveAPI__onResponse(apiResponse);
                    bSendingWeiboProfile = false;
                    if (apiResponse != null && apiResponse.status == 200) {
                        bWeiboProfileSent = Boolean.TRUE;
                        setPrefsBoolean(kPrefsWeibo__userProfileSent, true);
                    }
                }
            }.run();
        }
    }

    // ############################################################################################################
    //
    // ############################################################################################################
    
    protected SocialProfileFacebook facebookUser = null;
    /**
     * Cached profiles, loaded from preferences by the constructor through getFacebookUser and
     * getWeiboUser.
     */
    protected SocialProfileWeibo weiboUser = null;

    // ############################################################################################################
    //
    // ############################################################################################################

    protected void mergeAppConfigWith(RadioactivePrefs dummy) {
        // Stations are copied into this instance's own final map and list; the containers, prefs
        // items and JSON objects are taken by reference from the dummy. The coupon managers and
        // currentProgram are not touched here; onAppConfigUpdated reconciles the managers right
        // after.
        this.stationsById.clear();
        this.stationsById.putAll(dummy.stationsById);
        this.stationsList.clear();
        this.stationsList.addAll(dummy.stationsList);
        this.minAppVersion = dummy.minAppVersion;
        this.latestAppVersion = dummy.latestAppVersion;
        this.appMessage = dummy.appMessage;
        this.more = dummy.more;
        this.charts = dummy.charts;
        this.podcasts = dummy.podcasts;
        this.events = dummy.events;
        this.galleries = dummy.galleries;
        this.astrology = dummy.astrology;
        this.programs = dummy.programs;
        this.couponsPrefs = dummy.couponsPrefs;
        this.oblenoParams = dummy.oblenoParams;
        this.appConfigProperties = dummy.appConfigProperties;
        this.appConfig = dummy.appConfig;
    }
    
    /**
     * Parses into a throwaway instance so a config that yields no station leaves the live state as
     * it was; returns loadConfig's result. The dummy comes from the shared instance rather than
     * this one.
     */
    public boolean onAppConfigUpdated(JSONObject _appConfig) {
        boolean result = false;
        RadioactivePrefs dummy = RadioactivePrefs.sharedInstance.createDummy();
        if ((result = dummy.loadConfig(_appConfig)) != false) {
            this.mergeAppConfigWith(dummy);
            // create/update the coupon managers
            boolean bUniqueStation = this.stationsList.size() == 1;
            boolean bCopiedToMain = false;
            // For each station: queue its program logos, then bring its coupon manager in line. No
            // prefs drops any old manager, prefs without a manager creates one, and prefs with a
            // manager keep the old object and sync it with a fresh one. Example: stations A
            // (prefs) and B (none) with only B in the map: B's entry is removed and A gets a new
            // manager.
            for (Station station : stationsList) {
                this.downloadProgramImages(station.programs);
                CouponManager m_couponMgr = couponsManagerByStationId.get(station.id);
                if (station.couponsPrefs == null) {
                    if (m_couponMgr != null) {
                        couponsManagerByStationId.remove(station.id);
                        m_couponMgr = null;
                    }
                }
                else if (m_couponMgr == null) {
                    m_couponMgr = new CouponManager(station.couponsPrefs);
                    couponsManagerByStationId.put(station.id, m_couponMgr);
                }
                else {
                    m_couponMgr.syncCouponManager(new CouponManager(station.couponsPrefs));
                }
                // if no coupon prefs have been loaded from the top-config, use the ones from the only station
                if (bUniqueStation && this.couponsPrefs == null) {
                    bCopiedToMain = true;
                    this.couponsPrefs = station.couponsPrefs;
                    this.couponMgr = m_couponMgr;
                }
            }
            // also get rid of any coupon manager not matching any station
            for (Iterator<String> iterator = this.couponsManagerByStationId.keySet().iterator(); iterator.hasNext();) {
                String _stationId = iterator.next();
                if (!stationsById.containsKey(_stationId)) {
                    iterator.remove();
                }
            }
            // sync the main coupon manager
            if (this.couponsPrefs == null && this.couponMgr != null) {
                this.couponMgr = null;
            }
            else if (bCopiedToMain == false && this.couponsPrefs != null) {
                if (this.couponMgr == null) {
                    this.couponMgr = new CouponManager(this.couponsPrefs);
                }
                else {
                    this.couponMgr.syncCouponManager(new CouponManager(this.couponsPrefs));
                }
            }
            // programs images
            this.downloadProgramImages(this.programs);
        }
        return result;
    }
    
    // loads the config from the dummy app instance
    protected boolean loadConfig(JSONObject _appConfig) {
        // Runs on the dummy. Stations come from a single "station" object plus a "stations" value
        // that may be an array or an object keyed by id; for the keyed form only the values are
        // parsed, and each station's id comes from Station.LoadFromJSON. Example:
        // {"stations":{"a":{...},"b":{...}}} yields two stations.
        appConfig = _appConfig;
        //
        parseStationFromConfig(_appConfig.optJSONObject("station"));
        Object m_json_stations = _appConfig.opt("stations");
        if (m_json_stations != null) {
            // optJSONObject gives null for entries that are not objects, and
            // parseStationFromConfig skips those.
            if (m_json_stations instanceof JSONArray) {
                JSONArray json_stations = (JSONArray) m_json_stations;
                final int len = json_stations.length();
                for (int i = 0; i < len; i++) {
                    parseStationFromConfig(json_stations.optJSONObject(i));
                }
            }
            else 
            if (m_json_stations instanceof JSONObject) {
                JSONObject json_stations = (JSONObject) m_json_stations;
                // names() returns null for an empty object, hence the check.
                JSONArray station_ids = json_stations.names();
                if (station_ids != null) {
                    final int len = station_ids.length();
                    for (int i = 0; i < len; i++) {
                        String station_id = station_ids.optString(i);
                        if (station_id != null) {
                            parseStationFromConfig(json_stations.optJSONObject(station_id));    
                        }
                    }
                }
                
            }
        }
        //
        if (this.stationsList.isEmpty()) {
            return false;
        }
        //
        appConfigProperties = appConfig.optJSONObject("app");
        if (appConfigProperties == null) {
            appConfigProperties = new JSONObject();
        }
        //
        minAppVersion = appConfigProperties.optString("min-version");
        latestAppVersion = appConfigProperties.optString("latest-version");
        //
        JSONObject json_message = appConfigProperties.optJSONObject("message");
        if (json_message != null) {
            appMessage = new AppMessageItem(json_message);
            if (!appMessage.isValid()) {
                appMessage = null;
            }
        }
        //
        charts = (ChartItemsContainer) ChartItemsContainer.loadFromJSON(ChartItemsContainer.GetChildrenObjectFromJSON(appConfig));
        
        //
        podcasts = (PodcastItemsContainer) PodcastItemsContainer.loadFromJSON(PodcastItemsContainer.GetChildrenObjectFromJSON(appConfig));
        if (podcasts != null && RadioactiveApp.shared.flattenConfigItemsPodcasts()) {
            PodcastItemsContainer flattened = new PodcastItemsContainer(podcasts, false);
            ConfigItemsContainer.flattenItemsContainer(podcasts, flattened);
            podcasts = flattened;
        }
        
        //
        events = (EventItemsContainer) EventItemsContainer.loadFromJSON(EventItemsContainer.GetChildrenObjectFromJSON(appConfig));
        if (events != null && RadioactiveApp.shared.flattenConfigItemsEvents()) {
            EventItemsContainer flattened = new EventItemsContainer(events, false);
            ConfigItemsContainer.flattenItemsContainer(events, flattened);
            events = flattened;
        }
        
        //
        galleries = (GalleryItemsContainer) GalleryItemsContainer.loadFromJSON(GalleryItemsContainer.GetChildrenObjectFromJSON(appConfig));
        if (galleries != null && RadioactiveApp.shared.flattenConfigItemsGalleries()) {
            GalleryItemsContainer flattened = new GalleryItemsContainer(galleries, false);
            ConfigItemsContainer.flattenItemsContainer(galleries, flattened);
            galleries = flattened;
        }
        
        //
        more = (MoreItemsContainer) MoreItemsContainer.loadFromJSON(MoreItemsContainer.GetChildrenObjectFromJSON(appConfig));
        if (more != null && RadioactiveApp.shared.flattenConfigItemsEvents()) {
            MoreItemsContainer flattened = new MoreItemsContainer(more, false);
            ConfigItemsContainer.flattenItemsContainer(more, flattened);
            more = flattened;
        }
        
        //
        astrology = (AstrologyItemsContainer) AstrologyItemsContainer.loadFromJSON(AstrologyItemsContainer.GetChildrenObjectFromJSON(appConfig));
        
        //
        programs = (ProgramItemsContainer) ProgramItemsContainer.loadFromJSON(ProgramItemsContainer.GetChildrenObjectFromJSON(appConfig));

        // links
        boolean bMergePodcasts = RadioactiveApp.shared.mergeConfigReferencesPodcasts();
        boolean bMergeGalleries = RadioactiveApp.shared.mergeConfigReferencesGalleries();
        if (bMergePodcasts || bMergeGalleries) {
            for (Station station : stationsList) {
                if (bMergePodcasts) {
                    updatePodcastsFromLinks(station.podcasts);
                }
                if (bMergeGalleries) {
                    updateGalleriesFromLinks(station.galleries);
                }
                updateProgramsFromLinks(station.programs);
            }
        }
        
        // coupons
        JSONObject json_coupons = appConfig.optJSONObject("coupons");
        if (json_coupons == null && appConfigProperties != null) {
            json_coupons = appConfigProperties.optJSONObject("coupons");
            if (json_coupons == null) {
                json_coupons = new JSONObject();
            }
        }
        couponsPrefs = new CouponsPrefsItem(json_coupons);
        if (!couponsPrefs.isValid()) {
            couponsPrefs = null;
        }
        
        // obleno
        JSONObject json_obleno = appConfig.optJSONObject("obleno");
        if (json_obleno == null && appConfigProperties != null) {
            json_obleno = appConfigProperties.optJSONObject("obleno");
            if (json_obleno == null) {
                json_obleno = new JSONObject();
            }
        }
        oblenoParams = new Obleno(json_obleno);
        if (!oblenoParams.isValid()) {
            oblenoParams = null;
        }
        
        // one station only ? sync main and station lists
        if (stationsList.size() == 1) {
            final Station station = stationsList.get(0);
            if (station.charts == null) { station.charts = charts; }
            else if (charts == null) { charts = station.charts; }
            if (station.podcasts == null) { station.podcasts = podcasts; }
            else if (podcasts == null) { podcasts = station.podcasts; }
            if (station.events == null) { station.events = events; }
            else if (events == null) { events = station.events; }
            if (station.galleries == null) { station.galleries = galleries; }
            else if (galleries == null) { galleries = station.galleries; }
            if (station.more == null) { station.more = more; }
            else if (more == null) { more = station.more; }
            if (station.astrology == null) { station.astrology = astrology; }
            else if (astrology == null) { astrology = station.astrology; }
            if (station.programs == null) { station.programs = programs; }
            else if (programs == null) { programs = station.programs; }
            if (station.oblenoParams == null) { station.oblenoParams = oblenoParams; }
            else if (oblenoParams == null) { oblenoParams = station.oblenoParams; }
        }
        
        // Reached only with at least one station parsed.
        return true;
    }
    
    /**
     * Walks the container tree depth-first and asks the service to download and cache each
     * non-empty logo, small logo and meta logo of every program. Skipped when no container or
     * activity is given.
     */
    private void downloadProgramImages(ProgramItemsContainer container) {
        if (container == null || activity == null) {
            return;
        }
        final RadioactiveServiceConnection service = ((RadioactiveActivity) activity).service;
        if (!container.itemsList.isEmpty()) {
            for (ConfigItem item : container.itemsList) {
                // The cast requires every item in a program container to be a ProgramItem.
                ProgramItem program = (ProgramItem) item;
                if (!StringUtils.IsNullOrEmpty(program.logo)) {
                    service.doDownloadAndStoreToCache(program.logo, true);
                }
                if (!StringUtils.IsNullOrEmpty(program.logo_small)) {
                    service.doDownloadAndStoreToCache(program.logo_small, true);
                }
                if (!StringUtils.IsNullOrEmpty(program.logo_meta)) {
                    service.doDownloadAndStoreToCache(program.logo_meta, true);
                }
            }
        }
        //
        if (!container.itemsContainerList.isEmpty()) {
            for (ConfigItemsContainer itemContainer : container.itemsContainerList) {
                downloadProgramImages((ProgramItemsContainer) itemContainer);
            }
        }
    }

    /**
     * Null JSON and stations that Station.LoadFromJSON rejects are skipped. A repeated id
     * overwrites the map entry but adds a second list entry.
     */
    private void parseStationFromConfig(JSONObject json_station) {
        if (json_station != null) {
            final Station station = Station.LoadFromJSON(json_station);
            if (station != null) {
                stationsById.put(station.id, station);
                stationsList.add(station); 
            }
        }
    }
    
    /**
     * Child containers are handled first, so the copies inserted below are not walked again. Items
     * are scanned from the end so that remove(i) never shifts an index still to be visited. Each
     * item whose guid is the id of a top-level podcast container is replaced by a copy of that
     * container, with the item's non-empty title and thumbnail taking over.
     */
    private void updatePodcastsFromLinks(PodcastItemsContainer container) {
        if (container == null) {
            return;
        }
        if (!container.itemsContainerList.isEmpty()) {
            for (ConfigItemsContainer c : container.itemsContainerList) {
                updatePodcastsFromLinks((PodcastItemsContainer) c);
            }
        }
        if (!container.itemsList.isEmpty()) {
            final int numItems = container.itemsList.size();
            int i = numItems - 1;
            while (i >= 0) {
                final PodcastItem item = (PodcastItem) container.itemsList.get(i);
                // Looks the guid up in the top-level podcasts of this instance; with no top-level
                // podcasts, no item is replaced.
                if (item.guid != null && podcasts != null) {
                    final PodcastItemsContainer itemsContainer = (PodcastItemsContainer) podcasts.itemsContainerById.get(item.guid);
                    if (itemsContainer != null) {
                        PodcastItemsContainer copyContainer = new PodcastItemsContainer(itemsContainer);
                        if (!StringUtils.IsNullOrEmpty(item.title)) {
                            copyContainer.title = item.title;
                        }
                        if (!StringUtils.IsNullOrEmpty(item.thumbnail)) {
                            copyContainer.thumbnail = item.thumbnail;
                        }
                        // Inserting at the front while scanning backwards keeps the linked order:
                        // items [X, Y] give Y at 0 and then X at 0, so the list starts X, Y.
                        container.itemsContainerList.add(0, copyContainer);
                        container.itemsList.remove(i);
                    }
                }
                i--;
            }
        }
    }
    
    /**
     * Same link resolution as updatePodcastsFromLinks, for galleries, using the top-level
     * galleries by id.
     */
    private void updateGalleriesFromLinks(GalleryItemsContainer container) {
        if (container == null) {
            return;
        }
        if (!container.itemsContainerList.isEmpty()) {
            for (ConfigItemsContainer c : container.itemsContainerList) {
                updateGalleriesFromLinks((GalleryItemsContainer) c);
            }
        }
        if (!container.itemsList.isEmpty()) {
            final int numItems = container.itemsList.size();
            int i = numItems - 1;
            while (i >= 0) {
                final GalleryItem item = (GalleryItem) container.itemsList.get(i);
                if (item.guid != null && galleries != null) {
                    final GalleryItemsContainer itemsContainer = (GalleryItemsContainer) galleries.itemsContainerById.get(item.guid);
                    if (itemsContainer != null) {
                        GalleryItemsContainer copyContainer = new GalleryItemsContainer(itemsContainer);
                        if (!StringUtils.IsNullOrEmpty(item.title)) {
                            copyContainer.title = item.title;
                        }
                        if (!StringUtils.IsNullOrEmpty(item.thumbnail)) {
                            copyContainer.thumbnail = item.thumbnail;
                        }
                        container.itemsContainerList.add(0, copyContainer);
                        container.itemsList.remove(i);
                    }
                }
                i--;
            }
        }
    }
    
    /**
     * Walks the program tree and resolves links in each program's own podcasts and galleries,
     * following the same two app flags as loadConfig; with both flags off it returns at once.
     */
    private void updateProgramsFromLinks(ProgramItemsContainer container) {
        if (container == null) {
            return;
        }
        boolean bMergePodcasts = RadioactiveApp.shared.mergeConfigReferencesPodcasts();
        boolean bMergeGalleries = RadioactiveApp.shared.mergeConfigReferencesGalleries();
        if (!bMergePodcasts && !bMergeGalleries) {
            return;
        }
        if (!container.itemsContainerList.isEmpty()) {
            for (ConfigItemsContainer c : container.itemsContainerList) {
                updateProgramsFromLinks((ProgramItemsContainer) c);
            }
        }
        if (!container.itemsList.isEmpty()) {
            for (ConfigItem item : container.itemsList) {
                final ProgramItem program = (ProgramItem) item;
                if (bMergePodcasts) {
                    updatePodcastsFromLinks(program.podcasts);
                }
                if (bMergeGalleries) {
                    updateGalleriesFromLinks(program.galleries);
                }
            }
        }
    }
    
    // ############################################################################################################
    //
    // ############################################################################################################
    
    public static final String kPrefs_AppVersion = "version";
    public static final String kPrefs_LastPlayedStation = "player.station";
    
    /**
     * Order: register as shared, keep the references, seed the cache from every saved preference,
     * find Editor.apply by reflection, load the social ids into their fields, then detect a first
     * start. Field initializers have already run, so prefs_cachedData exists when it is seeded
     * here.
     */
    protected RadioactivePrefs(Activity _activity, Handler _handler, String _msgQuitIfTooLong, boolean _isDummy) {

        this.isDummy = _isDummy;
        if (!this.isDummy) {
            RadioactivePrefs.sharedInstance = this;
        }
        
        this.activity = _activity;
        this.handler = _handler;
        this.msgQuitIfTooLong = _msgQuitIfTooLong;
        
        if (!this.isDummy) {
            final SharedPreferences prefs_savedData = PreferenceManager.getDefaultSharedPreferences(RadioactiveApp.shared);
            this.prefs_cachedData.putAll(prefs_savedData.getAll());
        }

        if (!this.isDummy) {
            Method applyMethod = null;
            try {
                // Editor.apply only exists on newer platforms; looking it up by reflection lets
                // _writeToPrefs fall back to commit when it is absent.
                applyMethod = SharedPreferences.Editor.class.getMethod("apply");
            }
            catch (Exception handled) {}
            this.prefs__applyMethod = applyMethod;
        }
        else {
            this.prefs__applyMethod = null;
        }
        
        // 
        this.getFacebookUser();
        this.getWeiboUser();
        this.getTwitterUID();
        this.getRenRenUID();
        this.getOblenoUrlParams();
        
        // bFirstStart is true whenever the saved version differs from the running one, which
        // covers a fresh install and any version change; the new version is saved so the next
        // start reads false.
        if (!this.isDummy) {
            final String savedAppVersion = this.getPrefsString(kPrefs_AppVersion, null);
            bFirstStart = !RadioactiveApp.APP_VERSION.equals(savedAppVersion);
            if (bFirstStart) {
                this.setPrefsString(kPrefs_AppVersion, RadioactiveApp.APP_VERSION);    
            }
        }
        
    }
    
    // ############################################################################################################
    //
    // ############################################################################################################
    
    public String getLastPlayedStationIdFromPrefs() {
        return this.getPrefsString(kPrefs_LastPlayedStation, null);
    }
    public String loadLastPlayedStationIdFromPrefs() {
        return this.getPrefsString(kPrefs_LastPlayedStation, null);
    }
    /**
     * A null station or empty id leaves the saved value unchanged.
     */
    public void saveLastPlayedStationToPrefs(Station station) {
        if (station != null && !StringUtils.IsNullOrEmpty(station.id)) {
            this.setPrefsString(kPrefs_LastPlayedStation, station.id);
        }
    }
    
    /**
     * Fallback order: last played station, then, only when forced, the app's default id, then the
     * id of the only station. Example: nothing saved, no app default and one station "x" gives
     * "x"; without force the result is the saved id or null.
     */
    public String getDefaultStationId(boolean bForceDefault) {
        String stationId = this.getPrefsString(kPrefs_LastPlayedStation, null);
        if (stationId == null && bForceDefault) {
            stationId = RadioactiveApp.shared.getDefaultStationId();
            if (stationId == null && stationsList.size() == 1) {
                final Station station = stationsList.get(0);
                if (station != null) {
                    stationId = station.id;
                }
            }
        }
        return stationId;
    }
    
    /**
     * A null or empty id falls back to the default; an id with no matching station returns null.
     */
    public Station getStationOrDefault(String _stationId) {
        String stationId = _stationId;
        if (StringUtils.IsNullOrEmpty(stationId)) {
            stationId = this.getDefaultStationId(true);
            if (StringUtils.IsNullOrEmpty(stationId)) {
                return null;
            }
        }
        return this.stationsById.get(stationId);
    }

    public ProgramItem nowPlayingProgram() {
        return nowPlayingProgram(null);
    }

    /**
     * Prefers the first program playing now on the resolved station and falls back to the
     * top-level programs; null when neither has one.
     */
    public ProgramItem nowPlayingProgram(String stationId) {
        final Station currentStation = getStationOrDefault(stationId);
        if (currentStation != null && currentStation.programs != null) {
            final java.util.ArrayList<ProgramItem> m_programs = currentStation.programs.getProgramsPlayingNow();
            if (m_programs!= null && !m_programs.isEmpty()) {
                return m_programs.get(0);
            }
        }
        if (programs != null) {
            final java.util.ArrayList<ProgramItem> programs2 = programs.getProgramsPlayingNow();
            if (programs2 != null && !programs2.isEmpty()) {
                return programs2.get(0);
            }
        }
        return null;
    }
    
    // ############################################################################################################
    //
    // ############################################################################################################
    
    public boolean API__canVoteForSong(Station station, String songId) {
        // A null station is sent as a null station id.
        return RadioactiveAPI.canVoteForSong(songId, station != null ? station.id : null);
    }
    public boolean API__canVoteForSong(String songId) {
        return RadioactiveAPI.canVoteForSong(songId);
    }
    /**
     * The executor is built and run at once; delivery follows APIExecutorWithDialog.run.
     */
    public void API__voteForSong(final Station station, final String songId, final int rating, final String msg, final String msgDone, final APIResponseListener listener) {
        new APIExecutorWithDialog(msg, msgDone, listener) {
            @Override
            public RadioactiveAPIResponse callAPI() {
                return RadioactiveAPI.voteForSong(songId, rating, station != null ? station.id : null, this);
            }
        }.run();
    }
    public void API__voteForSong(final String songId, final int rating, final String msg, final String msgDone, final APIResponseListener listener) {
        API__voteForSong(null, songId, rating, msg, msgDone, listener);
    }
    
    public boolean API__isFavoriteCached(String songId) {
        return RadioactiveAPI.isFavoriteCached(songId, null);
    }
    public boolean API__isFavoriteCached(Station station, String songId) {
        return RadioactiveAPI.isFavoriteCached(songId, station);
    }

    public FavoriteSongItemsContainer API__getFavoritesCached(Station station) {
        return RadioactiveAPI.getFavoritesCached(station);
    }
    public FavoriteSongItemsContainer API__getFavoritesCached() {
        return RadioactiveAPI.getFavoritesCached(null);
    }
    
    public void API__addSongToFavorites(final Station station, final Song song, final String msg, final String msgDone, final APIResponseListener listener) {
        new APIExecutorWithDialog(msg, msgDone, listener) {
            @Override
            public RadioactiveAPIResponse callAPI() {
                return RadioactiveAPI.addSongToFavorites(song, station != null ? station.id : null, this);
            }
        }.run();
    }
    public void API__addSongToFavorites(final Song song, final String msg, final String msgDone, final APIResponseListener listener) {
        API__addSongToFavorites(null, song, msg, msgDone, listener);
    }
    
    public void API__removeSongFromFavorites(final Station station, final String songId, final String msg, final String msgDone, final APIResponseListener listener) {
        new APIExecutorWithDialog(msg, msgDone, listener) {
            @Override
            public RadioactiveAPIResponse callAPI() {
                return RadioactiveAPI.removeSongFromFavorites(songId, station != null ? station.id : null, this);
            }
        }.run();
    }
    public void API__removeSongFromFavorites(final String songId, final String msg, final String msgDone, final APIResponseListener listener) {
        API__removeSongFromFavorites(null, songId, msg, msgDone, listener);
    }
    
    public void API__getFavorites(final Station station, final boolean bForceReload, String msg, final APIResponseListener listener) {
        new APIExecutorWithDialog(msg, null, listener) {
            @Override
            public RadioactiveAPIResponse callAPI() {
                return RadioactiveAPI.getFavorites(bForceReload, station != null ? station.id : null, this);
            }
        }.run();
    }
    public void API__getFavorites(final boolean bForceReload, String msg, final APIResponseListener listener) {
        API__getFavorites(null, bForceReload, msg, listener);
    }
    
    /**
     * When the resolved station already has non-empty charts from the config, a status 200
     * response carrying them is built locally and responseNotFromAPI is set, so run delivers it at
     * once with no network call and no dialog. Otherwise live charts are requested.
     */
    public void API__loadCharts(final Station station, final boolean bForceReload, String msg, final APIResponseListener listener) {
        new APIExecutorWithDialog(msg, null, listener) {
            @Override
            public RadioactiveAPIResponse callAPI() {
                RadioactiveAPIResponse response = null;
                if (station != null && station.charts != null && !station.charts.itemsList.isEmpty()) {
                    response = new RadioactiveAPIResponse("charts://" + station.id);
                    response.status = 200;
                    response.error = 0;
                    response.payload = station.charts;
                    this.responseNotFromAPI = true;
                }
                else {
                    response = RadioactiveAPI.getLiveCharts(bForceReload, station != null ? station.id : null, this);
                }
                return response;
            }
        }.run();
    }
    /**
     * Unlike the other no-station overloads, which pass null, this one resolves the default
     * station, so config charts can be used.
     */
    public void API__loadCharts(final boolean bForceReload, String msg, final APIResponseListener listener) {
        API__loadCharts(getStationOrDefault(null), bForceReload, msg, listener);
    }

    public void API__loadLastPlayedSongs(final Station station, final boolean bForceReload, String msg, final APIResponseListener listener) {
        new APIExecutorWithDialog(msg, null, listener) {
            @Override
            public RadioactiveAPIResponse callAPI() {
                return RadioactiveAPI.getLastPlayedSongs(bForceReload, station != null ? station.id : null, this);
            }
        }.run();
    }
    public void API__loadLastPlayedSongs(final boolean bForceReload, String msg, final APIResponseListener listener) {
        API__loadLastPlayedSongs(null, bForceReload, msg, listener);
    }

    // ############################################################################################################
    // Meta
    // ############################################################################################################
    
    public void API__getMeta(final Station station, final String refSongId, final int next, final int previous, final boolean bForceReload, String msg, final APIResponseListener listener) {
        // refSongId, next and previous pass straight through to the meta API together with the
        // station id.
        new APIExecutorWithDialog(msg, null, listener) {
            @Override
            public RadioactiveAPIResponse callAPI() {
                return RadioactiveMetaAPI.getMeta(bForceReload, station != null ? station.id : null, refSongId, next, previous, this);
            }
        }.run();
    }
    
    // ############################################################################################################
    // getters/setters
    // ############################################################################################################
    
    //
    // obleno
    //
    public static final String kPrefsObleNo__UrlParams = "obleno.urlparams";
    /**
     * Lives in the service preferences file, not the cached default preferences.
     */
    protected String oblenoUrlParams = null;
    /**
     * Empty input clears the field but is never written, so a stored value remains and may be
     * reloaded by getOblenoUrlParams(false).
     */
    public void setOblenoUrlParams(String urlParams) {
        oblenoUrlParams = StringUtils.NullIfEmpty(urlParams);
        if (!StringUtils.IsNullOrEmpty(urlParams)) {
            this.storeToServicePrefs(kPrefsObleNo__UrlParams, StringUtils.EmptyIfNull(urlParams));
        }
    }
    /**
     * Returns the field only; getOblenoUrlParams(boolean) is the one that reads the service
     * preferences.
     */
    public String getOblenoUrlParams() {
        return this.oblenoUrlParams;
    }
    /**
     * useCache false always rereads the service preferences; an empty stored value comes back as
     * null.
     */
    public String getOblenoUrlParams(boolean useCache) {
        if (oblenoUrlParams == null || !useCache) {
            oblenoUrlParams = StringUtils.NullIfEmpty(this.readFromServicePrefs(kPrefsObleNo__UrlParams));
        }
        return oblenoUrlParams;
    }

    //
    // stats tags
    //
    public static final String kPrefsStatsTags__Tags = "stats.tags";   
    private char tagsSperator = ',';
    /**
     * Starts with the fixed tag "tags:radioactive", so it is never empty and charAt(length - 1)
     * below is always valid.
     */
    protected StringBuilder statsTags= new StringBuilder().append("tags:radioactive");
        
    /**
     * Example: from "tags:radioactive", setPlayerTags("rock", "pop") gives
     * "tags:radioactive,tags:rock,tags:pop"; a later setPlayerTags("jazz") adds ",tags:jazz". When
     * a call skips its last tag, the string ends with a separator, and the check below keeps the
     * next call from doubling it.
     */
    public void setPlayerTags(String...tag) {
        if (!StringUtils.IsNullOrEmpty(tag)) {
            // A separator is added unless the accumulated string already ends with one.
            if (statsTags.charAt(statsTags.length() - 1) != tagsSperator){ 
                statsTags.append(tagsSperator);
            }
            for (int i = 0; i < tag.length; i++){
                // The duplicate test is a substring check on the whole string with the raw tag,
                // while the appended text is URL-encoded; a tag contained anywhere in it, such as
                // "radio", is skipped.
                if (!statsTags.toString().contains(tag[i])){
                    // No separator after the last tag of this call; a later call adds one before
                    // its own tags.
                    if (i == tag.length - 1){
                        statsTags.append("tags:" + StringUtils.URLEncode(tag[i]));
                    } else {
                        statsTags.append("tags:" + StringUtils.URLEncode(tag[i])).append(tagsSperator);
                    }
                }
            }
            // The whole accumulated string is written on every non-empty call, even when no tag
            // was added.
            storeToServicePrefs(kPrefsStatsTags__Tags, statsTags.toString()); 
        } 
    }
    
    public String getPlayerTags() {
        return statsTags.toString();
    }

    // Prefs in service scope
    
    public void storeToServicePrefs(String key, String value) {
        // Writes through commit and logs, rather than throws, when the write fails.
        if (StringUtils.IsNullOrEmpty(key, value)) {
            return;
        }
        SharedPreferences preferences = getServicePrefs();
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(key, value);
        boolean isCommited = prefsEditor.commit();
        if (!isCommited) {
            Log.e(RadioactiveApp.LOG_TAG, "Unable to Store " + key + " to Service Prefs");
        }
    }
    
    public String readFromServicePrefs(String key) {
        return getServicePrefs().getString(key, null);
    }
    
    /**
     * The file name is the app name plus SERVICE_PREFS_NAME. On Honeycomb and later it is opened
     * with MODE_MULTI_PROCESS so another process of the app sees changes when it reopens the file.
     * The file is opened through activity, not the application.
     */
    public SharedPreferences getServicePrefs() {
        String servicePrefsName = RadioactiveApp.shared.getAppName() + SERVICE_PREFS_NAME;
        SharedPreferences preferences;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            preferences = activity.getSharedPreferences(servicePrefsName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        } else {
            preferences = activity.getSharedPreferences(servicePrefsName, 0);
        }
        return preferences;
    }
    
    //
    // facebook
    //
    public boolean bFirstStart = false;
    public static final String kPrefsFacebook__user = "facebook.user"; // serialized User as JSON
    public static final String kPrefsFacebook__userProfileSent = "facebook.profile-sent";
    /**
     * Users without JSON are ignored. The profile is cached and saved as its string form, then
     * sent once if it has not been sent yet.
     */
    public void setFacebookUser(SocialProfileFacebook user, RadioactiveActivity context) {
        if (user == null || user.json == null) {
            return;
        }
        facebookUser = user;
        this.setPrefsString(kPrefsFacebook__user, user.toString());
        if (!this.bFacebookProfileSent()) {
            this.API__updateFacebookProfile(user, context);
        }
    }
    public SocialProfileFacebook getFacebookUser() {
        return this.getFacebookUser(this.useCacheByDefault());
    }
    /**
     * Reloads when nothing is cached or useCache is false, passing the same flag to the preference
     * read. An empty stored value counts as absent, and JSON that fails to parse leaves the
     * previous field value.
     */
    public SocialProfileFacebook getFacebookUser(boolean useCache) {
        if (facebookUser == null || !useCache) {
            String s_facebookUser = StringUtils.NullIfEmpty(this.getPrefsString(kPrefsFacebook__user, null, useCache));
            if (s_facebookUser != null) {
                try {
                    JSONObject json = new JSONObject(s_facebookUser);
                    facebookUser = new SocialProfileFacebook(json);
                }
                catch (JSONException ignored) {}
            }
        }
        return facebookUser;
    }
    
    //
    // weibo
    //
    public static final String kPrefsWeibo__user = "weibo.user"; // serialized User as JSON
    public static final String kPrefsWeibo__userProfileSent = "weibo.profile-sent";
    /**
     * Same save-then-send-once flow as setFacebookUser, for Weibo.
     */
    public void setWeiboUser(SocialProfileWeibo user, RadioactiveActivity context) {
        if (user == null || user.json == null) {
            return;
        }
        weiboUser = user;
        this.setPrefsString(kPrefsWeibo__user, user.toString());
        if (!this.bWeiboProfileSent()) {
            this.API__updateWeiboProfile(user, context);
        }
    }
    public SocialProfileWeibo getWeiboUser() {
        return this.getWeiboUser(this.useCacheByDefault());
    }
    /**
     * Same reload and parse rules as getFacebookUser(boolean).
     */
    public SocialProfileWeibo getWeiboUser(boolean useCache) {
        if (weiboUser == null || !useCache) {
            String s_weiboUser = StringUtils.NullIfEmpty(this.getPrefsString(kPrefsWeibo__user, null, useCache));
            if (s_weiboUser != null) {
                try {
                    JSONObject json = new JSONObject(s_weiboUser);
                    weiboUser = new SocialProfileWeibo(json);
                }
                catch (JSONException ignored) {}
            }
        }
        return weiboUser;
    }
    
    //
    // twitter
    //
    
    public static final String kPrefsTwitter__UID = "twitter.uid";     // String (twitter uid)
    protected String twitterUID = null;
    /**
     * A null id is saved as an empty string and read back as null through NullIfEmpty, so clearing
     * it persists.
     */
    public void setTwitterUID(String uid) {
        twitterUID = StringUtils.NullIfEmpty(uid);
        this.setPrefsString(kPrefsTwitter__UID, StringUtils.EmptyIfNull(uid));
    }
    public String getTwitterUID() {
        return this.getTwitterUID(this.useCacheByDefault());
    }
    /**
     * useCache false forces a read that skips both the field and the preference cache.
     */
    public String getTwitterUID(boolean useCache) {
        if (twitterUID == null || !useCache) {
            twitterUID = StringUtils.NullIfEmpty(this.getPrefsString(kPrefsTwitter__UID, null, useCache));
        }
        return twitterUID;
    }

    //
    // renren
    //
    
    public static final String kPrefsRenRen__UID = "renren.uid";     // String (renren uid)
    protected String renrenUID = null;
    /**
     * Same clearing rule as setTwitterUID.
     */
    public void setRenRenUID(String uid) { 
        renrenUID = StringUtils.NullIfEmpty(uid);
        this.setPrefsString(kPrefsRenRen__UID, StringUtils.EmptyIfNull(uid));
    }
    public String getRenRenUID() {
        return this.getRenRenUID(this.useCacheByDefault());
    }
    public String getRenRenUID(boolean useCache) {
        if (renrenUID == null || !useCache) {
            renrenUID = StringUtils.NullIfEmpty(this.getPrefsString(kPrefsRenRen__UID, null, useCache));
        }
        return renrenUID;
    }
    
    // ############################################################################################################
    // 
    // ############################################################################################################

    // preferences change listener
    public synchronized void registerChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        final SharedPreferences prefs_savedData = PreferenceManager.getDefaultSharedPreferences(RadioactiveApp.shared);
        prefs_savedData.registerOnSharedPreferenceChangeListener(listener);
    }
    public synchronized void unregisterChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        final SharedPreferences prefs_savedData = PreferenceManager.getDefaultSharedPreferences(RadioactiveApp.shared);
        prefs_savedData.unregisterOnSharedPreferenceChangeListener(listener);
    }
    
    /**
     * Default for every getter overload without a useCache flag; a subclass returning false makes
     * all of them read the saved preferences.
     */
    protected boolean useCacheByDefault() {
        return true;
    }
    
    /**
     * Null for dummies and when apply could not be found; _writeToPrefs then uses commit.
     */
    private final Method prefs__applyMethod;
    /**
     * Seeded with all saved preferences for a non-dummy instance and updated before every
     * persisted write, so cached reads see new values at once even when apply writes later.
     */
    public final Map<String, Object> prefs_cachedData = Collections.synchronizedMap(new HashMap<String, Object>());
    
    @SuppressLint("UseValueOf")
    private final Boolean prefs_accessLock = new Boolean(true);
    
    // setters
    private void _writeToPrefs(final Map<String, Object> toAdd, final List<String> toRemove) {
        // The cache is updated first, removals before additions; the same keys are then written to
        // an editor.
        if (this.isDummy || (toAdd == null && toRemove == null)) {
            return;
        }
        if (toRemove != null) {
            for (String key : toRemove) {
                this.prefs_cachedData.remove(key);
            }
        }
        if (toAdd != null) {
            this.prefs_cachedData.putAll(toAdd);
        }
        final SharedPreferences prefs_savedData = PreferenceManager.getDefaultSharedPreferences(RadioactiveApp.shared);
        final SharedPreferences.Editor editor = prefs_savedData.edit();
        if (toAdd != null) {
            for (Map.Entry<String, Object> et : toAdd.entrySet()) {
                final String key = et.getKey(); final Object value = et.getValue();
                // A null value is written with putString, which the platform treats as removing
                // the key; the cache keeps a null entry, which readFromPrefs treats as a miss.
                // Values of any other type stay in the cache only.
                if (value instanceof String || value == null) {
                    editor.putString(key, (String) value);
                }
                else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                }
                else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                }
                else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                }
                else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                }
            }
        }
        if (toRemove != null) {
            for (String key : toRemove) {
                editor.remove(key);
            }
        }
        // apply writes in the background; if invoking it fails for any reason, the write falls
        // back to a synchronous commit.
        if (prefs__applyMethod == null) {
            editor.commit();
        }
        else {
            try {
                prefs__applyMethod.invoke(editor);
            }
            catch (Exception e) {
               editor.commit(); 
            }
        }
    }

    // getters
    private Object readFromPrefs(String key, Object defaultValue, boolean useCache) {
        // A cache hit is returned as stored, whatever its type. On a miss the platform getter is
        // chosen by the default's type: a String or null default reads a string, and so on. The
        // disk value is not put back into the cache. A default of any other type gives null.
        Object o = null;
        if (useCache) {
            o = this.prefs_cachedData.get(key);
        }
        if (o == null) {
            final SharedPreferences prefs_savedData = PreferenceManager.getDefaultSharedPreferences(RadioactiveApp.shared);
            //
            if (defaultValue instanceof String || defaultValue == null) {
                o = prefs_savedData.getString(key, (String) defaultValue);
            }
            else if (defaultValue instanceof Boolean) {
                o = prefs_savedData.getBoolean(key, (Boolean) defaultValue);
            }
            else if (defaultValue instanceof Integer) {
                o = prefs_savedData.getInt(key, (Integer) defaultValue);
            }
            else if (defaultValue instanceof Long) {
                o = prefs_savedData.getLong(key, (Long) defaultValue);
            }
            else if (defaultValue instanceof Float) {
                o = prefs_savedData.getFloat(key, (Float) defaultValue);
            }
        }
        return o;
    }
    
    /**
     * Each typed getter boxes its default, reads through readFromPrefs and converts the result
     * with DataUtils.
     */
    public String getPrefsString(String key, String defaultValue) {
        return this.getPrefsString(key, defaultValue, this.useCacheByDefault());
    }
    public String getPrefsString(String key, String defaultValue, boolean useCache) {
    	return DataUtils.getStringValue(this.readFromPrefs(key, defaultValue, useCache));
    }

    public int getPrefsInt(String key, int defaultValue) {
        return this.getPrefsInt(key, defaultValue, this.useCacheByDefault());
    }
    public int getPrefsInt(String key, int defaultValue, boolean useCache) {
        return DataUtils.getIntValue(this.readFromPrefs(key, defaultValue, useCache));
    }

    public boolean getPrefsBoolean(String key, boolean defaultValue) {
        return this.getPrefsBoolean(key, defaultValue, this.useCacheByDefault());
    }
    public boolean getPrefsBoolean(String key, boolean defaultValue, boolean useCache) {
        return DataUtils.getBoolValue(this.readFromPrefs(key, defaultValue, useCache));
    }
    
    public long getPrefsLong(String key, long defaultValue) {
        return this.getPrefsLong(key, defaultValue, this.useCacheByDefault());
    }
    public long getPrefsLong(String key, long defaultValue, boolean useCache) {
        return DataUtils.getLongValue(this.readFromPrefs(key, defaultValue, useCache));
    }

    public float getPrefsFloat(String key, float defaultValue) {
        return this.getPrefsFloat(key, defaultValue, this.useCacheByDefault());
    }
    public float getPrefsFloat(String key, float defaultValue, boolean useCache) {
        return DataUtils.getFloatValue(this.readFromPrefs(key, defaultValue, useCache));
    }
    
    // removers

    public void removePrefsObjects(String...keys) {
        // Removes the keys from the cache and the saved preferences in one editor write.
        this._writeToPrefs(null, Arrays.asList(keys));
    }
    
    public void removePrefsObjects(List<String> keys) {
        this._writeToPrefs(null, keys);
    }
    
    
    // setters
    
    public void setPrefsObjects(Map<String, Object> values) {
        this._writeToPrefs(values, null);
    }

    public void setPrefsString(String key, String value) {
        // The cast to Object makes the singleton map fit Map<String, Object>. The other typed
        // setters box their value the same way.
        this._writeToPrefs(Collections.singletonMap(key, (Object) value), null);
    }

    public void setPrefsInt(String key, int value) {
        this._writeToPrefs(Collections.singletonMap(key, (Object) value), null);
    }

    public void setPrefsLong(String key, long value) {
        this._writeToPrefs(Collections.singletonMap(key, (Object) value), null);
    }

    public void setPrefsBoolean(String key, boolean value) {
        this._writeToPrefs(Collections.singletonMap(key, (Object) value), null);
    }

    public void setPrefsFloat(String key, float value) {
        this._writeToPrefs(Collections.singletonMap(key, (Object) value), null);
    }

    // ############################################################################################################
    // 
    // ############################################################################################################

    public static void storeObjectToPrefs(String key, Object obj) {
        // Static and outside the cache: the object is serialized to bytes, Base64-encoded and
        // committed as a string. A non-dummy instance built later seeds its cache with that
        // encoded string.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RadioactiveApp.shared);
        final SharedPreferences.Editor editor = settings.edit();
        final byte[] serialized = MiscUtils.objectToBytes(obj);
        final String sSerialized = new String(Base64Coder.encode(serialized));
        editor.putString(key, sSerialized);
        editor.commit();
    }
    /**
     * Returns null when nothing is saved under the key; otherwise reverses storeObjectToPrefs.
     */
    public static Object loadObjectFromPrefs(String key) {
        Object o = null;
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RadioactiveApp.shared);
        String sSerialized = settings.getString(key, null);
        if (sSerialized != null) {
            final byte[] serialized = Base64Coder.decode(sSerialized);
            o = MiscUtils.bytesToObject(serialized);
        }
        return o;
    }

    // ############################################################################################################
    //
    // ############################################################################################################
    
    private String __getItemLastUpdateKey(String itemType, String itemId) {
        // Example: itemType "podcast" and itemId "42" give the key "podcast:42:last-update".
        return new StringBuilder()
            .append(itemType)
            .append(":")
            .append(itemId)
            .append(":last-update")
        .toString();
    }
    public String getItemLastUpdate(String itemType, String itemId) {
        return this.getPrefsString(__getItemLastUpdateKey(itemType, itemId), null);
    }
    public void setItemLastUpdate(String itemType, String itemId, String date) {
        this.setPrefsString(__getItemLastUpdateKey(itemType, itemId), date);
    }
    /**
     * Stores the new date whenever it differs from the saved one, but reports a change only if a
     * date was saved before. Example: first call with "d1" stores it and returns false; "d1" again
     * returns false without writing; "d2" stores it and returns true.
     */
    public boolean isItemUpdated(String itemType, String itemId, String updateDate) {
        boolean changed = false;
        String previousUpdateDate = this.getItemLastUpdate(itemType, itemId);
        if (previousUpdateDate == null || !previousUpdateDate.equals(updateDate)) {
            this.setItemLastUpdate(itemType, itemId, updateDate);
            changed = previousUpdateDate != null;
        }
        return changed;
    }
    
    // ############################################################################################################
    //
    // ############################################################################################################

    public static final int kMaxDLDuration = 10000; 
    
    /**
     * A distinct Boolean object, unlike the shared Boolean.TRUE, so locking on it does not contend
     * with other code that locks the shared constant.
     */
    @SuppressLint("UseValueOf")
    private final Boolean sendingDataDialogLock = new Boolean(true);
    /**
     * Holds at most one dialog; creating a new one dismisses the old one first.
     */
    ProgressDialog sendingDataDialog = null;
    
    public static RadioactivePrefs shared() {
        return RadioactivePrefs.sharedInstance;
    }

    /**
     * Called by onAppConfigUpdated to get the parse target; passing true as _isDummy to the
     * constructor keeps that instance from replacing sharedInstance and from writing preferences.
     */
    public abstract RadioactivePrefs createDummy();
    
    /**
     * Posted kMaxDLDuration milliseconds (10 seconds) after a dialog opens; it acts only if a
     * dialog is showing when it fires, closing it and toasting msgQuitIfTooLong.
     */
    final Runnable fQuitIfTooLong = new Runnable() {
        public void run() {
            if (sendingDataDialog != null && activity != null) {
                dismissSendingDataDialog();
                if (!StringUtils.IsNullOrEmpty(msgQuitIfTooLong)) {
                    Toast.makeText(activity, msgQuitIfTooLong, Toast.LENGTH_SHORT).show();    
                }
            }
        }
    };
    
    /**
     * Can be called when no dialog is open; the lock keeps it from racing with
     * createSendingDataDialog.
     */
    public void dismissSendingDataDialog() {
        synchronized (sendingDataDialogLock) {
            if (sendingDataDialog != null) {
                sendingDataDialog.dismiss();
                sendingDataDialog = null;
            }
        }
    }
    
    /**
     * Needs an activity. The timeout is posted first, then any open dialog is replaced by a new
     * indeterminate one with an empty title.
     */
    public void createSendingDataDialog(String msg) {
        if (activity == null) {
            return;
        }
        synchronized (sendingDataDialogLock) {
            handler.postDelayed(fQuitIfTooLong, kMaxDLDuration);
            if (sendingDataDialog != null) {
                sendingDataDialog.dismiss();
                sendingDataDialog = null;
            }
            sendingDataDialog = ProgressDialog.show(activity, "", msg, true);
        }
    }

    public static final String kPrefs_AppMessageId = "app.message.id";
    /**
     * Id of the last app message, kept in the cached default preferences.
     */
    public String lastAppMessageId() {
        return this.getPrefsString(kPrefs_AppMessageId, null);
    }
    public void set_lastAppMessageId(String id) {
        this.setPrefsString(kPrefs_AppMessageId , id);
    }
    
 }
