/*
 * Drives the app's main player screen. It wires the play/stop button, the scrolling track labels
 * and the album cover, and it registers with the playback service and the themes manager so their
 * callbacks keep those widgets current. Child views are shown in one of three ways: as a single
 * popup, as a dialog, or on a stack that covers the main view until the last entry is popped.
 * Three inner rotator classes ask the ads manager for the next playable ad and hand it to the
 * activity to play. When nothing starts, a rotator re-posts itself on the activity handler to try
 * again one second later.
 */
package sg.vallavio.views.controllers.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import sg.vallavio.ads.Ad;
import sg.vallavio.ads.AdsRotator;
import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.analytics.Analytics;
import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.themes.Theme;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.stationselector.StationsSelectorViewController;

public class MainViewController extends RadioactiveViewController implements ThemesManager.IThemeListener, AdsRotator.IAdsListener, StationsSelectorViewController.StationsListener {

	public int currentPage = 0;

	protected ImageButton btn_playstop;
	
	public TextView lbl_metaArtistName = null;
	public TextView lbl_metaTrackTitle = null;
	public ImageView img_albumCover = null;
	
	public ImageView img_banner = null;

	/**
	 * The last popup shown. hideScreenPopup hides it but keeps the reference, so View__closeChild
	 * can still match a child against it by identity after it has been hidden.
	 */
	public RadioactiveViewController opened_popup = null;
	
	/**
	 * view_stackable and view_main are shown in turn: opening a new stack hides the main view, and
	 * popping the last stacked entry brings it back.
	 */
	final public RadioactiveStackableViewController view_stackable;
	final public ViewGroup view_main;
	
	public MainViewController(RadioactiveActivity _mainActivity, View _controllerView, IRadioactiveViewListener _listener) {
		super("main", _mainActivity, _controllerView, _listener);
		
		view_main = (ViewGroup)findViewByName("main__main");
		// This controller is passed as the listener of the stack container.
		view_stackable = new RadioactiveStackableViewController(_mainActivity, findViewByName("main__placeholder"), this);
	
		// The stack stays hidden until a view is opened or pushed onto it.
		view_stackable.setVisibility(View.GONE);
		
		btn_playstop = findImageButtonByName("player__btn_play");
		lbl_metaArtistName = findTextViewByName("lbl_metaArtistName");
		lbl_metaTrackTitle = findTextViewByName("lbl_metaTrackTitle");
		// TextView runs a marquee only while the view is selected or focused. Selecting both
		// labels lets long titles scroll when the layout uses marquee ellipsizing.
		lbl_metaArtistName.setSelected(true);
		lbl_metaTrackTitle.setSelected(true);
		img_albumCover = findImageViewByName("player__img_albumCover");
		
		setOnClickListener(btn_playstop, img_albumCover);

		// The RadioactiveService__ and ThemesManager__ callbacks further down only arrive once
		// these registrations have been made.
		mainActivity.service.registerListener(this);
	
		mainActivity.themesManager.registerListener(this);
	}
	
	public void onAppConfigUpdated() {
		
	}

	/**
	 * Hides whatever popup is open before replacing the reference, so at most one popup is visible
	 * at a time.
	 */
	public void showScreenPopup(RadioactiveViewController popup) {
		hideScreenPopup();
		opened_popup = popup;
		opened_popup.setVisibility(View.VISIBLE);
	}
	
	public void hideScreenPopup() {
		if (opened_popup != null) {
			opened_popup.setVisibility(View.GONE);
		}
	}
	
	public void openAndShowStackWithView(RadioactiveViewController view) {
		openAndShowStackWithView(new RadioactiveStackedViewControllerInfo(view));
	}
	
