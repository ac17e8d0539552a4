/*
 * Serves as the shared application base. Subclasses supply service keys and app identity through
 * abstract getters. Initialize fills process-wide static state (package name, log tag, screen-size
 * flags, display metrics, app and API versions, a persisted device id) and points the API classes
 * at any overridden endpoints. prepareUrl uses that state, plus social ids and the last station
 * from RadioactivePrefs, to fill placeholder tokens in URL templates; getConfigUrl and
 * getAdsConfigUrl cache the result after the first build. Lookups by name yield id 0 when no
 * resource matches, and the string, array and color readers turn that into null.
 */
package sg.vallavio.app.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.crittercism.app.Crittercism;

import java.util.UUID;

import sg.vallavio.R;
import sg.vallavio.ads.AdsManager;
import sg.vallavio.api.RadioactiveAPI;
import sg.vallavio.api.RadioactiveMetaAPI;
import sg.vallavio.api.SocialProfileFacebook;
import sg.vallavio.api.SocialProfileWeibo;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.service.RadioactiveService;
import sg.vallavio.utils.DataUtils;
import sg.vallavio.utils.StringUtils;

/**
 * Abstract because each concrete app must provide its service keys, identity strings and main
 * activity class; the non-abstract getters below are defaults a subclass may override.
 */
public abstract class RadioactiveApp extends Application {
	public abstract String getFacebookAppId();
	public abstract String getRenRenAppId();
	public abstract String getTwitterAPIKey();
	public abstract String getTwitterAPISecret();
	public abstract String getTwitterCallbackUrl();
	public abstract String getFacebookAPIKey();
	public abstract String getFacebookAPISecret();
	public abstract String getRenRenAPIKey();
	public abstract String getRenRenAPISecret();
	public abstract String getWeiboAPIKey();
	public abstract String getWeiboAPISecret();
	public abstract String getFacebookAppUrl();
	public abstract String getFlurryAPIKey();	
	public abstract String getGoogleAnalyticsKey();
	public abstract String getAppName();
	public abstract String getAppClientId();
	public abstract String getAdsStations();
	public abstract Class<?> app__getXMainActivityClass();
	
	
	/**
	 * A null endpoint keeps the static API_ENDPOINT already held by RadioactiveAPI, AdsManager or
	 * RadioactiveMetaAPI, as Initialize only assigns non-null values.
	 */
	public String getAPIEndpointApps() { return null; } 
	public String getAPIEndpointAds() { return null; } 
	public String getAPIEndpointMeta() { return null; } 
	public String getWeiboCallbackUrl() { return "http://callback.example"; }
	
	
	public String getCrittercismAppId() {
		return null;
	}
	public String getCrittercismApiSecret() {
		return null;
	}
	public String getCrittercismApiKey() {
		return null;
	}
	public String getTwitterSearchString() {
		return null;
	}
	public String getSpecificPostUrl() {
		return null;
	}
	public String getStationFacebookGroupId() {
		return null;
	}
	public boolean useMockConfig() {
		return false;
	}
	
	public String getIthosBaseUrl() {
		return null;
	}
	private String appConfigUrl=null;
	public String getConfigUrl() {
		// Built once and cached, so tokens such as DEVICEID are frozen at the first call; calling
		// this before Initialize would bake in DEVICE_ID "unknown" and a null APP_VERSION.
		if (appConfigUrl == null) {
			appConfigUrl=prepareUrl("http://"+RadioactiveAPI.API_ENDPOINT+"/CLIENT/getConfig.php?deviceType=DEVICETYPE&deviceId=DEVICEID&app=APP&noads=NOADS&appVersion=APP_VERSION&api=API_VERSION");
		}
		return appConfigUrl;
	}
	
	private String adsConfigUrl=null;
	public String getAdsConfigUrl() {
		// Cached like getConfigUrl; an empty or null station list sends "ALL", otherwise the list
		// is URL-encoded before being appended.
		if (adsConfigUrl==null) {
			String stations=getAdsStations();
			adsConfigUrl=prepareUrl("http://"+AdsManager.API_ENDPOINT+"/getConfig.php?client=CLIENT&deviceType=DEVICETYPE&app=APP&api=API_VERSION&stations="+(StringUtils.IsNullOrEmpty(stations) ? "ALL" : StringUtils.URLEncode(stations)));
		}
		return adsConfigUrl;
	}
	
