/*
 * Shows the stations screen: a title row followed by one StationStreamItem per stored station,
 * over a background that can rotate. onCreate sends screen-open tracking, requests missing station
 * logos and, through the handler, passes every stored background URL to downloadImage. The
 * download-completion callback then redraws the list for logos or adds backgrounds to the
 * rotation. downloadImage and that callback share the rotation list, the two pending-URL sets and
 * the schedulerStarted flag, and the inner scheduler reads the same list on each tick. newInstance
 * must supply the activity before onCreate, and the teardown methods stop the rotation and empty
 * the rows.
 */
package views.stations;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lotame.android.CrowdControl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.misalia.XMainActivity;
import net.misalia.XMainViewController;
import net.misalia.XPrefs;
import net.misalia.gtm.GTMTags;

import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.utils.StringUtils;

import views.BlurEffectListFragment;
import views.listeners.DFPBannerAdsListener;
import views.listview.CommonTitle;
import views.listview.ListViewItem;

@SuppressLint("ValidFragment")
public class StationsViewController extends BlurEffectListFragment{

	/**
	 * Set through newInstance before the fragment is created; onCreate, onDestroy and the
	 * scheduler all read it.
	 */
	private RadioactiveActivity mainActivity;
	/**
	 * Holds the title first, then one row per station in stored order; emptied in onDestroyView
	 * and onDestroy.
	 */
	private final List<ListViewItem> viewsList = new ArrayList<ListViewItem>();
	
	private ChangeBackgroundImageScheduler changeBackgroundImageScheduler = null;
	private String backgroundImageUrl = null;
	/**
	 * URLs of background images known to be on disk, kept without duplicates; the scheduler cycles
	 * through them in insertion order.
	 */
	private final List<String> backgroundImageUrlsForRotation = new ArrayList<String>();
	/**
	 * Background URLs handed to the download service, so the completion callback can tell them
	 * apart from logo downloads.
	 */
	private final HashSet<String> downloadingBackgroundImageUrls = new HashSet<String>();
	private boolean schedulerStarted = false;
	private boolean contentViewCreated = false;
	/**
	 * Station logo URLs requested in onCreate; when one finishes, the list is redrawn so its row
	 * can pick up the cached file.
	 */
	private Set<String> downloadingImageUrls = new HashSet<String>();
	private String initialBackgroundImage = "common__bg_station";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		contentViewCreated = true;
		// Only the first stored background is considered, and only if its file is already cached;
		// otherwise the theme default stays.
		if (!XPrefs.shared_2().getAllStationsBackgrounds().isEmpty()) {
			String newInitialBackgroundImage = XPrefs.shared_2().getAllStationsBackgrounds().get(0);
			if (!StringUtils.IsNullOrEmpty(newInitialBackgroundImage) && RadioactiveCacheManager.IsFileExistFromUrl(newInitialBackgroundImage)) {
				initialBackgroundImage = newInitialBackgroundImage;
			}
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((XMainActivity) mainActivity).mDatalayer.push(GTMTags.createOpenScreenTags("Stations"));
		((XMainActivity)this.mainActivity).getKruxTracker().trackPageView("Stations", GTMTags.createOpenScreenBundles("Stations"), null);
		((XMainActivity) mainActivity).pushAdobeTag(GTMTags.createOpenScreenTags_Adobe("Stations"));
		// Screen-open events go to several tracking clients; the segment client is optional and
		// skipped when it is null.
		CrowdControl ccHttp = ((XMainActivity) mainActivity).getLotameHTTP();
        if (ccHttp != null) {
        	ccHttp.add("seg", GTMTags.triggerOpenScreenTags_Lotame("Stations"));
        	ccHttp.bcpAsync();
        }
        ((XMainViewController)this.mainActivity.view_main).addDFPBannerAdsListener(bannerAdsListener = new DFPBannerAdsListener() {
			
			@Override
			public void View__viewClicked(RadioactiveViewController controller, View view) {
			}
			
			@Override
			public void View__closeChild(RadioactiveViewController controller) {
			}
			
			@Override
			public void DFPBannerAdsListener__onBannerAdAvailable(boolean bAvailable) {
				// The flag is false after onDestroyView, so an ad arriving without a view does not
				// touch the header.
				if (bAvailable && StationsViewController.this.contentViewCreated) {
					updateHeaderView();
				}
			}
		});
		CommonTitle view_title = new CommonTitle(mainActivity, mainActivity.themesManager.getText("lbl_title_stations"));
		viewsList.add(view_title);
		for (Station station : XPrefs.shared_2().stationsList){
			
			String stationLogoUrl = station.logoRectangleUrl;
			if (!StringUtils.IsNullOrEmpty(stationLogoUrl)){
				// Logos already cached are not fetched again; rows for the others show the default
				// image until the download completes.
				if (!RadioactiveCacheManager.IsFileExistFromUrl(stationLogoUrl)){
					downloadingImageUrls.add(stationLogoUrl);
					mainActivity.service
						.doDownloadAndStoreToCache(stationLogoUrl, true);
				}
			}
			StationStreamItem streamItem = new StationStreamItem(mainActivity, station);
			viewsList.add(streamItem);
		}
		// Registration delivers the download-completion events handled below; onDestroy undoes it.
		mainActivity.service.registerListener(StationsViewController.this);
		if(changeBackgroundImageScheduler == null )
			changeBackgroundImageScheduler = new ChangeBackgroundImageScheduler();
		
		// Background handling is posted to the activity handler, so it runs after onCreate
		// returns.
		mainActivity.mHandler.post(new Runnable(){
			@Override
			public void run() {
				if (!XPrefs.shared_2().getAllStationsBackgrounds().isEmpty()){
					for(String backgroundUrl : XPrefs.shared_2().getAllStationsBackgrounds()){
						downloadImage(backgroundUrl);
					}
				}
			}
		});
	}
	
	
	public static final StationsViewController newInstance(RadioactiveActivity mainActivity){
		StationsViewController f = new StationsViewController();
		f.setMainActivity(mainActivity);
		return f;
	}