	/**
	 * Reports the view id to analytics, then replaces the whole stack with this single entry
	 * through openNewStack. Only after that does it swap visibility from the main view to the
	 * stack.
	 */
	public void openAndShowStackWithView(RadioactiveStackedViewControllerInfo viewInfo) {
		String viewId = viewInfo.viewController.controllerId;
		if (StringUtils.IsNullOrEmpty(viewId)) {
		
		}
		Analytics.ReportViewOpened(viewInfo.viewController.controllerId);
		view_stackable.openNewStack(viewInfo);
		view_main.setVisibility(View.GONE);
		view_stackable.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Rotator that can play audio, video and image ads, using one image view and one video view.
	 * On a tap, every registered listener receives ad__clicked. The activity's onAdClicked is
	 * called only when doClick is set.
	 */
	public class AdsXRotator extends AdsRotator
	{
		protected ImageView adView; 
		protected VideoView videoView;
		
		protected Drawable defaultImage;
		
		public AdsXRotator(String _uid, String _station, String[] _adCategories, ImageView _adView, VideoView _videoView, boolean _doClick) {
			super();
			uid = _uid;
			doClick = _doClick;
			station = _station;
			adCategories = _adCategories;
			
			adView = _adView;
			if (adView != null) {
				adView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (IAdsListener adListener : getListeners()) {
							if (adListener != null) {
								adListener.ad__clicked(mAd);
							}
						}
						if (doClick) { mainActivity.onAdClicked(mAd); }
					}
				});
			}
			videoView = _videoView;
			// A touch listener rather than a click listener. Events other than ACTION_DOWN return
			// doClick, so with doClick true the video view consumes the whole gesture. On
			// ACTION_DOWN the result of onAdClicked decides whether the event is consumed.
			if (videoView != null) videoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
						return doClick;
					}
					for (IAdsListener adListener : getListeners()) {
						if (adListener != null) {
							adListener.ad__clicked(mAd);
						}
					}
					return (doClick) ? 
							mainActivity.onAdClicked(mAd) :
							false;
				}
			});
			
			// Drawn in the ad view whenever no ad is available or the station changes.
			defaultImage = mainActivity.themesManager.getImageDrawable("ads__img_default");
		}
		
		@Override
		public void reInit(String _station) {
			// Acts only when the station changes; a null current station always counts as a
			// change. For example, with station "a", reInit("a") does nothing. reInit("") keeps
			// "a" as the station but still resets and picks a new ad.
			if (!(station != null && station.equals(_station))) {
				// Cancels the pending completion callback stored under this rotator's uid, so a
				// finishing ad cannot start a second rotation after the reset.
				Runnable callback = mainActivity.onCompletionCallbacks.get(uid);
				if (callback != null) {
					mainActivity.mHandler.removeCallbacks(callback);
				}
				
				if (!"".equals(_station)) {
					station = _station;
				}
				
				
				if (adView != null) {
					adView.setImageDrawable(defaultImage);
				}
				// Stops the audio or video ad currently playing. If no ad was current, a retry for
				// this rotator may still be queued, so it is removed instead.
				if (mAd != null) {
					switch (mAd.type()) {
						case audio: {
							mainActivity.stopAudioFile(uid);
						} 
						break;
						case video: {
							if (videoView != null) {
								videoView.stopPlayback();
							}
						}
						break;
					}
					mAd = null;
				} else {
					mainActivity.mHandler.removeCallbacks(this);
				}
				// Picks and plays the next ad right away instead of waiting for the retry delay.
				run();
			}
		}
		
		public void setAdView(ImageView _adView) {
			adView = _adView;
			if (adView != null) {
				adView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (IAdsListener adListener : getListeners()) {
							if (adListener != null) {
								adListener.ad__clicked(mAd);
							}
						}
						if (doClick) { mainActivity.onAdClicked(mAd); }
					}
				});
			}
		}
		
		public void setVideoView(VideoView _videoView) {
			videoView = _videoView;
			if (videoView != null) videoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
						return doClick;
					}
					for (IAdsListener adListener : getListeners()) {
						if (adListener != null) {
							adListener.ad__clicked(mAd);
						}
					}
					return (doClick) ? 
							mainActivity.onAdClicked(mAd) :
							false;
				}
			});
		}
		
		public VideoView getVideoView() {
			return videoView;
		}
		
		public ImageView getAdView() {
			return adView;
		}
		
		public void setDefaultImage(Drawable image) {
			defaultImage = image;
		}
		
		public Drawable getDefaultImage() {
			return defaultImage;
		}
		
		@Override
		public synchronized void run() {
			// removing the callback 
			Runnable callback = mainActivity.onCompletionCallbacks.get(uid);
			if (callback != null) {
				mainActivity.mHandler.removeCallbacks(callback);
			}
			mainActivity.mHandler.removeCallbacks(this);
			// Different ad types go to different targets: audio ads get a null view, video ads the
			// video view, and image ads the image view. Listeners are told of the change before
			// playback is attempted.
			mAd = mainActivity.adsManager.nextPlayableAd(station, adCategories);
			boolean bAdPlayed = false;
			
			if (mAd != null) {
				switch (mAd.type()) {
					case audio: {
						for (IAdsListener adListener : getListeners()) {
							if (adListener != null) {
								adListener.ad__changed(mAd, null);
							}
						}
						if (mainActivity.playAudioAd(uid, mAd, this) != null) {
							bAdPlayed = true;
						}
					} 
					break;
					case video: {
						for (IAdsListener adListener : getListeners()) {
							if (adListener != null) {
								adListener.ad__changed(mAd, videoView);
							}
						}
						if (mainActivity.playVideoAd(uid, mAd, false, false, this) != null) {
							bAdPlayed = true;
						}
					}
					break;
					case image: {
						for (IAdsListener adListener : getListeners()) {
							if (adListener != null) {
								adListener.ad__changed(mAd, adView);
							}
						}
						if (mainActivity.playSplashAd(uid, adView, mAd, this) != null) {
							bAdPlayed = true;
						}
					}
					break;
				}
				
			} else { // no ads to be played
				// With no ad, the default image is shown when one exists; otherwise the image view
				// is hidden. The video view is hidden in both cases.
				if (adView != null) {
					if (defaultImage != null) {
						adView.setVisibility(View.VISIBLE);
						adView.setImageDrawable(defaultImage);
					} else {
						adView.setVisibility(View.GONE);
					}
				}
				if (videoView != null) {
					videoView.setVisibility(View.GONE);
				}
			}
			
			// A null return from a play call, no ad, or an ad type not handled above all lead
			// here, and the rotator retries after 1000 ms.
			if (!bAdPlayed) {
				mainActivity.mHandler.postDelayed(this, 1000); // retry in 1 sec
			}
		}
	}
	
	/**
	 * Image-only rotator that also tracks two visibilities. visibility is the one the caller
	 * requests. visibilityIfNoAd applies while the default image is showing, unless the request is
	 * GONE or INVISIBLE.
	 */
	public class AdImageRotator extends AdsRotator
	{
		protected int visibilityIfNoAd = View.VISIBLE;
		protected int visibility = View.VISIBLE;
		
		protected Drawable defaultImage;
		
		protected boolean showDefaultImage = true;
		
		protected ImageView adView;
		
		public AdImageRotator(String _uid, String _station, String[] _adCategories, ImageView _adView, boolean _doClick) {
			super();
			uid = _uid;
			doClick = _doClick;
			station = _station;
			adCategories = _adCategories;
			
			adView = _adView;
			if (adView != null) {
				adView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (IAdsListener adListener : getListeners()) {
							if (adListener != null) {
								adListener.ad__clicked(mAd);
							}
						}
						if (doClick) { mainActivity.onAdClicked(mAd); }
					}
				});
			}
			
			// setDefaultImage also applies the no-ad visibility, so the view starts in its "no ad"
			// state.
			setDefaultImage(mainActivity.themesManager.getImageDrawable("ads__img_default"));
		}
		
		/**
		 * While the default image is showing, the request goes through the no-ad rule. While an ad
		 * is showing, it is applied to the view directly.
		 */
		public void setVisibility(int _visibility) {
			visibility = _visibility;
			if (showDefaultImage) {
				setNoAdVisibilityToAdView();
			} else {
				adView.setVisibility(visibility);
			}
		}
		
		public int getVisibility() {
			return visibility;
		}

		public int getVisibilityIfNoAd() {
			return visibilityIfNoAd;
		}
		
		@Override
		public void reInit(String _station) {
			if (!(station != null && station.equals(_station))) {
				Runnable callback = mainActivity.onCompletionCallbacks.get(uid);
				if (callback != null) {
					mainActivity.mHandler.removeCallbacks(callback);
				}
				
				if (!"".equals(_station)) {
					station = _station;
				}
				
				// Puts the default image back and applies the no-ad visibility before the next ad
				// is chosen.
				setDefaultImageToAdView();
				
				if (mAd != null) {
					mAd = null;
				} else {
					mainActivity.mHandler.removeCallbacks(this);
				}
				run();
			}
		}
		
		public void setVisibilityIfNoAd(int _visibility) {
			visibilityIfNoAd = _visibility;
		}

		public ImageView getAdView() {
			return adView;
		}
		
		public void setAdView(ImageView _adView) {
			adView = _adView;
			if (adView != null) {
				adView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (IAdsListener adListener : getListeners()) {
							if (adListener != null) {
								adListener.ad__clicked(mAd);
							}
						}
						if (doClick) { mainActivity.onAdClicked(mAd); }
					}
				});
			}
			setDefaultImageToAdView(); 
		}
		
		
		/**
		 * Combines the two visibilities. For example, visibility VISIBLE with visibilityIfNoAd
		 * GONE gives GONE, while visibility INVISIBLE gives INVISIBLE whatever the no-ad setting
		 * is.
		 */
		private void setNoAdVisibilityToAdView() {
			int m_visibility = visibilityIfNoAd;
			switch (visibility) {
				case View.GONE:
				case View.INVISIBLE:
					m_visibility = visibility;
					break;
				case View.VISIBLE:
				default:
					// do nothing
					break;
			}
			if (adView != null) {
				adView.setVisibility(m_visibility);
			}
		}
		
		public void setDefaultImage(Drawable image) {
			defaultImage = image;
			setNoAdVisibilityToAdView();
		}
		
		public Drawable getDefaultImage() {
			return defaultImage;
		}
		
		/**
		 * With a null default image, the current drawable is left in place, but the no-ad
		 * visibility is still applied.
		 */
		private void setDefaultImageToAdView() {
			if (adView != null) {
				if (defaultImage != null) {
					adView.setImageDrawable(defaultImage);
				}
				setNoAdVisibilityToAdView();
			}
		}
		
		@Override
		public synchronized void run() {
			// removing the callback 
			Runnable callback = mainActivity.onCompletionCallbacks.get(uid);
			if (callback != null) {
				mainActivity.mHandler.removeCallbacks(callback);
			}
			mainActivity.mHandler.removeCallbacks(this);
			mAd = mainActivity.adsManager.nextPlayableAd(station, adCategories);
			boolean bAdPlayed = false;
			
			// showDefaultImage turns false whenever an ad is returned, even one of a type other
			// than image. Such an ad plays nothing and leads to a retry.
			showDefaultImage = true;
			if (mAd != null) {
				showDefaultImage = false;
				switch (mAd.type()) {
					case image: {
						for (IAdsListener adListener : getListeners()) {
							if (adListener != null) {
								adListener.ad__changed(mAd, adView);
							}
						}
						// The requested visibility is applied before the splash ad is drawn, so it
						// needs a non-null adView for image ads.
						adView.setVisibility(visibility);
						if (mainActivity.playSplashAd(uid, adView, mAd, this) != null) {
							bAdPlayed = true;
						}
					}
					break;
				}				
			} else { // no ads to be played
				setDefaultImageToAdView();
			}
			
			if (!bAdPlayed) {
				mainActivity.mHandler.postDelayed(this, 1000); // retry in 1 sec
			}
		}
	}
	
	/**
	 * Video-only rotator. It has no default image, and when no ad is available it only schedules a
	 * retry.
	 */
	public class AdVideoRotator extends AdsRotator
	{
		protected VideoView videoView;
		
		
		public AdVideoRotator(String _uid, String _station, String[] _adCategories, VideoView _videoView, boolean _doClick) {
			super();
			uid = _uid;
			doClick = _doClick;
			station = _station;
			adCategories = _adCategories;
			
			videoView = _videoView;
			if (videoView != null) {
				// Unlike AdsXRotator, taps here go through a click listener, so the event's return
				// value is left to the view.
				videoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (IAdsListener adListener : getListeners()) {
							if (adListener != null) {
								adListener.ad__clicked(mAd);
							}
						}
						if (doClick) { mainActivity.onAdClicked(mAd); }
					}
				});
			}
		}
		
		@Override
		public void reInit(String _station) {
			if (!(station != null && station.equals(_station))) {
				Runnable callback = mainActivity.onCompletionCallbacks.get(uid);
				if (callback != null) {
					mainActivity.mHandler.removeCallbacks(callback);
				}
				
				if (!"".equals(_station)) {
					station = _station;
				}
				
				// Playback is stopped before the next ad is chosen, even when no ad was current.
				if (videoView != null) {
					videoView.stopPlayback();
				}
				
				if (mAd != null) {
					mAd = null;
				} else {
					mainActivity.mHandler.removeCallbacks(this);
				}
				run();
			}
		}
		
		public void setVideoView(VideoView _adView) {
			videoView = _adView;
			if (videoView != null) {
				videoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (IAdsListener adListener : getListeners()) {
							if (adListener != null) {
								adListener.ad__clicked(mAd);
							}
						}
						if (doClick) { mainActivity.onAdClicked(mAd); }
					}
				});
			}
		}
		
		public VideoView getVideoView() {
			return videoView;
		}
		
		@Override
		public synchronized void run() {
			// removing the callback 
			Runnable callback = mainActivity.onCompletionCallbacks.get(uid);
			if (callback != null) {
				mainActivity.mHandler.removeCallbacks(callback);
			}
			mainActivity.mHandler.removeCallbacks(this);
			
			mAd = mainActivity.adsManager.nextPlayableAd(station, adCategories);
			boolean bAdPlayed = false;
			
			if (mAd != null) {
				switch (mAd.type()) {
					case video: {
						for (IAdsListener adListener : getListeners()) {
							if (adListener != null) {
								adListener.ad__changed(mAd, videoView);
							}
						}
						if (mainActivity.playVideoAd(uid, mAd, false, false, this) != null) {
							bAdPlayed = true;
						}
					}
					break;
				}				
			}
			
			if (!bAdPlayed) {
				mainActivity.mHandler.postDelayed(this, 1000); // retry in 1 sec
			}
		}
	}

	@Override
	public void View__closeChild(RadioactiveViewController child) {
		if (child == opened_popup) {
			hideScreenPopup();
		} else {
			popViewFromStack();
		}
	}
	
	@Override
	public void View__viewClicked(RadioactiveViewController controller, View v) {
		// do nothing
	}
	
	/**
	 * Hosts the controller's view in an AlertDialog. deflate runs only from the close button; no
	 * cancel listener is set, so closing the dialog another way does not call it.
	 */
	public void showViewDialog(final RadioactiveViewController view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity).setView(view.controllerView);
		builder.setTitle(view.displayTitle);
		
		 // Set up the buttons
	    builder.setNegativeButton(mainActivity.themesManager.getText("common_btn_close"), 
	    		new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					view.deflate();
				}
				});
		    builder.create().show();
	}
		
	public enum ShowType {
		POP_UP, DIALOG, STACK_ADD, STACK_NEW 
	}
	