	/**
	 * Hyphens become underscores because Android resource names cannot contain them. For example,
	 * id "abc-1" with prefix "common__stn" gives "common__stn_abc_1". A null id returns just the
	 * prefix, a null prefix returns the converted id without a separator, and both null give "".
	 */
	public static String getStationImageResFromStationId(String id, String prefix) {
		StringBuilder r=new StringBuilder();
		if (prefix!=null) r.append(prefix);
		if (id!=null) {
			if (prefix!=null) r.append("_");
			r.append(id.replace("-", "_"));
		}
		return r.toString();
	}
	public static String getStationDefaultCoverResFromStationId(String id) {
		return getStationImageResFromStationId(id, "common__nocover");
	}
	public static String getStationLogoResFromStationId(String id) {
		return getStationImageResFromStationId(id, "common__stn");
	}
	public static String getStationMenuLogoResFromStationId(String id) {
		return getStationImageResFromStationId(id, "menu__stn");
	}	
	
	public boolean launchPlaybackAtStart() {
		return true;
	}
	/**
	 * Default switches for how config items are flattened or merged; subclasses override the ones
	 * they need.
	 */
	public boolean flattenConfigItemsMore() {
		return true;
	}	
	public boolean flattenConfigItemsPodcasts() {
		return false;
	}	
	public boolean flattenConfigItemsGalleries() {
		return false;
	}	
	public boolean flattenConfigItemsEvents() {
		return false;
	}	
	public boolean mergeConfigReferencesPodcasts() {
		return false;
	}	
	public boolean mergeConfigReferencesGalleries() {
		return false;
	}	
	
	
	
	
	
	
	/**
	 * Returns null when the key maps to no resource id (0 or below) instead of letting getString
	 * throw.
	 */
	public String app__getResource(StringRes res) {
		int resId = app__getResourceId(res);
		if (resId <= 0) return null;
		return getString(resId);
	}
	
	/**
	 * Decodes a new Bitmap from the drawable found by name, or returns null when no such drawable
	 * exists.
	 */
	public Bitmap app__getResourceAsBitmap(DrawableRes res) {
		int resId = app__getResourceId(res);
		if (resId <= 0) return null;
		return BitmapFactory.decodeResource(getResources(), resId);
	}
	
	
	/**
	 * Keys for user-visible texts; each maps to an R.string id in app__getResourceId(StringRes),
	 * so adding a constant needs a matching case there.
	 */
	public enum StringRes {
		Audio__errInvalidStreamUrl,
		Audio__errDecoding,
		Audio__errConnLost,
		Audio__errConnFailed,
		Audio__errWritingPCMBuffer,
		Audio__errConnTryNextURL,
		Audio__CheckingStream,
		Audio__PreparingStream,
		Audio__StreamReady,
		Audio__Stopped,
		Audio__Buffering,
		Audio_AAC__errSetup_codec,
		Audio_MMS__errSetup_packetizer,
		Audio_MMS__errSetup_codec,
		
		Audio_MMS__errSetup_stream,
		Audio_PCM__errPlayFail,
		Audio_PCM__errSetupPlayer,
		Audio_Native__errSetupPlayer,
		App__errJNIInit,
		
