/*
 * Runs the main screen of a station-streaming app: onCreate starts the tracking, analytics and
 * Facebook session helpers, builds a hidden main view, then either plays a splash ad from
 * adsManager or runs fLaunchApp directly, which shows the main view or a loading view. Once the
 * app config loads, onAppConfigLoaded sets up the view pager and the menu, then either requests a
 * splash video ad through Phantom (session open) or shows the Facebook login screen. The ad
 * response is played in videoView; close, click-through, completion, player errors and failed
 * requests all end in disableVideoAndGoToMain, which starts the last-played or default station and
 * sets isAppStarted so later ad callbacks do nothing. Small helpers keep values and voted song ids
 * in this activity's preferences and notify ConfigLoadedListeners after each successful config
 * load.
 */
package net.misalia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.adobe.mobile.AudienceManager;
import com.adobe.mobile.Config;
import com.obleno.phantom.AdRequestObjectInterface;
import com.obleno.phantom.AdResponse;
import com.obleno.phantom.Phantom;
import com.obleno.phantom.handlers.AdRequestHandlerInterface;
import com.obleno.utils.PhantomError;
import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.tagmanager.Container;
import com.google.tagmanager.ContainerOpener;
import com.google.tagmanager.DataLayer;
import com.google.tagmanager.TagManager;
import com.tornerix.android.adm.KruxTracker;
import com.lotame.android.CrowdControl;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.misalia.gtm.GTMTags;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.ads.Ad;
import sg.vallavio.obleno.Obleno;
import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.api.SocialProfileFacebook;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.audio.Station;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.utils.IntentSupport;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.http.HttpResponse;
import sg.vallavio.utils.http.HttpUtils;
import sg.vallavio.views.controllers.alarm_sleep.AlarmReceiver;
import sg.vallavio.views.controllers.common.LoadingViewController;
import sg.vallavio.views.controllers.common.MainViewController;
import sg.vallavio.views.controllers.web.WebViewController;

import views.BasicInfoDialogView;
import views.facebook.FacebookLoginViewController;

/**
 * view_main, videoView, videoViewContainer, splashAdView, service, mHandler, adsManager,
 * themesManager and bQuit are not declared here and come from RadioactiveActivity.
 */
public class XMainActivity extends RadioactiveActivity {

	/**
	 * Created by fLaunchApp when no config download has completed yet; dismissLoadingScreen
	 * removes it from the main view and sets it back to null.
	 */
	public LoadingViewController loadingView = null;
	/**
	 * Set by showFBLogin and torn down (hidden, removed, deflated, nulled) by
	 * dismissLoadingScreen, playOblenoVideoAds and the basic-info dialog, which all check it for
	 * null first.
	 */
	private FacebookLoginViewController fb_login = null;
	/**
	 * Set by showFBLogin so that a later config load with a closed session does not build the
	 * login screen a second time.
	 */
	private boolean isFBPrompt = false;
	/**
	 * When true, playRadioStationStream still marks the app as started but neither stops nor
	 * starts any playback.
	 */
	private boolean bIsStoppedByUser = false;
	/**
	 * Becomes true only in playRadioStationStream; after that the ad handler callbacks and the
	 * Facebook session callback no longer request or play the splash video ad.
	 */
	private boolean isAppStarted = false;
	/**
	 * Set from outside through setIsVideoPlayed; onResume uses it once to restart a stopped stream
	 * and then clears it.
	 */
	private boolean isVideoPlayed = false;

	public static String PUSH_NOTIFICATION_TITLE;

	public static final String VOTED_SONG_ID = "voted.song.id";
	/**
	 * Read by isFirstLaunch with a default of true, so a missing key counts as a first launch.
	 */
	public static final String IS_FIRST_LAUNCH = "app.bIsFirstLaunch";
	public static final String LAST_PLAYED_STATION_ID = "last.played.station.id";
	/**
	 * Sent with the device advertising id to AudienceManager.setDpidAndDpuuid by the background
	 * thread in onCreate.
	 */
	public static final String ADOBE_DPID = "13920";

	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME =
			"onServerExpirationTimeMs";

	private static final int LOTAME_SDK_TIMEOUT_MILLIS 	= 5000;

	public static final String FACEBOOK_PUBLISH_STREAM_PERMISSION_KEY = "publish_actions";
	public static final String FACEBOOK_USER_BIRTHDAY_PERMISSION_KEY = "user_birthday";
	public static final String LOGIN_INFORMATION_USER_FACEBOOK_ID = "fb_id";
	/**
	 * Read together with IS_RESUMED_FROM_PHOTOVIEW in onResume, which adds the logout options to
	 * the menu only when both flags are true.
	 */
	public static final String IS_LOGGED_IN_FROM_PHOTOVIEW = "app.bIsLoggedInFromPhotoView";
	public static final String IS_RESUMED_FROM_PHOTOVIEW = "app.bIsResumedFromPhotoView";
	public static final String OBLENO_KEY = "passed.obleno";

	public Typeface boldTextType;
	public UiLifecycleHelper fbUiLifecycleHelper;
	/**
	 * Set only by a successful onAppConfigLoaded; until then the Facebook session callback ignores
	 * an opened session, so no profile request, menu change or ad request happens before the
	 * config exists.
	 */
	private boolean configLoaded = false;