/**
 * Dispatches to one of the four display modes. STACK_ADD keeps the existing stack, while STACK_NEW
 * replaces it.
 */
public void showView(RadioactiveViewController viewController, ShowType type) {
		
		switch (type) {
			case POP_UP: {				
				showScreenPopup(viewController);
			}
			break;
			case DIALOG: {
				showViewDialog(viewController);
			}
			break;
			case STACK_ADD: {
				pushViewOnStack(viewController);
			}
			break;
			case STACK_NEW: {
				openAndShowStackWithView(viewController);
			}
			break;
		}
	
	}
	
	public void pushViewOnStack(RadioactiveViewController view) {
		pushViewOnStack(new RadioactiveStackedViewControllerInfo(view));
	}
	/**
	 * A null info or controller is ignored. Analytics is reported only for a non-empty id. The
	 * stack is made visible, but view_main is left as it is.
	 */
	public void pushViewOnStack(RadioactiveStackedViewControllerInfo viewInfo) {
		if (viewInfo != null && viewInfo.viewController != null) {
			String viewId = viewInfo.viewController.controllerId;
			if (!StringUtils.IsNullOrEmpty(viewId)) {
				Analytics.ReportViewOpened(viewInfo.viewController.controllerId);
			}
			if (view_stackable.getVisibility() != View.VISIBLE) {
				view_stackable.setVisibility(View.VISIBLE);
			}
			view_stackable.push(viewInfo);
		}
	}
	
	/**
	 * Returns the popped entry. When the stack ends up empty, the main view is restored.
	 */
	public RadioactiveStackedViewControllerInfo popViewInfoFromStack() {
		RadioactiveStackedViewControllerInfo popped = view_stackable.pop();
		
		if (view_stackable.stack.isEmpty()) {
			view_stackable.setVisibility(View.GONE);
			view_main.setVisibility(View.VISIBLE);
		}
		return popped;
	}
	
	public void popViewFromStack() {
		popViewInfoFromStack();
	}
	
	@Override
	public void stopSpecialVideoMediaPlaybackOnPop() {
		view_stackable.stopSpecialVideoMediaPlaybackOnPop();
	}
	
	@Override
	public void stopSpecialAudioMediaPlaybackOnPop() {
		view_stackable.stopSpecialAudioMediaPlaybackOnPop();
	}
	
	/**
	 * The button is disabled and made unclickable to block repeated taps while playback starts.
	 * fLaunchPlayback restores clickability, but the enabled state comes back only through the
	 * service callbacks below.
	 */
	public void doStartPlaybackWithStation(final Station station) {
		btn_playstop.setEnabled(false);
		btn_playstop.setClickable(false);
		Runnable fLaunchPlayback = new Runnable() {
			@Override
			public void run() {
				btn_playstop.setClickable(true);
				mainActivity.service.doStartPlaybackWithStation(station);
			}
		};
		
		// A pre-roll audio ad for the station plays first, under the uid "audio", with
		// fLaunchPlayback passed as its Runnable. With no ad, playback starts at once.
		Ad ad = mainActivity.adsManager.nextPlayableAd(station.id, "audio");
		if (ad != null) {
			mainActivity.playAudioAd("audio", ad, fLaunchPlayback);
		} else {
			fLaunchPlayback.run();
		}
	}
	
	protected void doStartPlayback() {
		// Station order: the one currently in the audio status, then the saved or default station
		// from prefs. If both are missing, a toast asks the user to pick a station.
		Station station = RadioactiveAudioStatus.shared.currentStation;
		if (station == null) {
			station = RadioactivePrefs.shared().getStationOrDefault(null);
		}
		if (station == null) {
			showToast(mainActivity.themesManager.getText("player_selectStation"));	
		} else {
			doStartPlaybackWithStation(station);
		}
	}
	
	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);
		// The cover is redrawn only when the download succeeded and its URL matches the current
		// song's cover_url, so downloads finishing for earlier songs are ignored.
		if (!bCompletedWithError && 
				RadioactiveAudioStatus.shared.currentMeta != null &&
				fileUrl.equals(RadioactiveAudioStatus.shared.currentMeta.cover_url)) {
			aux__displayMetaCover(RadioactiveAudioStatus.shared.currentMeta, img_albumCover);
		}
	}
	
	@Override
	public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult ad) {
		super.RadioactiveService__onObleNoAdAvailable(ad);
	}
	
	@Override
	public void RadioactiveService__onSongUpdate(Song musicMeta) {
		super.RadioactiveService__onSongUpdate(musicMeta);
		
		aux__onMetaUpdated(musicMeta, img_albumCover, lbl_metaTrackTitle, lbl_metaArtistName);
	}
	
	@Override
	public void RadioactiveService__onStartPlayback(Station musicStation) {
		btn_playstop.setEnabled(true);
		if (musicStation != null) {
			btn_playstop.setImageDrawable(mainActivity.themesManager.getButtonDrawable("player__btn_stop"));
		}
	}

	@Override
	public void RadioactiveService__onStopPlayback() {
		btn_playstop.setEnabled(true);
		// The play icon is restored only when prefs can supply some station.
		Station station = RadioactivePrefs.shared().getStationOrDefault(null);
		if (station != null) {
			btn_playstop.setImageDrawable(mainActivity.themesManager.getButtonDrawable("player__btn_play"));
		}
	}
	
	@Override
	public void RadioactiveService__onPauseAudioFilePlayback() {
		super.RadioactiveService__onPauseAudioFilePlayback();
		btn_playstop.setEnabled(true);
	}

	@Override
	public void RadioactiveService__onResumeAudioFilePlayback() {
		super.RadioactiveService__onResumeAudioFilePlayback();
		btn_playstop.setEnabled(true);
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	};
	
	@Override
	public void Stations__onStationSelected(String station) {
		if (station != null) {
			RadioactivePrefs app = RadioactivePrefs.shared();
			app.saveLastPlayedStationToPrefs(app.stationsById.get(station));
			
			btn_playstop.setImageDrawable(
					mainActivity.themesManager.getButtonDrawable(
							(RadioactiveAudioStatus.shared.bPlaybackStarted==true) ? 
							"player__btn_stop" : "player__btn_play"));

			img_albumCover.setImageDrawable(mainActivity.themesManager.getImageDrawable("common__nocover"));
			hideScreenPopup();	
		}
	}
		
	@Override
	public void ThemesManager__onThemeUpdated(Theme theme) {
		if (theme != null) {
			// Themes other than the current one are ignored.
			if (theme.getName().equals(mainActivity.themesManager.getCurrentThemeName())) {
				applyTheme();
			}
		}
	}
	
	@Override
	public void ThemesManager__onThemeDownloaded(Theme theme) {
		// do nothing
	}
	
	@Override
	public void ThemesManager__onThemeUnzipped(Theme theme) {
		// do nothing
	}
	

	@Override
	public boolean onBackButtonPressed() {
		if (view_stackable != null) {
			if (view_stackable.stack != null) {
				if (!view_stackable.stack.isEmpty()) {
					boolean bHandledByStackableView = view_stackable.getTopController().onBackButtonPressed();
					if (!bHandledByStackableView) {
						popViewFromStack();
					}
					return true;
				}
			} else {
				Log.i("XXX","view_stackable.stack is null");
			}
		} else {
			Log.i("XXX","view_stackable is null");
		}
		return (super.onBackButtonPressed());
	}
	
	@Override
	public void ad__clicked(Ad ad) {
		
	}

	@Override
	public void ad__changed(Ad ad, View adView) {
		
	}
}
