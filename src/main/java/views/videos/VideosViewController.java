/*
 * Screen that lists video sections over a background that cycles through downloaded images.
 * onCreate sends open-screen tracking events, listens for banner-ad availability and reads the
 * saved video feeds. It then builds the rows (a title, an optional native ad, one header per valid
 * section) and posts the download of every saved background image. The service's
 * download-completed callback refreshes the list when a tracked thumbnail arrives and adds
 * finished backgrounds to the rotation. A single image is shown directly; from two on, a timer
 * swaps the background every 30 seconds, and onDestroyView and onDestroy stop that timer and clear
 * the rows.
 */
package views.videos;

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
import net.misalia.api.ListOfVideoFeeds;
import net.misalia.api.StationEventVideoSection;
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
import sg.vallavio.utils.StringUtils;

import views.BlurEffectListFragment;
import views.InMobiAdFeedItem;
import views.listeners.DFPBannerAdsListener;
import views.listview.CommonTitle;
import views.listview.ListViewItem;

public class VideosViewController extends BlurEffectListFragment {
    /**
     * Must be set through newInstance or setMainActivity before onCreate runs, because onCreate
     * and the service callbacks dereference it.
     */
    private RadioactiveActivity mainActivity = null;
    /**
     * Read from saved preferences in onCreate; when null, the list holds only the title and any
     * ad.
     */
    private ListOfVideoFeeds listOfVideoFeeds = null;

    private ChangeBackgroundImageScheduler changeBackgroundImageScheduler = null;
    /**
     * URL last picked by the rotation timer.
     */
    private String backgroundImageUrl = null;
    /**
     * Set true when the rotation starts and false when a running timer is stopped; stops later
     * completed downloads from restarting the rotation.
     */
    private boolean schedulerStarted = false;
    private final List<ListViewItem> viewsList = new ArrayList<ListViewItem>();
    /**
     * Backgrounds whose files are on disk, kept in arrival order with no duplicates; the rotation
     * cycles through them in this order.
     */
    private final List<String> backgroundImageUrlsForRotation = new ArrayList<String>();
    /**
     * Backgrounds requested from the service; only completions for these URLs feed the rotation.
     */
    private final HashSet<String> downloadingBackgroundImageUrls = new HashSet<String>();
    /**
     * Section thumbnails and the ad image requested in onCreate; a completed download of any of
     * them refreshes the list.
     */
    private final HashSet<String> downloadingThumbnailUrls = new HashSet<String>();
    /**
     * True between onCreateView and onDestroyView; the banner callback, and the download callback
     * when starting the rotation, check it first.
     */
    private boolean contentViewCreated = false;
    /**
     * Starts as a fixed image name and is replaced in onCreateView by the first saved background
     * URL when that file is cached.
     */
    private String initialBackgroundImage = "common__bg_video";