	@Override
	protected void onStart() {
		super.onStart();
		// ccHttp exists only when the app config supplies a non-empty lotame_id.
		if(ccHttp != null) {
			ccHttp.startSession();
		}
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState)	{

		// The pager's pages need this activity's service and data layer in their onCreate, so they
		// are built anew by the pager rather than restored before those exist.
		if (savedInstanceState != null) savedInstanceState.remove("android:support:fragments");
		super.onCreate(savedInstanceState, R.layout.app, true, false, null);


		// use the local config on first launch only
		if(isFirstLaunch()) {
			setUseLocalConfig(true);
		}else{
			setUseLocalConfig(false);
		}

		Crashlytics.start(this);

		// A tracker is created only for a non-empty krux_id; otherwise getKruxTracker returns null
		// and each caller checks for that.
		String lKruxId = XApplication.shared.getString("krux_id");

		if(!StringUtils.IsNullOrEmpty(lKruxId) && kruxTracker == null) {
			kruxTracker = new KruxTracker(this, lKruxId, true);
		}

		// get device id
		Config.setContext(getApplicationContext());
		Config.setDebugLogging(true);

		// getAdvertisingIdInfo blocks, so it runs on its own thread; every failure is only
		// printed, and a null id leaves the AudienceManager ids unset.
		final Thread t = new Thread() {
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(XMainActivity.this);
					String uid = adInfo.getId();
					if(uid != null) AudienceManager.setDpidAndDpuuid( ADOBE_DPID,uid);
				}catch (IllegalStateException e1) {
					e1.printStackTrace();
				}catch (GooglePlayServicesRepairableException e1) {
					e1.printStackTrace();
				}catch (IOException e1) {
					e1.printStackTrace();
				}catch (GooglePlayServicesNotAvailableException e1) {
					e1.printStackTrace();
				}
			}
		};
		t.start();


		// Any failure, such as a missing font asset, is swallowed, which leaves boldTextType null
		// and customApplicationFont unchanged.
		try {
			themesManager.customApplicationFont = Typeface.createFromAsset(getAssets(),"Arial.ttf");
			boldTextType  =  Typeface.createFromAsset(getAssets(),"Helvetica_Bold.ttf");
		} catch (Throwable th) {
		}


		// fill the set of live station ids
		this.liveStationIds.clear();
		// getArrayString is called again for the loop; a null result leaves the set empty after
		// the clear.
		if(RadioactiveApp.shared.getArrayString("live_station_ids") != null) {
			for (String lId : RadioactiveApp.shared.getArrayString("live_station_ids")) {
				if(!this.liveStationIds.contains(lId)) {
					this.liveStationIds.add(lId);
				}
			}
		}


		//Lotame
		String lLotameId = XApplication.shared.getString("lotame_id");
		// The id must be numeric, since Integer.parseInt throws NumberFormatException on any other
		// text and it is not caught here.
		if(!StringUtils.IsNullOrEmpty(lLotameId)) {
			ccHttp = new CrowdControl(this,Integer.parseInt(lLotameId));
		}

		// gtm 
		TagManager mTagManager = TagManager.getInstance(this);
		// The container arrives later through the notifier; mContainer is volatile so the value
		// written in that callback is visible to other threads.
		ContainerOpener.openContainer(
				mTagManager,             // TagManager instance.
				((XApplication)XApplication.shared).getGTMContainerId(),  // Container ID.
				ContainerOpener.OpenType.PREFER_NON_DEFAULT,    // Prefer cached Container.
				null,                          // No timeout.
				new ContainerOpener.Notifier() {
					@Override
					public void containerAvailable(Container container) {
						XMainActivity.this.mContainer = container;
					}
				});

		// This data layer receives the open-screen tags pushed in showFBLogin.
		mDatalayer = TagManager.getInstance(this).getDataLayer();

		comScore.setAppContext(this);
		comScore.enableAutoUpdate();

		// getAppLabel falls back to "Unknown", so the name is skipped only when the label itself
		// is empty.
		if(!StringUtils.IsNullOrEmpty(getAppLabel(this))) {
			comScore.setAppName(getAppLabel(this));
		}

		// Called on each Facebook session state change, including the login started from the login
		// screen; a closed session only prints the exception, if any.
		fbUiLifecycleHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					if(configLoaded) {
						// make request to the /me API
						if(!requesting) {
							// requesting stops a second /me request while one is in flight; it is
							// reset only when a user object comes back, so a response without a
							// user blocks later requests.
							requesting = true;
							Request.newMeRequest(session ,	new Request.GraphUserCallback() {
								// callback after Graph API response with user object
								@Override
								public void onCompleted(GraphUser user, Response response) {
									if (user != null) {
										// Set facebook user to shared prefs
										SocialProfileFacebook user_profile_fb = new SocialProfileFacebook(user.getInnerJSONObject());
										RadioactivePrefs.shared().setFacebookUser(user_profile_fb, XMainActivity.this);										
										// Besides the profile, the URL parameters derived from it
										// are stored for later ad requests.
										RadioactivePrefs.shared().setOblenoUrlParams(user_profile_fb.getAWSParamsFromFacebookProfile());
										requesting = false;
									}
								}
							}).executeAsync();
						}

						((XMainViewController)view_main).menuViewController.addLogoutOptionsToMenu();

						Toast.makeText(XMainActivity.this, themesManager.getText("common_msg_logged_in_fb"), Toast.LENGTH_SHORT).show();

						// A login that completes after the stream has started does not request the
						// splash video ad again.
						if(!isAppStarted) {
							requestVideoAds();
						}

					}
				} else {
					if (exception != null) {
						exception.printStackTrace();
					}
				}
			}
		});
		// The helper needs every lifecycle call; onResume, onPause, onActivityResult and
		// onSaveInstanceState in this class forward to it as well.
		fbUiLifecycleHelper.onCreate(savedInstanceState);

		final RadioactivePrefs prefs = RadioactivePrefs.shared();

		// Init main view 
		this.initViewMain();
		this.setViewController(this.view_main);

		// Stays hidden until showMainView or disableVideoAndGoToMain makes it visible.
		this.view_main.setVisibility(View.GONE);

		// Passed to the splash ad players as their finish callback and also run directly when no
		// ad plays; it clears the splash-playing flags first so showMainView is allowed to show
		// the main view.
		final Runnable fLaunchApp = new Runnable() {

			@Override
			public void run() {

				// hide client spot
				videoView.setVisibility(View.GONE);
				splashAdView.setVisibility(View.GONE);

				// dissmiss pre roll
				prefs.bIsMediaPlaying = false;
				prefs.currentSplashAdPlaying = null;

				// A count of 1 or more means a config is already available, so the main view is
				// shown at once; with 0 the loading view waits for the download unless the app is
				// quitting.
				if (prefs.numConfigDownloads > 0) {
					showMainView();
				} else {
					if (!bQuit) {
						loadingView = new LoadingViewController(
								XMainActivity.this,
								findViewById(R.id.main__view_loading),
								XMainActivity.this, true);
						loadingView.setVisibility(View.VISIBLE);
					}
				}
			}

		};

		final String defaultStationId =
				prefs.getDefaultStationId(true);

		boolean bAdPlayed = false;
		// Picks the next playable ad for the default station, asking for the video type in the
		// "splash" placement.
		final Ad splashAd = adsManager.nextPlayableAd(defaultStationId,
				Ad.AdType.video.name(), "splash");
		// If opening when playing in background etc, skip client spot.
		if (!RadioactiveAudioStatus.shared.bPlaybackStarted && splashAd != null) {
			// While bIsMediaPlaying is true showMainView leaves the main view hidden, so nothing
			// appears over the ad.
			prefs.bIsMediaPlaying = true;
			prefs.currentSplashAdPlaying = splashAd;
			// Cancels the pending fQuitIfTooLong callback on mHandler while the splash ad is
			// shown.
			mHandler.removeCallbacks(fQuitIfTooLong);
			// Video ads go to the video view and any other type to the splash image view; each
			// player returns non-null only when it actually started.
			if (Ad.AdType.video == splashAd.type()) {
				bAdPlayed = playVideoAd(videoView.getClass().getSimpleName(),
						splashAd, true, true, fLaunchApp, true) != null;
			} else {
				bAdPlayed = playSplashAd(splashAdView.getClass().getSimpleName(),
						splashAdView, splashAd, fLaunchApp, true) != null;
			}

			// A player that did not start will never call fLaunchApp, so it is run here to avoid a
			// blank screen.
			if (!bAdPlayed) {
				fLaunchApp.run();
			}

		} else {
			fLaunchApp.run();
		}
	}

	private boolean requesting = false;

	/**
	 * isFBPrompt is set first so onAppConfigLoaded never builds a second login screen; the screen
	 * is pushed as "Login Page" to the data layer, the Krux tracker, AudienceManager and Lotame.
	 */
	private void showFBLogin() {
		isFBPrompt = true;

		fb_login = new FacebookLoginViewController(this, findViewById(R.id.main__facebook_login), this);
		if(this.loadingView != null) {
			this.loadingView.getProgressLoadingCircle().setVisibility(View.GONE);
		}

		if (this.fb_login != null) {

			// GTM
			this.mDatalayer.push(GTMTags.createOpenScreenTags("Login Page"));
			// krux
			if(this.getKruxTracker() != null) this.getKruxTracker().trackPageView("Login Page", GTMTags.createOpenScreenBundles("Login Page"), null);
			this.pushAdobeTag(GTMTags.createOpenScreenTags_Adobe("Login Page"));
			// lotame
			if(this.getLotameHTTP() != null) {
				this.getLotameHTTP().add("seg", GTMTags.triggerOpenScreenTags_Lotame("Login Page"));
				this.getLotameHTTP().bcpAsync();
			}

			this.fb_login.controllerView.bringToFront();
			this.fb_login.controllerView.setVisibility(View.VISIBLE);

			// init components here ...
			this.fb_login.getCancelButton().setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					requestVideoAds();
				}
			});
		}
	}

	/**
	 * Filled once in onCreate from live_station_ids; the HashSet already drops duplicate ids.
	 */
	private final HashSet<String> liveStationIds = new HashSet<String>();


	/*************************************************************************************************************************
	 * ObleNo Integration
	 *************************************************************************************************************************/

	private ImageButton btn_close = null;
	/**
	 * The same instance sends the ad request and later the tracking events for its response.
	 */
	private Phantom phantom = new Phantom();
	private OblenoVideoAdRequestHandler videoAdRequestHandler = null;
	private AdRequestObjectInterface adRequestObject = null;
	private KruxTracker kruxTracker = null;
	private CrowdControl ccHttp;

	// listeners
	public interface ConfigLoadedListener {
		void onXPrefsConfigLoaded();
	}
	/**
	 * Listeners must not add or remove themselves inside onXPrefsConfigLoaded, because the list is
	 * walked with a for-each loop; one added twice is called twice.
	 */
	private List<ConfigLoadedListener> listeners = new ArrayList<ConfigLoadedListener>();

	// private class
	private class OblenoVideoAdRequestHandler implements AdRequestHandlerInterface {

		@Override
		public void onResponseError(PhantomError adError) {
			if(!isAppStarted) {
				dismissLoadingScreen();
				disableVideoAndGoToMain();	
			}
		}

		@Override
		public void onResponseReady(AdResponse adResponse) {

			if(!isAppStarted) {
				playOblenoVideoAds(adResponse);	
			}
		}

	}


	// return the current instance of krux_tracker
	public KruxTracker getKruxTracker() {
		return this.kruxTracker != null ? this.kruxTracker : null;
	}

	/**
	 * return lotame
	 */
	public CrowdControl getLotameHTTP() {
		return this.ccHttp;
	}

	/**
	 * Sends the tags to AudienceManager; the segment data passed back to the callback is ignored.
	 */
	public void pushAdobeTag(Map<String, Object> pTags) {
		AudienceManager.signalWithData(pTags, new AudienceManager.AudienceManagerCallback<Map<String, Object>>() {

			@Override
			public void call(Map<String, Object> arg0) {

			}
		});
	}

	private volatile Container mContainer;
	public DataLayer mDatalayer;

	@Override
	public void	onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	protected RadioactivePrefs initPrefs() {
		// The prefs object is built with this activity's handler.
		return new XPrefs(this, this.mHandler);
	}

	@Override
	protected RadioactiveViewController	initViewMain() {
		return	this.view_main = new XMainViewController(
				this, this.findViewById(R.id.main__view_main), this);
	}

	@Override
	public boolean onAdClicked(Ad ad) {
		boolean rtn = false;
		if (ad != null) {
			final	String	clickthru = StringUtils.NullIfEmpty(ad.clickthruUrl());

			if (null != clickthru) {
				rtn = true;

				// clickthru
				final String u = clickthru;
				final int ptrEq = u.indexOf("&link=");

				// Everything after the first "&link=" (or the whole URL without one) is the target. tel, sms and mailto
				// targets are handed to the system, and the full clickthrough URL is still pinged
				// so the click is counted.
				final String f = ptrEq < 0 ? u : u.substring(ptrEq + "&link=".length());
				// if it's a Intent that can be handled then launch it, otherwise
				// load in webview
				if (f.startsWith("tel") || f.startsWith("sms")
						|| f.startsWith("mailto")) {
					IntentSupport.launchSpecialActivityFromUrl(Uri.decode(f),
							this);

					HttpUtils.PINGUrl(clickthru);
				} else {
					// Any other target opens the full clickthrough URL, not f, in a web view
					// pushed onto the main view's stack.
					this.view_main.showView(
							new WebViewController(
									this,
									LayoutInflater.from(this).inflate(
											R.layout.common_webview, null), this,
									clickthru), MainViewController.ShowType.STACK_NEW);
				}
			}
		}

		return rtn;
	}

	/**
	 *		Show main view instead of video ad
	 */
	@Override
	protected void	showMainView() {
		if (!XPrefs.shared().bIsMediaPlaying) {

			if (this.view_appMessage != null) {
				this.view_main.setVisibility(View.GONE);
				this.view_appMessage.setVisibility(View.VISIBLE);
			}
			else {
				this.view_main.setVisibility(View.VISIBLE);
			}
		}

		findViewById(R.id.main__lbl_loading).setVisibility(View.GONE);
	}

	@Override
	public void View__closeChild(RadioactiveViewController child) {

		if (child == this.view_appMessage) {
			this.view_appMessage.setVisibility(View.GONE);
			this.view_appMessage.deflate();
			this.view_appMessage = null;

			this.showMainView();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;

		if(item.getItemId() != R.id.quit) {
			bResult =  super.onOptionsItemSelected(item);
		}
		else {
			this.quit();
		}

		return bResult;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}


	@Override
	protected void onNewIntent(Intent intent) {
		Intent curIntent = intent;
		long curIntentTime = curIntent.getLongExtra("alarm_received_time", 0);
		long lastNewIntentDate = RadioactivePrefs.shared().getPrefsLong("alarm_received_time", 0);

		if (AlarmReceiver.class.toString().equals(curIntent.getType())
				&& (lastNewIntentDate == 0 || curIntentTime > lastNewIntentDate)) {
			//get alarm information
			boolean isToStartStream =  curIntent.getBooleanExtra("key_alarm_time", false);
			if (isToStartStream) {
				((XMainViewController)this.view_main).alarmActivated();
				// remove the extra so the same intent is not handled again
				curIntent.removeExtra("key_alarm_time");
			}

			// The receive time is saved even when the stream is not started, and setIntent makes
			// getIntent return this intent.
			RadioactivePrefs.shared().setPrefsLong("alarm_received_time", curIntentTime);
			this.setIntent(curIntent);
		}
		else {
			super.onNewIntent(intent);
		}
	}


	@Override
	public void RadioactiveService__onStopTimerActivated() {
		// The sleep view is updated after the superclass has handled the stop timer.
		super.RadioactiveService__onStopTimerActivated();
		((XMainViewController) this.view_main).sleepActivated();
	}

	@Override
	public void RadioactiveService__onObleNoAdAvailable(
			OblenoParserResult obleNo) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key is consumed, so it opens nothing.
		return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
	}



	@Override
	protected boolean onAppConfigLoaded() {
		boolean success = super.onAppConfigLoaded();

		if (success) {
			// Later config loads leave the existing pager as it is.
			if(!viewPagerInitialized) {
				((XMainViewController)this.view_main).setupViewPager();
				viewPagerInitialized = true;
			}

			if(Session.getActiveSession() != null) {
				// Check if facebook login session is opened
				if (Session.getActiveSession().isOpened()) {
					requestVideoAds();
				}
				else {
					if(!isFBPrompt) {
						showFBLogin();
					}
				}
			}

			if(this.view_main != null) {
				// More than one station gives initMenu(true); a list of 0 or 1 station gives
				// initMenu(false).
				if(XPrefs.shared().stationsList.size() > 1) {
					((XMainViewController)this.view_main).menuViewController.initMenu(true);
				}
				else { 
					((XMainViewController)this.view_main).menuViewController.initMenu(false);	
				}
			}
			this.configLoaded = success;
			this.notifyConfigLoaded();
		}

		return success;
	}

	/**
	 * The last-played station is preferred over the default one; with no station or no Obleno info
	 * for it nothing is requested, so the handler never runs and playback is not started from
	 * here.
	 */
	private void requestVideoAds() {
		// request for video ads
		// find station where is the last played station
		Station station = null;
		if (!StringUtils.IsNullOrEmpty(RadioactivePrefs.shared().getLastPlayedStationIdFromPrefs())) {
			station = RadioactivePrefs.shared().getStationOrDefault(
					RadioactivePrefs.shared().getLastPlayedStationIdFromPrefs());
		}
		else {
			// default station if none selected
			station = RadioactivePrefs.shared().getStationOrDefault(
					XApplication.shared.getDefaultStationId());
		}

		if (station != null) {
			Obleno	oblenoInfo = getOblenoInfoFromPrefs(station.id);
			if (oblenoInfo != null) {
				// send endpoint for video ads
				this.videoAdRequestHandler = new OblenoVideoAdRequestHandler();
				// The request times out after 5000 ms and targets the station's splash video zone
				// on a fixed server, with the package name as referrer.
				this.adRequestObject = new AdRequestObjectInterface();
				this.adRequestObject.timeout = 5000;
				this.adRequestObject.zoneId = String.valueOf(oblenoInfo.getSplashVideoZoneId());
				this.adRequestObject.server = "radioactive.obleno.com";
				this.adRequestObject.referrer = "http://" + getPackageName();

				// custom tag template
				String tagsArray = "";
				// For station 42 and a profile with gender male born 03/15/1990 the tags are
				// stationid=42&gender=male&dob_iso=1990-03-15; a birthdate that fails to parse
				// leaves out only dob_iso.
				tagsArray = tagsArray + "stationid=" + station.id;

				// ad user profile params
				SocialProfileFacebook fbUser = XPrefs.shared().getFacebookUser(false);
				if (fbUser != null) {
					tagsArray = tagsArray + 
							"&gender=" + String.valueOf(fbUser.gender);

					// convert MM/dd/yyyy to yyyy-MM-dd
					if (!StringUtils.IsNullOrEmpty(fbUser.birthdate)) {
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
						try {
							Date birthdate = simpleDateFormat.parse(fbUser.birthdate);
							String newBDFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(birthdate);
							tagsArray = tagsArray + 
									"&dob_iso=" + newBDFormat;
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}

				// The whole tag string is URL-encoded as one value, so its & and = characters are
				// escaped too.
				this.adRequestObject.tagsArray = StringUtils.URLEncode(tagsArray);
				// Each of these exceptions from requestAd removes the loading and login views and
				// starts the stream without an ad; other exceptions are not caught here.
				try {
					this.phantom.requestAd(this.adRequestObject, this.videoAdRequestHandler, this);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();	
					dismissLoadingScreen();
					disableVideoAndGoToMain();
				} catch (SecurityException e) {
					e.printStackTrace();
					dismissLoadingScreen();
					disableVideoAndGoToMain();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					dismissLoadingScreen();
					disableVideoAndGoToMain();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
					dismissLoadingScreen();
					disableVideoAndGoToMain();
				}
			}
		}
	}


	/**
	 * Removes the loading and login views, then plays the ad only while the app has not started; a
	 * response without a media source goes straight to the stream.
	 */
	private void playOblenoVideoAds(final AdResponse adResponse) {

		dismissLoadingScreen();

		if(this.fb_login != null) {
			// hide the view ?
			this.fb_login.controllerView.setVisibility(View.GONE);
			((ViewGroup) this.view_main.controllerView).removeView(this.fb_login.controllerView);
			this.fb_login.deflate();
			this.fb_login = null;
		}

		if (!isAppStarted) {
			if (adResponse != null && adResponse.mediaFile != null && !StringUtils.IsNullOrEmpty(adResponse.mediaFile.source)) {

				btn_close = this.findImageButtonByName("videoview__btn_close");
				btn_close.setImageDrawable(themesManager.getImageDrawable("pastad__btn_close"));
				btn_close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(videoView.isPlaying()) {
							videoView.stopPlayback();
						}

						trackVideoAdsEvent(adResponse, "AdUserClose");
						disableVideoAndGoToMain();
					}
				});

				this.view_main.setVisibility(View.GONE);
				videoViewContainer.setVisibility(View.VISIBLE);
				videoView.setVisibility(View.VISIBLE);
				btn_close.setVisibility(View.VISIBLE);

				try { 
					// A bad URI is only printed; start is still called.
					videoView.setVideoURI(Uri.parse(adResponse.mediaFile.source));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				videoView.start();
				videoView.requestFocus();
				// Each prepare sends the start and impression events together.
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						trackVideoAdsEvent(adResponse, "AdVideoStart");
						trackVideoAdsEvent(adResponse, "AdImpression");
					}
				});

				// Only a press (ACTION_DOWN) on an ad with a clickthrough opens it in an outside
				// app, tracks the click and ends the ad; returning false leaves the touch
				// unconsumed.
				videoView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(!StringUtils.IsNullOrEmpty(adResponse.clickThru)) {
								// open link
								Intent webIntent = new Intent(Intent.ACTION_VIEW);
								webIntent.setData(Uri.parse(adResponse.clickThru));
								startActivity(webIntent);

								trackVideoAdsEvent(adResponse, "AdClickTracking");

								videoView.stopPlayback();
								disableVideoAndGoToMain();
							}
						}
						return false;
					}
				});


				// On a normal finish the completion is tracked before the stream starts.
				this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						videoViewContainer.setVisibility(View.GONE);
						videoView.setVisibility(View.GONE);

						videoView.stopPlayback();
						view_main.setVisibility(View.VISIBLE);

						trackVideoAdsEvent(adResponse, "AdVideoComplete");
						disableVideoAndGoToMain();

					}
				});


				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener and the stream is started only once from here.
				this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {

						disableVideoAndGoToMain();

						return true;
					}
				});


			}
			else {
				disableVideoAndGoToMain();
			}
		}

	}

	/**
	 * Can be called any number of times; each view is removed only if it still exists, and is
	 * nulled afterwards.
	 */
	private void dismissLoadingScreen() {
		if(this.loadingView != null) {
			// hide view ?
			this.loadingView.setVisibility(View.GONE);
			((ViewGroup) this.view_main.controllerView).removeView(this.loadingView.controllerView);
			this.loadingView.deflate();
			this.loadingView = null;
		}
		if(this.fb_login != null) {
			// hide the view ?
			this.fb_login.controllerView.setVisibility(View.GONE);
			((ViewGroup) this.view_main.controllerView).removeView(this.fb_login.controllerView);
			this.fb_login.deflate();
			this.fb_login = null;
		}
	}


	/**
	 * Hides the ad views, shows the main view and starts the station stream, which also marks the
	 * app as started.
	 */
	private void disableVideoAndGoToMain() {
		videoViewContainer.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
		view_main.setVisibility(View.VISIBLE);
		playRadioStationStream();
	}

	/**
	 * Each event is sent from an AsyncTask so phantom.trackEvent runs off the main thread; the
	 * nulls passed to execute are ignored by doInBackground.
	 */
	private void trackVideoAdsEvent(final AdResponse adResponse, final String eventName) {
		AsyncTask<Void, Integer, Void> _task = new AsyncTask<Void, Integer, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				phantom.trackEvent(adResponse, eventName);	
				return null;
			}

		};

		_task.execute(new Void[] {null, null, null});

	}

	private void playRadioStationStream() {
		// Set before the user check, so ad callbacks stop even when playback is not started.
		isAppStarted = true;

		if(!bIsStoppedByUser) {
			// Any current playback is stopped before the station is started.
			service.doStopPlayback();
			if(!StringUtils.IsNullOrEmpty(
					XPrefs.shared().getLastPlayedStationIdFromPrefs())) {
				String stationId = XPrefs.shared().getLastPlayedStationIdFromPrefs();
				if (!StringUtils.IsNullOrEmpty(stationId)) {
					// An id missing from stationsById starts nothing rather than falling back to
					// the default station.
					Station lastStationPlayed = XPrefs.shared().stationsById.get(stationId);
					if (lastStationPlayed != null) {
						((XMainViewController)this.view_main).doStartPlaybackWithStation(lastStationPlayed);
					}
				}
				else {
					((XMainViewController)this.view_main).doStartPlaybackWithStation(
							XPrefs.shared().stationsById.get(		
									XApplication.shared.getDefaultStationId()));
				}
			}
			else {
				Station defaultStation = XPrefs.shared().stationsById.get(
						XApplication.shared.getDefaultStationId());
				if(defaultStation != null) {
					((XMainViewController)this.view_main).doStartPlaybackWithStation(
							defaultStation);
				}
			}
		}
	}

	/**
	 * Inline ObleNo parsing is only enabled for stations that have ObleNo info in the prefs.
	 * Other stations leave the service unchanged.
	 */
	public void setOblenoParameters(Station station) {
		if (station != null && getOblenoInfoFromPrefs(station.id) != null) {
			Obleno	oblenoInfo = getOblenoInfoFromPrefs(station.id);

			if (oblenoInfo != null) {
				String	afrBaseUrl			= oblenoInfo.getAfrBaseUrl();
				int		siis 				= oblenoInfo.getImagePrerollZoneId();
				int		siim 				= oblenoInfo.getImageMidrollZoneId();
				int		sits 				= oblenoInfo.getTextPrerollZoneId();
				int		sitm 				= oblenoInfo.getTextMidrollZoneId();

				// The AFR base URL and the image and text preroll and midroll zone ids are handed
				// to the service together.
				service.enableObleNoParsing(afrBaseUrl, siis, siim, sits, sitm);
			}
		}
	}


	/**
	 * Only String and Boolean values are written; any other type writes nothing, but the commit
	 * still runs. commit is synchronous and a failed write throws.
	 */
	public void	storeToSharedPrefs(String key, Object value) {
		SharedPreferences sharedPrefs = this.getPreference();
		SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

		// store string value
		if(value instanceof String) {
			prefsEditor.putString(key, value.toString());
		}
		// store boolean value
		else if(value instanceof Boolean) {
			prefsEditor.putBoolean(key, (Boolean) value);
		}

		boolean isCommited = prefsEditor.commit();
		if(!isCommited) {
			throw new RuntimeException("Unable to save into SharedPreferences.");
		}
	}

	public String readFromSharedPrefs(String key) {
		SharedPreferences sharedPrefs = this.getPreference();
		// Null when the key is missing; SharedPreferences throws ClassCastException if the key
		// holds a non-string value such as one written as a Boolean.
		return sharedPrefs.getString(key, null);
	}

	public boolean isFirstLaunch() {
		return this.getPreference().getBoolean(IS_FIRST_LAUNCH, true);
	}
	public boolean isStreamStoppedByUser() {
		return bIsStoppedByUser;
	}
	public void setIsStreamStoppedByUser(boolean bIsStoppedByUser) {
		this.bIsStoppedByUser = bIsStoppedByUser;
	}

	/**
	 * Voted ids are kept as one comma-joined string, e.g. "a" then "a,b"; an id containing a comma
	 * would be split apart on reading, and an id already present is not added again.
	 */
	public void	storeVotedSongIdToSharedPrefs(String songId) {
		if(!this.songVotedBefore(songId)) {
			SharedPreferences sharedPrefs = this.getPreference();
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			String serialized = sharedPrefs.getString(VOTED_SONG_ID, null);

			if(StringUtils.IsNullOrEmpty(serialized)) {
				prefsEditor.putString(VOTED_SONG_ID, songId);
			}
			else {
				List<String> list = new ArrayList<String>(
						Arrays.asList(
								TextUtils.split(serialized, ",")));
				if(!this.songVotedBefore(songId)) {
					list.add(songId);
					prefsEditor.remove(VOTED_SONG_ID);
					prefsEditor.putString(VOTED_SONG_ID, 
							TextUtils.join(",", list));
				}
			}

			boolean isCommited = prefsEditor.commit();
			if(!isCommited) {
				throw new RuntimeException("Unable to save into SharedPreferences.");
			}
		}
	}

	private HttpResponse getOblenoSplashAds(String oblenoSplashAdsUrl) {
		// Returns whatever HttpUtils.GET returns, null included.
		HttpResponse response;
		response = HttpUtils.GET(oblenoSplashAdsUrl, false);

		if(response == null) {
			response = null;
		}
		return response;
	}

	/**
	 * False for a null or empty id and when nothing is stored; otherwise true only on an exact
	 * match against one comma-separated entry.
	 */
	public boolean songVotedBefore(String songId) {
		boolean success = false;
		SharedPreferences sharedPrefs = this.getPreference();

		if(!StringUtils.IsNullOrEmpty(songId)) {
			String serialized = sharedPrefs.getString(VOTED_SONG_ID, null);
			if(!StringUtils.IsNullOrEmpty(serialized)) {
				List<String> list = new ArrayList<String>(
						Arrays.asList(
								TextUtils.split(serialized, ",")));
				if(list.contains(songId)) {
					success = true;
				}
			}
		}
		return success;
	}

	/**
	 * Removing a key that does not exist still commits; a failed commit throws.
	 */
	public void	removeFromSharedPrefs(String keyToRemove) {
		SharedPreferences sharedPrefs = this.getPreference();
		SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
		prefsEditor.remove(keyToRemove);

		boolean isCommited = prefsEditor.commit();
		if(!isCommited) {
			throw new RuntimeException("Unable to clean SharedPreferences.");
		}
	}

	@Override
	@SuppressLint("InlinedApi")
	public SharedPreferences getPreference() {
		int type = 0;
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			type = MODE_MULTI_PROCESS;
		}

		return this.getPreferences(type);
	}

	/**
	 * Calculate space available on device
	 */
	@SuppressWarnings("deprecation")
	public long getDeviceFreeSpace() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		return availableBlocks*blockSize;
	}


	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Log.e("Activity", String.format("Error: %s", error.toString()));
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				Log.i("Activity", "Success!");
			} 
		}); 

	} 

	@Override
	protected void onPause() {
		super.onPause();
		fbUiLifecycleHelper.onPause();

		//pause data collection
		Config.pauseCollectingLifecycleData();
	} 

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		fbUiLifecycleHelper.onResume();
		comScore.onEnterForeground();

		Config.collectLifecycleData(this);

		// When the flag is set and the player is not playing, the last-played station (or the
		// default one if none is stored) is started, as in playRadioStationStream; the flag is
		// then cleared.
		if(this.isVideoPlayed) {

			MusicPlayerStatus mpStatus = RadioactiveAudioStatus.shared.getPlayerStatus();
			if(!mpStatus.isPlaybackStarted()) {
				if(!StringUtils.IsNullOrEmpty(
						XPrefs.shared().getLastPlayedStationIdFromPrefs())) {
					String stationId = XPrefs.shared().getLastPlayedStationIdFromPrefs();
					if (!StringUtils.IsNullOrEmpty(stationId)) {
						Station lastStationPlayed = XPrefs.shared().stationsById.get(stationId);
						if (lastStationPlayed != null) {
							((XMainViewController)this.view_main).doStartPlaybackWithStation(lastStationPlayed);
						}
					}
					else {
						((XMainViewController)this.view_main).doStartPlaybackWithStation(
								XPrefs.shared().stationsById.get(		
										XApplication.shared.getDefaultStationId()));
					}
				}
				else {
					Station defaultStation = XPrefs.shared().stationsById.get(
							XApplication.shared.getDefaultStationId());
					if(defaultStation != null) {
						((XMainViewController)this.view_main).doStartPlaybackWithStation(
								defaultStation);
					}
				}
			}

			this.isVideoPlayed = false;	
		}

		// The photo-view flag is cleared after being read, so the menu is updated only on the
		// first resume after that view.
		if(XPrefs.shared().getPrefsBoolean(IS_RESUMED_FROM_PHOTOVIEW, false)) {
			if(XPrefs.shared().getPrefsBoolean(IS_LOGGED_IN_FROM_PHOTOVIEW, false)) {
				((XMainViewController)this.view_main).menuViewController.addLogoutOptionsToMenu();
			}
			XPrefs.shared().setPrefsBoolean(IS_RESUMED_FROM_PHOTOVIEW, false);
		}

	}

	public void setIsVideoPlayed(boolean isVideoPlayed) {
		this.isVideoPlayed = isVideoPlayed;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState); 
		fbUiLifecycleHelper.onSaveInstanceState(outState); 
	} 

	/**
	 * Returns "Unknown" when the package lookup fails.
	 */
	public String getAppLabel(Context pContext) {
		PackageManager lPackageManager = pContext.getPackageManager();
		ApplicationInfo lApplicationInfo = null;
		try {
			lApplicationInfo = lPackageManager.getApplicationInfo(
					pContext.getApplicationInfo().packageName,
					0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		return (String) (lApplicationInfo != null
				? lPackageManager.getApplicationLabel(lApplicationInfo)
						: "Unknown");
	}

	/**
	 * Returns the set itself, so changes made by the caller affect this activity's set.
	 */
	public HashSet<String> getLiveStationIds() {
		return this.liveStationIds;
	}

	@Override
	@SuppressLint("InlinedApi")
	public void setTheme() {

		if (android.os.Build.VERSION.SDK_INT >= 13) {
			this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		} else {
			this.setTheme(android.R.style.Theme_Black_NoTitleBar);
		}
	}


	/*****************************************************************************************************************************************
	 * 		Observer
	 *****************************************************************************************************************************************/
	private void notifyConfigLoaded() {
		for (ConfigLoadedListener listener : this.listeners) {
			listener.onXPrefsConfigLoaded();
		}
	}
	public void addListener(ConfigLoadedListener listener) {
		this.listeners.add(listener);
	}
	public void removeListener(ConfigLoadedListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Keeps setupViewPager to a single call across repeated config loads.
	 */
	private boolean viewPagerInitialized = false;

	/**
	 * Asks for birthdate, gender and email; Skip closes the dialog and removes the loading and
	 * login views.
	 */
	public void showBasicInfoCollectionForm() {

		final BasicInfoDialogView basicInfoView = new BasicInfoDialogView(this, this);

		final Dialog dlg = new AlertDialog.Builder(this)
		.setView(basicInfoView.controllerView)
		.setNegativeButton("Skip",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dismissLoadingScreen();

				if(fb_login != null) {
					// hide the view ?
					fb_login.controllerView.setVisibility(View.GONE);
					((ViewGroup) view_main.controllerView).removeView(fb_login.controllerView);
					fb_login.deflate();
					fb_login = null;
				}

			}
		})
		.setPositiveButton("Submit",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// overriden ...
			}
		}).create();

		dlg.show();

		// The Submit listener is replaced after show so the button no longer closes the dialog by
		// default; the dialog then stays open until the input passes the checks below.
		View	positiveButton = ((AlertDialog) dlg).getButton(Dialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar selectedBirthdate = basicInfoView.getSelectedBirthdate();

				int year = selectedBirthdate.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, hence the +1; values are not zero-padded, so 5
				// March 1990 becomes 1990/3/5.
				int month = (selectedBirthdate.get(Calendar.MONTH) + 1);
				int date = selectedBirthdate.get(Calendar.DATE);

				String selectedGender = basicInfoView.getSelectedGender();
				String enteredEmail = basicInfoView.getEmail();

				// An empty or malformed email shows a toast and leaves the dialog open.
				if(!StringUtils.IsNullOrEmpty(enteredEmail)) {
					if(Patterns.EMAIL_ADDRESS.matcher(enteredEmail).matches()) {

						JSONObject json_user = new JSONObject();
						try {
							// Gender is compared ignoring case; anything other than male or female
							// is stored as "unknown".
							if(selectedGender.equalsIgnoreCase("male") ||
									selectedGender.equalsIgnoreCase("female")) {
								json_user.put("gender", selectedGender);	
							}
							else { json_user.put("gender", "unknown");}
							json_user.put("birthday", new StringBuilder().append(year).append("/").append(month).append("/").append(date).toString());
							json_user.put("email", enteredEmail);
							new SocialProfileFacebook(json_user);	
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Only valid input closes the dialog and removes the loading and login
						// views.
						dlg.dismiss();

						dismissLoadingScreen();

						if(fb_login != null) {
							// hide the view ?
							fb_login.controllerView.setVisibility(View.GONE);
							((ViewGroup) view_main.controllerView).removeView(fb_login.controllerView);
							fb_login.deflate();
							fb_login = null;
						}	
					}
					else {
						Toast.makeText(XMainActivity.this, "Uhh.. seems that the email is not a valid one :(", Toast.LENGTH_SHORT).show();
					}
				}
				else {
					Toast.makeText(XMainActivity.this, "Can we have your email as well please?", Toast.LENGTH_SHORT).show();
				}		

			}
		});
	}



}