		Service__NotificationNoStationName,
		Service__NotificationMessage,
	}
	/**
	 * Resolved by resource name at runtime, so an app without the named drawable gets id 0.
	 */
	public enum DrawableRes {
		defaultStationLogo,
		defaultAlbumCover,
		serviceNotifyId,
		service__icon_notify,
	}
	/**
	 * Every current StringRes constant has a case; a constant added without one keeps resId 0,
	 * which app__getResource turns into null.
	 */
	public int app__getResourceId(StringRes res) {
		int resId = 0;
		switch (res) {
			case Audio__errInvalidStreamUrl: resId = R.string.audio_err_invalidStreamUrl; break;
			case Audio__errDecoding: resId = R.string.audio_err_decoding; break;
			case Audio__errConnLost: resId = R.string.audio_err_connLost; break;
			case Audio__errConnFailed: resId = R.string.audio_err_connFailed; break;
			case Audio__errWritingPCMBuffer: resId = R.string.audio_err_writingPCMBuffer; break;
			case Audio__errConnTryNextURL: resId = R.string.audio_err_connTryNextURL; break;
			case Audio__CheckingStream: resId = R.string.audio_checkingStream; break;
			case Audio__PreparingStream: resId = R.string.audio_preparingStream; break;
			case Audio__StreamReady: resId = R.string.audio_streamReady; break;
			case Audio__Stopped: resId = R.string.audio_stopped; break;
			case Audio__Buffering: resId = R.string.audio_buffering; break;
			case Audio_AAC__errSetup_codec: resId = R.string.audio_aac_err_setupCodec; break;
			case Audio_MMS__errSetup_packetizer: resId = R.string.audio_mms_err_setupPacketizer; break;
			case Audio_MMS__errSetup_codec: resId = R.string.audio_mms_err_setupCodec; break;
			case Audio_MMS__errSetup_stream: resId = R.string.audio_mms_err_setupStream; break;
			case Audio_PCM__errPlayFail: resId = R.string.audio_pcm_err_playFail; break;
			case Audio_PCM__errSetupPlayer: resId = R.string.audio_pcm_err_setupPlayer; break;
			case Audio_Native__errSetupPlayer: resId = R.string.audio_native_err_setupPlayer; break;
			case App__errJNIInit: resId = R.string.app_err_JNIInit; break;
			case Service__NotificationNoStationName: resId = R.string.service_notificationNoStationName; break;
			case Service__NotificationMessage: resId = R.string.service_notificationMessage; break;
		}
		return resId;
	}
	
	
	public int app__getResourceId(DrawableRes res) {
		int resId = 0;
		// Both notification keys share the "common__logo" drawable, and both default images share
		// "common__nocover"; an unmatched key stays 0.
		if (res == DrawableRes.serviceNotifyId || res == DrawableRes.service__icon_notify) resId = getDrawableIdForName("common__logo");
		else if (res == DrawableRes.defaultStationLogo) resId = getDrawableIdForName("common__nocover");
		else if (res == DrawableRes.defaultAlbumCover) resId = getDrawableIdForName("common__nocover");
		return resId;
	}
	
	
	/**
	 * Subclasses may return a different service class here.
	 */
	public Class<?> app__getRadioactiveServiceClass() {
		return RadioactiveService.class;
	}
	
	
	
	
	private static final String UID_KEY="UID";
	/**
	 * Reads the id stored under "UID" and builds one only when none is stored, so the value stays
	 * stable across launches even if the inputs later change.
	 */
	private String getDeviceId_2() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String deviceId=prefs.getString(UID_KEY, null);
		if (StringUtils.IsNullOrEmpty(deviceId)) {
			long deviceCode=0;
			// Concatenating with "" turns a null ANDROID_ID into the text "null", so hashCode
			// below cannot throw.
			String androidId=""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// With READ_PHONE_STATE, the device id and SIM serial feed the low bits. Without it,
			// the Wi-Fi MAC hash does, or 0 when no MAC is reported.
			if( checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String tmDevice=""+tm.getDeviceId();
				String tmSerial=""+tm.getSimSerialNumber();
				// Shifts the device-id hash into the upper 32 bits and ORs in the SIM serial hash.
				deviceCode=(((long)tmDevice.hashCode())<<32)|(((long)tmSerial.hashCode()));
			} else {
				WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				String macAddr = wifiInf.getMacAddress();
				if (!StringUtils.IsNullOrEmpty(macAddr)) deviceCode=macAddr.hashCode();
			}
			
			// The ANDROID_ID hash becomes the UUID's most significant 64 bits and deviceCode the
			// least significant.
			deviceId=(new UUID(androidId.hashCode(), deviceCode)).toString();
			// commit writes synchronously, so the stored id is in place before Initialize logs and
			// publishes it.
			prefs.edit().putString(UID_KEY, deviceId).commit();
		}
		return deviceId;
	}
	
	/**
	 * Process-wide state written by Initialize; shared and display are used by static helpers, so
	 * they hold values only after Initialize has run.
	 */
	public static RadioactiveApp shared=null;
	public Resources resources=null;
	public static String PACKAGE_NAME=null;
	public static String LOG_TAG="RADIOactive";
	public static String DEVICE_ID="unknown";
	public static String APP_VERSION=null;
	public static String API_VERSION=null;
	public static boolean hasPhone=false;
	public static boolean canReadPhoneState=false;
	
	public static boolean isSamsungTablet=false;
	public static boolean isSmallScreen=false;
	public static boolean isNormalScreen=false;
	public static boolean isLargeScreen=false;
	public static boolean isXLargeScreen=false;
	
	public static boolean hasCrittercism=false;
	
	/**
	 * Order matters. PACKAGE_NAME and shared are set first, endpoints are overridden before
	 * anything builds URLs, and DEVICE_ID is computed last. A null or empty tag falls back to the
	 * package name.
	 */
	public void Initialize(String LOG_TAG__) {
		PACKAGE_NAME=getPackageName();
		LOG_TAG=StringUtils.IsNullOrEmpty(LOG_TAG__) ? PACKAGE_NAME : LOG_TAG__;
		shared=this;
		
		// createInstance must come before CookieSyncManager.getInstance(), which otherwise throws
		// IllegalStateException.
		CookieSyncManager.createInstance(this);

		CookieManager cManager = CookieManager.getInstance();
		cManager.setAcceptCookie(true);
		CookieSyncManager.getInstance().startSync();
		
		// Drops expired and session cookies each time the app starts, so session cookies never
		// outlive a launch.
		cManager.removeExpiredCookie();
		cManager.removeSessionCookie();
		
		String endpointApps=getAPIEndpointApps();
		if (endpointApps!=null) RadioactiveAPI.API_ENDPOINT=endpointApps;
		String endpointAds=getAPIEndpointAds();
		if (endpointAds!=null) AdsManager.API_ENDPOINT=endpointAds;
		String endpointMeta=getAPIEndpointMeta();
		if (endpointMeta!=null) RadioactiveMetaAPI.API_ENDPOINT=endpointMeta;
        
		// The cache manager gets the cache directory here; app__getDrawable relies on it being set
		// up.
		RadioactiveCacheManager.Init(getCacheDir(), this);
		
		String model=Build.MODEL;
		// True only when the manufacturer string matches case-insensitively and the model name
		// starts with the given prefix.
		isSamsungTablet=("samsung".equalsIgnoreCase(Build.MANUFACTURER) && model.startsWith("GT-P"));
		
		// hasPhone is false on devices without telephony, and canReadPhoneState additionally
		// requires the permission.
		hasPhone=(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType()!=TelephonyManager.PHONE_TYPE_NONE);
		canReadPhoneState=hasPhone && (checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
		
		// All four flags compare the same masked size bucket, so at most one is true; an undefined
		// size leaves all four false.
		int maskedScreenLayout=getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		isSmallScreen=(maskedScreenLayout==Configuration.SCREENLAYOUT_SIZE_SMALL);
		maskedScreenLayout=getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		isNormalScreen=(maskedScreenLayout==Configuration.SCREENLAYOUT_SIZE_NORMAL);
		maskedScreenLayout=getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		isLargeScreen=(maskedScreenLayout==Configuration.SCREENLAYOUT_SIZE_LARGE);
		maskedScreenLayout=getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		isXLargeScreen=(maskedScreenLayout==Configuration.SCREENLAYOUT_SIZE_XLARGE);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Fills the shared static DisplayMetrics in place rather than creating a new one.
		display.getMetrics(RadioactiveApp.display);	
		
		try {
			// If the package cannot be found, APP_VERSION stays null.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
	    	APP_VERSION=pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			APP_VERSION=null;
		}
        
		API_VERSION=getAPIVersion();
		
		Log.d(LOG_TAG, "Api:"+API_VERSION);
        // Until this line DEVICE_ID is "unknown", and prepareUrl encodes whatever value is
        // current.
        DEVICE_ID=getDeviceId_2();
        Log.d(LOG_TAG, "Device:"+DEVICE_ID);
        
	}
	
	/**
	 * Returns true whenever the system reports an active network, whatever its connection state.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}
	
	
	/**
	 * Tries the standard library path first and then each fixed path, returning true at the first
	 * success. Throwable is caught because a failed load raises UnsatisfiedLinkError, an Error.
	 * The second path uses PACKAGE_NAME, so this should run after Initialize.
	 */
	public static boolean loadLibrary(final String libName) {
		try {
			System.loadLibrary(libName);
			return true;
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		
		try {
			System.load("/data/data/"+RadioactiveApp.PACKAGE_NAME+"/lib/"+libName+".so");
			return true;
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		
		try {
			System.load("/system/lib/"+libName+".so");
			return true;
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		
		try {
			System.load("/data/"+libName+".so");
			return true;
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		
		try {
			System.load("/data/lib/"+libName+".so");
			return true;
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	
	
	
	
	
	
	
	/**
	 * One shared instance, filled by Initialize from the default display.
	 */
	public static DisplayMetrics display=new DisplayMetrics();
	
	/**
	 * Defaults used to fill API_VERSION and DEVICETYPE tokens; subclasses can override them.
	 */
	public String getAPIVersion() {
		return "1.0.0";
	}
	public String getDeviceType() {
		return "android";
	}
	
	public String getDeviceUserAgent() {
		return System.getProperty("http.agent");
	}
	
	/**
	 * Replaces placeholder tokens with current values; a null template returns null.
	 */
	public String prepareUrl(String urlString) {
		if (urlString==null) return null;
		RadioactivePrefs prefs=RadioactivePrefs.shared();
		// RadioactivePrefs may not exist yet, so each social id and the last station fall back to
		// "".
		SocialProfileFacebook fb_user=prefs!=null ? prefs.getFacebookUser() : null;
		SocialProfileWeibo weibo_user=prefs!=null ? prefs.getWeiboUser() : null;
		String deviceType=getDeviceType();
		String deviceId=StringUtils.URLEncode(DEVICE_ID);
		String facebookId=StringUtils.URLEncode(fb_user!=null ? StringUtils.EmptyIfNull(fb_user.id) : "");
		String weiBOId=StringUtils.URLEncode(weibo_user!=null ? StringUtils.EmptyIfNull(weibo_user.id) : "");
		String twitterId=StringUtils.URLEncode(StringUtils.EmptyIfNull(prefs!=null ? prefs.getTwitterUID() : null));
		String renrenId=StringUtils.URLEncode(StringUtils.EmptyIfNull(prefs!=null ? prefs.getRenRenUID() : null));
		String last_played_station=StringUtils.EmptyIfNull(prefs!=null ? prefs.loadLastPlayedStationIdFromPrefs() : null);
		String app=StringUtils.EmptyIfNull(getAppName());
		String client=StringUtils.EmptyIfNull(getAppClientId());
		String app_version=RadioactiveApp.APP_VERSION;
		String api_version=RadioactiveApp.API_VERSION;
		// Order matters because some tokens contain others. APP_VERSION and API_VERSION are
		// replaced before APP, and CLIENT_ID before CLIENT. For "app=APP&appVersion=APP_VERSION"
		// with app "Radio" and version "2.1", this gives "app=Radio&appVersion=2.1"; replacing APP
		// first would leave "Radio_VERSION". NOADS always becomes "1". Ids are URL-encoded, but
		// the app name and client id are inserted as they are.
		String s=urlString
		.replace("DEVICEID", deviceId)
		.replace("DEVICE_ID", deviceId)
		.replace("DEVICETYPE", deviceType)
		.replace("DEVICE_TYPE", deviceType)
		.replace("FBID", facebookId)
		.replace("FB_ID", facebookId)
		.replace("TWITTERID", twitterId)
		.replace("TWITTER_ID", twitterId)
		.replace("WEIBOID", weiBOId)
		.replace("WEIBO_ID", weiBOId)
		.replace("RENRENID", renrenId)
		.replace("RENREN_ID", renrenId)
		.replace("APP_VERSION", app_version)
		.replace("API_VERSION", api_version)
		.replace("APP", app)
		.replace("STATION_ID", last_played_station)
		.replace("STATIONID", last_played_station)
		.replace("CLIENT_ID", client)
		.replace("CLIENT", client)
		.replace("NOADS", "1");
		return s;
	}
	
	
	/**
	 * Compares dot-separated versions number by number and returns 1, -1 or 0. Missing parts
	 * count as 0, so "1.2" equals "1.2.0" and is older than "1.2.5". For example, "1.10" vs
	 * "1.9" gives 1 because 10 > 9. A null argument throws.
	 */
	public static int compareVersions(String version1, String version2) {
	    // The dot is escaped because split takes a regular expression, where a bare dot matches
	    // any character.
	    String[] s_v1_nums = version1.split("\\.");
	    String[] s_v2_nums = version2.split("\\.");
	    int len = Math.max(s_v1_nums.length, s_v2_nums.length); 
	    for (int i=0; i<len; i++) {
	    	int v1_num = 0;
	    	int v2_num = 0;
	        if (i<s_v1_nums.length) v1_num= DataUtils.getIntValue(s_v1_nums[i]);
	        if (i<s_v2_nums.length) v2_num= DataUtils.getIntValue(s_v2_nums[i]);
	        if (v1_num != v2_num) return v1_num > v2_num ? 1 : -1;
	    }
	    return 0;
	}
	
	/* Utils shortcut */
	public Drawable app__getDrawable(int resId) {
		// Serves drawables through RadioactiveCacheManager, which Initialize sets up.
		if (resources==null) resources=getResources();
		return RadioactiveCacheManager.GetResourceDrawable(resId);
	}
	public int getDefaultOrientation() {
		return Configuration.ORIENTATION_PORTRAIT;
	}
	/**
	 * Fills resources and PACKAGE_NAME lazily, so the lookup also works before Initialize;
	 * getIdentifier returns 0 when no drawable of that name exists.
	 */
	public int getDrawableIdForName(String name) {
		if (resources==null) resources=getResources();
		if (PACKAGE_NAME==null) PACKAGE_NAME=getPackageName();
		return resources.getIdentifier(name, "drawable", PACKAGE_NAME);
	}
	public Drawable getDrawableForName(String name) {
		return app__getDrawable(getDrawableIdForName(name));
	}
	/**
	 * Keeps the text after the last slash and then before the first dot. For example,
	 * "img/Logo.v2.png" gives "Logo". Because both checks need a position above 0, "/a.png"
	 * becomes "/a" and ".png" stays unchanged.
	 */
	public String getResourceNameForUrl(String name) {
		String resName=name;
		int pos=resName.lastIndexOf("/");
		if (pos>0) resName=resName.substring(pos+1);
		pos=resName.indexOf(".");
		if (pos>0) resName=resName.substring(0, pos);
		resName=resName.trim();
		return resName;
	}	
	
	public int getDrawableIdForUrl(String name) {
		return getDrawableIdForName(getResourceNameForUrl(name));
	}
	public Drawable getDrawableForUrl(String name) {
		return app__getDrawable(getDrawableIdForUrl(name));
	}

	
	/**
	 * Unlike getStationImageResFromStationId, hyphens in stationId are not converted here.
	 */
	public int getDrawableIdForStation(String stationId, String name) {
		return getDrawableIdForName(stationId + "_" + name);
	}
	public int getViewIdForName(String name) {
		if (resources==null) resources=getResources();
		if (PACKAGE_NAME==null) PACKAGE_NAME=getPackageName();
		return resources.getIdentifier(name, "id", PACKAGE_NAME);
	}
	public int getLayoutIdForName(String name) {
		if (resources==null) resources=getResources();
		if (PACKAGE_NAME==null) PACKAGE_NAME=getPackageName();
		return resources.getIdentifier(name, "layout", PACKAGE_NAME);
	};
	public int getMenuIdForName(String name) {
		if (resources==null) resources=getResources();
		if (PACKAGE_NAME==null) PACKAGE_NAME=getPackageName();
		return resources.getIdentifier(name, "menu", PACKAGE_NAME);
	};
	public int getColorIdForName(String name) {
		if (resources==null) resources=getResources();
		if (PACKAGE_NAME==null) PACKAGE_NAME=getPackageName();
		return resources.getIdentifier(name, "color", PACKAGE_NAME);
	};
	public int getStringIdForName(String name) {
		if (resources==null) resources=getResources();
		if (PACKAGE_NAME==null) PACKAGE_NAME=getPackageName();
		return resources.getIdentifier(name, "string", PACKAGE_NAME);
	};
	
	public int getStringArrayIdForName(String name) {
		if (resources==null) resources=getResources();
		if (PACKAGE_NAME==null) PACKAGE_NAME=getPackageName();
		return resources.getIdentifier(name, "array", PACKAGE_NAME);
	};
	
	
	
	/**
	 * An unknown name yields id 0 and thus null. Any exception is logged to Crittercism only when
	 * hasCrittercism is set, and it also ends in null.
	 */
	public String getString(String resName) {
		try {
			return getValueForResource(getStringIdForName(resName));
		} catch (Exception e) {
			if (RadioactiveApp.hasCrittercism) {
				Crittercism.logHandledException(e);
			}
			e.printStackTrace();
		}
		return null;
	}
	

	/**
	 * With id 0, getStringArray throws Resources.NotFoundException, which is caught here, so the
	 * method returns null.
	 */
	public String[] getArrayString(String resName) {
		try {
			// Returns an array of resource which map to an array of string. Useful for List in XML. <string-array> in strings.xml correspond to this.
	        return getResources().getStringArray(getStringArrayIdForName(resName));
			
		} catch (Exception e) {
			if (RadioactiveApp.hasCrittercism) {
				Crittercism.logHandledException(e);
			}
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Resolves the name as a color resource but reads it through getValueForResource, so id 0
	 * gives null and a failing read is caught and also returns null.
	 */
	public String getColor(String resName) {
		try {
			return getValueForResource(getColorIdForName(resName));
		} catch (Exception e) {
			if (RadioactiveApp.hasCrittercism) {
				Crittercism.logHandledException(e);
			}
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Guards id 0 so getString(int) is never called with a missing resource.
	 */
	public String getValueForResource(int resId) {
		if (resId==0) return null;
		return getString(resId);
	}

	private static final String prefs_overriddenDefaultStationId="player.overriddenDefaultStationId";
	private String _overriddenDefaultStationId=null;
	/**
	 * An empty stored value maps to null, and the field then stays null, so prefs are read again
	 * on each call until a value exists. RadioactivePrefs.shared() must return an instance here;
	 * unlike prepareUrl, this method does not check it for null.
	 */
	public String getDefaultStationId() {
		if (_overriddenDefaultStationId==null) _overriddenDefaultStationId=StringUtils.NullIfEmpty(RadioactivePrefs.shared().getPrefsString(prefs_overriddenDefaultStationId, null));
		return _overriddenDefaultStationId;
	}
	/**
	 * A null or empty id clears the override: the field becomes null and "" is stored, which
	 * getDefaultStationId maps back to null.
	 */
	public void setDefaultStationId(String _id) {
		_overriddenDefaultStationId=StringUtils.NullIfEmpty(_id);
		RadioactivePrefs.shared().setPrefsString(prefs_overriddenDefaultStationId,StringUtils.EmptyIfNull(_id));
	}
	
	
	/**
	 * A song counts only if StringUtils.IsNullOrEmpty rejects none of songId, artist and title,
	 * and its id is neither "0" nor the station's metaDefaultId. For example, with metaDefaultId
	 * "42", a song whose id is "42" returns false.
	 */
	public static boolean isValidNonDefaultSong(Station station, Song song) {
		if (station==null) return false;
		if (song==null) return false;
		if (StringUtils.IsNullOrEmpty(song.songId,song.artist,song.title)) return false;
		String defaultMetaId=station.metaDefaultId;
		String songId=song.songId;
		return !(StringUtils.IsNullOrEmpty(songId) || "0".equals(songId) || songId.equals(defaultMetaId));
	}
	
	
	
}
