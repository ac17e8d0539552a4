/*
 * Base activity that ties a radio app's screen to a background playback service, to downloaded app
 * and ads configuration, and to one shared player for video, audio and splash ads. onCreate builds
 * the UI, registers screen-state and connectivity receivers and opens the service connection. When
 * the service reports it is connected, the app config is loaded from cache or downloaded, and each
 * finished download is routed by its URL to onAppConfigLoaded or onAdsConfigLoaded, which post the
 * next reload on mHandler. Each ad clip stores a cleanup runnable under its uid in
 * onCompletionCallbacks, so natural completion, playback errors and explicit stop calls all run
 * the same cleanup. The specialPlayingMedia fields record which single video and which single
 * audio clip currently hold the screen and the sound.
 */
package sg.vallavio.app.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.crittercism.app.Crittercism;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.ads.Ad;
import sg.vallavio.ads.AdsManager;
import sg.vallavio.obleno.Obleno;
import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.analytics.Analytics;
import sg.vallavio.analytics.AnalyticsFlurry;
import sg.vallavio.analytics.GoogleAnalytics;
import sg.vallavio.app.sharing.RadioactiveContentSharer;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.config.ProgramItem;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.service.RadioactiveService;
import sg.vallavio.service.RadioactiveServiceConnection;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.FileUtils;
import sg.vallavio.utils.IntentSupport;
import sg.vallavio.utils.ResourceFile;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.http.HttpResponse;
import sg.vallavio.utils.http.HttpUtils;
import sg.vallavio.views.controllers.common.MainViewController;
import sg.vallavio.views.controllers.common.RadioactiveAppMessageViewController;

// ==================================================================================================================================================================================================================================================

@SuppressLint("InlinedApi")
public abstract class RadioactiveActivity extends FragmentActivity implements RadioactiveServiceConnection.Listener, IRadioactiveViewListener
{	
	// ============================================================================================================================================================================================================================================
	
	// ====================================================================================================
	
	/**
	 * time window in milli-seconds within which a second press on the BACK button exits the application
	 */			
	private final static int PRESS_BACK_TIME = 3000;
	
	/**
	 * Created lazily in onAppConfigLoaded, the first time a station already has stored obleno
	 * info; the null check there keeps it to one scheduler per activity.
	 */
	private RedownloadOblenoInfoScheduler oblenoInfoScheduler = null;
	
	/**
	 * Counts stations queued by the scheduler's timer task; after each download, onPostExecute
	 * compares it with the station count to decide when to stop the scheduler.
	 */
	private int storeAdwizzCountAfterRedownload = 0;
	
	/**
	 * Set true when the timer starts and false when stopScheduler cancels an existing timer;
	 * onPostExecute only counts toward stopping while it is true.
	 */
	private boolean schedulerStarted = false;
	
	/**
	 * Once true, onAppConfigLoaded no longer creates a scheduler, so the delayed re-download of
	 * all stations happens at most once for this activity.
	 */
	private boolean doneRedownload = false;
	
	// ====================================================================================================
	
	class LockCheckReceiver extends BroadcastReceiver 
	{
		/**
		 * Keeps bIsUserPresent in step with the screen state; playVideoAd and playSplashAd refuse
		 * to start an ad unless it is true.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{		
			// Broadcasts with no intent, context or action are ignored rather than compared.
			if (intent == null || context == null) return;
			String action = intent.getAction();
			if (action == null) return;
			
			if ((intent.getAction().equals(Intent.ACTION_SCREEN_ON)))
			{		
				// Screen-on alone is not enough, because the lock screen may still be up; presence
				// is set here only when the keyguard is not restricting input, and otherwise
				// ACTION_USER_PRESENT sets it after the unlock.
				KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				if (!myKM.inKeyguardRestrictedInputMode())
				{
					bIsUserPresent = true;
				}
			}
			else if ((intent.getAction().equals(Intent.ACTION_SCREEN_OFF)))
			{
				bIsUserPresent = false;
			}
			else if ((intent.getAction().equals(Intent.ACTION_USER_PRESENT)))
			{
				bIsUserPresent = true;
			}		
		}
	}
	
	/**
	 * Registered per request code through registerCallbackForActivityResult; returning true
	 * removes it from the map, and returning false keeps it for a later result with the same code.
	 */
	public static abstract class OnActivityResultCallback
	{
		protected abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
	}
	
	// ============================================================================================================================================================================================================================================
	
	public static final String SESSION__SplashDisplayed = "X.Splash";
	
	public static final String kPrefs_APP	= "app";
	public static final String kPrefs__version= "version";
	
	/**
	 * Preferences key holding the last latest-version value seen in the config, so the update
	 * prompt appears only once for each new latest version.
	 */
	public static final String kPrefs_LatestVersion = "latest-version";
	public static final String kPrefs_MinVersion	= "min-version";
	
	// ============================================================================================================================================================================================================================================
		
	public static final int APP_PAGE_NONE = 0;		
	
	public static final int APP_PAGE_PLAYER = 1;

	public static final int APP_PAGE_CONTACT = 2;
	public static final int APP_PAGE_CHARTS = 3;
	public static final int APP_PAGE_LASTPLAYED = 4;
	public static final int APP_PAGE_SHOWS = 5;
	public static final int APP_PAGE_COUPONS = 6;
	public static final int APP_PAGE_CONTESTS = 7;
	public static final int APP_PAGE_SURVEYS = 8;	
	public static final int APP_PAGE_FACEBOOK = 9;
	public static final int APP_PAGE_TWITTER = 10;
	public static final int APP_PAGE_GALLERIES = 11;
	public static final int APP_PAGE_EVENTS = 12;
	public static final int APP_PAGE_PODCASTS = 13;
	public static final int APP_PAGE_CREDITS = 14;
	public static final int APP_PAGE_ALARM = 15;
	public static final int APP_PAGE_STATIONS = 16;
	public static final int APP_PAGE_FAVORITES = 17;
	public static final int APP_PAGE_SHARE = 18;
	public static final int APP_PAGE_ASTROLOGY = 19;
	public static final int APP_PAGE_SUPPORT = 20;
	public static final int APP_PAGE_FAQ = 21;
	public static final int APP_PAGE_NEWS = 22;
		
	/**
	 * Kept apart from the fixed page ids, which run from 0 to 22.
	 */
	public static final int APP_PAGE_DYNAMIC = 1000;

	// ============================================================================================================================================================================================================================================

	public static final int MAX_CONFIG_DOWNLOAD_ATTEMPTS = 3;

	/**
	 * Normal interval between app config reloads (300 s = 5 minutes), and also the cap of the
	 * failure back-off in onAppConfigLoaded.
	 */
	public static final int CONFIG_RELOAD_DELAY_SECONDS = 300;

	/**
	 * Interval before the next ads config reload after a successful load.
	 */
	public static final int ADS_CONFIG_RELOAD_DELAY_SECONDS = 60;

	/**
	 * The station stream URL is appended after the query parameter exactly as given, with no
	 * encoding, by getOblenoInfo.
	 */
	public static final String OBLENO_INFO_URL = "http://ads.radio-service.example/obleno/configurations/?url=";

	public static final int CONFIG_DL_MAX_DURATION = 90500;

	// ====================================================================================================

	public static AudioManager mAudioManager;
		
	// ====================================================================================================
		
	
	/**
	 * true if <code>onCreate()</code> was called
	 */
	public static boolean onCreateCalled = false;

	// ====================================================================================================

    boolean bAppFullScreen;
	
	// ============================================================================================================================================================================================================================================

	/**
	 * return a list of analytics delegates to use throughout the app
	 * 
	 * @return
	 */
	public ArrayList<Analytics.Delegate> getAnalyticsDelegates()
	{
    	// Flurry is always added; Google Analytics joins only when a tracking id is configured, so
    	// the list holds one or two delegates.
    	ArrayList<Analytics.Delegate> delegates = new ArrayList<Analytics.Delegate>();
    	Analytics.Delegate flurryDelegate = new AnalyticsFlurry(RadioactiveApp.shared.getFlurryAPIKey(), true);
    	delegates.add(flurryDelegate);

        String uaId = RadioactiveApp.shared.getGoogleAnalyticsKey();
        if (!StringUtils.IsNullOrEmpty(uaId)) {
            Analytics.Delegate googleAnalyticsDelegate = new GoogleAnalytics(uaId, true);
            delegates.add(googleAnalyticsDelegate);
        }

        return delegates;
	}

	// ============================================================================================================================================================================================================================================
	
	public void onCreate(Bundle savedInstanceState, int layoutResId, boolean _appFullScreen, final String logTag)
	{
		// Same as the full overload with the action bar overlay turned off.
		onCreate(savedInstanceState, layoutResId, _appFullScreen, false, logTag);
	}
	
