/*
 * Builds the shows-and-DJs list screen: a title row, show rows grouped by region when there is
 * more than one live station, and native ads placed under the section titles, all over a
 * background that rotates through cached images. onCreate sends screen-open tracking, registers
 * with the main activity and the service, builds the rows through getShowsList and queues the
 * background downloads. Service download callbacks either refresh the rows or feed the background
 * rotation set, and ChangeBackgroundImageScheduler cycles that set on a timer. Timer work is
 * posted to the activity's handler before it touches that shared state.
 */
package views.showsanddjs;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;
import com.lotame.android.CrowdControl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.misalia.XApplication;
import net.misalia.XMainActivity;
import net.misalia.XMainViewController;
import net.misalia.XPrefs;
import net.misalia.api.InMobiNativeAdObj;
import net.misalia.api.ListOfRadioShows;
import net.misalia.api.RadioShow;
import net.misalia.gtm.GTMTags;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.service.RadioactiveServiceConnection;
import sg.vallavio.utils.StringUtils;

import views.BlurEffectListFragment;
import views.InMobiAdFeedItem;
import views.listeners.DFPBannerAdsListener;
import views.listview.CommonSectionTitle;
import views.listview.CommonTitle;
import views.listview.ListViewItem;

public class ShowsAndDjsViewController extends BlurEffectListFragment implements RadioactiveServiceConnection.Listener, IMNativeListener, XMainActivity.ConfigLoadedListener {
	private RadioactiveActivity mainActivity;
	/**
	 * Rows handed to the adapter through getListItem; the three section title fields below point
	 * into this list and serve as anchors when ads are inserted.
	 */
	private final List<ListViewItem> viewsList = new ArrayList<ListViewItem>();
    private CommonSectionTitle centralShowTitle;
    private CommonSectionTitle sabahShowTitle;
    private CommonSectionTitle sarawakShowTitle;

	/**
	 * Background rotation state: URLs whose files are cached go into
	 * backgroundImageUrlsForRotation, URLs still downloading sit in
	 * downloadingBackgroundImageUrls, and schedulerStarted prevents a second timer start once two
	 * or more URLs are ready.
	 */
	private ChangeBackgroundImageScheduler changeBackgroundImageScheduler = null;
	private String backgroundImageUrl = null;
	private final List<String> backgroundImageUrlsForRotation = new ArrayList<String>();
	private final HashSet<String> downloadingBackgroundImageUrls = new HashSet<String>();
    private boolean schedulerStarted =false;
	
	/**
	 * Banner and ad image URLs whose finished download should redraw the list rows.
	 */
	private final HashSet<String> downloadingImageUrls = new HashSet<String>();
	
