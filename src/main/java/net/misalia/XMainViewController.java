/*
 * Drives the app's main screen. It builds a paged layout whose page indices depend on how many
 * stations are configured, slides a side menu in and out over it, and starts station playback,
 * optionally after an audio ad with a gallery overlay. It also reacts to playback-service
 * callbacks. The constructor loads the animations, sets up the banner and interstitial ads, builds
 * the navbar and menu controllers and registers with the service. setupViewPager must run before
 * doNavigation, onBackButtonPressed or either menu method, because viewPager and viewPagerLayout
 * are assigned only there. The page index fields, currentPage and isMenuRevealed are shared by
 * navigation, the back button and the menu gestures.
 */
package net.misalia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.FloatMath;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;

import net.misalia.station.tracking.RadioactiveStationStatsTrackingScheduler;

import sg.vallavio.ads.Ad;
import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveDrawableCacheManager;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.config.ChartItem;
import sg.vallavio.config.ChartItemsContainer;
import sg.vallavio.config.ProgramItem;
import sg.vallavio.config.ProgramItemsContainer;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.chart.ChartViewController;
import sg.vallavio.views.controllers.common.MainViewController;
import sg.vallavio.views.controllers.common.RadioactiveStackedViewControllerInfo;
import sg.vallavio.views.controllers.credit.CreditViewController;
import sg.vallavio.views.controllers.program.ProgramViewController;
import sg.vallavio.views.controllers.program.ProgramsViewController;
import sg.vallavio.views.controllers.song.SongInfoViewController;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.web.WebContentViewController;
import sg.vallavio.views.controllers.web.WebViewController;

import views.AMPMenuViewController;
import views.BlurEffectListFragment;
import views.CustomViewPager;
import views.NavbarViewController;
import views.ViewPagerAdapter;
import views.obleno.MissedOblenoViewController;
import views.contests.ContestsAndPromosViewController;
import views.entertainmentnews.EntertainmentNewsViewController;
import views.listeners.DFPBannerAdsListener;
import views.photos.PhotosViewController;
import views.podcasts.AMPPodcastsViewController;
import views.scribblelive.ScribbleLifeViewController;
import views.showsanddjs.ShowsAndDjsViewController;
import views.videos.VideosViewController;