	/**
	 * called when the activity is creating
	 * 
	 * @param savedInstanceState
	 * @param layoutResId
	 * @param _appFullScreen
	 * @param bUseActionbar
	 * @param logTag
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState, int layoutResId, boolean _appFullScreen, boolean bUseActionbar, final String logTag)
	{
		// The framework onCreate must run first; onCreateCalled is static, so it stays true for
		// every later instance in the process.
		super.onCreate(savedInstanceState);
		onCreateCalled = true;
		
		// Read only here to decide whether the action bar overlay feature is requested before the
		// layout is set.
		this.bUseActionbar = bUseActionbar;
		
        // Instantiate the Gesture detector
        gestureScanner = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,	float velocityX, float velocityY)
			{
				// Flings are forwarded to the main view controller; with no main view the gesture
				// is reported as not handled.
				return RadioactiveActivity.this.onFling(e1, e2, velocityX, velocityY);
			}
		});
		
		// The application object is initialized with the caller's log tag before prefs, analytics
		// and the crash reporter are set up, all of which read settings from
		// RadioactiveApp.shared.
		RadioactiveApp app = (RadioactiveApp) getApplicationContext();
		app.Initialize(logTag);
		
    	// Subclass hook; its return value is not kept here, and the prefs field is bound later by
    	// setPrefs when the service connects.
    	initPrefs();
		
		Analytics.InitAndReportAppLaunch(this, getAnalyticsDelegates());
		
	    Log.i (RadioactiveApp.LOG_TAG, "Launching App on : Manufacturer=" + Build.MANUFACTURER + " Model=" + Build.MODEL + " Product=" + Build.PRODUCT);

	    app = RadioactiveApp.shared;

	    contentSharer = new RadioactiveContentSharer(this);
	    // The crash reporter starts only when the key check passes; hasCrittercism then gates the
	    // logHandledException calls in both config loaders.
	    if (!StringUtils.IsNullOrEmpty(app.getCrittercismApiKey(), app.getCrittercismApiSecret(), app.getCrittercismAppId()))    	
	    {
	    	Crittercism.init(getApplicationContext(), app.getCrittercismAppId());
	    	RadioactiveApp.hasCrittercism = true;
	    }
	    	    
	    // The theme has to be applied before setContentView inflates the layout, or the views are
	    // built with the default theme.
	    setTheme();

		if (bUseActionbar)
	    {
			// Android requires requestFeature to be called before setContentView and throws
			// otherwise, which is why this comes first.
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	    }

        setContentView(layoutResId);
		
        // set full screen after setContentView has been called
		bAppFullScreen = _appFullScreen;
        if (bAppFullScreen) setFullScreen();
	    
	    // Raw device angles feed __onOrientationChanged, which maps them to portrait or landscape;
	    // the listener is disabled again in onDestroy.
	    orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
	    {
			@Override
			public void onOrientationChanged(int _orientation)
			{
				__onOrientationChanged(_orientation);
			}	    	
	    };
	    
	    orientationEventListener.enable();

		// initializes the adsManager object
		adsManager = AdsManager.load();
						
		// Stored in a static field, so every instance in the process shares the audio manager
		// fetched by the most recent onCreate.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // install default uncaught exception handler
        Thread.setDefaultUncaughtExceptionHandler(new RadioactiveUncaughtExceptionHandler(this));
        
        // -------------------------
        // SSL initializations
        
        @SuppressWarnings("deprecation")
		X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        // Builds an Apache HTTP client whose https scheme on port 443 uses the browser-compatible
        // hostname verifier; the same verifier is then made the process-wide default for
        // HttpsURLConnection.
        DefaultHttpClient client = new DefaultHttpClient();
        
        SchemeRegistry registry = new SchemeRegistry();
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        socketFactory.setHostnameVerifier(hostnameVerifier);
        registry.register(new Scheme("https", socketFactory, 443));
        SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
        new DefaultHttpClient(mgr, client.getParams());

        // Set verifier     
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        // -------------------------
	    
	    Log.i (RadioactiveApp.LOG_TAG, "Launch service");
		// The connection posts service events through mHandler; registering this activity as
		// listener is what makes the RadioactiveService__ callbacks below arrive.
		service = new RadioactiveServiceConnection(this, mHandler);
		service.registerListener(this);
		
		// -------------------------		
		// screen locks and user presence
		LockCheckReceiver receiver = new LockCheckReceiver();		
		// Kept in a field so onDestroy can unregister it; one unregister call removes all three
		// registrations.
		lockCheckReceiver = receiver;
		// The receiver is registered three times, once per action, and unregistered in onDestroy.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_PRESENT));		
		// -------------------------
		
		themesManager = ThemesManager.load(null, service);
		
		// The layout must contain views named videoview and splashAdView, because both are
		// dereferenced right after lookup.
		videoView = (VideoView) findViewByName("videoview");
		videoView.setOnTouchListener(new View.OnTouchListener() 
	    {
			@Override
	        public boolean onTouch(View v, MotionEvent event)
	        {
	        	boolean bHandled = false;
	        	
	           	// A touch on the video opens the current splash ad's click-through; the uid passed
	           	// to stopVideoFile is the view's simple class name, so only a clip started under
	           	// that same uid is fully stopped, and any other uid only has its cleanup runnable
	           	// looked up.
	           	if (onAdClicked(RadioactivePrefs.shared().currentSplashAdPlaying))
	        	{        		
	        		stopVideoFile(videoView.getClass().getSimpleName());
	        		bHandled = true;
	        	}
	        	
	        	// The touch is consumed only when the ad had a click-through; otherwise it passes
	        	// on to the view.
	        	return bHandled;
	        }
	    });
		
		videoViewContainer = findViewByName("videoview_container");
		splashAdView = findImageViewByName("splashAdView");
		splashAdView.setOnTouchListener(new View.OnTouchListener() 
	    {
			@Override
	        public boolean onTouch(View v, MotionEvent event)
	        {
	        	boolean bHandled = false;
	        	
	           	if (onAdClicked(RadioactivePrefs.shared().currentSplashAdPlaying))
	        	{        		
	           		// stopSplashAd runs the cleanup runnable stored under this uid at once and
	           		// cancels its pending timeout, so the ad's finish callback runs early.
	           		stopSplashAd(splashAdView.getClass().getSimpleName());
	        		bHandled = true;
	        	}
	        	
	        	return bHandled;
	        }
	    });		

        // Starts the on-air polling loop right away; the runnable re-posts itself every 5 or 10
        // seconds until onDestroy clears mHandler.
        runnable__checkShowOnAir.run();
		
		registerReceiver(connectivityReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Bundle extras = intent.getExtras();
				// The extras may be null and are passed on unchanged; the default hook below does
				// nothing.
				onConnectivityChanged(extras);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	// ============================================================================================================================================================================================================================================
	
	public void onInitLoadingDismiss()
	{
		// Safe to call repeatedly: the dialog is dismissed once and the field cleared, so later
		// calls do nothing.
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}		
	}

    public void onConnectivityChanged(Bundle extras)
    {
    }

    // ====================================================================================================

	public void RadioactiveService__onCriticalError(RadioactiveService.CriticalError _criticalError)
	{
		// Kept so RadioactiveService__onServiceDisconnected can tell a disconnect caused by a
		// critical error.
		criticalError = _criticalError;
		
		switch (criticalError)
		{
		// Only an audio init failure is acted on; every other error is stored and ignored.
		case initAudioFailed:
			{
				String msg = themesManager.getText("audio_err_critical");
				
				Log.e("Radioactive", msg);
				
				// No dialog is shown once quitting has begun; the themed message is joined
				// directly to a fixed English sentence, so the themed text should end with its own
				// spacing.
				if (!bQuit)
				{
					new AlertDialog.Builder(this)
								.setTitle(themesManager.getText("audio_err_criticalDlgTitle"))
								.setMessage(msg + "The application will now exit. Please launch it again.")
								.setCancelable(false)
								.setPositiveButton(themesManager.getText("common_btn_ok"), new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int id) 
									{
										quit();
									}
								})				
								.create().show();
				}
				
			}
			break;
			
		default:
			break;
		}
	}		
	
	// ============================================================================================================================================================================================================================================
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// bIsPaused blocks new video and splash ads while the activity is in the background.
		bIsPaused = true;
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		bIsPaused = false;
		// Cookie syncing runs only while the activity is in the foreground; onPause and onDestroy
		// stop it.
		CookieSyncManager.getInstance().startSync();
		
		Intent intent = getIntent();
		if (intent!=null)
		{			
			// The launch intent is handed to onNewIntent on every resume, so a Twitter OAuth
			// callback URI in it is processed even when the activity was started fresh by that
			// URI.
			onNewIntent(intent);
		}
	}	
		
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		CookieSyncManager.getInstance().stopSync();
		// Releases in onDestroy what onCreate set up: the orientation sensor, both receivers and
		// the service connection.
		orientationEventListener.disable();
		unregisterReceiver(lockCheckReceiver);
		unregisterReceiver(connectivityReceiver);
		// A null token removes every pending runnable and message, which ends the config and ads
		// reload loops, the on-air poll, the quit timeout and any splash ad timers.
		mHandler.removeCallbacksAndMessages(null);
		service.close();
		// Ends the analytics session begun by InitAndReportAppLaunch in onCreate.
		Analytics.CloseAndReportTimeSpentOnApp();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);		
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// Results with no registered callback are ignored; a callback that returns true is dropped
		// so it runs only once.
		OnActivityResultCallback callback = onActivityResultCallbacks.get(requestCode);
		if (callback != null && callback.onActivityResult(requestCode, resultCode, data))
		{
			onActivityResultCallbacks.remove(requestCode);
		}
	}

    public String getApplicationVersionName()
    {
    	String verName = "";
    	try 
    	{
    		// Returns an empty string when the package lookup fails; used only for the version
    		// toast in onKeyDown.
    		verName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
    	catch (PackageManager.NameNotFoundException e) 
		{
    		Log.e(RadioactiveApp.LOG_TAG, e.getMessage());
		}

    	return verName;
	}

    public int getApplicationVersionCode()
    {
    	int verCode = 0;
    	try
    	{
    		// Returns 0 when the package lookup fails.
    		verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    	}
    	catch (PackageManager.NameNotFoundException e)
    	{
    		Log.e(RadioactiveApp.LOG_TAG, e.getMessage());
    	}

    	return verCode;
    }

	public void registerCallbackForActivityResult(int requestCode, OnActivityResultCallback callback)
	{
		// A second registration for the same request code replaces the first.
		onActivityResultCallbacks.put(requestCode, callback);
	}		

	protected void onStartActivity()
	{
		// Every start of another activity goes through here first, so a special video never keeps
		// playing behind a new screen.
		stopSpecialVideoPlayback();		
	}
	
	@Override
	public void startActivity(Intent intent)
	{
		onStartActivity();
		super.startActivity(intent);
    }

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		onStartActivity();
		super.startActivityForResult(intent, requestCode);
    }

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode)
	{
		onStartActivity();
        return super.startActivityIfNeeded(intent, requestCode);
    }

	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode)
	{
		onStartActivity();
		super.startActivityFromChild(child, intent, requestCode);
    }

	protected void setViewController(RadioactiveViewController mViewController)
	{
		// A null controller is ignored and the previous one stays.
		if (mViewController != null) viewController = mViewController;
	}

	public RadioactiveViewController getViewController()
	{
		return viewController;
	}

	protected void willQuit()
	{
		// Cancels the pending no-config timeout so it cannot show its dialog after quitting has
		// begun; subclasses may add more cleanup.
		mHandler.removeCallbacks(fQuitIfTooLong);
	}

	public void quit()
	{
		// Playback is stopped and bQuit set before the service closes; onAppConfigLoaded,
		// fQuitIfTooLong and the critical error dialog all check bQuit, so none of them acts after
		// this point.
		service.doStopPlayback();
		willQuit();
		bQuit = true;
		service.close();
		android.os.Process.killProcess(android.os.Process.myPid());
		finish();
	}

	// ====================================================================================================
	
	public VideoView playVideoAd(final String uid, final Ad ad, final boolean bHasSound, final boolean bFullScreen, final Runnable onVideoFinished)
	{
		// Same as the full overload with the visibility checks applied.
		return playVideoAd(uid,ad,bHasSound,bFullScreen,onVideoFinished,false);
	}
	
	public VideoView playVideoAd(final String uid, final Ad ad, final boolean bHasSound, final boolean bFullScreen, final Runnable onVideoFinished, final boolean ignoreVisibility)
	{
		boolean bCanPlay = true;		
		if (!ignoreVisibility)
		{
			// Unless ignoreVisibility is set, an ad plays only when the user is present, the
			// activity is not paused and the video view is visible in its window.
			bCanPlay = bIsUserPresent && !bIsPaused && (videoView.getWindowVisibility()==View.VISIBLE);
			// With controllers stacked on the main view, the video view must also be inside the
			// top controller; a video view hidden under another screen does not play.
			if (bCanPlay && view_main!=null && view_main.view_stackable.stack!=null && !view_main.view_stackable.stack.isEmpty())
			{
				if (view_main.view_stackable.getTopController().findViewById(videoView.getId())==null)
				{
					bCanPlay = false;
				}
			}		
		}
		
		VideoView view = null;

		if (ad!=null && videoView!=null && bCanPlay)
		{
			videoView.setMediaController(null);
			// The ad is marked as played only when playback is actually attempted.
			ad.set_played();
			view = playVideoResource(uid, ad.file(), bHasSound, bFullScreen, onVideoFinished);
		}

		return view;
	}

	public VideoView playVideoResource(final String uid, final ResourceFile res, final boolean bHasSound, final boolean bFullScreen, final Runnable onVideoFinished)
	{
		VideoView view = null;
		
		// A missing file or an absent video view runs onVideoFinished right away, so the caller
		// still gets its finish callback, and the method returns null.
		if (res.exists() && videoView != null)
		{				
			if (res.resourceId != null)
			{
				// A bundled resource goes through playVideoAsset, which copies it to a temporary
				// file first.
				view = playVideoAsset(uid, res.getVideoResourceId(this), res.fileExtension, bHasSound, bFullScreen, onVideoFinished);
			}				
			else if (res.bFilePathIsUrl && res.fileExtension != null) 
			{
				// A URL-backed file is copied from its cached path to external storage under its
				// hashed URL plus extension; the wrapper below deletes that copy once the clip
				// ends.
				final File tempFile = new File(Environment.getExternalStorageDirectory(), res.getHashedUrl() + "." + res.fileExtension);
				final boolean bSuccess = FileUtils.copyFile(new File(res.getFilePath()), tempFile);				
	            Runnable _onVideoFinished = new Runnable()
	            {
					@Override
					public void run() 
					{
						try { tempFile.delete(); } catch (Exception e) { }
						if (onVideoFinished!= null) onVideoFinished.run();
					}
	            };
								
				if (bSuccess && tempFile.exists())
				{ 
					view = playVideoFile(uid, tempFile, bHasSound, bFullScreen, _onVideoFinished);
				}
				else 
				{
					// When the copy fails, the wrapper runs at once, deleting any partial file and
					// reporting the finish, and the method returns null.
					_onVideoFinished.run();
				}
			}
			else
			{
				// A plain local path is played in place with no copy and no cleanup.
				view = playVideoFile(uid, new File(res.getFilePath()), bHasSound, bFullScreen, onVideoFinished);
			}
		}
		else
		{
			if (onVideoFinished!=null) onVideoFinished.run();
		}
		
		return view;
	}

	public VideoView playVideoAsset(final String uid, final int assetId, final String extension, final boolean bHasSound, final boolean bFullScreen, final Runnable onVideoFinished)
	{
    	VideoView view = null;
    	
        if (videoView==null)
        {
        	if (onVideoFinished!=null) onVideoFinished.run();
        }
        else
        {
        	// The name is unique per call: asset 5 with extension "mp4" at time 1000 ms gives
        	// "temp-1000-5.mp4" in external storage.
        	final String fileName = "temp-" + System.currentTimeMillis() + "-" + assetId + "." + extension;
        	final File videoFile = new File(Environment.getExternalStorageDirectory(), fileName);
            Runnable _onVideoFinished = new Runnable()
            {
				@Override
				public void run() 
				{
					try { videoFile.delete(); } catch (Exception e) { }
					if (onVideoFinished!= null) onVideoFinished.run();
				}
            };
            
            try
            {
            	// createNewFile returns false when the file already exists, which is turned into
            	// the IOException path so the caller's callback still runs.
            	if (videoFile.createNewFile())
            	{
					BufferedOutputStream bufEcrivain = new BufferedOutputStream(new FileOutputStream(videoFile));
					BufferedInputStream VideoReader = new BufferedInputStream(this.getResources().openRawResource(assetId));                        

			        byte[] buff = new byte[32 * 1024];
					int len;
					// The copy loop stops when read returns 0 or -1, writing only the bytes read
					// in each pass.
					while((len = VideoReader.read(buff)) > 0)
					{
						bufEcrivain.write(buff, 0 , len);
					}

					bufEcrivain.flush();
					bufEcrivain.close();
					
					// Playback gets the wrapper, so the temporary copy is deleted when the clip
					// finishes or fails.
					view = playVideoFile(uid, videoFile, bHasSound, bFullScreen, _onVideoFinished);
            	}
            	else
            	{
            		throw new IOException("Cannot create new file");
            	}
            }
            catch(IOException e)
            {
            	// On failure the caller's callback runs directly, and the method returns null.
            	Log.e(RadioactiveApp.LOG_TAG, e.getMessage());
				if (onVideoFinished!= null) onVideoFinished.run();
            }
        }
        
        return view;
	}

    public void setFullScreen() 
    {
    	Window window = getWindow();
    	
        // The force-not-fullscreen flag is cleared first because it overrides the fullscreen flag;
        // setNotFullScreen does the reverse.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setNotFullScreen() 
    {
    	Window window = getWindow();
    	
    	window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    public VideoView playVideoFile(String uid, File videoFile, boolean bHasSound, boolean bFullScreen, Runnable onVideoFinished)
    {
    	// Both the file and URL variants only build a Uri and share playVideoFromUri.
    	Uri fileUri = Uri.fromFile(videoFile);
    	return playVideoFromUri(uid, fileUri, bHasSound, bFullScreen, onVideoFinished);
    }

    public VideoView playVideoFromUrl(String uid, String url, boolean bHasSound, boolean bFullScreen, Runnable onVideoFinished)
	{
		Uri videoUri = Uri.parse(url);
		return playVideoFromUri(uid, videoUri, bHasSound, bFullScreen, onVideoFinished);
	}

    public VideoView playVideoFromUri(final String uid, Uri videoUri, final boolean bHasSound, final boolean bFullScreen, final Runnable onVideoFinished)
    {
    	VideoView view = null;
    	
    	// Any earlier special video is stopped first, which runs its own cleanup runnable and
    	// finish callback before the new clip is set up.
    	stopSpecialVideoPlayback();
    	// Audio clips are stopped only when the new video has sound, so a silent video can play
    	// over an audio ad.
    	if (bHasSound) 
    	{
    		stopSpecialAudioPlayback();
    	}
    	
    	if (videoView==null)
        {
        	if (onVideoFinished!=null) onVideoFinished.run();
        }
        else
        {
        	if (bFullScreen)
            {
                setFullScreen();
            }
        	
        	if (videoViewContainer!=null) videoViewContainer.setVisibility(View.VISIBLE);
        	videoView.setVisibility(View.VISIBLE);
            
        	videoView.setVideoURI(videoUri);
            
            // The map entry is removed before stopSpecialVideoPlayback, which looks the uid up
            // again through stopMediaFile; because the entry is already gone, that lookup finds
            // nothing and the cleanup does not run itself a second time.
            final Runnable onCompletion = new Runnable()
            {
				@Override
				public void run() 
				{
					onCompletionCallbacks.remove(uid);				
					stopSpecialVideoPlayback();
					// The window returns from full screen only when this clip forced it and the
					// app itself is not full screen.
					if (bFullScreen && !bAppFullScreen)
			    	{
			    		setNotFullScreen();
			    	}	    	    	
					if (onVideoFinished!= null) onVideoFinished.run();
				}
	    	};
	    	            
	    	// Stored under the caller's uid, so stopVideoFile or stopMediaFile can run the same
	    	// cleanup early; a second clip with the same uid replaces the earlier runnable.
	    	onCompletionCallbacks.put(uid, onCompletion);
            
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
				@Override
				public void onCompletion(MediaPlayer mp) 
				{
					onCompletion.run();
				}
            });
            
            // Errors are routed into the same cleanup as normal completion.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) 
				{
					onCompletion.run();
					return false;
				}
            });
            
            // When the video has sound, the live stream is stopped, so only one audio source
            // plays.
            if (bHasSound && RadioactiveAudioStatus.shared.bPlaybackStarted) 
    		{
    			service.doStopPlayback();
    		}

        	final Runnable fPlayVideo = new Runnable()
	    	{
				@Override
				public void run() 
				{
	        		videoView.start();
	                videoView.requestFocus();
				}	        	
	    	};
            
        	fPlayVideo.run();
        	
            // Recorded as the current special video; NeedFocus is cleared so onWindowFocusChanged
            // does not restart this clip.
            specialPlayingMedia__videoUID = uid;
        	specialPlayingMedia__videoPlayer = videoView;
        	specialPlayingMedia__videoHasSound = bHasSound;
        	specialPlayingMedia__videoNeedFocus = false;
        	
        	view = videoView;    	            	
        }
        
        return view;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	// Restarts the special video when the window regains focus, but only when
    	// specialPlayingMedia__videoNeedFocus is set.
    	if (hasFocus && specialPlayingMedia__videoNeedFocus && specialPlayingMedia__videoPlayer!=null)
    	{
    		specialPlayingMedia__videoPlayer.start();
            specialPlayingMedia__videoPlayer.requestFocus();
    	}
    }
    
	public ImageView playSplashAd(final String uid, ImageView _splashAdView, Ad splashAd, final Runnable onAdFinished)
	{
		return playSplashAd(uid,_splashAdView,splashAd,onAdFinished,false);
	}
	
	public ImageView playSplashAd(final String uid, ImageView _splashAdView, Ad splashAd, final Runnable onAdFinished, final boolean ignoreVisibility)
	{
		// A null view returns null without running onAdFinished; unlike the video methods, no path
		// here runs the finish callback when the ad is not shown.
		if (_splashAdView == null)
		{
			return null;
		}
		else
		{
			boolean bCanPlay = true;
			if (!ignoreVisibility)
			{
				// The same presence, pause, visibility and top-controller checks as playVideoAd,
				// applied to the given image view.
				bCanPlay = bIsUserPresent && !bIsPaused && (_splashAdView.getWindowVisibility()==View.VISIBLE);
				if (bCanPlay && view_main!=null && view_main.view_stackable.stack!=null && !view_main.view_stackable.stack.isEmpty())
				{
					if (view_main.view_stackable.getTopController().findViewById(_splashAdView.getId())==null)
					{
						bCanPlay = false;
					}
				}		
			}
			
			if (splashAd != null && splashAd.file().exists() && bCanPlay)
			{	
				_splashAdView.setVisibility(View.VISIBLE);
				Log.i(RadioactiveApp.LOG_TAG, "Show Ad");
				splashAd.set_played();
				
				final Runnable onCompletion = new Runnable()
				{
					@Override
					public void run() 
					{
						// Removes its own entry so a later stopSplashAd for this uid finds nothing
						// and does not finish the ad twice.
						onCompletionCallbacks.remove(uid);
						if (onAdFinished!= null) onAdFinished.run();
					}
		    	};
	    	            
			    
				onCompletionCallbacks.put(uid, onCompletion);
				
				ResourceFile file = splashAd.file();
				// A bundled image is set by resource id; otherwise the cached file is loaded as a
				// drawable, and if that fails the view is shown without a new image.
				if (file.resourceId != null)
				{
					_splashAdView.setImageResource(file.getImageResourceId(this));
				}
				else 
				{
					Drawable drawable = RadioactiveCacheManager.GetFileDrawable(file.getFilePath(), true);
					if (drawable != null)
					{
						_splashAdView.setImageDrawable(drawable);
					}
				}
				
				int duration = splashAd.duration();			
				// The duration is in seconds, with 10 as the default: 0 becomes 10 and the finish
				// is posted 10000 ms later.
				if (duration <= 0) duration = 10;
							
				mHandler.postDelayed(onCompletion, duration * 1000);
				return _splashAdView;
			}
			
			return null;
		}
	}

	private void stopMediaFile(String uid)
	{
		// Runs the cleanup at once, then removes any pending post of it, so a splash ad timer
		// cannot fire a second time; a uid with no entry does nothing.
		Runnable onCompletion = onCompletionCallbacks.get(uid);
		if (onCompletion!=null) onCompletion.run();		    	
		mHandler.removeCallbacks(onCompletion);
	}

	public void stopSplashAd(String uid)
	{
		stopMediaFile(uid);
	}
	
    private void _stopAudioMeta(MediaPlayer player)
    {
    	try
    	{
	    	// stop is called only while playing, but release always runs; any exception from a
	    	// player in the wrong state is logged and ignored.
	    	if (player!=null && player.isPlaying())
	    	{
	    		player.stop();
	    	}
	    	if (player!=null)
	    	{
	    		player.release();
	    	}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    private void stopAudioMedia(String uid, MediaPlayer player)
    {
    	stopMediaFile(uid);
    	_stopAudioMeta(player);
    }
    
    private void _stopVideoMedia(VideoView _videoView)
    {
    	try
    	{
	    	// The view is stopped and hidden only while it is playing; the container is hidden
	    	// whenever the view is the shared videoView.
	    	if (_videoView!=null && _videoView.isPlaying())
	    	{
	    		_videoView.stopPlayback();
	        	_videoView.setVisibility(View.GONE);
	    	}
	    	
	    	if (videoViewContainer!=null && _videoView == videoView)
			{
	    		videoViewContainer.setVisibility(View.GONE);
			}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}        	
    }

    public void stopVideoMedia(String uid, VideoView _videoView)
    {
    	stopMediaFile(uid);
    	_stopVideoMedia(_videoView);
    }
    
    public void stopSpecialVideoPlayback()
    {
    	// Re-entrant by design: stopVideoMedia runs the clip's cleanup, which calls this method
    	// again; the inner call finds the uid already removed from onCompletionCallbacks, so it
    	// only stops the view and clears the fields, and the outer call then repeats those steps
    	// harmlessly.
    	if (specialPlayingMedia__videoPlayer != null)
    	{
    		stopVideoMedia(specialPlayingMedia__videoUID, specialPlayingMedia__videoPlayer);
    		specialPlayingMedia__videoPlayer = null;
    		specialPlayingMedia__videoUID = null;
    		specialPlayingMedia__videoNeedFocus = false;
    		
    		// Restores the app's default orientation, since the sensor only drives orientation
    		// while a special video plays.
    		setRequestedOrientation(RadioactiveApp.shared.getDefaultOrientation());
    	}
    }    
    
    public void stopSpecialAudioPlayback()
    {
    	if (specialPlayingMedia__audioPlayer != null)
    	{
    		stopAudioMedia(specialPlayingMedia__audioUID, specialPlayingMedia__audioPlayer);
    		specialPlayingMedia__audioPlayer = null;
    		specialPlayingMedia__audioUID = null;
    	}
    	
    	// A video with sound counts as the audio source too, so stopping audio also stops that
    	// video.
    	if (specialPlayingMedia__videoHasSound) 
    	{
    		stopSpecialVideoPlayback();
    	}    	
    }
    
    public MediaPlayer playAudioAd(final String uid, final Ad ad, final Runnable onAudioFinished)
    {    	
		// Marks the ad as played before any check on its file.
		ad.set_played();
		return playAudioFile(uid, ad.file(), onAudioFinished);
    }
    
    public MediaPlayer playAudioFileFromUrl(final String uid, final String fileUrl, final Runnable onAudioFinished)
	{
		// A URL-backed file that is streamed directly rather than copied from cache.
		return playAudioFile(uid, new ResourceFile(fileUrl, true), true, onAudioFinished);
	}
    
    public MediaPlayer playAudioFile(final String uid, final ResourceFile file, final Runnable onAudioFinished)
    {
    	// Without URL streaming, a URL-backed file is copied from its cache path like any local
    	// file.
    	return playAudioFile(uid, file, false, onAudioFinished);
    }

    public MediaPlayer playAudioFile(final String uid, final ResourceFile file, final boolean bUseFileUrl, final Runnable onAudioFinished)
    {
    	// The previous clip is stopped first, and the live stream too when the service is
    	// connected.
    	stopSpecialAudioPlayback();
    	if (service.bIsServiceSupposinglyConnected())
    	{
    		service.doStopPlayback();
    	}
    	
    	File tempFile = null;
		
    	MediaPlayer mediaPlayer = null;
    	
    	boolean bPrepare = true;
    	boolean bPrepareAsync = false;
    	
    	try
		{
	    	if (file.resourceId != null)
	    	{
	    		// MediaPlayer.create returns a prepared player, so the prepare step is skipped for
	    		// bundled audio.
	    		mediaPlayer = MediaPlayer.create(this, file.getAudioResourceId(this));
	    		bPrepare = false;
	    	}
	    	else if (file.bFilePathIsUrl && bUseFileUrl) 
			{
				// A remote URL is prepared asynchronously because it must be fetched over the
				// network.
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(file.filePath);
				bPrepareAsync = true;
			}
	    	else
	    	{
				// Other files are copied to external storage under their hashed URL and extension,
				// and that copy is deleted by the cleanup below.
				tempFile = new File(Environment.getExternalStorageDirectory(), file.getHashedUrl() + "." + file.fileExtension);
				final boolean bSuccess = FileUtils.copyFile(new File(file.getFilePath()), tempFile);			
								
				if (bSuccess && tempFile.exists())
				{ 
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource(tempFile.getAbsolutePath());					
				}
				else 
				{
					// When the copy fails, the callback runs once and null is returned with no map
					// entry stored.
					if (onAudioFinished!=null) onAudioFinished.run();
					mediaPlayer = null;
					return mediaPlayer;
				}
			}

			final File finalTempFile = tempFile;
			final Runnable onCompletion = new Runnable()
			{
				@Override
				public void run() 
				{
					if (finalTempFile != null) finalTempFile.delete();
					// The entry is removed before stopSpecialAudioPlayback looks it up again
					// through stopAudioMedia, so the cleanup does not run a second time.
					onCompletionCallbacks.remove(uid);						
					stopSpecialAudioPlayback();						
					if (onAudioFinished!= null) onAudioFinished.run();
				}
			};
			
			onCompletionCallbacks.put(uid, onCompletion);				
			
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() 
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) 
				{
					onCompletion.run();
					return false;
				}
			});
			
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
			{            	
				@Override
				public void onCompletion(MediaPlayer mp) 
				{
					onCompletion.run();
				}
			});
			
			// Checked again after the service state above, so the live stream is stopped even when
			// playback started without a connection flag.
			if (RadioactiveAudioStatus.shared.bPlaybackStarted) 
			{
				service.doStopPlayback();
			}

			if (bPrepare)
			{
				final MediaPlayer player = mediaPlayer;
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
				{					
					@Override
					public void onPrepared(MediaPlayer mp) 
					{
						// Playback starts from the prepared listener rather than straight after
						// the prepare call.
						player.start();											
					}
				});            
			
				if (bPrepareAsync)
				{
					mediaPlayer.prepareAsync();
				}
				else
				{
					mediaPlayer.prepare();
				}
			}
			else
			{
				mediaPlayer.start();
			}
			
			// The clip becomes the current special audio only after it started without an
			// exception.
			specialPlayingMedia__audioUID = uid;
			specialPlayingMedia__audioPlayer = mediaPlayer;			
		}
		catch (Exception e)
		{
			// Any failure undoes the setup: the map entry is removed, the caller's callback runs,
			// the temporary copy is deleted, the player is released and null is returned.
			e.printStackTrace();
			onCompletionCallbacks.remove(uid);			
			if (onAudioFinished!=null) onAudioFinished.run();
			if (tempFile != null) tempFile.delete();
			if (mediaPlayer != null) mediaPlayer.release();
			mediaPlayer = null; 
		}
		
		return mediaPlayer;
    }
    
	public void stopVideoFile(String uid)
	{
		// The current special video gets a full stop with its view hidden; any other uid only has
		// its stored cleanup run and its pending post cancelled. The uid must not be null.
		if (uid.equals(specialPlayingMedia__videoUID))
    	{
			stopVideoMedia(uid, specialPlayingMedia__videoPlayer);
    	}
		else
		{
			stopMediaFile(uid);
		}
	}

	public void stopAudioFile(String uid)
	{
		// Same split as stopVideoFile, for the current audio clip.
		if (uid.equals(specialPlayingMedia__audioUID))
    	{
			stopAudioMedia(uid, specialPlayingMedia__audioPlayer);
    	}
		else
		{
			stopMediaFile(uid);
		}
	}
	
	// ============================================================================================================================================================================================================================================
	
	private void __downloadAds()
	{
		// Every ad file URL from the ads manager is queued for download into the service's cache.
		Set<String> adsUrls = adsManager.allURLs(true);
		for (String url : adsUrls)
    	{
			if (Ad.DEBUG) Log.d("AdsManager", "Downloading Ad:" + url);			
			service.doDownloadAndStoreToCache(url, true);
    	}		
	}
	
	public void updateAdsManagerFromConfig(JSONObject json)
	{
		adsManager.updateFromConfig(json);
		// The ad files are downloaded right after the config update, so new ads are cached before
		// they are needed.
		__downloadAds();
	}

	public void updateThemesManagerFromConfig(JSONObject config, RadioactiveServiceConnection _serviceConnection)
	{
		themesManager.updateFromConfig(config, _serviceConnection);		
	}

	// ============================================================================================================================================================================================================================================

	public boolean onAdClicked(Ad ad)
	{
		boolean bHandled = false;
		
		if (ad != null)
		{		
			// An empty click-through counts as none, and the click is reported as not handled.
			String adClickThruUrl = StringUtils.NullIfEmpty(ad.clickthruUrl());
			if (adClickThruUrl!=null) 
        	{							        	
    			final String linkTag = "&link=";
				// Without "&link=" the whole click-through is the url.
				int startPos = adClickThruUrl.indexOf(linkTag) < 0 ? 0 : adClickThruUrl.indexOf(linkTag) + linkTag.length();
				String url = adClickThruUrl.substring(startPos);
				
				// special links (phone, sms, mail) are launched directly and the click-through is pinged
				if (url.startsWith("tel") || url.startsWith("sms") || url.startsWith("mailto"))
				{
					// For example, the click-through "x?id=1&link=tel:123" yields "tel:123", which
					// is decoded and launched directly, while the full click-through is pinged.
					IntentSupport.launchSpecialActivityFromUrl(Uri.decode(url), this);
					HttpUtils.PINGUrl(adClickThruUrl);
				}
				else
				{					
					// For other links the whole click-through, not the extracted part, is
					// launched; the click is reported as handled even if no activity opens.
					IntentSupport.launchActivityFromUrl(adClickThruUrl, this);
				}						
				
        		bHandled = true;
        	}
		}
		
		return bHandled;
	}
	
	// ============================================================================================================================================================================================================================================
	
	public float convertDpToPx(int dp)
	{
		Resources r = getResources();
		// For example, 10 dp on a screen with density 2.0 gives 20.0 px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return px;
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Reports false when there is no main view, so the gesture is not consumed.
		return view_main == null ? false : view_main.onFling(e1, e2, velocityX, velocityY);
	}
	
	// ============================================================================================================================================================================================================================================
	
	// 1 ... portrait, 2 ... landscape
    public int lastOrientation = 0; 

    // device angle listener
    OrientationEventListener orientationEventListener;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver lockCheckReceiver, connectivityReceiver;
	
	void __onOrientationChanged(int _orientation)
	{
		onDeviceOrientationAngleChanged(_orientation);
		
		// Angles of 70 to 110 and 250 to 290 degrees count as landscape; all others, including the
		// unknown value -1, count as portrait. So 95 gives landscape and 200 gives portrait.
		int newOrientation = ((_orientation>=250&&_orientation<=290) || (_orientation>=70&&_orientation<=110)) ?
				Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		
		// Only a change of class is reported; lastOrientation starts at 0, which matches neither
		// constant, so the first reading is always reported.
		if (newOrientation != lastOrientation)
		{
			lastOrientation = newOrientation;
			onDeviceOrientationChanged(lastOrientation);
		}
	}
	
	public void onDeviceOrientationChanged(int _orientation)
	{		
		if (specialPlayingMedia__videoPlayer == null)
		{
			// Without a special video the sensor is ignored and the app's default orientation is
			// requested.
			_orientation = RadioactiveApp.shared.getDefaultOrientation();
		}
		setRequestedOrientation(getValueForRequestedOrientation(_orientation));			
	}

	public void onDeviceOrientationAngleChanged(int _orientationAngle)
	{		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	public static int getValueForRequestedOrientation(int device_orientation)
	{
		switch (device_orientation)
		{
		case Configuration.ORIENTATION_LANDSCAPE:
			// On SDK 9 and later the sensor variants allow both landscape or both portrait
			// directions; any value other than landscape maps to portrait.
			return Build.VERSION.SDK_INT>=9 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		default:
			return Build.VERSION.SDK_INT>=9 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
	}
	
	// ============================================================================================================================================================================================================================================
		
	protected abstract RadioactivePrefs initPrefs();
	
	public void setPrefs(RadioactivePrefs _prefs)
	{
		// Rejects null up front, so getPrefs never returns null after a call to this method.
		if (_prefs==null) throw new NullPointerException();		
		prefs = _prefs;
	}
	
	public RadioactivePrefs getPrefs()
	{
		return prefs;
	}
	
    public SharedPreferences getPreference()
    {
        // Activity-private preferences holding the obleno info; from SDK 11 the multi-process mode
        // makes the file re-read when another process of the app has changed it.
        if (Build.VERSION.SDK_INT >= 11)
            return getPreferences(MODE_PRIVATE | MODE_MULTI_PROCESS);
        else
            return getPreferences(MODE_PRIVATE);
    }
	
	// ============================================================================================================================================================================================================================================

    /**
     * modal popup dialog displaying something on top of the main view - only one modal popup at any given time should be displayed
     * any previous one should be destroyed before showing a new one using the modalPopup property
     */
    private RadioactiveViewController modalPopup = null;