	/**
	 * True from onCreateView until onDestroyView; banner header updates, and timer starts from a
	 * download callback, wait for it.
	 */
	private boolean contentViewCreated = false;
	/**
	 * Theme image name used unless onCreateView swaps in the first stored background URL whose
	 * file is already cached.
	 */
	private String initialBackgroundImage = "common__bg_shows";
	/**
	 * Successful ads in arrival order; the count after each add picks the section the new ad goes
	 * under.
	 */
	private List<InMobiNativeAdObj> listOfAds = new ArrayList<InMobiNativeAdObj>();
	private ListOfRadioShows listOfRadioShows = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);	
		contentViewCreated = true;
		
		// Only the first stored background is considered, and only when its file is already
		// cached, so the screen does not open on an image that is still downloading.
		if(XPrefs.shared_2().getAllShowsBackgrounds().size() != 0){
			String newInitialBackgroundImage = XPrefs.shared_2().getAllShowsBackgrounds().get(0);
			if(!StringUtils.IsNullOrEmpty(newInitialBackgroundImage) && RadioactiveCacheManager.IsFileExistFromUrl(newInitialBackgroundImage)){
				initialBackgroundImage = newInitialBackgroundImage;
			}
		}
		
		// The returned view comes from this second super call, made after initialBackgroundImage
		// may have changed; the first call's result is discarded.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mainActivity must already be set, as newInstance does, because every step below
		// dereferences it.
		super.onCreate(savedInstanceState);

        ((XMainActivity)mainActivity).addListener(this);
		// Starting with no ads keeps the count-based placement in onNativeRequestSucceeded aligned
		// with the first section.
		listOfAds.clear();
		
		((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createOpenScreenTags("Shows"));
		((XMainActivity)mainActivity).getKruxTracker().trackPageView("Shows", GTMTags.createOpenScreenBundles("Shows"), null);
		((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createOpenScreenTags_Adobe("Shows"));
		
		final CrowdControl ccHttp = ((XMainActivity)mainActivity).getLotameHTTP();
		if(ccHttp != null) {
			ccHttp.add("seg", GTMTags.triggerOpenScreenTags_Lotame("Shows"));
			ccHttp.bcpAsync();
		}
		
		((XMainViewController) mainActivity.view_main).addDFPBannerAdsListener(bannerAdsListener = new DFPBannerAdsListener(){
			@Override
			public void View__viewClicked(RadioactiveViewController controller, View v) {
			}

			@Override
			public void View__closeChild(RadioactiveViewController controller) {
			}
			
			@Override
			public void DFPBannerAdsListener__onBannerAdAvailable(boolean bAvailable) {
				// The header is redrawn only once a view exists, since a banner can become
				// available before onCreateView or after onDestroyView.
				if(bAvailable && contentViewCreated){
					updateHeaderView();
				}
			}
		});
		
		/* Get the list of available shows */
		getShowsList();
		
		mainActivity.service.registerListener(this);
		
		// The scheduler is created once and reused; its start and stop methods replace the Timer
		// inside it.
		if(changeBackgroundImageScheduler == null){
			changeBackgroundImageScheduler = new ChangeBackgroundImageScheduler();
		}
		
		// Each stored background URL either joins the rotation now, if its file is cached, or
		// later through the download callback.
		mainActivity.mHandler.post(new Runnable(){
			@Override
			public void run() {
				if(XPrefs.shared_2().getAllShowsBackgrounds().size() != 0){
					
					for (String backgroundUrl : XPrefs.shared_2().getAllShowsBackgrounds()) {
						downloadImage(backgroundUrl);
					}
				}
			}
		});
	}
	
	public static final ShowsAndDjsViewController newInstance(RadioactiveActivity mainActivity){
		final ShowsAndDjsViewController vc = new ShowsAndDjsViewController();
		vc.setMainActivity(mainActivity);
		return vc;
	}
	
	public void setMainActivity(RadioactiveActivity mainActivity){
		this.mainActivity = mainActivity;
	}

	@Override
	protected int getTopHeight() {
		// The height is a fraction of the full display height, 0.78, or 0.68 when a banner ad is
		// shown, truncated to int; a 1920-pixel display gives 1497, or 1305 with a banner.
		final WindowManager wm = (WindowManager)getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		double heightModifier = 0.78;
		if(((XMainViewController) mainActivity.view_main).hasBannerAd()) {
			heightModifier -= 0.1;
		}
		final int height = (int)(display.getHeight()*heightModifier);
		return height;
	}
	
	@Override
	protected List<ListViewItem> getListItem() {
		return viewsList;
	}

	@Override
	protected String getInitialBackgroundImageName() {
		return initialBackgroundImage;
	}

    /**
     * Rebuilds the rows from the stored show list, starts cache downloads for every show banner
     * and requests ads. Locations are matched case-insensitively; with a single live station only
     * central shows are listed, directly under the page title, and shows with any other location
     * are left out. Rows are appended here without a notify call.
     */
    public void getShowsList() {
        // Tracked URLs are reset so that downloads from an earlier build no longer trigger list
        // refreshes.
        downloadingImageUrls.clear();
        if (listOfRadioShows != null) {
            listOfRadioShows = null;
            // the ads go with the rows, so the next ones are placed again from the first section
            listOfAds.clear();
            viewsList.clear();
            getAdapter().notifyDataSetChanged();
        }

        CommonTitle view_title = new CommonTitle(mainActivity, mainActivity.themesManager.getText("lbl_title_shows_and_djs"));
        viewsList.add(view_title);

        listOfRadioShows = XPrefs.shared_2().getAllRadioShows();
        if (listOfRadioShows != null) {
            for (RadioShow show : listOfRadioShows.getListOfShows()) {
                final String url = show.getBannerUrl();
                if (!StringUtils.IsNullOrEmpty(url)) {
                    downloadingImageUrls.add(url);
                    mainActivity.service.doDownloadAndStoreToCache(url, true);
                }
            }

            // Region titles appear only with more than one live station; then the list reads page
            // title, Central, central shows, Sabah, sabah shows, Sarawak, sarawak shows.
            if (((XMainActivity)mainActivity).getLiveStationIds().size() > 1) {
                // Central
                centralShowTitle = new CommonSectionTitle(mainActivity, "mid__banner_central");
                viewsList.add(centralShowTitle);
            }
            for (RadioShow show : listOfRadioShows.getListOfShows()) {
                if ("central".equalsIgnoreCase(show.getLocation())) {
                    final StationShowFeedItem feedItem = new StationShowFeedItem(mainActivity, show);
                    viewsList.add(feedItem);
                }
            }

            if (((XMainActivity)mainActivity).getLiveStationIds().size() > 1) {
                // Sabah
                sabahShowTitle = new CommonSectionTitle(mainActivity, "mid__banner_sabah");
                viewsList.add(sabahShowTitle);

                for (RadioShow show : listOfRadioShows.getListOfShows()) {
                    if ("sabah".equalsIgnoreCase(show.getLocation())) {
                        final StationShowFeedItem feedItem = new StationShowFeedItem(mainActivity, show);
                        viewsList.add(feedItem);
                    }
                }


                // Sarawak
                sarawakShowTitle = new CommonSectionTitle(mainActivity, "mid__banner_sarawak");
                viewsList.add(sarawakShowTitle);
                for (RadioShow show : listOfRadioShows.getListOfShows()) {
                    if ("sarawak".equalsIgnoreCase(show.getLocation())) {
                        final StationShowFeedItem feedItem = new StationShowFeedItem(mainActivity, show);
                        viewsList.add(feedItem);
                    }
                }
            }

            // One ad request is posted per live station id, so with three ids up to three ads
            // arrive, one for each region; with a single station one request runs at once.
            if (((XMainActivity)mainActivity).getLiveStationIds().size() > 1) {
                for (int i=0 ; i<((XMainActivity)mainActivity).getLiveStationIds().size(); i++) {
                    mainActivity.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestInMobiAds();
                        }
                    });
                }
            } else {
                requestInMobiAds();
            }
        }
    }

	private void requestInMobiAds()
	{
		// Nothing is requested when the ads id is null or empty; otherwise InMobi is initialized
		// on every request and a new IMNative reports back to this fragment's listener methods.
		final String inmobi_id = XApplication.shared.getString("inmobi_ads_id");
		if(!StringUtils.IsNullOrEmpty((inmobi_id)))
		{
			InMobi.initialize(getActivity(), inmobi_id);


			IMNative inMobiNativeAd = new IMNative(this);
			inMobiNativeAd.loadAd();
		}
	}

	/**
	 * A failed request adds nothing, and because placement counts successes rather than requests,
	 * a failure meant for Central lets the next successful ad take the Central slot.
	 */
	@Override
	public void onNativeRequestFailed(IMErrorCode arg0) {
	}

	@Override
	public void onNativeRequestSucceeded(IMNative adNetworkInterface) {
		// Ads with no content, unparsable JSON or a failing isValid check are dropped without
		// changing the count.
		if(adNetworkInterface != null && !StringUtils.IsNullOrEmpty(adNetworkInterface.getContent())){
            try {
                final JSONObject adObj = new JSONObject(adNetworkInterface.getContent());
                final InMobiNativeAdObj adItem = new InMobiNativeAdObj(adObj);
                if(adItem.isValid()){
                    listOfAds.add(adItem);
                    // The ad image joins downloadingImageUrls so that its finished download
                    // redraws the ad row.
                    downloadingImageUrls.add(adItem.getAdsImageUrl());
                    mainActivity.service.doDownloadAndStoreToCache(adItem.getAdsImageUrl(), true);

                    // Placement by count: with several stations the first ad goes just after the
                    // Central title, the second after Sabah and the third after Sarawak; with one
                    // station the first ad goes at index 1, right after the page title. Later ads,
                    // and ads whose anchor title is null, stay in listOfAds but are never shown.
                    if (listOfAds.size()==1) {
                        if (((XMainActivity)mainActivity).getLiveStationIds().size() > 1) {
                            // Central
                            if (centralShowTitle != null) {

                                // If the title is no longer in viewsList, indexOf gives -1 and the
                                // ad lands at index 0.
                                addAdsToList(viewsList.indexOf(centralShowTitle) + 1, new InMobiAdFeedItem(mainActivity, listOfAds.get(0)));
                            }
                        } else {
                            // Math.min keeps the index valid when the list has been emptied, for
                            // example after onDestroyView, so the ad goes to index 0 instead of
                            // throwing.
                            addAdsToList(Math.min(1, viewsList.size()), new InMobiAdFeedItem(mainActivity, listOfAds.get(0)));
                        }
                    } else if (listOfAds.size()==2) {
                        // Sabah
                        if (sabahShowTitle != null) {
                            addAdsToList(viewsList.indexOf(sabahShowTitle) + 1, new InMobiAdFeedItem(mainActivity, listOfAds.get(listOfAds.size()-1)));
                        }
                    } else if (listOfAds.size()==3) {
                        // Sarawak
                        if (sarawakShowTitle != null) {
                            addAdsToList(viewsList.indexOf(sarawakShowTitle) + 1, new InMobiAdFeedItem(mainActivity, listOfAds.get(listOfAds.size()-1)));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * The index must lie between 0 and the list size, or add throws.
	 */
	private void addAdsToList(int positionToAdd, InMobiAdFeedItem adFeedItem) {
		viewsList.add(positionToAdd, adFeedItem);
		getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that later banner callbacks skip the header update and download callbacks do
		// not start the timer.
		contentViewCreated = false;

		if(changeBackgroundImageScheduler != null)
		{
			// The timer is stopped along with the view so that it stops changing a background that
			// no longer exists.
			changeBackgroundImageScheduler.stopBackgroundChangingScheduler();
		}
		viewsList.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes both listener registrations made in onCreate.
		mainActivity.service.unregisterListener(this);
		((XMainActivity)mainActivity).removeListener(this);
		if(changeBackgroundImageScheduler != null)
		{
			changeBackgroundImageScheduler.stopBackgroundChangingScheduler();
		}
		viewsList.clear();
	}

	/**
	 * Puts a background URL into rotation if its cached file exists; otherwise it starts a
	 * download and waits for the callback. The first ready URL is shown at once, and a second
	 * ready URL starts the timer: with a and b cached, a is shown on the first call and the
	 * rotation starts on the second. Null or empty URLs are ignored.
	 */
	public void downloadImage(String imageUrl) {
		if(!StringUtils.IsNullOrEmpty(imageUrl)){
			final String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(imageUrl);
			final File f = new File(fileName);
			if(!f.exists()){
				mainActivity.service.doDownloadAndStoreToCache(imageUrl, true);
				downloadingBackgroundImageUrls.add(imageUrl);
			}else{
				if(!backgroundImageUrlsForRotation.contains(imageUrl)){
					backgroundImageUrlsForRotation.add(imageUrl);	
				}
				
				if(backgroundImageUrlsForRotation.size()>1 && !schedulerStarted){
					changeBackgroundImageScheduler.startBackgroundChangingScheduler();
				}else if(backgroundImageUrlsForRotation.size()==1){
					setBackgroundImage(imageUrl);
				}
			}
		}
	}

	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError){
		// Failed downloads are ignored, so a background that fails never joins the rotation.
		if(!bCompletedWithError){
			// Any tracked banner or ad image refreshes the whole list, so the rows re-read the
			// cache.
			if(downloadingImageUrls.contains(fileUrl)){
				getAdapter().notifyDataSetChanged();
			}
			
			if(downloadingBackgroundImageUrls.contains(fileUrl)){
				if(!backgroundImageUrlsForRotation.contains(fileUrl)){
					backgroundImageUrlsForRotation.add(fileUrl);	
				}
				
				// Unlike downloadImage, this also requires contentViewCreated, so a download that
				// finishes while there is no view only adds the URL to the rotation.
				if(backgroundImageUrlsForRotation.size()>1 && !schedulerStarted && contentViewCreated){
					changeBackgroundImageScheduler.startBackgroundChangingScheduler();
				}else if(backgroundImageUrlsForRotation.size()==1){
					setBackgroundImage(fileUrl);
				}
			}
		}
	}
	
	/**
	 * Cycles the background through backgroundImageUrlsForRotation every 30 seconds, with the
	 * first change 30 seconds after start; the list is read on each tick, so URLs added later join
	 * the cycle.
	 */
	private class ChangeBackgroundImageScheduler{
		private Timer changeTimer;
		/**
		 * Index of the next URL to show; it is not reset on restart, so a new timer continues
		 * where the last one stopped.
		 */
		private int currentIndex = 0;

		public ChangeBackgroundImageScheduler(){
			
		}
		
		public void startBackgroundChangingScheduler(){
            // The flag is set after the stop call, because stop clears it whenever an older
            // timer exists.
			stopBackgroundChangingScheduler();
            schedulerStarted = true;
			
	        // A cancelled Timer cannot be scheduled again, so each start creates a new one.
	        changeTimer = new Timer();
	        TimerTask changeImageProcess = new TimerTask() {
	            @Override
	            public void run() {
	            	// The Timer thread only posts; reading the index and list and calling
	            	// setBackgroundImage happen on the activity handler.
	            	mainActivity.mHandler.post(new Runnable(){
	            		@Override
	            		public void run() {
	            			// Wraps to 0 once the index passes the end: with two URLs, successive
	            			// ticks show index 0, then 1, then wrap back to 0.
	            			if(currentIndex < backgroundImageUrlsForRotation.size()){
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
	        changeTimer.scheduleAtFixedRate(changeImageProcess, 30000, 30000); 
		}
		
		public void stopBackgroundChangingScheduler(){
			if(changeTimer!=null){
				changeTimer.cancel();
				// purge removes the cancelled task from the Timer's queue.
				changeTimer.purge();
                schedulerStarted = false;
			}
		}
	}

	/**
	 * Playback and status callbacks from the service listener have no effect on this screen; only
	 * download completion is handled.
	 */
	@Override
	public void RadioactiveService__onStationChanged(Station musicStation) {}

	@Override
	public void RadioactiveService__onStartPlayback(Station musicStation) {}

	@Override
	public void RadioactiveService__onStartPlayback(AudioFileInformation audioFileInfo) {}

	@Override
	public void RadioactiveService__onStopPlayback() {}

	@Override
	public void RadioactiveService__onStopAudioFilePlayback() {}

	@Override
	public void RadioactiveService__onPauseAudioFilePlayback() {}

	@Override
	public void RadioactiveService__onResumeAudioFilePlayback() {}

	@Override
	public void RadioactiveService__onAudioStreamStart(boolean bRestoredFromPauseState, Station musicStation) {}

	@Override
	public void RadioactiveService__onAudioStreamStop(boolean bPausedInsteadOfStop, Station musicStation, int streamDurationSeconds) {}

	@Override
	public void RadioactiveService__onStopTimerActivated(){}
	
	@Override
	public void RadioactiveService__onObleNoAdAvailable(final OblenoParserResult adsResult){}

	/**
	 * A config load rebuilds the list from the newly stored shows and requests fresh ads.
	 */
	@Override
	public void onXPrefsConfigLoaded() {
        getShowsList();
    }

	@Override
	public void RadioactiveService__onSongUpdate(Song metaUpdate) {}

	@Override
	public void RadioactiveService__onServiceConnected() {}

	@Override
	public void RadioactiveService__onServiceDisconnected() {}

	@Override
	public void RadioactiveService__onMusicStatusUpdate(int statusStringResId, String statusParam) {
	}

	@Override
	public void RadioactiveService__onMusicBufferStatusUpdate(int percent) {
	}

	@Override
	public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(int mCurrentPosition) {
		
	}

	@Override
	public void RadioactiveService__onMusicTotalDurationUpdate(int mTotalDuration) {
		
	}
}