	public void setMainActivity(RadioactiveActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	protected List<ListViewItem> getListItem() {
		return viewsList;
	}

	@Override
	protected int getTopHeight() {
		WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(android.content.Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The top area is 80% of the screen height, or 70% with a banner ad: a 1920-pixel display
		// gives 1536, or 1344 with the banner.
		double heightModifier = 0.8;
		if (((XMainViewController)this.mainActivity.view_main).hasBannerAd()) {
			heightModifier = heightModifier - 0.10;
		}
		int height = (int)(display.getHeight() * heightModifier);
		return height;
	}

	@Override
	protected String getInitialBackgroundImageName() {
		return initialBackgroundImage;
	}
	
	public void downloadImage(String imageUrl){
    	if(!StringUtils.IsNullOrEmpty(imageUrl)){
    		String strFullImageFilePath = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(imageUrl);
			File f = new File(strFullImageFilePath);
			// A cached file joins the rotation at once: the first one becomes the background and a
			// second one starts the scheduler. A missing file is requested and tracked so the
			// completion callback repeats these steps.
			if(f.exists()){
				if(!backgroundImageUrlsForRotation.contains(imageUrl)){
					backgroundImageUrlsForRotation.add(imageUrl);
				}
				if(backgroundImageUrlsForRotation.size() > 1 && !schedulerStarted){
					changeBackgroundImageScheduler.startBackgroundChangingScheduler();
				}else if(backgroundImageUrlsForRotation.size() == 1){
					setBackgroundImage(imageUrl);
				}
				return;
			}else {
				mainActivity.service
					.doDownloadAndStoreToCache(imageUrl, true);
				downloadingBackgroundImageUrls.add(imageUrl);
			}
    	}
	}
	
	/**
	 * RadioactiveService Events
	 */
	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted( String strUrl, boolean bCompletedWithError ){
		// Failed downloads are ignored, so a failed background never joins the rotation and a
		// failed logo leaves its row on the default image.
		if(!bCompletedWithError){
			if(downloadingBackgroundImageUrls.contains(strUrl)){
				if(!backgroundImageUrlsForRotation.contains(strUrl)){
					backgroundImageUrlsForRotation.add(strUrl);
				}
				// Same rule as in downloadImage, but the rotation only starts while a view exists;
				// the third and later images just extend the list that a running scheduler reads.
				if(backgroundImageUrlsForRotation.size() > 1 && !schedulerStarted && contentViewCreated){
					changeBackgroundImageScheduler.startBackgroundChangingScheduler();
				}else if(backgroundImageUrlsForRotation.size() == 1){
					setBackgroundImage(strUrl);
				}
				
			}
			
			if (downloadingImageUrls.contains(strUrl)) {
				// Rows are rebound, so each can reload its logo from the now-filled cache.
				this.getAdapter().notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The rotation stops with the view, while the service listener stays registered until
		// onDestroy.
		contentViewCreated = false;
		if (changeBackgroundImageScheduler != null) {
			changeBackgroundImageScheduler.stopBackgroundChangingScheduler();
		}
		viewsList.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping again after onDestroyView does no harm, since stop only cancels a non-null
		// timer.
		mainActivity.service.unregisterListener(this);
		if (changeBackgroundImageScheduler != null) {
			changeBackgroundImageScheduler.stopBackgroundChangingScheduler();
		}
		viewsList.clear();
	}

	/******
	 * Cycles the background through the downloaded images every 30 seconds.
	 */
	private class ChangeBackgroundImageScheduler{
		/**
		 * Position of the next image to show; it wraps to 0 once it reaches the list size.
		 */
		private int currentIndex = 0;
		public ChangeBackgroundImageScheduler() { }
		
		private Timer changeTimer;
		public void startBackgroundChangingScheduler() {
			// Any earlier timer is cancelled first so only one rotation runs at a time.
			stopBackgroundChangingScheduler();
			schedulerStarted = true;
			changeTimer = new Timer();
			TimerTask changeImageProcess = new TimerTask() {
				@Override
				public void run() {
					// The timer thread only posts work; reading the list and changing the
					// background run on the handler's thread.
					mainActivity.mHandler.post(new Runnable() {
						@Override
						public void run() {
							// With 3 images the index shows 0, 1, 2, then 3 is out of range and
							// resets to 0.
							if (currentIndex < backgroundImageUrlsForRotation.size()) {
								backgroundImageUrl = backgroundImageUrlsForRotation.get(currentIndex);
							}else{
								currentIndex = 0;
								backgroundImageUrl = backgroundImageUrlsForRotation.get(currentIndex);
							}
							setBackgroundImage(backgroundImageUrl);
							currentIndex++;
						}
					});
				}
			};
			// The first change comes after 30 seconds, then one every 30 seconds at a fixed rate.
			changeTimer.scheduleAtFixedRate(changeImageProcess, 30000, 30000);
		}
		
		public void stopBackgroundChangingScheduler(){
			if(changeTimer != null)
			{
				changeTimer.cancel();
				changeTimer.purge();
				// Cleared so that a later download can start a new rotation.
				schedulerStarted = false;
			}
		}
		
	}
	
	/***
	 * empty override
	 */
	@Override
	public void RadioactiveService__onServiceConnected() { }
	/**
	 * These service events do not affect this screen; only download completion is handled.
	 */
	@Override
	public void RadioactiveService__onServiceDisconnected() { }
	@Override
	public void RadioactiveService__onStationChanged(Station musicStation) { }
	@Override
	public void RadioactiveService__onStartPlayback(Station musicStation) { }
	@Override
	public void RadioactiveService__onStartPlayback(AudioFileInformation audioFileInfo) { }
	@Override
	public void RadioactiveService__onStopPlayback() { }
	@Override
	public void RadioactiveService__onStopAudioFilePlayback() { }
	@Override
	public void RadioactiveService__onPauseAudioFilePlayback() { }
	@Override
	public void RadioactiveService__onResumeAudioFilePlayback() { }
	@Override
	public void RadioactiveService__onAudioStreamStart(boolean oldEvent, Station musicStation) { }
	@Override
	public void RadioactiveService__onAudioStreamStop(boolean oldEvent, Station musicStation,int streamDurationSeconds) { }
	@Override
	public void RadioactiveService__onStopTimerActivated() { }
	@Override
	public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult oblenoResult) { }
	@Override
	public void RadioactiveService__onSongUpdate(Song musicMeta) { }
	@Override
	public void RadioactiveService__onMusicStatusUpdate(int status, String title) { }
	@Override
	public void RadioactiveService__onMusicPlayerCurrentPositionUpdate( int currentPosition) { }
	@Override
	public void RadioactiveService__onMusicTotalDurationUpdate(int totalDurarion) { }
	@Override
	public void RadioactiveService__onMusicBufferStatusUpdate(int percent) {}

	
}
