package views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lotame.android.CrowdControl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.misalia.XApplication;
import net.misalia.XMainActivity;
import net.misalia.XMainViewController;
import net.misalia.XPrefs;
import net.misalia.gtm.GTMTags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renderer.BarGraphRenderer;

import sg.vallavio.obleno.Obleno;
import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.obleno.OblenoProcessor;
import sg.vallavio.api.SocialProfileFacebook;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.http.HttpResponse;
import sg.vallavio.utils.http.HttpUtils;

import views.obleno.AMPOblenoViewWebClient;
import views.obleno.OblenoItem;

import visualizer.VisualizerView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NavbarViewController extends RadioactiveViewController {
	
	private static final String TAG = "NavbarView";
	
	private static int ANIMATION_DURATION_MILLISECONDS_SLOW 	= 600;
	private static int ANIMATION_DURATION_MILLISECONDS_FAST 	= 400;	// Panel slide-in
	private static int ANIMATION_DURATION_MILLISECONDS_FASTER 	= 200;	// Panel slide-out
	
	private static final float OBLENO_FULL_PANEL_DELTA_Y		= 0.850f;
	private static final float OBLENO_IMAGE_DELTA_Y			= 0.850f;
	private static final float OBLENO_DESC_DELTA_Y				= 0.360f;
	
	private boolean isFullOblenoShown = false;
	
	private Runnable hideOblenoDelayedAction = null;
	
    private OblenoParserResult oblenoInfo;
    
    private String oblenoAfrUrl = "";
	
	private final View view_fullPanel;
	private final RelativeLayout.LayoutParams fullPanelLayout;
	
	private final View view_oblenoPanel;
	private final RelativeLayout.LayoutParams oblenoPanelLayout;
	
	private final View view_navbarPanel;
	private final RelativeLayout.LayoutParams navbarPanelLayout;
	
	
	private WebView webView_obleno;
	private AMPOblenoViewWebClient oblenoWebClient;
	
// ================== IMAGES ===================
	private final ImageView img_bg_obleno;
	
	private final TextView lbl_obleno_desc;
	
	private final ImageButton btn_closeObleno;
	
	
	private final ImageView img_bg_buffering;
	private final TextView lbl_buffering;
	
	
	private final ImageView img_bg;

	
// ================ BUTTONS ===================
	private final ImageButton btn_menu;
	private final ImageButton btn_play;

	
//====================== LABELS ===================
	private final TextView txt_station_name;
	private final TextView txt_station_desc;
	
//====================== PROGRESS BARS ===================

	private final VisualizerView visualizer;
	private final ProgressBar buffering_circle;

	private final TranslateAnimation openFullOblenoPanel =
			new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,        //fromX
		            Animation.RELATIVE_TO_SELF, 0.0f,    //toX
		            Animation.RELATIVE_TO_SELF, 0,        //fromY
		            Animation.RELATIVE_TO_SELF, OBLENO_FULL_PANEL_DELTA_Y);//toY

	private final TranslateAnimation closeFullOblenoImgPanel =
			new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,		//fromX
		            Animation.RELATIVE_TO_SELF, 0.0f, 	//toX
		            Animation.RELATIVE_TO_SELF, 0,		//fromY
		            Animation.RELATIVE_TO_SELF, -OBLENO_FULL_PANEL_DELTA_Y);	//toY
	 
	
	@SuppressLint("SetJavaScriptEnabled") public NavbarViewController(RadioactiveActivity activity, View _controllerView) {
		super("navbar", activity, _controllerView, null);
		
		openFullOblenoPanel.setDuration(ANIMATION_DURATION_MILLISECONDS_FAST);

		closeFullOblenoImgPanel.setDuration(ANIMATION_DURATION_MILLISECONDS_FASTER);
		
		view_fullPanel = findViewByName("nav__layout");
		fullPanelLayout = (RelativeLayout.LayoutParams)((RelativeLayout) view_fullPanel).getLayoutParams();
		
		view_oblenoPanel = findViewByName("nav__layout_obleno");
		oblenoPanelLayout = (RelativeLayout.LayoutParams)((RelativeLayout) view_oblenoPanel).getLayoutParams();
		
		view_navbarPanel = findViewByName("nav__panel_layout");
		navbarPanelLayout = (RelativeLayout.LayoutParams)((RelativeLayout) view_navbarPanel).getLayoutParams();
		
		webView_obleno = findWebViewByName("nav__web_obleno");
		oblenoWebClient = new AMPOblenoViewWebClient(mainActivity);
		webView_obleno.setWebViewClient(oblenoWebClient);
		webView_obleno.clearCache(true);
		webView_obleno.clearHistory();		
		webView_obleno.getSettings().setJavaScriptEnabled(true);
		webView_obleno.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		
		img_bg_obleno 		= findImageViewByName("nav__img_bg_obleno");
		
		
		
		lbl_obleno_desc	= findTextViewByName("nav__lbl_obleno_desc");
		
		btn_closeObleno 	= findImageButtonByName("nav__btn_close_obleno");
		
		
		img_bg_buffering = findImageViewByName("nav__img_bg_buffering");
		lbl_buffering	= findTextViewByName("nav__lbl_buffering");
		
		
// ============= PLAYER COMPONENTS =========
		img_bg = findImageViewByName("nav__img_bg");
		
//====================== BUTTONS ==========
		btn_menu = findImageButtonByName("nav__btn_menu");
		btn_play = findImageButtonByName("nav__btn_player");

//=========== LABELS =========================
		txt_station_name = findTextViewByName("nav__station_header");
		txt_station_desc = findTextViewByName("nav__station_desc");
		
		
// ========== Player Progress ======================
		visualizer	= (VisualizerView) findViewByName("visualizer");
		visualizer.setVisibility(View.GONE);    // Hidden by default; shown once playback has started
		buffering_circle = (ProgressBar) findViewByName("nav__loading_circle");

		//================================================================= Set Click Listeners
		setOnClickListener(btn_menu, btn_play, visualizer, lbl_obleno_desc, btn_closeObleno, img_bg_obleno);
		
		mainActivity.service.registerListener(this);
		
		mainActivity.mHandler.post(new Runnable() {	
			@Override public void run() {
				initFullLayout();
			}
		});
	}	
	
	@Override public void applyTheme() {
		super.applyTheme();
		
		final ThemesManager t = mainActivity.themesManager;
		
		img_bg_obleno.setImageDrawable(t.getImageDrawable("obleno__img_panel"));
		t.themeTextLabel(lbl_obleno_desc, "lbl_common_text_white");
		
		btn_closeObleno.setImageDrawable(t.getImageDrawable("pastad__btn_close"));
		
		
		img_bg.setImageDrawable(t.getImageDrawable("toppanel__opac_bg"));
		
		btn_menu.setImageDrawable(t.getButtonDrawable("toppanel__btn_menu"));
		btn_play.setImageDrawable(t.getButtonDrawable("toppanel__btn_vuplayer2"));		
	}
	
	@Override public void onClick(View v) {
		final XMainViewController mainVC = (XMainViewController)mainActivity.view_main;
		
		if(v == btn_menu) {
			// Toggle Menu to Reveal...
			if(!mainVC.isMenuRevealed()) {
				mainVC.revealMenuView();
			} else {
				mainVC.hideMenuView();
			}
		} else if(v == btn_play) {
			final MusicPlayerStatus playerStatus = RadioactiveAudioStatus.shared.getPlayerStatus();
			
			if( ! playerStatus.isPlaybackStarted()) {
				// Start the Playback...
				if (!StringUtils.IsNullOrEmpty(XPrefs.shared_2().getLastPlayedStationIdFromPrefs())) {
					final String lastPlayedStationId = XPrefs.shared_2().getLastPlayedStationIdFromPrefs();

					if (!StringUtils.IsNullOrEmpty(lastPlayedStationId)) {
						// ================= EXISTING PLAYED STATION OBJECT IN PREFS ===============
						Station lastPlayedStation = XPrefs.shared_2().stationsById.get(lastPlayedStationId);

						if (lastPlayedStation != null) {
							((XMainViewController) mainActivity.view_main).doStartPlaybackWithStation(lastPlayedStation);
						}
					} else {
						((XMainViewController) mainActivity.view_main).doStartPlaybackWithStation(XPrefs.shared_2().stationsById.get(XApplication.shared.getDefaultStationId()));
					}

				} else {
					// No station played before, so fall back to the default station
					final Station station = XPrefs.shared_2().stationsById.get(XApplication.shared.getDefaultStationId());

					if (station != null) {
						((XMainViewController) mainActivity.view_main).doStartPlaybackWithStation(station);
					}
				}
				
				
				
				// Tag Play
				tagPlayStopOnAir(true, mainVC.viewPager.getCurrentItem());
			}
		} else if(v == visualizer) {
			// Equalizer stops Playback...
			
			final MusicPlayerStatus playerStatus = RadioactiveAudioStatus.shared.getPlayerStatus();
			
			if(playerStatus.isPlaybackStarted()) {
				tagPlayStopOnAir(false, mainVC.viewPager.getCurrentItem());

				mainActivity.service.doStopPlayback();
				((XMainActivity)mainActivity).setIsStreamStoppedByUser(true);
			}
		} else if(v == lbl_obleno_desc || v == img_bg_obleno) {
			// Taps on the ad itself are ignored
		} else if(v == btn_closeObleno) {
			if(isFullOblenoShown) {
				closeFullOblenoPanel();
			}
		}
	}
	
	private void cancelDelayedHideObleno() {
		if(hideOblenoDelayedAction != null) {
			mainActivity.mHandler.removeCallbacks(hideOblenoDelayedAction);
			hideOblenoDelayedAction = null;
		}
	}
	
	private void hideOblenoAfterDelay(long milliseconds) {
		// Cancel existing
		cancelDelayedHideObleno();
		
		hideOblenoDelayedAction = new Runnable() {
			@Override public void run() {
				hideObleno();
			}
		};
		
		mainActivity.mHandler.postDelayed(hideOblenoDelayedAction, milliseconds);
	}

	
	private void hideObleno() {
		if(isFullOblenoShown()) {
			closeFullOblenoPanel();
		}
		
		cancelDelayedHideObleno();
	}

	@Override public void RadioactiveService__onMusicBufferStatusUpdate(int percentFilled) {
		super.RadioactiveService__onMusicBufferStatusUpdate(percentFilled);
	} 
	
	@Override public void RadioactiveService__onMusicStatusUpdate(int statusStringResId, String parameter) {
		super.RadioactiveService__onMusicStatusUpdate(statusStringResId, parameter);
	} 
	
	@Override public void RadioactiveService__onStartPlayback(final Station station) {
		btn_play.setVisibility(View.GONE);
		
		//Visualizer Animation
		buffering_circle.setVisibility(View.VISIBLE);
		
		mainActivity.mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				buffering_circle.setVisibility(View.GONE);
				visualizer.setVisibility(View.VISIBLE);
				visualizer.link(mainActivity.specialPlayingMedia__audioPlayer);
				
				addBarGraphRenderers();
			}
		}, 2000);
		
		if(station != null) {
			txt_station_name.setText(!StringUtils.IsNullOrEmpty(station.name) ? station.name : ((XMainActivity)mainActivity).getAppLabel(mainActivity));
			mainActivity.themesManager.themeTextLabel(txt_station_name, "lbl_common_text_white");
			
			txt_station_desc.setText(!StringUtils.IsNullOrEmpty(station.description) ? station.description.toUpperCase(Locale.ENGLISH) : "");
			txt_station_desc.setSelected(true);
			mainActivity.themesManager.themeTextLabel(txt_station_desc, "lbl_common_text_white");
		} else {
			txt_station_name.setText("Station Info Missing");
			txt_station_desc.setText("Station Info Missing");
		}
	} 
	
	@Override public void RadioactiveService__onStationChanged(final Station musicStation) {
		super.RadioactiveService__onStationChanged(musicStation);
		
		if(musicStation != null) {
			txt_station_name.setText(!StringUtils.IsNullOrEmpty(musicStation.name) ? musicStation.name : ((XMainActivity)mainActivity).getAppLabel(mainActivity));
			mainActivity.themesManager.themeTextLabel(txt_station_name, "lbl_common_text_white");
			
			txt_station_desc.setText(!StringUtils.IsNullOrEmpty(musicStation.description) ? musicStation.description.toUpperCase(Locale.ENGLISH) : "");
			txt_station_desc.setSelected(true);
			mainActivity.themesManager.themeTextLabel(txt_station_desc, "lbl_common_text_white");
		} else {
			txt_station_name.setText("Station Info Missing");
			txt_station_desc.setText("Station Info Missing");
		}
	}

	@Override public void RadioactiveService__onStartPlayback(AudioFileInformation audio) {
		btn_play.setVisibility(View.VISIBLE);
		
		buffering_circle.setVisibility(View.GONE);
		visualizer.setVisibility(View.GONE);
	}
	
	@Override public void RadioactiveService__onStopPlayback() {
		buffering_circle.setVisibility(View.GONE);
		visualizer.setVisibility(View.GONE);
		
		btn_play.setVisibility(View.VISIBLE);
		
		if(visualizer.getVisualizer() != null) {
			visualizer.getVisualizer().setEnabled(false);
		}
	}
	
	private void addBarGraphRenderers()
    {
        Paint paint = new Paint();
        paint.setStrokeWidth(8f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setPathEffect(new DashPathEffect(new float[] { 8, 4 }, 0));
        
        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(4, paint);
        visualizer.addRenderer(barGraphRendererBottom);

    }
	
	public void initFullLayout() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams)fullPanelLayout);
		
		lp.topMargin = (lp.height - navbarPanelLayout.height) * (-1);

		view_fullPanel.setLayoutParams(lp);
	}
	
	public boolean isFullOblenoShown() {
		return isFullOblenoShown;
	}
	
	public void openFullOblenoPanel() {
		
		openFullOblenoPanel.setAnimationListener(new Animation.AnimationListener() {
			
			@Override public void onAnimationStart(Animation animation) {
				
			}
			
			@Override public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams)fullPanelLayout);
				
				lp.topMargin = navbarPanelLayout.height + oblenoPanelLayout.height * 4;
				view_fullPanel.setLayoutParams(fullPanelLayout);
				view_fullPanel.clearAnimation();
				
				isFullOblenoShown = true;
				
				oblenoWebClient.setCurrentLoadingUrl(oblenoInfo.getAdsFullUrl());
				
				webView_obleno.loadData(oblenoInfo.getRawAfrHtmlResponse(), "text/html; charset=utf-8",  "UTF-8");
			}
		});
		
		view_fullPanel.startAnimation(openFullOblenoPanel);
	}
	
	public void closeFullOblenoPanel() {
		
		closeFullOblenoImgPanel.setAnimationListener(new Animation.AnimationListener() {
			
			@Override public void onAnimationStart(Animation animation) {
				
			}
			
			@Override public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override public void onAnimationEnd(Animation animation) {
				view_fullPanel.clearAnimation();
				
				RelativeLayout.LayoutParams lp = 
						new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams)fullPanelLayout);
				lp.topMargin = (int)(lp.topMargin - lp.height * OBLENO_FULL_PANEL_DELTA_Y);
				view_fullPanel.setLayoutParams(lp);
				
				isFullOblenoShown = false;
			}
		});
		
		view_fullPanel.startAnimation(closeFullOblenoImgPanel);
	}
	
	@Override public void RadioactiveService__onObleNoAdAvailable(final OblenoParserResult oblenoInfo1) {
		super.RadioactiveService__onObleNoAdAvailable(oblenoInfo1);

		if(oblenoInfo1 != null) {
			oblenoInfo = oblenoInfo1;
			
			final int adsDuration = oblenoInfo1.getDurationMillis();
			
			// Cancel remaining
			cancelDelayedHideObleno();
			
			if(isFullOblenoShown) {
				// Close and delay reopen for next ad.
				closeFullOblenoPanel();
				
				mainActivity.mHandler.postDelayed(new Runnable() {
					@Override public void run() {
						openFullOblenoPanel();
						
						if(adsDuration > 0) {
							hideOblenoAfterDelay(adsDuration);
						}
					}
				}, 1000);
			} else {
			
				openFullOblenoPanel();
				
				if(adsDuration > 0) {
					// Set it to disappear after Duration
					hideOblenoAfterDelay(oblenoInfo1.getDurationMillis());
				}
			}
			
			if(!StringUtils.IsNullOrEmpty(oblenoInfo1.getAdsText())) {
				lbl_obleno_desc.setText(oblenoInfo1.getAdsText());
			} else {
				lbl_obleno_desc.setText("");
			}
			
			
			
			OblenoItem newOblenoItem = new OblenoItem(oblenoInfo1.getAdsFullUrl(), oblenoInfo1.getAdsText());
			
			String storedOblenoString = ((XMainActivity)mainActivity).readFromSharedPrefs("passed.obleno");
			
			if(storedOblenoString != null && storedOblenoString.contains("adsId") && storedOblenoString.contains("adsImageUrl")) {
				((XMainActivity)mainActivity).removeFromSharedPrefs("passed.obleno");
				storedOblenoString = "";
			}
			
			Set<String> existingOblenoUrls = new HashSet<String>();
			existingOblenoUrls.clear();
			
			if(!StringUtils.IsNullOrEmpty(storedOblenoString)) {
			     try {
					JSONArray json_array = new JSONArray(storedOblenoString);
					
					if(json_array != null) {
						int json_array_len = json_array.length();
						
						for(int i = 0; i < json_array_len; i++) {
							JSONObject adJson = json_array.optJSONObject(i);

							OblenoItem adItem = new OblenoItem(adJson);

							final String existingAdsUrl = adItem.getAdsUrl();

							if(!existingOblenoUrls.contains(existingAdsUrl)) {
								existingOblenoUrls.add(existingAdsUrl);
							}
						}

						if(!existingOblenoUrls.contains(newOblenoItem.getAdsUrl())) {
							json_array.put(newOblenoItem.toJSON());

							final String newOblenoToSaveToPrefs = json_array.toString();

							((XMainActivity)mainActivity).storeToSharedPrefs("passed.obleno", newOblenoToSaveToPrefs);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				JSONArray json_array = new JSONArray();
				
				json_array.put(newOblenoItem.toJSON());
				
				if(json_array != null) {
					final String oblenoToSaveToPrefs = json_array.toString();
					
					((XMainActivity)mainActivity).storeToSharedPrefs("passed.obleno", oblenoToSaveToPrefs);
				}
			}
		} else {
			Log.e("XXX", "Obleno Null!!");
		}
	} 
	

	
	@Override public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);
		
	} 
	
	public void setMenuButtonClickable(boolean clickable) {
		if(btn_menu != null) {
			if(clickable) {
				btn_menu.setEnabled(clickable);	
			} else {
				btn_menu.setEnabled(clickable);
			}
			
		}
	}
	
	@Override public void RadioactiveService__onSongUpdate(Song song) {
		final Station curStation = RadioactiveAudioStatus.shared.currentStation;
		
		if(song != null && curStation != null) {
			if(StringUtils.IsNullOrEmpty(song.artist, song.title) && isFullOblenoShown) {
				// Close if no Song is playing
				closeFullOblenoPanel();
			}
			
			// Get the obleno Parameters based on Station ID
			if(!StringUtils.IsNullOrEmpty(song.artist, song.title)) {
				processSongCompanionAds(song, curStation);
			}
		}
	}
	
	private void processSongCompanionAds(final Song song, final Station curStation) {
		if(song != null && !StringUtils.IsNullOrEmpty(song.artist) && !StringUtils.IsNullOrEmpty(song.title)) {
			// 1) Get the ADS FRAGMENT HTML
			
			oblenoAfrUrl = "http://radioactive.obleno.com/www/delivery/afr.php?zoneid=";
			
			final Obleno oblenoInfo = mainActivity.getOblenoInfoFromPrefs(curStation.id);
			
			if(oblenoInfo != null) {
				oblenoAfrUrl += oblenoInfo.getSongCompanionZoneId();
				oblenoAfrUrl += "&tagsArray=";
				
				// Prepare the tags Array
				oblenoAfrUrl += StringUtils.URLEncode("stationid=" + curStation.id);
				oblenoAfrUrl += StringUtils.URLEncode("&artist=" + song.artist);
				oblenoAfrUrl += StringUtils.URLEncode("&track=" + song.title);
				
				// Get the fbUser details.
				SocialProfileFacebook fbUser = RadioactivePrefs.shared().getFacebookUser();
				
				if(fbUser != null) {
					oblenoAfrUrl += StringUtils.URLEncode("&gender=" + fbUser.gender);
					
					// Format the date from MM/dd/yyyy to yyyy-MM-dd
					if(!StringUtils.IsNullOrEmpty(fbUser.birthdate)) {
						try {
							Date date = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).parse(fbUser.birthdate);
							
							String newBDFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
							
							oblenoAfrUrl += StringUtils.URLEncode("&dob_iso=" + newBDFormat);
							
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Uses Async Task..
				
				new AsyncTask<Void, Integer, HttpResponse>() {

					@Override protected HttpResponse doInBackground(Void... params) {
						final HttpResponse response = HttpUtils.GET(oblenoAfrUrl, false);
						return response;
					}
					
					@Override protected void onPostExecute(HttpResponse response) {
						super.onPostExecute(response);
						
						if(response != null) {
							OblenoParserResult oblenoResult = new OblenoParserResult();
							boolean setupValues = true;
							
							// Check if the Response is Empty EXCEPTION case.
					    	if(OblenoProcessor.oblenoHasEmptyImage(response.contentToString())) {
					    		setupValues = false;
					    	}
					    	
							if(setupValues) {
								oblenoResult.setAdsFullUrl(oblenoAfrUrl);
								oblenoResult.setRawAfrHtmlResponse(response.contentToString());
								oblenoResult.setDurationMillis(oblenoInfo.getSongCompanionDuration());
								
								RadioactiveService__onObleNoAdAvailable(oblenoResult);
							}
						}
					}
				}.execute(null, null, null);
			}
		}
	}
	
	private void tagPlayStopOnAir(final boolean isPlay, final int currentPage) {
		final CrowdControl ccHttp = ((XMainActivity)mainActivity).getLotameHTTP();
		 
		if(currentPage == ((XMainViewController)mainActivity.view_main).APP_PAGE_ON_AIR) {
			((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createPlayStopTags(isPlay, "On-Air"));
			((XMainActivity)mainActivity).getKruxTracker().trackPageView("On-Air", GTMTags.createPlayStopBundles(isPlay, "On-Air"), null);
			
			((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createPlayStopTags_Adobe(isPlay, "On-Air"));
			
			if(ccHttp != null) {
				ccHttp.add("seg", GTMTags.triggerPlayStopTags_Lotame(isPlay, "On-Air"));
				ccHttp.bcpAsync();
			}
		} else if(currentPage == ((XMainViewController)mainActivity.view_main).APP_PAGE_STATION_STREAMS) {
			((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createPlayStopTags(isPlay, "Stations"));
			((XMainActivity)mainActivity).getKruxTracker().trackPageView("Stations", GTMTags.createPlayStopBundles(isPlay, "Stations"), null);
			
			((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createPlayStopTags_Adobe(isPlay, "Stations"));
			
			if(ccHttp != null) {
				ccHttp.add("seg", GTMTags.triggerPlayStopTags_Lotame(isPlay, "Stations"));
				ccHttp.bcpAsync();
			}
				
		} else if(currentPage == ((XMainViewController)mainActivity.view_main).APP_PAGE_SHOWS_DJS) {
			((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createPlayStopTags(isPlay, "Shows"));
			((XMainActivity)mainActivity).getKruxTracker().trackPageView("Shows", GTMTags.createPlayStopBundles(isPlay, "Shows"), null);
			
			((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createPlayStopTags_Adobe(isPlay, "Shows"));
			
			if(ccHttp != null) {
				ccHttp.add("seg", GTMTags.triggerPlayStopTags_Lotame(isPlay, "Shows"));
				ccHttp.bcpAsync();
			}
			
		} else if(currentPage == ((XMainViewController)mainActivity.view_main).APP_PAGE_AMP_PODCASTS) {
			((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createPlayStopTags(isPlay, "Podcasts"));
			((XMainActivity)mainActivity).getKruxTracker().trackPageView("Podcasts", GTMTags.createPlayStopBundles(isPlay, "Podcasts"), null);
			
			((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createPlayStopTags_Adobe(isPlay, "Podcasts"));
			
			if(ccHttp != null) {
				ccHttp.add("seg", GTMTags.triggerPlayStopTags_Lotame(isPlay, "Podcasts"));
				ccHttp.bcpAsync();
			}
			
		} else if(currentPage == ((XMainViewController)mainActivity.view_main).APP_PAGE_ENTERTAINMENT_NEWS) {
			((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createPlayStopTags(isPlay, "Entertainment News"));
			((XMainActivity)mainActivity).getKruxTracker().trackPageView("Entertainment News", GTMTags.createPlayStopBundles(isPlay, "Entertainment News"), null);
			
			((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createPlayStopTags_Adobe(isPlay, "Entertainment News"));
			
			if(ccHttp != null) {
				ccHttp.add("seg", GTMTags.triggerPlayStopTags_Lotame(isPlay, "Entertainment News"));
				ccHttp.bcpAsync();
			}
			
		} else if(currentPage == ((XMainViewController)mainActivity.view_main).APP_PAGE_CONTESTS_PROMOS) {
			((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createPlayStopTags(isPlay, "Contests"));
			((XMainActivity)mainActivity).getKruxTracker().trackPageView("Contests", GTMTags.createPlayStopBundles(isPlay, "Contests"), null);
			
			((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createPlayStopTags_Adobe(isPlay, "Contests"));
			
			if(ccHttp != null) {
				ccHttp.add("seg", GTMTags.triggerPlayStopTags_Lotame(isPlay, "Contests"));
				ccHttp.bcpAsync();
			}
			
		} else if(currentPage == ((XMainViewController)mainActivity.view_main).APP_PAGE_VIDEOS) {
			((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createPlayStopTags(isPlay, "Videos"));
			((XMainActivity)mainActivity).getKruxTracker().trackPageView("Videos", GTMTags.createPlayStopBundles(isPlay, "Videos"), null);
			
			((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createPlayStopTags_Adobe(isPlay, "Videos"));
			
			if(ccHttp != null) {
				ccHttp.add("seg", GTMTags.triggerPlayStopTags_Lotame(isPlay, "Videos"));
				ccHttp.bcpAsync();
			}
			
		} else if(currentPage == ((XMainViewController)mainActivity.view_main).APP_PAGE_PHOTOS) {
			((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createPlayStopTags(isPlay, "Photos"));
			((XMainActivity)mainActivity).getKruxTracker().trackPageView("Photos", GTMTags.createPlayStopBundles(isPlay, "Photos"), null);
			
			((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createPlayStopTags_Adobe(isPlay, "Photos"));
			
			if(ccHttp != null) {
				ccHttp.add("seg", GTMTags.triggerPlayStopTags_Lotame(isPlay, "Photos"));
				ccHttp.bcpAsync();
			}
		
		} else if(currentPage == ((XMainViewController)mainActivity.view_main).APP_PAGE_NOW_TRENDING) {
			((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createPlayStopTags(isPlay, "Now Trending"));
			((XMainActivity)mainActivity).getKruxTracker().trackPageView("Now Trending", GTMTags.createPlayStopBundles(isPlay, "Now Trending"), null);
			
			((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createPlayStopTags_Adobe(isPlay, "Now Trending"));
			
			if(ccHttp != null) {
				ccHttp.add("seg", GTMTags.triggerPlayStopTags_Lotame(isPlay, "Now Trending"));
				ccHttp.bcpAsync();
			}
			
		} else if(currentPage == ((XMainViewController)mainActivity.view_main).APP_PAGE_CHAT_TWITTER) {
			((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createPlayStopTags(isPlay, "Twitter Chat"));
			((XMainActivity)mainActivity).getKruxTracker().trackPageView("Twitter Chat", GTMTags.createPlayStopBundles(isPlay, "Twitter Chat"), null);
			
			((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createPlayStopTags_Adobe(isPlay, "Twitter Chat"));
			
			if(ccHttp != null) {
				ccHttp.add("seg", GTMTags.triggerPlayStopTags_Lotame(isPlay, "Twitter Chat"));
				ccHttp.bcpAsync();
			}
			
		} else if(currentPage == ((XMainViewController)mainActivity.view_main).APP_PAGE_MY_FAVOURITES) {
			((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createPlayStopTags(isPlay, "Favourites"));
			((XMainActivity)mainActivity).getKruxTracker().trackPageView("Favourites", GTMTags.createPlayStopBundles(isPlay, "Favourites"), null);
			
			((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createPlayStopTags_Adobe(isPlay, "Favourites"));
			
			if(ccHttp != null) {
				ccHttp.add("seg", GTMTags.triggerPlayStopTags_Lotame(isPlay, "Favourites"));
				ccHttp.bcpAsync();
			}
			
		} else if(currentPage == ((XMainViewController)mainActivity.view_main).APP_PAGE_MISSED_ADS) {
			((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createPlayStopTags(isPlay, "What You Have Missed"));
			((XMainActivity)mainActivity).getKruxTracker().trackPageView("What You Have Missed", GTMTags.createPlayStopBundles(isPlay, "What You Have Missed"), null);
			
			((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createPlayStopTags_Adobe(isPlay, "What You Have Missed"));
			
			if(ccHttp != null) {
				ccHttp.add("seg", GTMTags.triggerPlayStopTags_Lotame(isPlay, "What You Have Missed"));
				ccHttp.bcpAsync();
			}
			
		} else if(currentPage == ((XMainViewController)mainActivity.view_main).APP_PAGE_SCRIBBLE_LIVE) {
			((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createPlayStopTags(isPlay, "Live Events"));
			((XMainActivity)mainActivity).getKruxTracker().trackPageView("Live Events", GTMTags.createPlayStopBundles(isPlay, "Live Events"), null);
			
			((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createPlayStopTags_Adobe(isPlay, "Live Events"));
			
			if(ccHttp != null) {
				ccHttp.add("seg", GTMTags.triggerPlayStopTags_Lotame(isPlay, "Live Events"));
				ccHttp.bcpAsync();
			}
			
		}
		
	}
	
}
