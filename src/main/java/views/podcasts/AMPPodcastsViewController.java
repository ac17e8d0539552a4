/*
 * Shows the podcast home screen: a title row plus one frame per titled podcast category, over a
 * background that rotates among cached images. onCreate builds the rows, registers with the
 * service and queues downloads of the configured backgrounds. Finished downloads (through the
 * service callback) and files already cached are added to backgroundImageUrlsForRotation; once it
 * holds two URLs, the inner scheduler cycles them every 30 seconds on the activity handler.
 * Clicking a category item pushes a PodcastsListViewController onto the view flipper and locks the
 * pager and menu button. mainActivity must be set through newInstance or setMainActivity before
 * onCreate runs.
 */
package views.podcasts;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.lotame.android.CrowdControl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.misalia.R;
import net.misalia.XMainActivity;
import net.misalia.XMainViewController;
import net.misalia.XPrefs;
import net.misalia.api.ListOfPodcastCategories;
import net.misalia.api.StationPodcastCategory;
import net.misalia.api.StationPodcastCategoryItem;
import net.misalia.gtm.GTMTags;

import org.json.JSONObject;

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
import views.listeners.PodcastCategoryItemListener;
import views.listview.CommonTitle;
import views.listview.ListViewItem;

public class AMPPodcastsViewController extends BlurEffectListFragment  { 

	
	private static final int TOP_HEIGHT= 900;