    @Override
    public View onCreateView ( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {
        super.onCreateView ( inflater , container , savedInstanceState );
        contentViewCreated = true;

        // The first saved background is used only if its file is already cached, so the initial
        // image does not wait on a download.
        if(!XPrefs.shared_2().getAllVideosBackgrounds().isEmpty()) {
            String newInitialbackgroundImage = XPrefs.shared_2().getAllVideosBackgrounds().get(0);
            if (!StringUtils.IsNullOrEmpty(newInitialbackgroundImage)) {
                if (RadioactiveCacheManager.IsFileExistFromUrl(newInitialbackgroundImage)) {
                    initialBackgroundImage = newInitialbackgroundImage;
                }
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createOpenScreenTags("Videos"));
        ((XMainActivity)mainActivity).getKruxTracker().trackPageView("Videos", GTMTags.createOpenScreenBundles("Videos"), null);
        ((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createOpenScreenTags_Adobe("Videos"));

        // Lotame
        CrowdControl ccHttp = ((XMainActivity)mainActivity).getLotameHTTP();
        // The tracking call is skipped when no client is returned; the segment is sent
        // asynchronously.
        if(ccHttp!=null){
            ccHttp.add("seg", GTMTags.triggerOpenScreenTags_Lotame("Videos"));
            ccHttp.bcpAsync();
        }

        // Add DFP Listener
        ((XMainViewController) mainActivity.view_main).addDFPBannerAdsListener(bannerAdsListener = new DFPBannerAdsListener() {
            @Override public void View__viewClicked ( RadioactiveViewController viewController , View view ) { }
            @Override public void View__closeChild(RadioactiveViewController childViewController) { }
            // The header is refreshed only when an ad has become available and the view exists;
            // getTopHeight gives a smaller value while a banner is shown.
            @Override public void DFPBannerAdsListener__onBannerAdAvailable(boolean isAvailable) {
                if(isAvailable && contentViewCreated) {
                    VideosViewController.this.updateHeaderView();
                }
            }
        });

        listOfVideoFeeds = XPrefs.shared_2().getAllVideos();
        // Thumbnail tracking starts afresh each time the screen is created.
        downloadingThumbnailUrls.clear();

        //add title for videos
        CommonTitle view_title = new CommonTitle(mainActivity, mainActivity.themesManager.getText("lbl_title_videos"));
        // The title is always the first row, which the ad placement below relies on.
        viewsList.add(view_title);

        //add Inmobi In feed ads
        String inmobi_id = XApplication.shared.getString("inmobi_ads_id");
        // Without a configured ad id the ad SDK is neither initialised nor asked for an ad.
        if(!StringUtils.IsNullOrEmpty(inmobi_id)) {
            InMobi.initialize(
                    getActivity(),
                    inmobi_id);

            //this is to fetch an In-Mobi advertisement
            //we will be using a interface to get the callback for success and failed
            IMNative inMobiNativeAd = new IMNative(new IMNativeListener() {
                @Override
                public void onNativeRequestSucceeded(IMNative iMNativeAdResponse) {
                    // The response body is parsed as JSON; an empty or unparsable body adds no
                    // row, and a parse failure is only printed.
                    if( iMNativeAdResponse != null && !StringUtils.IsNullOrEmpty(iMNativeAdResponse.getContent()) ) {
                        try {
                            JSONObject adObj = new JSONObject(iMNativeAdResponse.getContent());

                            InMobiNativeAdObj adItem = new InMobiNativeAdObj(adObj);
                            if(adItem.isValid()){
                                String adImageUrl = adItem.getAdsImageUrl();
                                // The ad image is tracked like a thumbnail so its finished
                                // download refreshes the list.
                                downloadingThumbnailUrls.add(adImageUrl);
                                mainActivity.service.doDownloadAndStoreToCache(adImageUrl, true);
                                InMobiAdFeedItem view_ad = new InMobiAdFeedItem(mainActivity, adItem);

                                // The ad goes after the title and first section header when
                                // sections exist, otherwise right after the title; Math.min caps
                                // the index at the list size. Example: a title plus three headers
                                // puts the ad at index 2, while a list holding only the title gets
                                // it at index 1.
                                if(listOfVideoFeeds!=null && listOfVideoFeeds.getListOfVideos().size() > 0){
                                    viewsList.add(Math.min(2, viewsList.size()), view_ad);
                                }else{
                                    viewsList.add(Math.min(1, viewsList.size()), view_ad);
                                }
                                getAdapter().notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onNativeRequestFailed(IMErrorCode errorCode) {

                }
            });
            // The result arrives through the listener above; a failed request adds nothing.
            inMobiNativeAd.loadAd();
        }

        //init views
        //fill the items
        if(listOfVideoFeeds!=null){
            for(StationEventVideoSection section:listOfVideoFeeds.getListOfVideos()){
                // Invalid sections get no row and no thumbnail download.
                if(section.isValid()){
                    //cache all thumbnails before displaying them
                    if(!StringUtils.IsNullOrEmpty(section.getSectionThumbnailUrl())){
                        File thumbnail = new File(section.getSectionThumbnailUrl());
                        if(!thumbnail.exists()){
                            // The thumbnail is requested before its header row exists and is
                            // tracked so its completion refreshes the list.
                            mainActivity.service.doDownloadAndStoreToCache(section.getSectionThumbnailUrl(), true);
                            downloadingThumbnailUrls.add(section.getSectionThumbnailUrl());
                        }
                    }

                    VideoFeedHeaderItem header = new VideoFeedHeaderItem(mainActivity, section, section.getListOfVideos());
                    viewsList.add(header);
                }
            }
        }

        //register service
        mainActivity.service.registerListener(this);

        // Created once per instance and reused when the view is recreated; only background results
        // start its timer.
        if(changeBackgroundImageScheduler==null){
            changeBackgroundImageScheduler = new ChangeBackgroundImageScheduler();
        }

        // Posted to the activity's handler so the requests run after onCreate returns; each URL
        // goes through downloadImage, which either requests the file or adds a cached one straight
        // to the rotation.
        mainActivity.mHandler.post(new Runnable() {
            @Override
            public void run() {
                //download all actual backgrounds needed
                if(!XPrefs.shared_2().getAllVideosBackgrounds().isEmpty()){
                    for(String backgroundUrl:XPrefs.shared_2().getAllVideosBackgrounds()){
                        downloadImage(backgroundUrl);
                    }
                }
            }
        });
    }

    /**
     * Use this factory, because the bare constructor leaves mainActivity null and onCreate would
     * fail on it.
     */
    public static final VideosViewController newInstance(RadioactiveActivity mainActivity) {
        VideosViewController vc = new VideosViewController();
        vc.setMainActivity(mainActivity);
        return vc;
    }

    public void setMainActivity(RadioactiveActivity mainActivity){
        this.mainActivity = mainActivity;
    }

    @Override
    protected int getTopHeight() {
        WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The header takes 80% of the display height, or 70% while a banner ad is shown. Example:
        // a 1920-pixel display gives 1536, or 1344 with a banner.
        double heightModifier = 0.8;
        if ( ( ( XMainViewController) mainActivity.view_main).hasBannerAd() ) {
            heightModifier -= 0.1;
        }

        int height = (int)(display.getHeight() * heightModifier);
        return height;
    }

    @Override
    protected List<ListViewItem> getListItem() {
        // Returns the live list, so rows added later, such as the ad, appear after
        // notifyDataSetChanged.
        return viewsList;
    }

    @Override
    protected String getInitialBackgroundImageName() {
        return initialBackgroundImage;
    }

    @Override
    public void RadioactiveService__onServiceConnected() { }

    @Override
    public void RadioactiveService__onServiceDisconnected() { }

    @Override
    public void RadioactiveService__onFileDownloadOperationCompleted ( String url , boolean bCompletedWithError ) {
        // Failed downloads are ignored, so a failed background never enters the rotation.
        if(bCompletedWithError) return;
        if(downloadingThumbnailUrls.contains(url)){
            getAdapter().notifyDataSetChanged();
        }

        // The first finished background is shown at once; the second starts the timer if the view
        // exists. A third is only appended, and the timer still reaches it because it reads the
        // list size on every tick.
        if(downloadingBackgroundImageUrls.contains(url)) {
            if (!backgroundImageUrlsForRotation.contains(url)) {
                backgroundImageUrlsForRotation.add(url);
            }

            // starts scheduler to change background image every 30 seconds
            if (backgroundImageUrlsForRotation.size() > 1 && !schedulerStarted && contentViewCreated) {
                changeBackgroundImageScheduler.startBackgroundChangingScheduler();
            } else if (backgroundImageUrlsForRotation.size() == 1) {
                /** Display the image (new) **/
                this.setBackgroundImage(url);
            }
        }
    }

    @Override
	public void RadioactiveService__onStationChanged(Station radioStation) { }
    @Override
    public void RadioactiveService__onStartPlayback(Station radioStation) { }
    @Override
    public void RadioactiveService__onStartPlayback ( AudioFileInformation audioFileInfo ) { }
    @Override
    public void RadioactiveService__onStopPlayback() { }
    @Override
    public void RadioactiveService__onStopAudioFilePlayback() { }
    @Override
    public void RadioactiveService__onPauseAudioFilePlayback() { }
    @Override
    public void RadioactiveService__onResumeAudioFilePlayback() { }
    @Override
    public void RadioactiveService__onAudioStreamStart(boolean streamStarted, Station radioStation) { }
    @Override
    public void RadioactiveService__onAudioStreamStop(boolean streamStarted, Station radioStation, int durationInSeconds) { }
    @Override
    public void RadioactiveService__onStopTimerActivated() { }
    @Override
    public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult oblenoParserResult) { }
    @Override
    public void RadioactiveService__onSongUpdate ( Song songMeta ) { }
    @Override
    public void RadioactiveService__onMusicStatusUpdate(int statusResourceId, String statusOrTrackTitleFormat) { }
    @Override
    public void RadioactiveService__onMusicBufferStatusUpdate(int percentsFilled) { }
    @Override
    public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(int position) { }
    @Override
    public void RadioactiveService__onMusicTotalDurationUpdate(int duration) { }

    /**
     * Stops the background rotation and clears the list items.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so late banner or download callbacks stop updating the header and stop starting
        // the rotation for a view that is gone.
        contentViewCreated = false;
        if(changeBackgroundImageScheduler != null) {
            changeBackgroundImageScheduler.stopBackgroundChangingScheduler();
        }

        viewsList.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering only here means downloads that finish while the view is gone still add to
        // the rotation list.
        mainActivity.service.unregisterListener(this);
        if(changeBackgroundImageScheduler != null) {
            changeBackgroundImageScheduler.stopBackgroundChangingScheduler();
        }
        viewsList.clear();
    }

    /** Change the background image to another picture in set interval
     *
     */
    private class ChangeBackgroundImageScheduler {
        /**
         * java.util.Timer runs its task on its own thread; each tick posts to the activity's
         * handler so the background change runs on that handler's thread.
         */
        private Timer changeTimer;
        /**
         * Next position in the rotation list; it survives a restart and wraps to 0 once it passes
         * the end.
         */
        private int currentIndex = 0;

        public ChangeBackgroundImageScheduler() { }

        /** Actions **/
        public void startBackgroundChangingScheduler() {
            // Stopping first keeps a single timer running; a cancelled Timer cannot be scheduled
            // again, so each start creates a new one.
            stopBackgroundChangingScheduler();
            schedulerStarted = true;

            changeTimer = new Timer();
            TimerTask changeImageProcess = new TimerTask() {
                @Override
                public void run() {
                    mainActivity.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example with three images: ticks show indices 0, 1 and 2, then index
                            // 3 is reset to 0 and the cycle repeats.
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
            // The first change comes after 30 seconds, then every 30 seconds; fixed-rate
            // scheduling may run delayed ticks back to back to catch up.
            changeTimer.scheduleAtFixedRate(changeImageProcess, 30000, 30000);
        }

        /** Actions **/
        public void stopBackgroundChangingScheduler() {
            // Does nothing if no timer was ever made; cancel stops future ticks and purge drops
            // the cancelled task from the timer's queue.
            if(changeTimer != null) {
                changeTimer.cancel();
                changeTimer.purge();
                schedulerStarted = false;
            }
        }
    }

    /**
     * Empty URLs are ignored; cached files join the rotation at once, and missing ones are
     * requested and handled by the download callback.
     */
    public void downloadImage(String imageUrl) {
        if (!StringUtils.IsNullOrEmpty(imageUrl)) {
            // Existence is checked at the cache path the cache manager derives from the URL.
            String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(imageUrl);
            File f = new File(fileName);
            if (!f.exists()) {
                mainActivity.service.doDownloadAndStoreToCache(imageUrl, true);
                // Tracked so the completion callback adds this URL to the rotation.
                downloadingBackgroundImageUrls.add(imageUrl);
            } else {
                if (!backgroundImageUrlsForRotation.contains(imageUrl)) {
                    backgroundImageUrlsForRotation.add(imageUrl);
                }

                // starts scheduler to change background image every 30 seconds
                if (backgroundImageUrlsForRotation.size() > 1 && !schedulerStarted) {
                    changeBackgroundImageScheduler.startBackgroundChangingScheduler();
                } else if (backgroundImageUrlsForRotation.size() == 1) {
                    /** Display the image (new) **/
                    this.setBackgroundImage(imageUrl);
                }
            }
        }
    }
}