    public void destroyModalPopup()
    {
        if (modalPopup!=null)
        {
            // Removes the popup view from the app's root layout; with no popup it does nothing.
            getRootViewWithoutStatusBar().removeView(modalPopup.controllerView);
            modalPopup = null;
        }
    }

    public void displayModalPopup(RadioactiveViewController _modalPopup)
    {
        // Ignored when there is no main view, and then the new popup is not kept either.
        if (view_main!=null)
        {
            destroyModalPopup();
            modalPopup = _modalPopup;

            // add the view to the screen and visually bring it to the front of the main view
            ViewGroup vg = getRootViewWithoutStatusBar();
            int refIndex = vg.indexOfChild(view_main.controllerView);
            // Inserting at the main view's index plus one places the popup directly above it: main
            // at 0 puts the popup at 1; a main view missing from this layout gives -1 and the
            // popup goes to index 0.
            vg.addView(modalPopup.controllerView, refIndex+1);
        }
    }

    public ViewGroup getRootViewWithStatusBar()
    {
        // will return the root view below this activity - the layout containing the status bar and the contained app view
        return (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * The first child of the content frame, which is the layout set by setContentView.
     */
    public ViewGroup getRootViewWithoutStatusBar()
    {
        // will return the actual app view - the layout without the status bar
        return (ViewGroup)getRootViewWithStatusBar().getChildAt(0);
    }

    // ============================================================================================================================================================================================================================================
	
	// ----------------------------------------------------------------------------------------------------

	abstract protected RadioactiveViewController initViewMain();
	
	protected void showMainView()
	{
		if (view_main != null)
		{			
			// While media is playing, visibility is left as it is; otherwise a pending app message
			// is shown in place of the main view.
			if (!RadioactivePrefs.shared().bIsMediaPlaying)
			{
				if (view_appMessage==null)
				{
					view_main.setVisibility(View.VISIBLE);
				}
				else
				{
					view_main.setVisibility(View.GONE);
					view_appMessage.setVisibility(View.VISIBLE);
				}
			}
			
			// The loading label is hidden whenever a main view exists, even while media plays.
			View v = findViewByName("main__lbl_loading");
			if (v!=null) 
			{
				v.setVisibility(View.GONE);
			}
		}
	}
	
	protected void onAdsConfigLoaded()
	{
		// Removes any queued reload so only one is pending after this method posts the next.
		mHandler.removeCallbacks(runnable__loadAdsConfig);
		
		String configFileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(RadioactiveApp.shared.getAdsConfigUrl());

		boolean bAdsConfigLoaded = false;
		
		try
		{
			// Reads the ads config from the file the service cached for the ads config URL.
			updateAdsManagerFromConfig(new JSONObject(FileUtils.toString(new File(configFileName))));
			nextAdsConfigReloadDelay = ADS_CONFIG_RELOAD_DELAY_SECONDS;
			bAdsConfigLoaded = true;
		}
		catch (Exception e)
		{
			if(RadioactiveApp.hasCrittercism){Crittercism.logHandledException(e); }            				
			e.printStackTrace();
			
			// On failure, a delay still at the full 60 s drops to 10 s. After that each further
			// failure adds 10 s, up to 60, so the retries go 10, 20, 30 ... 60. A success resets it to 60.
			if (nextAdsConfigReloadDelay == ADS_CONFIG_RELOAD_DELAY_SECONDS)
			{
				nextAdsConfigReloadDelay = 10;
			}
			else
			{
				nextAdsConfigReloadDelay += 10;
				if (nextAdsConfigReloadDelay > ADS_CONFIG_RELOAD_DELAY_SECONDS) nextAdsConfigReloadDelay = ADS_CONFIG_RELOAD_DELAY_SECONDS;
			}
		}
		finally
		{
			// This overrides the back-off computed in the catch block, so any failed ads load
			// retries after 10 s.
			if (!bAdsConfigLoaded)
			{
				nextAdsConfigReloadDelay = 10;
			}
			
			// The loop continues only through successful downloads, because
			// onFileDownloadOperationCompleted calls this method only when the ads download had no
			// error.
			mHandler.postDelayed(runnable__loadAdsConfig,  nextAdsConfigReloadDelay * 1000);				
		}
	}

	protected boolean onAppConfigLoaded()
	{
		boolean bRet = false;
        boolean bConfigLoaded = false;
        
        // While quitting nothing is loaded and no reload is posted.
        if (bQuit)
        {
        	return false;
        }
        
        mHandler.removeCallbacks(runnable__loadAppConfig);
                
        String configFileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(RadioactiveApp.shared.getConfigUrl());
		// In mock mode the bundled mock config overwrites the cached file before it is parsed.
		if (RadioactiveApp.shared.useMockConfig())
		{
			replaceWithMockConfig(configFileName);
		}
        try
        {
			// When prefs do not accept the new config, the body is skipped and the finally block
			// treats the load as failed.
			if (prefs.onAppConfigUpdated(new JSONObject(FileUtils.toString(new File(configFileName)))))
        	{		        				
				String currentVersion = StringUtils.EmptyIfNull(RadioactiveApp.APP_VERSION);
				String latestVersion = StringUtils.NullIfEmpty(prefs.latestAppVersion);
				String prefs_latestVersion = StringUtils.NullIfEmpty(RadioactivePrefs.shared().getPrefsString(kPrefs_LatestVersion, null));
				String minVersion = StringUtils.NullIfEmpty(prefs.minAppVersion);
        		
				Log.i(RadioactiveApp.LOG_TAG, "App Versions : current=" + currentVersion + " latest=" + latestVersion + " min=" + minVersion);
				
	    		String messageText = null;
        		
        		// check app version compatibility
	    		if (!StringUtils.IsNullOrEmpty(minVersion))
	    		{
	    			int res = RadioactiveApp.compareVersions(currentVersion, minVersion);
	    			// A negative comparison result means the running version is below the minimum,
	    			// which sets bQuit and forces the exit dialog.
	    			if (res < 0) 
	    			{
	    				bQuit = true;        			        				
	    				messageText = themesManager.getText("app_versionIncompatible");        			        				
	    			}        		    			
	    		}
	    		
	    		// check to see if app needs updating
        		if (!bQuit && latestVersion!=null)
        		{
        			// Stored before the comparison, so the next load sees the same latest version
        			// and skips the update prompt.
        			prefs.setPrefsString(kPrefs_LatestVersion, latestVersion);
					
					if (prefs_latestVersion==null || !latestVersion.equals(prefs_latestVersion))
					{		        				
						int res = RadioactiveApp.compareVersions(currentVersion, latestVersion);
						
						if (res < 0) 
						{        					        				
							messageText = themesManager.getText("app_versionUpdated");        			        				
						}
					}			        			
        		}
				
	    		if (messageText!=null)
	    		{
	    			// A version message cancels the quit timeout and the loading dialog before the
	    			// alert shows.
	    			mHandler.removeCallbacks(fQuitIfTooLong);
	    			onInitLoadingDismiss();        			
    			
    				new AlertDialog.Builder(this)
						.setTitle(getTitle())
						.setMessage(messageText)
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int id) 
							{
								if (bQuit) quit();
							}
						})
						.create().show();
    				
    				Log.w(RadioactiveApp.LOG_TAG, messageText);
    				
    				// Returning here still runs the finally block, whose bQuit check returns false
    				// again, so no reload is posted.
    				if (bQuit) return false;
	    		}
	    		    	
	    		if (prefs.appMessage != null ) {
	    			
	    			String lastId = prefs.lastAppMessageId();
	    			// The message shows once per item id; the id is saved before the view is
	    			// built, so it will not appear again even if the user never closes it.
	    			if (!prefs.appMessage.itemId.equals(lastId)) {
	    				RadioactivePrefs.shared().set_lastAppMessageId(prefs.appMessage.itemId);
	    				
	    				Drawable commonIcon = RadioactiveApp.shared.getDrawableForName("common__icon");
	    				
	    				view_appMessage = new RadioactiveAppMessageViewController(this, 
	    						findViewByName("main__view_message")
	    						,RadioactiveApp.shared.getViewIdForName("lbl_title")
	    						,RadioactiveApp.shared.getViewIdForName("lbl_message")
	    						,RadioactiveApp.shared.getViewIdForName("btn_close")
	    						,RadioactiveApp.shared.getViewIdForName("img")
	    						,commonIcon
	    						,this
	    						,StringUtils.EmptyIfNull(prefs.appMessage.title)
	    						,StringUtils.EmptyIfNull(prefs.appMessage.text)
	    				);
	    			}
	    		}
	    		
				// The themes follow the new config, then the default station's theme is applied
				// over them.
				updateThemesManagerFromConfig(prefs.appConfig, service);		            		
	    		
				Station defaultStation = prefs.getStationOrDefault(null);
				if (defaultStation != null) themesManager.setCurrentThemesWithJSON(defaultStation.theme);        			

				if (view_main != null) view_main.onAppConfigUpdated();				
				
				for(Station station : prefs.stationsList)
				{
					if(station != null)
					{
						
						// Stations with no stored obleno info are fetched right away. Otherwise a
						// single delayed re-download of all stations is scheduled once per
						// activity, guarded by doneRedownload and the null scheduler check.
						if(getOblenoInfoFromPrefs(station.id) == null)
						{
							storeOblenoInfoToPrefs(station);						
						}
						else
						{
							if(!doneRedownload)
							{
								if(oblenoInfoScheduler == null)
								{
									oblenoInfoScheduler = new RedownloadOblenoInfoScheduler();									
									
									if(!schedulerStarted)
										oblenoInfoScheduler.startRedownloadOblenoInfoScheduler();
									
								}
								
							}
						}
						
					}
				}
				
                // A successful load resets the reload interval to the normal 300 seconds.
                nextConfigReloadDelay = CONFIG_RELOAD_DELAY_SECONDS;
				bConfigLoaded = true;
        	}
        }
        catch (Exception e)
        {
        	if(RadioactiveApp.hasCrittercism){Crittercism.logHandledException(e); }
        	
        	// The bad cached file is deleted so the next attempt does not parse it again.
        	new File(configFileName).delete();
            e.printStackTrace();
			
			// Back-off on failure: 300 drops to 10, then each further failure adds 10 seconds (20,
			// 30, and so on) until the cap of 300.
			if (nextConfigReloadDelay == CONFIG_RELOAD_DELAY_SECONDS)
			{
				nextConfigReloadDelay = 10;
			}
			else
			{
				nextConfigReloadDelay += 10;
				if (nextConfigReloadDelay > CONFIG_RELOAD_DELAY_SECONDS) nextConfigReloadDelay = CONFIG_RELOAD_DELAY_SECONDS;
			}
        }
        finally
        {
			if (bQuit)
			{
				// A return in finally replaces any other result; while quitting no dialog is shown
				// and no reload is posted.
				return false;
			}
        	
        	mHandler.removeCallbacks(fQuitIfTooLong);
			// With no stations, even after a successful parse, the cached file is deleted and a
			// dialog closes the activity; the reload is still posted below.
			if (prefs.stationsList.isEmpty())
			{			
				new File(configFileName).delete();

				onInitLoadingDismiss();
				new AlertDialog.Builder(this)
						.setMessage(themesManager.getText("app_errTestingConnection"))
						.setCancelable(false)
						.setPositiveButton(themesManager.getText("common_btn_close"), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								RadioactiveActivity.this.finish();
							}
						}).create().show();
			}
			else if (bConfigLoaded)
			{
				onInitLoadingDismiss();
				showMainView();
				prefs.numConfigDownloads++;
			}        		
			else
			{
				// A failed load with stations from an earlier load deletes the file, but the main
				// view is re-shown only if an app message is pending.
				new File(configFileName).delete();
				
				if (view_appMessage!=null)
				{
					showMainView();
				}
			}
			