	/**
	 * Rows handed to the list through getListItem: index 0 is the title, then the categories in
	 * config order. It is filled in onCreate and emptied in onDestroyView and onDestroy.
	 */
	private final List<ListViewItem> viewsList = new ArrayList<ListViewItem>();
	private ListOfPodcastCategories listOfPodcastCategories = null;
	private RadioactiveActivity 		mainActivity	= null;
	private PodcastsListViewController podcastsList = null;
	private ChangeBackgroundImageScheduler changeBackgroundImageScheduler = null;
	private String backgroundImageUrl = null;
	/**
	 * Cached background URLs in arrival order, without duplicates. The scheduler walks this list
	 * by index, and its first entry is shown as soon as it arrives.
	 */
	private final List<String>backgroundImageUrlsForRotation = new ArrayList<String>();
	/**
	 * URLs this fragment asked the service to download; completion callbacks for any other URL are
	 * ignored.
	 */
	private final HashSet<String> 		downloadingBackgroundImageUrls 	= new HashSet<String>();		
	/**
	 * Shared with the inner scheduler class, which sets it when a timer starts and clears it when
	 * a timer is stopped.
	 */
	private boolean schedulerStarted = false;
	/**
	 * True between onCreateView and onDestroyView; it gates header rebuilds on banner arrival and
	 * rotation starts from download callbacks.
	 */
	private boolean contentViewCreated = false;
	/**
	 * Resource name used as the first background unless the first configured background is already
	 * cached, in which case onCreateView swaps in that URL.
	 */
	private String initialBackgroundImage = "common__bg_podcast";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		contentViewCreated = true;
		// Only the first configured background is considered, and only if its file is already on
		// disk, so the first image comes from the cache rather than a download.
		if(!XPrefs.shared_2().getAllPodcastsBackgrounds().isEmpty())
		{
			String newInitialBackgroundImage = XPrefs.shared_2().getAllPodcastsBackgrounds().get(0);
			if(!StringUtils.IsNullOrEmpty(newInitialBackgroundImage))
				if(RadioactiveCacheManager.IsFileExistFromUrl(newInitialBackgroundImage))
				{
					initialBackgroundImage  = newInitialBackgroundImage;
				}
				
		}
	  
	
		return  super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createOpenScreenTags("Podcasts"));
		((XMainActivity)mainActivity).getKruxTracker().trackPageView("Podcasts",GTMTags.createOpenScreenBundles("Podcasts") , null );
		((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createOpenScreenTags_Adobe("Podcasts"));
		CrowdControl ccHttp=((XMainActivity) mainActivity).getLotameHTTP();
		if (ccHttp != null)
		{
			ccHttp.add("seg", 
					GTMTags.triggerOpenScreenTags_Lotame("Podcasts"));
			ccHttp.bcpAsync();
		}
		((XMainViewController)mainActivity.view_main).addDFPBannerAdsListener(bannerAdsListener = new DFPBannerAdsListener() {
			
			@Override
			public void View__viewClicked(RadioactiveViewController controller, View v) {
				
			}
			
			@Override
			public void View__closeChild(RadioactiveViewController controller) {
			
			}
			
			@Override
			public void DFPBannerAdsListener__onBannerAdAvailable(boolean bAvailable) {
				if(bAvailable && contentViewCreated)
				{
					updateHeaderView();
				}
			}
		});
		listOfPodcastCategories = XPrefs.shared_2().getAllPodcastCategories();
		CommonTitle view_title = new CommonTitle(mainActivity,mainActivity.themesManager.getText("lbl_title_podcasts"));
		viewsList.add(view_title);
		// Must follow adding the title so the category rows come after it in viewsList.
		createPodcastCategories();
		
		mainActivity.service.registerListener(this);
		// Created before the posted downloads run, because downloadImage may start the scheduler
		// for files already cached.
		if (this.changeBackgroundImageScheduler == null) {
			this.changeBackgroundImageScheduler = new ChangeBackgroundImageScheduler();
		}
		// Posted to the activity handler, so the download loop runs later on that handler's thread
		// rather than inside onCreate.
		this.mainActivity.mHandler.post(new Runnable() { 
			@Override
			public void run() {

				if(!XPrefs.shared_2().getAllPodcastsBackgrounds().isEmpty())
				{
					for (String backgroundUrl : XPrefs.shared_2().getAllPodcastsBackgrounds()) {
						downloadImage(backgroundUrl);
					}
				} 				
			}
		});
	}

	/**
	 * Factory to use: the fragment needs mainActivity before onCreate, which the no-argument
	 * constructor does not set.
	 */
	public static final AMPPodcastsViewController newInstance(RadioactiveActivity _mainActivity) {		
		AMPPodcastsViewController  vc	= new AMPPodcastsViewController();
		vc.setMainActivity(_mainActivity);
		return vc;
	}
	public void setMainActivity(RadioactiveActivity _mainActivity) {
		mainActivity = _mainActivity;

	}
	private void createPodcastCategories()
	{
		// Categories with a null or empty title get no row; for example, three categories with the
		// middle one untitled give viewsList = [title, first, third].
		for (StationPodcastCategory cat : listOfPodcastCategories.getListOfCategories()) {
			String title = cat.getCategoryTitle();
			if( !StringUtils.IsNullOrEmpty(title))
			{
				PodcastCategoryFrame view = new PodcastCategoryFrame(mainActivity,cat);
				view.addPodcastCategoryItemListener(new PodcastCategoryItemListener() {

					@Override
					public void View__viewClicked(
							RadioactiveViewController controller, View v) {

					} 

					@Override
					public void View__closeChild(
							RadioactiveViewController controller) {

					}

					@Override
					public void PodcastCategoryItem__onItemClicked(StationPodcastCategoryItem item) {
						if(item != null)
						{
							// Looks up the item's podcast list inside the app config's podcasts
							// object, keyed by the item GUID.
							JSONObject json = XPrefs.shared_2().appConfig.optJSONObject("podcasts");
							JSONObject json_podcasts = json.optJSONObject(item.getItemGUID());
							PodcastsList listOfPodcasts = new PodcastsList(json_podcasts);
							podcastsList = new PodcastsListViewController(mainActivity, listOfPodcasts);
							// The new list view is appended to the flipper and shown with a
							// right-to-left slide. hasChild and the disabled pager and menu button
							// mark that a child screen is open.
							getViewFlipper().addView(podcastsList.controllerView);
							getViewFlipper().setInAnimation(getActivity(), R.anim.in_from_right);
							getViewFlipper().setOutAnimation(getActivity(), R.anim.out_to_left);
							getViewFlipper().showNext();
							hasChild=true;
							XMainViewController mainView = (XMainViewController) mainActivity.view_main;
							mainView.viewPager.setPagingEnabled(false);
							mainView.setMenuButtonClickable(false);
						}
					}
				});
				viewsList.add(view);
			}
		}
	}

	/**
	 * This getter and the two setters below forward to podcastsList, which exists only after an
	 * item click has created it.
	 */
	public ViewFlipper getPodcastsViewFlipper()
	{
		return podcastsList.getPodcastsListViewFlipper();
	}

	public void setDescription(String description)
	{
		this.podcastsList.setDescription(description);
	}

	public void setImage(String strImg) 
	{
		this.podcastsList.setImage(strImg);

	}

	@Override
	protected int getTopHeight() {
		// The result is a fraction of the display height: 0.78, or 0.68 when a banner ad is shown.
		// For a 1920-pixel display that gives 1497 without a banner and 1305 with one, since the
		// cast truncates 1497.6 and 1305.6.
		WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		double heightModifier = 0.78d;
		if(((XMainViewController)mainActivity.view_main).hasBannerAd())
		{
			heightModifier -=  0.10d;
		}
		int height = (int)(display.getHeight() * heightModifier);
		return  height;
	}

	@Override
	protected List<ListViewItem> getListItem() {

		return this.viewsList;
	}

	@Override 
	protected String getInitialBackgroundImageName() {
		return this.initialBackgroundImage;
	}

	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String URL, boolean bCompletedWithError)	{
		// Failed downloads and URLs not requested here are dropped, and a success is added only
		// once. The first arrival is shown at once; the second starts rotation if the view exists;
		// later ones join the list the running timer already reads.
		if (!bCompletedWithError && this.downloadingBackgroundImageUrls.contains(URL)) {
			if (!this.backgroundImageUrlsForRotation.contains(URL)) {
				this.backgroundImageUrlsForRotation.add(URL);
			}
			// schedulerStarted keeps later arrivals from restarting the timer, which would reset
			// the 30 s delay each time, and none restarts it once the view is gone.
			if (backgroundImageUrlsForRotation.size() > 1 && !schedulerStarted && contentViewCreated) {
				this.changeBackgroundImageScheduler.startBackgroundChangingScheduler();
			}
			else if (backgroundImageUrlsForRotation.size() == 1) {
				this.setBackgroundImage(URL);
			}
		}

	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// While this is false, banner callbacks and download completions no longer touch the
		// header or start rotation.
		contentViewCreated = false;
		if (this.changeBackgroundImageScheduler != null) {
			this.changeBackgroundImageScheduler.stopBackgroundChangingScheduler();	
		}
		this.viewsList.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registerListener call in onCreate. Stopping and clearing again after
		// onDestroyView does no harm, because Timer.cancel may be called repeatedly.
		mainActivity.service.unregisterListener(this);
		if (this.changeBackgroundImageScheduler != null) {
			this.changeBackgroundImageScheduler.stopBackgroundChangingScheduler();	
		}
		this.viewsList.clear();
	}

	/**
	 * Follows the same add-then-show-or-rotate rule as the completion callback for files already
	 * cached. Missing files are requested from the service instead.
	 */
	public void downloadImage(String url)
	{
		if (!StringUtils.IsNullOrEmpty(url))
		{
			// Extract the filename from the url and check the cache
			// if the image result is already downloaded and just need to set the image only.
			// Otherwise just download the image via the service.
			String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(url);
			File f = new File(fileName);
			if (!f.exists()) {
				// do some image downloading
				mainActivity.service.doDownloadAndStoreToCache(url, true);
				// Recorded so the completion callback accepts this URL when its download finishes.
				this.downloadingBackgroundImageUrls.add(url);
			}
			else
			{
				if (!backgroundImageUrlsForRotation.contains(url)) {
					backgroundImageUrlsForRotation.add(url);
				}
				if (backgroundImageUrlsForRotation.size() > 1 && !schedulerStarted) {
					changeBackgroundImageScheduler.startBackgroundChangingScheduler();
				}
				else if (backgroundImageUrlsForRotation.size() == 1) {
					this.setBackgroundImage(url);
				}
			}
		}
	}
	@Override
	public void RadioactiveService__onServiceConnected() {

	} 

	@Override
	public void RadioactiveService__onServiceDisconnected() {

	}

	@Override
	public void RadioactiveService__onStationChanged(Station musicStation) {

	}

	@Override
	public void RadioactiveService__onStartPlayback(Station musicStation) {

	}

	@Override
	public void RadioactiveService__onStartPlayback(
			AudioFileInformation audioFileInfo) {

	}

	@Override
	public void RadioactiveService__onStopPlayback() {

	}

	@Override
	public void RadioactiveService__onStopAudioFilePlayback() {

	}

	@Override
	public void RadioactiveService__onPauseAudioFilePlayback() {

	}

	@Override
	public void RadioactiveService__onResumeAudioFilePlayback() {

	}

	@Override
	public void RadioactiveService__onAudioStreamStart(boolean bIsBuffering,
			Station station) {

	}

	@Override
	public void RadioactiveService__onAudioStreamStop(boolean bIsBuffering,
			Station station, int durationInSeconds) {

	}

	@Override
	public void RadioactiveService__onStopTimerActivated() {

	}

	@Override
	public void RadioactiveService__onObleNoAdAvailable(
			OblenoParserResult result) {

	}

	@Override
	public void RadioactiveService__onSongUpdate(Song musicMeta) {

	}

	@Override
	public void RadioactiveService__onMusicStatusUpdate(int resourceStringId,
			String string) {

	}

	@Override
	public void RadioactiveService__onMusicBufferStatusUpdate(int percentFilled) {

	}

	@Override
	public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(
			int currentPosition) {

	}

	@Override
	public void RadioactiveService__onMusicTotalDurationUpdate(int totalDuration) {

	}
	/**
	 * Cycles the background through backgroundImageUrlsForRotation. The timer fires on its own
	 * thread, and each tick posts the real work to the activity handler so that list reads and
	 * setBackgroundImage run there.
	 */
	private class ChangeBackgroundImageScheduler
	{
		/**
		 * Kept across stop and start, so a restarted rotation resumes where it left off.
		 */
		private int currentIndex = 0;
		private Timer changeTimer;
		
		public ChangeBackgroundImageScheduler()
		{
			
		}
		
		/**
		 * Start the Scheduler for changing a Background Image
		 */
		public void startBackgroundChangingScheduler()
		{
			// The flag is set after stop, because stop clears it when a timer exists.
			stopBackgroundChangingScheduler();
			schedulerStarted = true;
			changeTimer = new Timer();
			TimerTask changeImageProcess = new TimerTask() {
				@Override
				public void run() {
					mainActivity.mHandler.post(new Runnable() {
						@Override
						public void run() {
			    			// Wraps to 0 once the index passes the end: with 3 URLs, ticks show 0,
			    			// 1 and 2, then index 3 resets to 0. Checking at each tick also copes
			    			// with a list that has grown since the timer started.
			    			if (currentIndex < backgroundImageUrlsForRotation.size()) {
			    				backgroundImageUrl = backgroundImageUrlsForRotation.get(currentIndex);
			    			}
			    			else {
			    				currentIndex = 0;
			    				backgroundImageUrl = backgroundImageUrlsForRotation.get(currentIndex);
			    			}
			    			setBackgroundImage(backgroundImageUrl);
			    			currentIndex++;
						}
					});
				}
			};
			
			// The first change comes after 30 s, then one every 30 s. Fixed rate means delayed
			// ticks are run in quick succession rather than letting the period drift.
			changeTimer.scheduleAtFixedRate(changeImageProcess, 30 * 1000L, 30 * 1000L);
		}
		
		/**
		 * Stop the scheduler for changing background image.
		 */
		public void stopBackgroundChangingScheduler()
		{
			if (changeTimer != null) {
				// A cancelled Timer cannot be scheduled again, so start always creates a new one;
				// purge removes the cancelled task from its queue.
				changeTimer.cancel();
				changeTimer.purge();
				schedulerStarted = false;
			}
		}

	}
}