/**
 * Implements the program, chart and song-info listener interfaces plus the gesture and touch
 * listeners, so one instance serves as delegate for child controllers and as the detector target
 * for the overlay that closes the menu.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB) @SuppressLint("UseSparseArrays")
public class XMainViewController extends MainViewController implements ProgramsViewController.Listener, ChartViewController.Listener, SongInfoViewController.Listener, GestureDetector.OnGestureListener, OnTouchListener {

	/**
	 * Passed to the stats tracking scheduler on every station playback start, together with the
	 * station id.
	 */
	private static final long TRACKING_FREQUENCY = 60000;
	/**
	 * Gap between pages, handed to setPageMargin in setupViewPager.
	 */
	private static final int VIEW_PAGER_MARGIN = 5;
	/**
	 * Theme resource names; kImgTitleBarResId becomes the title image of every bar built by
	 * createTitleBarFromTitle.
	 */
	public static final String kImgTitleBarCloseResId = "title__btn_back";
	public static final String kImgTitleBarRefreshResId = "common__hdr_btn_refresh";
	public static final String kImgTitleBarResId = "titlebar__img_title";

	/**
	 * Page indices into the view pager, computed in setupViewPager from the station count; all
	 * read 0 until that runs, so every page check below matches page 0 before then.
	 */
	public int APP_PAGE_ON_AIR, APP_PAGE_STATION_STREAMS, APP_PAGE_SHOWS_DJS, APP_PAGE_AMP_PODCASTS, APP_PAGE_NOW_TRENDING, APP_PAGE_CHAT_TWITTER, APP_PAGE_MY_FAVOURITES, APP_PAGE_MISSED_ADS, APP_PAGE_SCRIBBLE_LIVE, APP_PAGE_LOGOUT_FACEBOOK, APP_PAGE_ENTERTAINMENT_NEWS, APP_PAGE_CONTESTS_PROMOS, APP_PAGE_VIDEOS, APP_PAGE_PHOTOS;
	/**
	 * Stays 0 when the stations list is null or empty; totalStationsAvailable returns it, and both
	 * page layout and menu banner switching depend on it being above 1.
	 */
	private int numberOfStations = 0;
	public CustomViewPager viewPager;
	/**
	 * Created and loaded in setupDFPAds; it is put into bannerAdsLayout only once a banner has
	 * loaded.
	 */
	private PublisherAdView bannerAd;
	private PublisherInterstitialAd interstitialAd;
	private RelativeLayout bannerAdsLayout;
	/**
	 * Container slid sideways when the menu opens; null until setupViewPager assigns it.
	 */
	private View viewPagerLayout;
	/**
	 * Gallery overlay shown while an audio ad plays; ShowGalleryAd and HideGalleryAd skip it while
	 * it is null.
	 */
	public ImageView img_onplay_ad = null, img_albumArt;
	/**
	 * isMenuRevealed is changed only by revealMenuView and hideMenuView, and it is what stops
	 * either from starting its animations twice.
	 */
	protected boolean isMenuRevealed = false, bMenuContactShown = false;
	public boolean menuIsShown;
	/**
	 * Non-null only on first launch, from the constructor until the user taps it in onClick.
	 */
	public ImageView instructionView = null;
	private final int previousPage;
	/**
	 * Becomes true on the first loaded banner; a later load failure only notifies listeners and
	 * does not reset it.
	 */
	private boolean hasBannerAd;
	/**
	 * Receives every banner load result through notifyDFPBannerAdsAvailable; it is a plain list,
	 * so the same listener added twice is notified twice.
	 */
	private final ArrayList<DFPBannerAdsListener> bannerAdsListener;

	//ad image rotator
	public AdImageRotator rotateMetaAd;

	/**
	 * Created lazily on the first playback start and reused for every later station;
	 * stopStatsTrackingScheduler stops it without dropping it.
	 */
	private RadioactiveStationStatsTrackingScheduler statsTrackingScheduler;

	/**
	 * Menu width in pixels, used as the horizontal scroll offset of the pager layout and navbar
	 * while the menu is open.
	 */
	public final int width__menu;

	/**
	 * Loaded once in the constructor; revealMenu and navbar_slideInMenu run on opening, hideMenu
	 * and navbar_slideOutMenu on closing.
	 */
	private final Animation
	viewFade, revealMenu, hideMenu, menuSlideLeft, menuSlideRight, slideToLeft, slideToRight,
	menuSlideUp, menuSlideDown, navbar_slideOutMenu, navbar_slideInMenu;

	//navigation bar
	public final NavbarViewController navbarViewController;
	public AMPMenuViewController menuViewController;

	//current meta info
	public final View view_meta;

	/**
	 * defaultMetaImage follows the selected or default station's cover; noAlbumArt is shown
	 * whenever a song cover file is missing.
	 */
	@SuppressWarnings("unused")
	private Drawable
	defaultMetaImage, noAlbumArt;

	/**
	 * @param activity		Owner activity
	 * @param _controllerView
	 * @param _listener		DisplayListener
	 */
	public XMainViewController(RadioactiveActivity activity, View _controllerView, IRadioactiveViewListener _listener) {
		// mainActivity, used throughout the rest of the constructor, is available only after the
		// superclass constructor runs.
		super(activity, _controllerView, _listener);

		previousPage = -1;

		hasBannerAd = false;
		// The listener list has to exist before setupDFPAds, because the banner callbacks iterate
		// it.
		bannerAdsListener = new ArrayList<DFPBannerAdsListener>();
		setupDFPAds();

		final Resources res = mainActivity.getResources();
		// The converted width is rounded up, so a value of 240.4 becomes 241 pixels.
		width__menu = (int) FloatMath.ceil(mainActivity.convertDpToPx(res.getInteger(R.integer.width__menu)));

		rotateMetaAd = null;
		statsTrackingScheduler = null;

		viewFade = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.fade_out);
		revealMenu = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.slideout);
		hideMenu = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.slidein);
		menuSlideLeft = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.menu_slide_left);
		menuSlideRight = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.menu_slide_right);
		slideToLeft = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.slide2left);
		slideToRight = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.slide2right);
		menuSlideUp = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.player_menu_slideup);
		menuSlideDown = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.player_menu_slidedown);
		navbar_slideOutMenu = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.navbar_slideout);
		navbar_slideInMenu = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.navbar_slidein);


		//init view
		navbarViewController = new NavbarViewController(mainActivity, findViewByName("main__nav"));

		menuViewController = new AMPMenuViewController(mainActivity,
		findViewByName("main__menu"));

		// Clickable, so the menu view itself consumes click events.
		menuViewController.controllerView.setClickable(true);
		menuViewController.controllerView.setDrawingCacheEnabled(true);

		boolean isFirstLaunch = ((XMainActivity) mainActivity).isFirstLaunch();
		// The walkthrough image is put above everything else on first launch; tapping it goes
		// through onClick, which removes it and stores the launch flag.
		if (isFirstLaunch) {
			instructionView = findImageViewById(R.id.main__instruction);
			instructionView.setVisibility(View.VISIBLE);
			instructionView.bringToFront();
			instructionView.setDrawingCacheEnabled(false);
			instructionView.setImageDrawable(mainActivity.themesManager.getImageDrawable("main__img_walkthrough"));
			setOnClickListener(instructionView);
		}
		//init view
		view_meta = findViewById(R.id.main__main_layout);

		// Kept hidden until showViewAppAndMenus runs, either after a station is selected or after
		// the first config update.
		view_meta.setVisibility(View.GONE);

		// The initial default cover comes from the default station id, before any station has been
		// selected.
		defaultMetaImage = mainActivity.themesManager.getImageDrawable(RadioactiveApp.getStationDefaultCoverResFromStationId(RadioactivePrefs.shared().getDefaultStationId(true)));
		noAlbumArt = mainActivity.themesManager.getImageDrawable("common__nocover");

		// Registration is what makes the RadioactiveService__ callbacks below arrive.
		mainActivity.service.registerListener(this);
		//gesture for closing the menu
		gestureScanner = new GestureDetector(this);

		// The overlay is made visible only while the menu is open; touches on it go to the gesture
		// detector, whose onFling closes the menu.
		view_gesture = findViewByName("view_gesture") ;
		view_gesture.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureScanner.onTouchEvent(event);
			}
		});
	}

	@Override
	public void applyTheme() {
		super.applyTheme();

		// Posted through mainActivity.mHandler, so it runs after the inherited theming has
		// finished; it resets the album cover to the no-cover image and hides it.
		mainActivity.mHandler.post(new Runnable() {
			@Override
			public void run() {
				final ThemesManager themesManager = mainActivity.themesManager;
				navbarViewController.applyTheme();
				img_albumCover.setImageDrawable(noAlbumArt);
				img_albumCover.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void showView(RadioactiveViewController viewController, ShowType type) {

		super.showView(viewController, type);
		// Applied after every showView and after openAndShowStackWithView.
		setViewBgImageIfNeeded(viewController);
		if (viewController instanceof WebViewController) {

		}
	}

	/**
	 * Hook with an empty body in this class, so it has an effect only through an override.
	 */
	public void setViewBgImageIfNeeded(RadioactiveViewController viewController) {
	}

	@Override
	public void Stations__onStationSelected(String stationId) {

		RadioactivePrefs prefs = RadioactivePrefs.shared();
		if (stationId != null) {

			// The drawable cache is cleared as soon as the id is non-null, even when the id turns
			// out to be unknown.
			RadioactiveDrawableCacheManager.clearCache();
			final Station newStation = prefs.stationsById.get(stationId);
			if (newStation != null) {

				// Only stations in the activity's live station id set are saved as last played and
				// given their own default cover.
				if (((XMainActivity) mainActivity).getLiveStationIds().contains(newStation.id)) {

					prefs.saveLastPlayedStationToPrefs(newStation);
					defaultMetaImage = mainActivity.themesManager.getImageDrawable(RadioactiveApp.getStationDefaultCoverResFromStationId(newStation.id));
				}

				showViewAppAndMenus();
				doStartPlaybackWithStation(newStation);
				Toast.makeText(mainActivity.getApplicationContext(), mainActivity.themesManager.getText("common_msg_connecting_to") + newStation.name, Toast.LENGTH_SHORT).show();

				//change menu banner if more than 1 station
				final int totalStations = totalStationsAvailable();
				// doStartPlaybackWithStation already switched the banner under the same condition,
				// so this repeats that call.
				if (totalStations > 1) {
					menuViewController.setStationBanner(newStation.id);
				}
				// APP_PAGE_ON_AIR is always index 0 once setupViewPager has run.
				doNavigation(APP_PAGE_ON_AIR);
			}
			else {
				defaultMetaImage = mainActivity.themesManager.getImageDrawable(RadioactiveApp.getStationDefaultCoverResFromStationId(RadioactivePrefs.shared().getDefaultStationId(true)));
			}
		}
	}

	@Override
	public void doStartPlaybackWithStation(Station station) {
		// Plays without any ad overlay; an available audio ad still plays first, followed by
		// LaunchPlayback.
		doStartPlaybackWithStation(station, null, null);
	}

	/**
	 * With bShowAd set, the gallery overlay appears when the ad starts, and hiding it at the end
	 * of the ad also launches the station.
	 */
	public void doStartPlaybackWithStation(Station station, boolean bShowAd) {
		if (bShowAd) {
			doStartPlaybackWithStation(station, new ShowGalleryAd(img_onplay_ad), new HideGalleryAd(img_onplay_ad, new LaunchPlayback(mainActivity, station)));
		}
		else {
			doStartPlaybackWithStation(station, null, null);
		}
	}

	/**
	 * Tracking starts before any ad, so it runs while the ad plays. With an ad available and
	 * playback stopped, onAdRun runs, the ad plays, and onAdFinished, or else a new
	 * LaunchPlayback, starts the station afterwards. Otherwise the station is launched at once.
	 */
	public void doStartPlaybackWithStation(Station station, Runnable onAdRun, Runnable onAdFinished) {
		// Start tracking stats for play streams
		if (statsTrackingScheduler == null) {

			statsTrackingScheduler = new RadioactiveStationStatsTrackingScheduler();
		}

		// Called on every playback start, so each start hands the new station id to the same
		// scheduler.
		statsTrackingScheduler.startTracking(station.id, TRACKING_FREQUENCY);

		Ad ad = mainActivity.adsManager.nextPlayableAd(station.id, "audio");
		// When service is null the playback-started flag is not consulted, so any available ad is
		// played.
		if ((ad == null) || ((mainActivity.service != null) && RadioactiveAudioStatus.shared.bPlaybackStarted)) {

			new LaunchPlayback(mainActivity, station).run();
		}
		else {

			if (onAdRun != null) {
				onAdRun.run();
			}

			// A caller-supplied onAdFinished replaces the default LaunchPlayback, so it has to
			// start playback itself, as HideGalleryAd does by wrapping one.
			if (onAdFinished != null) {
				mainActivity.playAudioAd("audio", ad, onAdFinished);
			}
			else {
				mainActivity.playAudioAd("audio", ad, new LaunchPlayback(mainActivity, station));
			}
		}

		//change menu banner if more than 1 station
		final int totalStations = totalStationsAvailable();
		if (totalStations > 1) {
			menuViewController.setStationBanner(station.id);
		}
	}

	/**
	 * Does nothing if playback was never started through doStartPlaybackWithStation, because the
	 * scheduler is created there.
	 */
	private void stopStatsTrackingScheduler() {
		// Stop tracking stats for play streams
		if (statsTrackingScheduler != null) {
			statsTrackingScheduler.stopTracking();
		}
	}

	public boolean isMenuRevealed() {
		return isMenuRevealed;
	}

	public boolean isMenuContactShown() {
		return bMenuContactShown;
	}

	@Override
	public void onClick(View v) {

		// While playback runs, a tap pauses or resumes a file, or stops a stream. While idle, a
		// tap resumes the last file or starts a station, asking first if other music is already
		// playing.
		if (v == btn_playstop) {

			MusicPlayerStatus playerStatus = RadioactiveAudioStatus.shared.getPlayerStatus();
			if (playerStatus.isPlaybackStarted()) {

				// Disabled before the service call; nothing in this method enables it again.
				btn_playstop.setEnabled(false);

				// Playing File (Stop/Pause)
				if (playerStatus.isPlayingFile()) {
					if (playerStatus.isPlayingFilePaused())
						mainActivity.service.doResumeAudioFilePlayback();
					else
						mainActivity.service.doPauseAudioFilePlayback();
				}
				// Streaming (Stop)
				else
					mainActivity.service.doStopPlayback();
			}
			else {

				// If was playing audio file then continue from same point.
				if (playerStatus.lastPlayingWasFile())
					mainActivity.service.doStartPlaybackWithSelectedAudioFile();
				// Play from last selected station
				else {

					// The status is read again inside the runnable, because it may run later from
					// the confirmation dialog, after the state has changed.
					final Runnable execAction = new Runnable() {
						public void run() {
							MusicPlayerStatus m_playerStatus = RadioactiveAudioStatus.shared.getPlayerStatus();
							if (m_playerStatus.isPlayingFile()) {
								if (m_playerStatus.isPlayingFilePaused()) {

									btn_playstop.setEnabled(false);
									mainActivity.service.doResumeAudioFilePlayback();
								}
							}
							else {
								// Falls back to the prefs default when the service has no current
								// station; if that is also null, only a toast is shown.
								Station currentStation = RadioactiveAudioStatus.shared.currentStation;
								if (currentStation == null) {
									currentStation = RadioactivePrefs.shared().getStationOrDefault(null);
								}

								if (currentStation == null)
									XMainViewController.this.showToast(R.string.player_selectStation);
								else {

									// Started with the gallery overlay, so an available audio ad
									// shows the overlay and the station starts when the ad ends.
									doStartPlaybackWithStation(currentStation, new ShowGalleryAd(img_onplay_ad), new HideGalleryAd(img_onplay_ad, new LaunchPlayback(mainActivity, currentStation)));
								}
							}
						}};

						// AudioManager.isMusicActive reports any music playback on the device, so
						// the user is asked before the current audio is taken over.
						if ((RadioactiveActivity.mAudioManager != null) && (RadioactiveActivity.mAudioManager.isMusicActive())) {
							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int btn) {
									switch (btn) {
									case DialogInterface.BUTTON_POSITIVE:
										execAction.run();
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										showToast(R.string.player_cancel);
										break;
									}
								}
							};

							AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
							builder.setMessage(R.string.player_dlg_alreadyPlaying).setPositiveButton(R.string.common_btn_ok, dialogClickListener).setNegativeButton(R.string.common_btn_close, dialogClickListener).show();
						}
						else
							execAction.run();
				}
			}
		}
		else if ((v == instructionView) && (instructionView != null)) {
			// The instruction is hidden, removed from the layout and dropped, then
			// app.bIsFirstLaunch is stored as false.
			instructionView.setVisibility(View.GONE);
			view_main.removeView(instructionView);
			instructionView = null;

			((XMainActivity) mainActivity).storeToSharedPrefs("app.bIsFirstLaunch", false);

		}
	}

	/** Slides out View for Menu. */
	public void revealMenuView() {

		// The gesture overlay is brought to the front so that flings reach the detector while the
		// menu is open.
		final View navbarView = navbarViewController.controllerView;
		if (!isMenuRevealed()) {

			view_gesture.setVisibility(View.VISIBLE);
			view_gesture.bringToFront();

			viewPagerLayout.startAnimation(revealMenu);
			// getAnimation returns the animation just started; the shared Animation object gets a
			// new listener on every call, replacing the previous one.
			viewPagerLayout.getAnimation().setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					//do nothing
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					//do nothing
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					viewPagerLayout.clearAnimation();
					// A view animation does not move the view itself, so scrolling by minus
					// width__menu keeps the content shifted right once the animation clears; with
					// a width of 360 it is drawn 360 pixels to the right.
					viewPagerLayout.scrollTo(-width__menu, 0);
				}
			});

			navbarView.startAnimation(navbar_slideInMenu);
			navbarView.getAnimation().setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					//do nothing
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					//do nothing
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					navbarView.clearAnimation();
					navbarView.scrollTo(-width__menu, 0);
				}
			});
			// Set at once, before either animation ends, so a second call during the slide does
			// nothing.
			isMenuRevealed = true;
		}
	}

	/** Slides the menu view back in. */
	public void hideMenuView() {
		// Unlike revealMenuView, the scroll is reset to 0 right when each animation starts, not in
		// onAnimationEnd.
		final View navbarView = navbarViewController.controllerView;
		if (isMenuRevealed) {
			view_gesture.setVisibility(View.GONE);
			viewPagerLayout.startAnimation(hideMenu);
			viewPagerLayout.scrollTo(0,0);
			viewPagerLayout.getAnimation().setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					//do nothing
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					//do nothing
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					viewPagerLayout.clearAnimation();
				}
			});

			navbarView.startAnimation(navbar_slideOutMenu);
			navbarView.scrollTo(0,0);
			navbarView.getAnimation().setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					//do nothing
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					//do nothing
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					navbarView.clearAnimation();
				}
			});
			isMenuRevealed = false;
		}
	}

	public void doNavigation(final int page) {

		// currentPage always ends up holding either the pager's item or the requested page.
		currentPage = viewPager.getCurrentItem();
		if (currentPage != page) {
			// The posted runnable reads currentPage when it runs, so a second doNavigation before
			// then changes the target. Calling with the page already shown posts nothing.
			currentPage = page;
			final Runnable r = new Runnable() {
				@Override
				public void run() {

					// The target is checked against the adapter count at the time the Runnable
					// runs, not when it was posted.
					if (currentPage < viewPager.getAdapter().getCount()) {
						viewPager.setCurrentItem(currentPage, true);
					}
				}
			};
			mainActivity.mHandler.post(r);
		}
	}

	void showCredits() {

		// Pushed as a new stack entry over the current view.
		final RadioactiveViewController view = new CreditViewController(mainActivity, this, null);
		showView(view, ShowType.STACK_NEW);
	}

	void showFacebook(Station station) {
		// Opens only when the station exists and has a non-empty facebookUrl.
		if (station != null && !StringUtils.IsNullOrEmpty(station.facebookUrl)) {
			RadioactiveViewController view_facebook = new WebContentViewController(mainActivity, this, null, station.facebookUrl);
			openAndShowStackWithView(new RadioactiveStackedViewControllerInfo(view_facebook, true));
		}
	}

	void showTwitter(Station station) {
		// Opens only when the station exists and has a non-empty twitterUrl.
		if (station != null && !StringUtils.IsNullOrEmpty(station.twitterUrl)) {
			RadioactiveViewController view_twitter = new WebContentViewController(mainActivity, this, null, station.twitterUrl);
			openAndShowStackWithView(new RadioactiveStackedViewControllerInfo(view_twitter, true));
		}
	}

	@Override
	public void openAndShowStackWithView(RadioactiveStackedViewControllerInfo viewInfo) {
		super.openAndShowStackWithView(viewInfo);
		setViewBgImageIfNeeded(viewInfo.viewController);
		// Fullscreen entries hide the navbar; others show it.
		navbarViewController.controllerView.setVisibility(viewInfo.isFullscreen ? View.GONE : View.VISIBLE);
	}

	@Override
	public void popViewFromStack() {
		// After the pop, the navbar follows the new top entry's fullscreen flag, or it is shown
		// when the stack is empty, and the drawable cache is cleared on every pop.
		view_stackable.pop();

		boolean bIsFullScreen = false;
		if (view_stackable.stack.isEmpty()) {

			// This visibility check has to run before view_stackable is hidden just below; the
			// posted doNavigation(1) does nothing if the pager is already on page 1.
			if ((currentPage == 1) && (view_stackable.getVisibility() == View.VISIBLE)) {

				mainActivity.mHandler.post(new Runnable() {
					@Override
					public void run() {
						doNavigation(1);
					}
				});
			}
			// the main view comes back once the stack is empty
			view_stackable.setVisibility(View.GONE);
			view_main.setVisibility(View.VISIBLE);
		}
		else {
			bIsFullScreen = view_stackable.getTop().isFullscreen;
		}

		navbarViewController.controllerView.setVisibility(bIsFullScreen ? View.GONE : View.VISIBLE);
		RadioactiveDrawableCacheManager.clearCache();
	}

	public void setMenuButtonClickable(boolean clickable)
	{
		navbarViewController.setMenuButtonClickable(clickable);
	}

	@Override
	public boolean onBackButtonPressed() {

		// With the menu open, Back only closes it. Otherwise the first fragment whose type matches
		// the current page decides the result, and super is reached only when no fragment matches.
		if (!isMenuRevealed) {
			final int currentItemIndex = viewPager.getCurrentItem();
			final FragmentManager fm = mainActivity.getSupportFragmentManager();
			for (Fragment fragment : fm.getFragments()) {
				// Each matched controller type is cast to BlurEffectListFragment, so each must
				// extend it; returning false when the list has no child skips the inherited
				// handling.
				if (fragment instanceof ShowsAndDjsViewController && currentItemIndex == APP_PAGE_SHOWS_DJS) {
					final BlurEffectListFragment list = (BlurEffectListFragment) fragment;
					return list.hasChild() ? list.toggleFlipState() : false;
				}

				else if (fragment instanceof EntertainmentNewsViewController && currentItemIndex == APP_PAGE_ENTERTAINMENT_NEWS) {
					final BlurEffectListFragment list = (BlurEffectListFragment) fragment;
					return list.hasChild() ? list.toggleFlipState() : false;
				}

				else if (fragment instanceof ContestsAndPromosViewController && currentItemIndex == APP_PAGE_CONTESTS_PROMOS) {
					final BlurEffectListFragment list = (BlurEffectListFragment) fragment;
					return list.hasChild() ? list.toggleFlipState() : false;
				}

				else if (fragment instanceof VideosViewController && currentItemIndex == APP_PAGE_VIDEOS) {
					final BlurEffectListFragment list = (BlurEffectListFragment) fragment;
					return list.hasChild() ? list.toggleFlipState() : false;
				}

				else if (fragment instanceof PhotosViewController && currentItemIndex == APP_PAGE_PHOTOS) {
					final BlurEffectListFragment list = (BlurEffectListFragment) fragment;
					if (list.hasChild) {
						final PhotosViewController photosSectionList = (PhotosViewController) list;
						// One child toggles the flip state, more than one steps back a level, and
						// zero also toggles.
						if (photosSectionList.getPhotoAlbumsViewFlipper().getChildCount() == 1) {
							return list.toggleFlipState();
						}
						else if (photosSectionList.getPhotoAlbumsViewFlipper().getChildCount() > 1) {
							// The flipper steps back one level: it shows the previous child, then
							// removes the one that was current.
							photosSectionList.getPhotoAlbumsViewFlipper().setInAnimation(mainActivity, R.anim.in_from_left);
							photosSectionList.getPhotoAlbumsViewFlipper().setOutAnimation(mainActivity, R.anim.out_to_right);
							final View currentView = photosSectionList.getPhotoAlbumsViewFlipper().getCurrentView();
							photosSectionList.getPhotoAlbumsViewFlipper().showPrevious();
							photosSectionList.getPhotoAlbumsViewFlipper().removeView(currentView);
							return true;
						}
						else {
							return list.toggleFlipState();
						}
					}
					else {
						return false;
					}
				}

				else if (fragment instanceof MissedOblenoViewController && currentItemIndex == APP_PAGE_MISSED_ADS) {
					final BlurEffectListFragment list = (BlurEffectListFragment) fragment;
					return list.hasChild() ? list.toggleFlipState() : false;
				}

				else if (fragment instanceof ScribbleLifeViewController && currentItemIndex == APP_PAGE_SCRIBBLE_LIVE) {
					final BlurEffectListFragment list = (BlurEffectListFragment) fragment;
					return list.hasChild() ? list.toggleFlipState() : false;
				}

				else if (fragment instanceof AMPPodcastsViewController && currentItemIndex == APP_PAGE_AMP_PODCASTS) {
					final BlurEffectListFragment list = (BlurEffectListFragment) fragment;
					if (list.hasChild) {
						final AMPPodcastsViewController podcastsList = (AMPPodcastsViewController) list;
						// Same three cases as the photos page, using the podcasts flipper.
						if (podcastsList.getPodcastsViewFlipper().getChildCount() == 1) {
							return list.toggleFlipState();
						}
						else if (podcastsList.getPodcastsViewFlipper().getChildCount() > 1) {
							podcastsList.getPodcastsViewFlipper().setInAnimation(mainActivity, R.anim.in_from_left);
							podcastsList.getPodcastsViewFlipper().setOutAnimation(mainActivity, R.anim.out_to_right);
							final View currentView = podcastsList.getPodcastsViewFlipper().getCurrentView();
							podcastsList.getPodcastsViewFlipper().showPrevious();
							podcastsList.getPodcastsViewFlipper().removeView(currentView);
							// Stepping back also clears the podcast description and image shown
							// for the level that was removed.
							podcastsList.setDescription("");
							podcastsList.setImage(null);
							return true;
						}
						else {
							return list.toggleFlipState();
						}
					}
					else {
						return false;
					}
				}
			}

			return super.onBackButtonPressed();
		}
		else {
			hideMenuView();
			return true;
		}
	}

	@Override
	public void onAppConfigUpdated() {
		final XPrefs prefs = (XPrefs) RadioactivePrefs.shared();

		// The main views appear only when numConfigDownloads is 0; any other count leaves them as
		// they are.
		if (prefs.numConfigDownloads == 0) {
			showViewAppAndMenus();
		}
	}

	protected void showViewAppAndMenus() {
		view_meta.setVisibility(View.VISIBLE);
		navbarViewController.setVisibility(View.VISIBLE);
	}

	@Override
	public void View__closeChild(RadioactiveViewController child) {
		// Closing a child always pops the top of the stack, whichever child asks.
		popViewFromStack();
	}

	@Override
	public void View__viewClicked(RadioactiveViewController controller, View v) {

	}

	//meta info
	public void updateProgramInfo(ProgramItem program) {
	}

	@Override
	public void onOnAirProgramImageUpdated(ProgramItem program) {
		// updateProgramInfo has an empty body in this class, so these two callbacks take effect
		// only through an override. Image updates apply while idle or while the song meta is
		// missing or default.
		if (!RadioactiveAudioStatus.shared.bPlaybackStarted || !RadioactiveAudioStatus.shared.hasValidNonDefaultMeta())
			updateProgramInfo(program);
	}

	@Override
	public void onOnAirProgramUpdated(ProgramItem program) {
		// Program updates apply only while the song meta is missing or default, and never for a
		// null program.
		if (!RadioactiveAudioStatus.shared.hasValidNonDefaultMeta() && program != null)
			updateProgramInfo(program);
	}

	@Override
	public void RadioactiveService__onMusicStatusUpdate(int statusStringResId, String parameter) {
		super.RadioactiveService__onMusicStatusUpdate(statusStringResId, parameter);

		final MusicPlayerStatus musicPlayerStatus = RadioactiveAudioStatus.shared.getPlayerStatus();
		boolean wasPlayingFile = musicPlayerStatus.lastPlayingWasFile();
		if (statusStringResId != RadioactiveApp.shared.getStringIdForName("audio_err_invalidIthosFileUrl") && wasPlayingFile && statusStringResId == RadioactiveApp.shared.app__getResourceId(RadioactiveApp.StringRes.Audio_Native__errSetupPlayer)) {
		}
	}

	@Override
	public void RadioactiveService__onSongUpdate(Song song) {
		super.RadioactiveService__onSongUpdate(song);
		final Station curStation = RadioactiveAudioStatus.shared.currentStation; 
		// A missing or default song makes the display fall back to the current program, if one is
		// set.
		final boolean isValidSong = RadioactiveApp.isValidNonDefaultSong(curStation, song);

		if (!isValidSong) {
			final ProgramItem currentProgram = XPrefs.shared_2().currentProgram;
			if (currentProgram != null) {
				updateProgramInfo(currentProgram);
			}
		}
	}

	@Override
	public void RadioactiveService__onStationChanged(Station newStation) {
		super.RadioactiveService__onStationChanged(newStation);

		final RadioactivePrefs prefs = RadioactivePrefs.shared();

		// get station and set station id for obleno.
		final Station m_station = RadioactivePrefs.shared().getStationOrDefault((newStation != null) ? newStation.id : null);
		((XMainActivity) mainActivity).setOblenoParameters(m_station);

		// When no station resolves, the default station id is stored as last played instead.
		final String stationId = ((m_station == null) ? prefs.getDefaultStationId(true) : m_station.id);
		((XMainActivity) mainActivity).storeToSharedPrefs("last.played.station.id", stationId);
	}

	@Override
	public void RadioactiveService__onStartPlayback(Station station) {
		super.RadioactiveService__onStartPlayback(station);
		// get station and set station id for obleno.
		final RadioactivePrefs prefs = RadioactivePrefs.shared();

		// Same resolution and storage as RadioactiveService__onStationChanged, run on each
		// playback start.
		final Station m_station = RadioactivePrefs.shared().getStationOrDefault((station != null) ? station.id : null);
		((XMainActivity) mainActivity).setOblenoParameters(m_station);

		final String stationId = ((m_station == null) ? prefs.getDefaultStationId(true) : m_station.id);
		((XMainActivity) mainActivity).storeToSharedPrefs("last.played.station.id", stationId);
	}

	@Override
	public void RadioactiveService__onStopPlayback() {
		super.RadioactiveService__onStopPlayback();
		// Every stop from the service also stops the stats tracking started in
		// doStartPlaybackWithStation.
		stopStatsTrackingScheduler();
	}

	@Override
	public void RadioactiveService__onMusicBufferStatusUpdate(int percentFilled) {
		super.RadioactiveService__onMusicBufferStatusUpdate(percentFilled);
	}

	@Override
	public void aux__displayMetaCover(Song meta, ImageView _img_albumCover) {
		// A null meta leaves the cover as it is; otherwise the cached file for meta.cover_url is
		// shown, or noAlbumArt if that file is missing.
		if (meta != null) {

			Drawable img = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(meta.cover_url), true);

			if (img == null)
				img_albumCover.setImageDrawable(noAlbumArt);
			else {

				img_albumCover.setImageDrawable(img);
			}
		}
	}

	@Override
	public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult obleNoInfo) {
		super.RadioactiveService__onObleNoAdAvailable(obleNoInfo);
	}

	@Override
	public void RadioactiveService__onStopAudioFilePlayback() {
		super.RadioactiveService__onStopAudioFilePlayback();

		// Runs only after file playback, and only when nothing else started. A non-empty, known
		// last-played id starts that station; an id missing from stationsById starts nothing; an
		// empty id starts the default station if it exists.
		if (RadioactiveAudioStatus.shared.getPlayerStatus().lastPlayingWasFile()) {
			final MusicPlayerStatus playerStatus = RadioactiveAudioStatus.shared.getPlayerStatus();

			if (!playerStatus.isPlaybackStarted()) {
				if (!StringUtils.IsNullOrEmpty(XPrefs.shared_2().getLastPlayedStationIdFromPrefs())) {
					final String lastPlayedStationId = XPrefs.shared_2().getLastPlayedStationIdFromPrefs();
					if (!StringUtils.IsNullOrEmpty(lastPlayedStationId)) {
						final Station lastPlayedStation = XPrefs.shared_2().stationsById.get(lastPlayedStationId);
						if (lastPlayedStation != null) {
							doStartPlaybackWithStation(lastPlayedStation);
						}
					}
					else {
						doStartPlaybackWithStation(XPrefs.shared_2().stationsById.get(XApplication.shared.getDefaultStationId()));
					}
				}
				else {
					final Station station = XPrefs.shared_2().stationsById.get(XApplication.shared.getDefaultStationId()); 
					if (station != null) {
						doStartPlaybackWithStation(station);
					}
				}
			}
		}
	}

	@Override
	public void ad__clicked(final Ad ad) {
	}

	@Override
	public void RadioactiveService__onServiceConnected(boolean bIsPlaying, Station currentStation, Song currentMusicMeta) {
		super.RadioactiveService__onServiceConnected(bIsPlaying, currentStation, currentMusicMeta);
	}

	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);

		// The cover is redrawn only when the download succeeded and its URL equals the current
		// meta's cover_url.
		if (!bCompletedWithError && (RadioactiveAudioStatus.shared.currentMeta != null)) {

			if (fileUrl.equals(RadioactiveAudioStatus.shared.currentMeta.cover_url)) {
				aux__displayMetaCover(RadioactiveAudioStatus.shared.currentMeta, img_albumCover);
			}
		}
	}

	public void alarmActivated() {   
		final Station defaultStation = RadioactivePrefs.shared().getStationOrDefault(null);
		final boolean bPlaybackStarted = RadioactiveAudioStatus.shared.bPlaybackStarted;

		// If playback is not started then start it with last played/default station.
		if (!bPlaybackStarted && (defaultStation != null)) {
			// The dialog below is shown whether or not playback was started.
			doStartPlaybackWithStation(defaultStation);
		}

		// The dialog text comes from the theme's alarm_activated string, with a plain OK button
		// that only closes it.
		final AlertDialog.Builder altDialog = new AlertDialog.Builder(mainActivity);
		altDialog.setMessage(mainActivity.themesManager.getText("alarm_activated")).setNeutralButton("OK", null);
		altDialog.show();
	} 

	public void sleepActivated() {
		boolean bPlaybackStarted = RadioactiveAudioStatus.shared.bPlaybackStarted;

		// Only shows a message; this method does not change playback.
		final AlertDialog.Builder altDialog = new AlertDialog.Builder(mainActivity);
		altDialog.setMessage(mainActivity.themesManager.getText("sleep_activated")).setNeutralButton("OK", null);
		altDialog.show();
	}

	// ProgramsViewController Delegate methods implementation.

	@Override
	public RadioactiveViewController ProgramsView__getProgramViewForItem(ProgramItem programItem, ProgramItemsContainer programItems, int index, TitleBar childTitle, Drawable childBanner) {

		// Each call inflates a fresh program layout, so every program item gets its own view tree.
		final RadioactiveViewController view = new ProgramViewController(mainActivity, LayoutInflater.from(mainActivity).inflate(R.layout.program, null, false), this, childTitle, childBanner, programItem);

		final ImageView img_divider = view.findImageViewById(R.id.program__img_divider);
		// Layouts without the divider view are left as they are.
		if (img_divider != null) {
			img_divider.setImageDrawable(mainActivity.themesManager.getImageDrawable("common__hdr_bar"));
		}

		return view;
	}

	public TitleBar createTitleBarFromTitle(String title) {

		// Both display flags are combined and narrowed to a byte: the bar shows the resource image
		// and the text, and its button closes the view.
		return new TitleBar(title, kImgTitleBarResId, "", "", (byte)(TitleBar.DISPLAY_IMAGE_FROM_RES | TitleBar.DISPLAY_TEXT), TitleBar.BUTTON_FUNC_CLOSE);
	}

	public TitleBar createTitleBar(String textResName) {

		// Takes a theme text resource name and resolves it before building the bar.
		return createTitleBarFromTitle(mainActivity.themesManager.getText(textResName));
	}

	@Override
	public void SongInfo__onBtnClickedShare(Station station, Song song, SongInfoViewController controller) {
	}

	public void showEditableDialog(RadioactiveViewController view) {
		// Shown over a transparent background and not cancelled by touches outside it.
		final Dialog dialog = new Dialog(mainActivity);

		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(view.controllerView);

		WindowManager wm = (WindowManager) mainActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();


		//set view in the center
		wmlp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		// On a 1080-pixel-wide display the width is 864, and x = (1080 - 864) / 2 = 108, which
		// centers the dialog horizontally; with TOP and LEFT gravity, y = 0 puts it at the top
		// edge.
		wmlp.width = (int)(display.getWidth() * 0.8);
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		final int xValueForCenterPosition = (display.getWidth() - dialog.getWindow().getAttributes().width) / 2;
		wmlp.x = xValueForCenterPosition;   //x position
		wmlp.y = 0;   //y position

		dialog.show();
	}

	@Override
	public void ChartView__onItemSelected(Station station, ChartItem item, ChartItemsContainer itemsContainer, ChartViewController view) {

	}

	//== *****************************************************************
	//implementation for gesture scanner for closing the menu
	private GestureDetector gestureScanner;
	private View view_gesture;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Same routing as the overlay's own touch listener set in the constructor.
		return gestureScanner.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on the down event keeps the detector receiving the rest of the gesture,
		// which onFling depends on.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		//do nothing      
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
		float distanceY) {
		//do nothing      

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		//do nothing                  
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Taps are not consumed, so only flings close the menu.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float
		velocityX, float velocityY) {
		// A fling in any direction closes the open menu; with the menu closed it is not consumed.
		if (e1 != null && e2 != null )   {
			if(isMenuRevealed()) {
				hideMenuView();
				return true;
			}
		}
		return false;
	}

	public void setupViewPager() {
		// With a null or empty list, numberOfStations keeps its current value, which is 0 on the
		// first call.
		if (XPrefs.shared_2().stationsList == null || XPrefs.shared_2().stationsList.isEmpty()) {}
		else {
			numberOfStations = XPrefs.shared_2().stationsList.size();
		}

		APP_PAGE_ON_AIR = 0;
		// With one station or none, STATION_STREAMS equals ON_AIR at index 0 and the page total
		// drops to 12.
		APP_PAGE_STATION_STREAMS = (totalStationsAvailable() > 1) ? 1 : 0;
		APP_PAGE_SHOWS_DJS = APP_PAGE_STATION_STREAMS + 1;
		APP_PAGE_AMP_PODCASTS = APP_PAGE_SHOWS_DJS + 1;
		APP_PAGE_ENTERTAINMENT_NEWS = APP_PAGE_AMP_PODCASTS + 1;
		APP_PAGE_CONTESTS_PROMOS = APP_PAGE_ENTERTAINMENT_NEWS + 1;
		APP_PAGE_VIDEOS = APP_PAGE_CONTESTS_PROMOS + 1;
		// Page indices are consecutive from here on, so adding, removing or reordering a page
		// means shifting every later index and the page total below. With two or more stations:
		// ON_AIR 0, STATION_STREAMS 1, SHOWS_DJS 2, PHOTOS 7, LOGOUT_FACEBOOK 13. With one
		// station, STATION_STREAMS shares index 0 with ON_AIR and every later page moves down by
		// one.
		APP_PAGE_PHOTOS = APP_PAGE_VIDEOS + 1;
		APP_PAGE_NOW_TRENDING = APP_PAGE_PHOTOS + 1;
		APP_PAGE_CHAT_TWITTER = APP_PAGE_NOW_TRENDING + 1;
		APP_PAGE_MY_FAVOURITES = APP_PAGE_CHAT_TWITTER + 1;
		APP_PAGE_MISSED_ADS = APP_PAGE_MY_FAVOURITES + 1;
		APP_PAGE_SCRIBBLE_LIVE = APP_PAGE_MISSED_ADS + 1;
		APP_PAGE_LOGOUT_FACEBOOK = APP_PAGE_SCRIBBLE_LIVE + 1;

		viewPagerLayout = findViewByName("main__main_layout");

		viewPager = (CustomViewPager) findViewByName("main__viewpager_scroll");
		viewPager.setPageMargin(VIEW_PAGER_MARGIN);
		// The pager keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);

		// doNavigation ignores any target at or beyond this count.
		final int totalPages = (totalStationsAvailable() > 1) ? 13 : 12;

		ViewPagerAdapter pageAdapter = new ViewPagerAdapter(mainActivity.getSupportFragmentManager(), mainActivity, totalPages); 

		viewPager.setAdapter(pageAdapter);
		// The pager always opens on page 0.
		viewPager.setCurrentItem(0);

		// Turns on FragmentManager debug logging for the whole process.
		FragmentManager.enableDebugLogging(true);
	}

	public int totalStationsAvailable() {
		return numberOfStations;
	}

	/**
	 * Runnable passed as onAdRun to make the gallery overlay visible when an audio ad starts.
	 */
	protected class ShowGalleryAd implements Runnable {

		protected final ImageView img_gallery;

		public ShowGalleryAd(ImageView _img_gallery) {
			img_gallery = _img_gallery;
		}

		@Override
		public void run() {
			if (img_gallery != null) {
				img_gallery.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Hides the overlay first and only then runs the follow-up, normally a LaunchPlayback, so the
	 * station starts after the overlay is gone.
	 */
	protected class HideGalleryAd implements Runnable {

		protected final ImageView img_gallery;
		protected final Runnable onAdFinished;

		public HideGalleryAd(ImageView _img_gallery, Runnable _onAdFinished) {
			img_gallery = _img_gallery;
			onAdFinished = _onAdFinished;
		}

		@Override
		public void run() {
			if (img_gallery != null) {
				img_gallery.setVisibility(View.GONE);
			}

			if (onAdFinished != null) {
				onAdFinished.run();
			}
		}
	};

	/**
	 * Starts the station on the activity's service; it does nothing if the activity or the station
	 * is null.
	 */
	protected class LaunchPlayback implements Runnable {

		protected final RadioactiveActivity activity;
		protected final Station station;

		public LaunchPlayback(RadioactiveActivity _activity, Station _station) {
			activity = _activity;
			station = _station;
		}

		@Override
		public void run() {
			if ((activity != null) && (station != null)) {
				activity.service.doStartPlaybackWithStation(station);
			}
		}
	};

	//==********************************************************************
	//below methods are for DFP Ads
	/**
	 * method for loading and displaying DFP Ads in different Section.
	 */
	public void setupDFPAds() {
		// Runs from the constructor, so the banner and interstitial requests go out as soon as the
		// controller is built.
		bannerAdsLayout = (RelativeLayout)findViewById(R.id.main__dfp_banner_layout);
		bannerAd = new PublisherAdView(mainActivity);
		bannerAd.setAdSizes(AdSize.BANNER);
		bannerAd.setAdUnitId(RadioactiveApp.shared.getString("dfp_banner_ad_unit_id"));
		bannerAd.loadAd(new PublisherAdRequest.Builder().build());
		bannerAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The flag is set and listeners are notified before the layout is made visible and
				// the banner attached.
				hasBannerAd = true;
				notifyDFPBannerAdsAvailable(true);
				bannerAdsLayout.setVisibility(View.VISIBLE);
				// Removing first keeps a second load from adding a view that already has this
				// parent, which addView would reject.
				bannerAdsLayout.removeView(bannerAd);
				bannerAdsLayout.addView(bannerAd);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// A failure notifies false but leaves hasBannerAd and the banner layout unchanged.
				notifyDFPBannerAdsAvailable(false);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}
		});

		//interstitial ad, shown as soon as it is loaded
		interstitialAd = new PublisherInterstitialAd(mainActivity);
		interstitialAd.setAdUnitId(RadioactiveApp.shared.getString("dfp_interstitial_ad_unit_id"));
		interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The interstitial is shown as soon as it finishes loading, with no other
				// condition.
				interstitialAd.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);

			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}
		});
	}

	public boolean hasBannerAd() {
		return hasBannerAd;
	}

	public void addDFPBannerAdsListener(DFPBannerAdsListener listener) {
		bannerAdsListener.add(listener);
	}

	public void removeDFPBannerAdsListener(DFPBannerAdsListener listener) {
		// Removes only the first entry equal to the given listener.
		bannerAdsListener.remove(listener);
	}

	private void notifyDFPBannerAdsAvailable(boolean available) {
		// The list is iterated directly, so a listener must not add or remove listeners inside its
		// callback.
		for (DFPBannerAdsListener m_listener : bannerAdsListener) {
			m_listener.DFPBannerAdsListener__onBannerAdAvailable(available);
		}
	}
}