			// Every path that is not quitting queues the next reload, after 300 seconds or the
			// back-off delay.
			mHandler.postDelayed(runnable__loadAppConfig,  nextConfigReloadDelay * 1000);				
		}
        
		bRet = bConfigLoaded && !bQuit;
		
        return bRet;
	}
	
	/**
	 * Async task store info to preference
	 * @param station
	 */
	private void storeOblenoInfoToPrefs(final Station station)
	{
		
	   AsyncTask<Void, Integer, HttpResponse> asyncOblenoDownload = new AsyncTask<Void, Integer, HttpResponse>()
		{
			@Override
			protected HttpResponse doInBackground(Void... params)
			{				
				// Uses the first stream of the station, so every station needs at least one
				// stream.
				String stationStreamUrl = station.streams[0].url;
				HttpResponse result = getOblenoInfo(stationStreamUrl);
				return result;
			}
			
			
			@Override
			public void onPostExecute(HttpResponse result)
			{
				super.onPostExecute(result);				
				
				// Only a 200 response with a non-empty body is saved, as the raw text under the
				// station id in the activity's preferences.
				if(result != null && result.status == 200 && !StringUtils.IsEmpty(result.contentToString()))
				{
					SharedPreferences sharedPrefs = getPreference();
					SharedPreferences.Editor prefsEditor = sharedPrefs.edit();												
					
					prefsEditor.putString(station.id, result.contentToString());
					
					// commit writes synchronously on the main thread, and its result is only
					// logged.
					boolean isCommited = prefsEditor.commit();
					if(!isCommited)
					{
						Log.e(RadioactiveApp.LOG_TAG, "Unable To save obleno info to preference");
					}
					
				}
				
				if(schedulerStarted)
				{
					
					// Stops the scheduler once the count of queued stations matches the station
					// list, after which no further re-download is scheduled.
					if(storeAdwizzCountAfterRedownload == RadioactivePrefs.shared().stationsList.size())
					{
						if(oblenoInfoScheduler != null)
						{
							oblenoInfoScheduler.stopScheduler();
							
							doneRedownload = true;
						}
					}
				}
								
			}
					
		};
		
		// Runs the download off the main thread; the save and the count check run back on the main
		// thread.
		asyncOblenoDownload.execute(null, null, null);
		
	}
	
	private HttpResponse getOblenoInfo(String stationUrl)
	{
		// Returns whatever the GET call returns, null included.
		HttpResponse result = HttpUtils.GET(OBLENO_INFO_URL + stationUrl, false);
		if(result == null)
		{
			result = null;
		}
		
		return result;
	}
	
	public Obleno getOblenoInfoFromPrefs(String stationId)
	{				
		Obleno obleno;
		
		// Returns null for an empty id, a missing entry or text that is not valid JSON; the text
		// is parsed again on every call.
		if(StringUtils.IsNullOrEmpty(stationId))
		{
			obleno = null;
		}
		else
		{
			SharedPreferences sharedPrefs = getPreference();
			
			String oblenoInfoString = sharedPrefs.getString(stationId, null);
			
			if(!StringUtils.IsNullOrEmpty(oblenoInfoString))
			{
				try
				{

					JSONObject obleno_json = new JSONObject(oblenoInfoString);						
					obleno = new Obleno(obleno_json);
					if (obleno != null)
					{
						return obleno;
					}
					else
					{
						obleno = null;
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
					obleno = null;
				}

			}
			else
			{
				obleno = null;
			}
			
		}
		
		return obleno;
	}
	
	
	public void enableOblenoWithParameters(Station station)
	{
		if(station != null)
			if(getOblenoInfoFromPrefs(station.id) != null)
			{
				// The stored info is read and parsed a second time here to get the zone ids passed
				// to the service.
				Obleno oblenoInfo = getOblenoInfoFromPrefs(station.id);
				
				String afrUrl = oblenoInfo.getAfrBaseUrl();
				int prerollImageZoneId = oblenoInfo.getImagePrerollZoneId();
				int midrollImageZoneId = oblenoInfo.getImageMidrollZoneId();
				int prerollTextZoneId = oblenoInfo.getTextPrerollZoneId();
				int midrollTextZoneId = oblenoInfo.getTextMidrollZoneId();				
				
				service.enableObleNoParsing(afrUrl, prerollImageZoneId, midrollImageZoneId, prerollTextZoneId, midrollTextZoneId);
				
			}
	}
	
	private class RedownloadOblenoInfoScheduler
    {
    	private Timer timer;

        public RedownloadOblenoInfoScheduler()
        {
		}	
        
        public void startRedownloadOblenoInfoScheduler()
        {
        	// On the first start the timer is still null, so stopScheduler leaves the flag set to
        	// true.
        	schedulerStarted = true;
        	this.stopScheduler();
            timer = new Timer();

            TimerTask redownloadTask = new TimerTask()
			{
				
				@Override
				public void run()
				{
					for(Station station : RadioactivePrefs.shared().stationsList) 
					{
						// Each station is queued on the timer's thread and counted right after
						// queueing, before its download finishes.
						storeOblenoInfoToPrefs(station);
						
						storeAdwizzCountAfterRedownload++;
					}
				}
			};
						
			// One-shot run after 15000 ms, that is 15 seconds; the task does not repeat.
			timer.schedule(redownloadTask, 15000);
			
			
        }

        public void stopScheduler()
        {
            // Cancelling also clears the flag, which keeps onPostExecute from counting further
            // downloads.
            if (timer != null)
            {
                timer.cancel();
                timer.purge();
                
                schedulerStarted = false;
            }
        }

    }
	
    private void replaceWithMockConfig(String filePath)
    {
        InputStream is = null;
        FileWriter destFile = null;

        byte[] temp = new byte[256];
        try
        {
            is = getAssets().open("mockConfig.json");
            destFile = new FileWriter(new File(filePath));


            while(is.read(temp) != -1)
            {
                destFile.write(new String(temp).toCharArray());
            }


        }
        catch(IOException ie)
        {
            Log.e("Mock Config", ie.getMessage());
        }
        finally
        {
            if(destFile != null)
            {
                try
                {
                    destFile.flush();
                    destFile.close();
                }
                catch(IOException ie)
                {
                    Log.e("Mock Config", ie.getMessage());
                }
            }
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch(IOException ie)
                {
                    Log.e("Mock Config", ie.getMessage());
                }
            }
        }

    }
	
	// ============================================================================================================================================================================================================================================
	
	public boolean bQuit = false;
	
	public final Runnable fQuitIfTooLong = new Runnable()
	{
		public void run()
		{
			// Does nothing once quitting has started; otherwise it cancels its own pending post
			// and asks the user to quit.
			if (!bQuit)
			{
				willQuit();
				new AlertDialog.Builder(RadioactiveActivity.this)
						.setTitle(RadioactiveActivity.this.themesManager.getText("app_errNoConfig_title"))
						.setMessage(RadioactiveActivity.this.themesManager.getText("app_errNoConfig_msg"))
						.setCancelable(false)
						.setPositiveButton(RadioactiveActivity.this.themesManager.getText("common_btn_ok"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								quit();
							}
						})
						.create().show();
				Log.w(RadioactiveApp.LOG_TAG, "Force Quit the App became unresponsive");
			}
		}
	};

	// ====================================================================================================

	/**
	 * number of seconds between two attempts to download the app config (this number will increase if download attempts fail)
	 */
	private int nextConfigReloadDelay = CONFIG_RELOAD_DELAY_SECONDS;
	/**
	 * number of seconds between two attempts to download the ads config
	 */
	private int nextAdsConfigReloadDelay = ADS_CONFIG_RELOAD_DELAY_SECONDS;

	public final Runnable runnable__loadAppConfig = new Runnable()
	{
		@Override
		public void run() 
		{
			// Only queues the download; the result arrives through
			// onFileDownloadOperationCompleted, which calls onAppConfigLoaded.
			service.doDownloadAndStoreToCache(RadioactiveApp.shared.getConfigUrl(), false);
		}
	};
	
	public final Runnable runnable__loadAdsConfig = new Runnable()
	{
		@Override
		public void run() 
		{
			// Same for the ads config, handled by onAdsConfigLoaded when the download succeeds.
			service.doDownloadAndStoreToCache(RadioactiveApp.shared.getAdsConfigUrl(), false);
		}
	};


    // ====================================================================================================
	
	@Override
	public void RadioactiveService__onServiceConnected()
	{
		MusicPlayerStatus musicPlayerStatus = RadioactiveAudioStatus.shared.getPlayerStatus();
		// Reads the service's current state and hands it to the detailed overload.
		RadioactiveService__onServiceConnected(musicPlayerStatus.isPlaybackStarted(), musicPlayerStatus.getSelectedStation(), RadioactiveAudioStatus.shared.currentMeta);
	}
	
	/**
	 * Reset to 0 on a successful config download; failures retry until it reaches
	 * MAX_CONFIG_DOWNLOAD_ATTEMPTS.
	 */
	private int downloadConfigAttempts = 0;
	
	/**
	 * Only matters when set through setUseLocalConfig before the service connects and no cached
	 * config exists yet.
	 */
	private boolean useLocalConfig = false;
	
	public void RadioactiveService__onServiceConnected(boolean bIsPlaying, Station currentStation, Song currentMusicMeta)
	{
		Log.i(RadioactiveApp.LOG_TAG, "Service is ready - init complete");
		// prefs is bound here, which must happen before onAppConfigLoaded reads it.
		setPrefs(RadioactivePrefs.shared());

		// The live stream is stopped when prefs report other media playing.
		if(RadioactiveAudioStatus.shared.getPlayerStatus().isPlaybackStarted() && prefs.bIsMediaPlaying)
			service.doStopPlayback();

		if (RadioactiveApp.shared.isNetworkAvailable())
		{
			String configUrl = RadioactiveApp.shared.getConfigUrl();
			String configFileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(configUrl);
			File configFile = new File(configFileName);

			// not even once we downloaded the config file
			if (!configFile.exists())
			{
				if (useLocalConfig)
				{
					// On the first run a bundled config seeds the cache and is loaded at once,
					// while a fresh copy is still downloaded.
					if (createConfigFileFromLocalConfig(configFile, "localConfig.json"))
					{
						onAppConfigLoaded();
						service.doDownloadAndStoreToCache(configUrl, false);
					}
					else
					{
						service.doDownloadAndStoreToCache(configUrl, false);
					}
				}
				else
				{
					service.doDownloadAndStoreToCache(configUrl, false);
				}
			}
			else
			{
				// A cached config is loaded straight away; fresh downloads come from the reload
				// posted by onAppConfigLoaded.
				onAppConfigLoaded();
			}

			String adsConfigUrl = RadioactiveApp.shared.getAdsConfigUrl();
			// The ads config is downloaded on every connect with network.
			service.doDownloadAndStoreToCache(adsConfigUrl, false);

			if (prefs.numConfigDownloads == 0 && prefs.bIsMediaPlaying)
			{
				// first time user
			}
		}
		else
		{
			// With no network at connect time, the no-config quit dialog shows at once.
			fQuitIfTooLong.run();
		}
	}
	
	private boolean createConfigFileFromLocalConfig(File configFile, String fileName)
	{
		boolean flag = false;
		AssetManager assetManager = getAssets();
		
		try
		{
			InputStream localConfigFileStream = assetManager.open(fileName);
			// The asset is first written to a file so FileUtils.copyFile can copy it; true is
			// returned only when that copy succeeds.
			File localConfigFile = createFileFromInputStream(localConfigFileStream);
			if(localConfigFile != null)
			{
				if (FileUtils.copyFile(localConfigFile, configFile))
				{
					flag = true;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return flag;
	}

	private File createFileFromInputStream(InputStream inputStream)
	{	
		try
		{
			// A fixed name in the app's files directory, overwritten on each call.
			String filePath = getApplicationContext().getFilesDir().getPath().toString() + "/" + "localConfig_temp.json";
			File localFile = new File(filePath);
			OutputStream outputStream = new FileOutputStream(localFile);
			byte buffer[] = new byte[1024];
			int length = 0;

			while ((length = inputStream.read(buffer)) > 0)
			{
				outputStream.write(buffer, 0, length);
			}
			
			outputStream.flush();
			outputStream.close();
			inputStream.close();

			return localFile;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	public void setUseLocalConfig(boolean flag)
	{
		useLocalConfig = flag;
	}
		
	@Override
	public void RadioactiveService__onServiceDisconnected()
	{					
		Log.e(RadioactiveApp.LOG_TAG, "Service disconnected, dying now");
		if (criticalError != null)
		{
		}
	}
	
	@Override
	public void RadioactiveService__onStartPlayback(Station musicStation)
	{			
		// When a special video plays, the stream start is cancelled so the video keeps the sound;
		// otherwise audio clips stop and the stream wins.
		if (specialPlayingMedia__videoPlayer != null)
		{
			service.doStopPlayback();
		}		
		else
		{
			stopSpecialAudioPlayback();
		}
		if (musicStation!=null) Analytics.ReportStationPlaybackStart(musicStation.id);
	}

	@Override
	public void RadioactiveService__onStartPlayback(AudioFileInformation audioFileInfo)
	{
	}

	@Override
	public void RadioactiveService__onStopPlayback()
	{		
		Analytics.ReportStationPlaybackStop();
	}

	@Override
	public void RadioactiveService__onStopAudioFilePlayback()
	{
	}
	
	@Override
	public void RadioactiveService__onPauseAudioFilePlayback()
	{
	}
	
	@Override
	public void RadioactiveService__onResumeAudioFilePlayback()
	{
	}

	@Override
	public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(int currentPosition) 
	{
	}

	@Override
	public void RadioactiveService__onMusicTotalDurationUpdate(int totalDuration) 
	{
	}
	
	@Override
	public void RadioactiveService__onAudioStreamStart(boolean oldEvent, Station musicStation)
	{
		if (musicStation != null)
			Analytics.ReportStationAudioStreamStart(musicStation.id);
	}
	
	@Override
	public void RadioactiveService__onAudioStreamStop(boolean oldEvent, Station musicStation, int streamDurationSeconds)
	{
		if (musicStation != null)
			Analytics.ReportStationAudioStreamStop(musicStation.id, streamDurationSeconds);
	}
	
	@Override
	public void RadioactiveService__onStopTimerActivated()
	{
	}
	
	@Override
	public void RadioactiveService__onStationChanged(Station musicStation)
	{
        // A station change re-checks the on-air program at once.
        runnable__checkShowOnAir.run();
	}	
	
	@Override
	public void RadioactiveService__onSongUpdate(Song musicMeta)
	{
	}
	
	@Override
	public void RadioactiveService__onMusicStatusUpdate(int statusStringResId, String statusParam)
	{
	}

	@Override
	public void RadioactiveService__onMusicBufferStatusUpdate(int percentFilled)
	{
	}

	@Override
	public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult result)
	{
	}

	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError)
	{
		// Downloads are matched by exact URL equality; any other URL is ignored here.
		if (fileUrl.equals(RadioactiveApp.shared.getConfigUrl()))
		{
			Log.i(RadioactiveApp.LOG_TAG, "App config updated - error ? " + bCompletedWithError + ", download attempts = " + downloadConfigAttempts);
			if (!bCompletedWithError) 
			{
				downloadConfigAttempts = 0;
				onAppConfigLoaded();
			}		
			else 
			{
				// Up to three retries: the counter goes 0, 1, 2 and the fourth failure in a row
				// gives up until a success resets it.
				if (downloadConfigAttempts < MAX_CONFIG_DOWNLOAD_ATTEMPTS)
				{
					service.doDownloadAndStoreToCache(RadioactiveApp.shared.getConfigUrl(), false);
					downloadConfigAttempts++;
				}
			}		
		}
		else if (fileUrl.equals(RadioactiveApp.shared.getAdsConfigUrl()))
		{			
			Log.i(RadioactiveApp.LOG_TAG, "Ads config updated - error ? " + bCompletedWithError);
			// A failed ads download is not retried here, so the ads reload loop ends.
			if (!bCompletedWithError) 
			{
				onAdsConfigLoaded();
			}
		}		
	}

	// ====================================================================================================

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(RadioactiveApp.shared.getMenuIdForName("main_menu"), menu);

        // The themed quit icon goes on the first item, so the quit entry must be first in the menu
        // resource.
        menu.getItem(0).setIcon(themesManager.getImageDrawable("menu__main_quit"));

        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bRet = true;
		
		if (item.getItemId() == RadioactiveApp.shared.getViewIdForName("quit")) {

			// Stops playback and then quits, which also kills the process.
			service.doStopPlayback();
			quit();
			return true;
		}
		else
		{
			bRet = super.onOptionsItemSelected(item);
		}

		return bRet;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return true;
	}

	// ============================================================================================================================================================================================================================================
	
	@Override
	public void View__closeChild(RadioactiveViewController child)
	{
		// The closing child's media stops first; only the app message controller is hidden,
		// released and cleared, after which the main view is shown.
		child.stopSpecialMediaPlaybackIfNeeded();
		
		if (child == view_appMessage) 
		{
			view_appMessage.setVisibility(View.GONE);
			view_appMessage.deflate();
			view_appMessage = null;
			showMainView();
		}		
	}	

	@Override
	public void View__viewClicked(RadioactiveViewController controller, View v)
	{
	}
	
	// ============================================================================================================================================================================================================================================
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Uri uri = intent.getData();
        // Only a URI starting with the configured Twitter callback URL is treated as an OAuth
        // response.
        if (uri != null && uri.toString().startsWith(RadioactiveApp.shared.getTwitterCallbackUrl()))
        {
        	contentSharer.twitterAPI.onOAuthUpdated(uri);
        }				        
	}
	
	// ============================================================================================================================================================================================================================================
	
	public void showView(String viewId)
	{
		if (viewId != null)
		{
        	// Only reports the view to analytics; a null id is skipped.
        	Analytics.ReportViewOpened(viewId);
		}
	}		
	
	// ============================================================================================================================================================================================================================================
	
	private Toast confirmExitToast;

	/**
	 * handler for "back"/"home" keys being pressed by the user
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bRet = true;
		
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
		{
			// the search key is consumed
		}
		else if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && event.getRepeatCount() == 0) 
		{		
			// Back and Home are handled in order: a special video is stopped first, then the popup
			// and the main view may consume the press, and only then does the exit prompt apply.
			if (specialPlayingMedia__videoPlayer != null)
		    {	
				stopSpecialVideoPlayback();
		    }
			else if (modalPopup != null && modalPopup.onBackButtonPressed())
			{
			}
			else if (view_main != null && view_main.onBackButtonPressed())
			{
			}
			else
			{
				// a first press shows a prompt, a second press within PRESS_BACK_TIME exits
				if (lastBackPressTime < (System.currentTimeMillis() - PRESS_BACK_TIME)) 
				{
					// With the default lastBackPressTime of 0, the first press always shows the
					// prompt; a press at t=0 then another at t=2000 ms exits, since 0 is not below
					// 2000-3000, while a second press at t=4000 shows the prompt again.
					confirmExitToast = Toast.makeText(getBaseContext(), themesManager.getText("app_backExitConfirmation"), PRESS_BACK_TIME);
					confirmExitToast.show();
					lastBackPressTime = System.currentTimeMillis();
				}
				else 
				{
					if (confirmExitToast != null)
					{
						confirmExitToast.cancel();
					}
					quit();
				}
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 15) 
		{		
			String verName = getApplicationVersionName();
			int verCode = getApplicationVersionCode();
			
			Toast.makeText(this, "Version:" + verName + " Code:" + verCode, Toast.LENGTH_LONG).show();
		}
		else
		{
			bRet = super.onKeyDown(keyCode, event);
		}
		
		return bRet;
	}	

	/**
	 * used to record last time user pressed back button for exit prompt
	 */
	private long lastBackPressTime = 0;
	
	// ============================================================================================================================================================================================================================================
	
	/**
	 * @return a disabled padding view to use as a footer in list views
	 */
	public View createListFooterView()
    {
		final TextView view = new TextView(this);
		// A fixed 350 px spacer that cannot be focused, clicked or selected.
		view.setHeight(350);
		view.setEnabled(false);
		view.setClickable(false);
		view.setFocusable(false);
		return view;
    }
	
	public TextView findTextViewById(int id)
	{
		View v = findViewById(id);
		// Returns null for a missing view or one of another type, rather than throwing a
		// ClassCastException.
		if (v!=null && !(v instanceof TextView)) v = null;
		return (TextView) v;
	}

	public ImageView findImageViewById(int id)
	{
		View v = findViewById(id);
		if (v!=null && !(v instanceof ImageView)) v = null;
		return (ImageView) v;
	}
	
	public Button findButtonById(int id)
	{
		View v = findViewById(id);
		if (v!=null && !(v instanceof Button)) v = null;
		return (Button) v;
	}

	public ImageButton findImageButtonById(int id)
	{
		View v = findViewById(id);
		if (v!=null && !(v instanceof ImageButton)) v = null;
		return (ImageButton) v;
	}
	
	public View findViewByName(String name)
	{
		// Resolves the name to an id through the app, so every ...ByName helper depends on that
		// lookup.
		return findViewById(RadioactiveApp.shared.getViewIdForName(name));
	}

	public TextView findTextViewByName(String name)
	{
		View v = findViewByName(name);
		if (v!=null && !(v instanceof TextView)) v = null;
		return (TextView) v;
	}

	public ImageView findImageViewByName(String name)
	{
		View v = findViewByName(name);
		if (v!=null && !(v instanceof ImageView)) v = null;
		return (ImageView) v;
	}
	
	public Button findButtonByName(String name)
	{
		View v = findViewByName(name);
		if (v!=null && !(v instanceof Button)) v = null;
		return (Button) v;
	}

	public ImageButton findImageButtonByName(String name)
	{
		View v = findViewByName(name);
		if (v!=null && !(v instanceof ImageButton)) v = null;
		return (ImageButton) v;
	}

	public WebView findWebViewByName(String name)
	{
		View v = findViewByName(name);
		if (v!=null && !(v instanceof WebView)) v = null;
		return (WebView) v;
	}

	// ============================================================================================================================================================================================================================================
	
	public static enum InitLoadingType 
    {
    	Dialog,
    	Custom
    };
	
	/**
	 * true if the smartphone/user is present
	 */
	public boolean bIsUserPresent = true;	
	
	/**
	 * true if the activity is paused
	 */
	public boolean bIsPaused = false;
	
	/**
	 * Set in onCreate from the caller's argument.
	 */
	public boolean bUseActionbar = false;
	
	// ============================================================================================================================================================================================================================================
	
	/**
	 * the current rich media ad (audio or video, not splash ad) being played with sound
	 */
	public String specialPlayingMedia__audioUID = null;
	/**
	 * Non-null only while an audio clip started by playAudioFile is playing; cleared by
	 * stopSpecialAudioPlayback.
	 */
	public MediaPlayer specialPlayingMedia__audioPlayer = null;
	
	public String specialPlayingMedia__videoUID = null;	
	/**
	 * The video view of the clip currently playing, or null; startActivity, Back and
	 * onDeviceOrientationChanged all check it.
	 */
	public VideoView specialPlayingMedia__videoPlayer = null;
	/**
	 * Read by stopSpecialAudioPlayback to decide whether the video must stop too.
	 */
	public boolean specialPlayingMedia__videoHasSound = true;
	public boolean specialPlayingMedia__videoNeedFocus = false;
	
	/**
	 * Maps each clip uid to its cleanup runnable; every runnable removes its own entry, so each
	 * entry runs its cleanup at most once through stopMediaFile.
	 */
	public HashMap<String, Runnable> onCompletionCallbacks = new HashMap<String, Runnable>();
	
	// ====================================================================================================
			
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, OnActivityResultCallback> onActivityResultCallbacks = new HashMap<Integer, OnActivityResultCallback>();

	// ====================================================================================================
	
	public final Handler mHandler = new Handler();
	
	/**
	 * Dismissed and cleared by onInitLoadingDismiss.
	 */
	public ProgressDialog loadingDialog = null;

	// ====================================================================================================
		
	public MainViewController view_main = null;
	/**
	 * Non-null while an app message is pending; showMainView shows it in place of the main view
	 * until View__closeChild clears it.
	 */
	public RadioactiveAppMessageViewController view_appMessage = null;
	
	public VideoView videoView = null;
	public View videoViewContainer = null;	
	public ImageView splashAdView = null;
	
	// ====================================================================================================
	
	private RadioactivePrefs prefs =  RadioactivePrefs.shared();	
	
	// ====================================================================================================
	
	public AdsManager adsManager = null;
	/**
	 * Created in onCreate and closed in quit and onDestroy.
	 */
	public RadioactiveServiceConnection service = null;
	public ThemesManager themesManager = null;

	public RadioactiveContentSharer contentSharer = null;
	
	public String lastFavSong = "";
	public String lastSongVoted = "";
	
	// -------------------------------------------------------------------------------------------
	
	@SuppressWarnings("deprecation")
	protected void setTheme()
	{
		// Holo Light without action bar from SDK 11, the black no-title theme before that.
		if (Build.VERSION.SDK_INT >= 11)
		{
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		else
		{
			setTheme(android.R.style.Theme_Black_NoTitleBar);
		}
	}
	
	// -------------------------------------------------------------------------------------------
    
    private RadioactiveViewController viewController = null;
    
    /**
     * Set by RadioactiveService__onCriticalError.
     */
    protected RadioactiveService.CriticalError criticalError = null;

    public GestureDetector gestureScanner;

	// ----------------------------------------------------------------------------------------------------
	
	protected final Runnable runnable__checkShowOnAir = new Runnable()
	{
		// Kept inside the runnable across runs, so it holds the program seen on the previous
		// check.
		private ProgramItem lastProgram = null;
		
		@Override
		public void run()
		{
            boolean bJustStartedShow = false;
			RadioactivePrefs prefs = RadioactivePrefs.shared();
			ProgramItem program = prefs.nowPlayingProgram();

            if(program == null)
            {
                // A show ending, from a program to none, also counts as a change, and the view is
                // told with a null program.
                if(lastProgram != null)
                {
                    bJustStartedShow = true;
                }
            }
            else
            {
                // A new item id, or the first program after none, counts as a newly started show.
                if(lastProgram == null || !program.itemId.equals(lastProgram.itemId))
                {
                    bJustStartedShow = true;
                }
            }

            lastProgram = program;
            // Polls every 5 seconds and waits 10 seconds after a change; for example, a show
            // starting makes the next check 10000 ms later.
            int delay = 5000;
            if(bJustStartedShow)
            {
                prefs.currentProgram = program;
                if (view_main!=null) view_main.onOnAirProgramUpdated(program);
                delay = 10000;
            }

            // Re-posts itself, so the loop runs until onDestroy clears mHandler.
            mHandler.postDelayed(runnable__checkShowOnAir, delay);
		}
	};

}

// ==================================================================================================================================================================================================================================================
