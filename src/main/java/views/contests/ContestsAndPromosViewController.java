/*
 * Builds the contests and promotions screen as a blurred-background list fragment and rotates its
 * background through cached contest images. newInstance must supply the activity before onCreate,
 * which sends open-screen analytics, fills viewsList with a title and then contest rows or an
 * empty-list message, and may request an InMobi native ad that is inserted later. The fragment
 * registers as a service listener, so download completions flow into
 * RadioactiveService__onFileDownloadOperationCompleted. That handler refreshes the adapter for
 * thumbnails and feeds background images into a rotation list. The inner scheduler shares that
 * list and the schedulerStarted flag, and cycles the background every 30 seconds once two or more
 * images are available.
 */
package views.contests;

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
import net.misalia.api.ContestAndPromo;
import net.misalia.api.InMobiNativeAdObj;
import net.misalia.api.ListOfContestsAndPromos;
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
import views.onair.CommonListViewItemWithText;

/**
 * The base fragment pulls its rows from getListItem, its header height from getTopHeight and its
 * first background from getInitialBackgroundImageName.
 */
public class ContestsAndPromosViewController extends BlurEffectListFragment
{
    // Interval between background image changes, in milliseconds
    private static final long BACKGROUND_CHANGE_ANIMATION_TIME = 30000L;

    /**
     * Must be set through newInstance or setMainActivity before onCreate, because onCreate
     * dereferences it immediately.
     */
    private RadioactiveActivity mainActivity;
    /**
     * Row order is the title at index 0, then contest rows or the empty message, with an optional
     * ad inserted at index 1 or 2; it is cleared on onDestroyView and onDestroy.
     */
    private final List<ListViewItem> viewsList = new ArrayList<ListViewItem>();
    /**
     * URLs whose successful download should redraw the list; it is reset at the start of
     * getContestsAndPromosList but keeps the ad image added later.
     */
    private final HashSet<String> downloadingThumbnailUrls = new HashSet<String>();
    private ListOfContestsAndPromos listOfContestsAndPromos = null;
    /**
     * Created in onCreate before the background downloads are posted, so downloadImage can always
     * reach it.
     */
    private ChangeBackgroundImageScheduler changeBackgroundImageScheduler = null;
    private String backgroundImageUrl = null;
    /**
     * Distinct background URLs in the order they became available in the cache; the timer reads it
     * on every tick, so entries added later join the cycle.
     */
    private final List<String> backgroundImageUrlsForRotation = new ArrayList<String>();
    /**
     * Background URLs whose download was started here; entries are never removed, so a repeated
     * completion for the same URL is handled again.
     */
    private final HashSet<String> downloadingBackgroundImageUrls = new HashSet<String>();
    private boolean schedulerStarted = false;
    /**
     * True only between onCreateView and onDestroyView; it keeps header updates and the
     * download-triggered scheduler start from running without a view.
     */
    private boolean contentViewCreated = false;
    /**
     * Starts as a named resource and is replaced by a contest background URL only when that image
     * is already cached.
     */
    private String initialBackgroundImage = "common__bg_contest";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentViewCreated = true;

        // use the first contest background as the initial one if it is already cached
        if(!XPrefs.shared_2().getAllContestsBackgrounds().isEmpty()) {
            String newInitialBackgroundImage = XPrefs.shared_2().getAllContestsBackgrounds().get(0);
            if(!StringUtils.IsNullOrEmpty(newInitialBackgroundImage) && RadioactiveCacheManager.IsFileExistFromUrl(newInitialBackgroundImage)) {
                this.initialBackgroundImage = newInitialBackgroundImage;
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Each of the four trackers records the same "Contests" open-screen event.
        super.onCreate(savedInstanceState);
        CrowdControl ccHttp;

        ((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createOpenScreenTags("Contests"));
        ((XMainActivity)mainActivity).getKruxTracker().trackPageView("Contests", GTMTags.createOpenScreenBundles("Contests"), null);

        // Push Adobe Tracker
        ((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createOpenScreenTags_Adobe("Contests"));

        // Lotame
        ccHttp = ((XMainActivity) mainActivity).getLotameHTTP();
        // The Lotame client may be absent; when present, the segment is added and then sent
        // asynchronously.
        if (ccHttp != null) {
            ccHttp.add("seg", GTMTags.triggerOpenScreenTags_Lotame("Contests"));
            ccHttp.bcpAsync();
        }

        // Adding DFP Banner ads listener
        ((XMainViewController) mainActivity.view_main).addDFPBannerAdsListener(bannerAdsListener = new DFPBannerAdsListener() {

            @Override
            public void DFPBannerAdsListener__onBannerAdAvailable(boolean bIsDFPAdDisplayed)
            {
                if (bIsDFPAdDisplayed && contentViewCreated){
                    updateHeaderView();
                }
            }

            @Override
            public void View__viewClicked(RadioactiveViewController view, View clickedView) {

            }

            @Override
            public void View__closeChild(RadioactiveViewController childView) {

            }
        });

        CommonTitle view_title = new CommonTitle(mainActivity, mainActivity.themesManager.getText("lbl_title_contests_and_promos"));
        this.viewsList.add(view_title);

        // support inmobi ads
        String inmobi_id = XApplication.shared.getString("inmobi_ads_id");

        // Ads are requested only when an InMobi id is configured; otherwise the list never
        // contains an ad row.
        if (!StringUtils.IsNullOrEmpty(inmobi_id)) {
            InMobi.initialize(getActivity(), inmobi_id);
            IMNative inMobiNativeAd = new IMNative(new IMNativeListener() {

                @Override
                public void onNativeRequestFailed(com.inmobi.monetization.IMErrorCode arg0) {
                    // A failed ad request is ignored and the list stays as it is.
                    return;
                }

                @Override
                public void onNativeRequestSucceeded(IMNative iMNativeAdResponse) {
                    // The ad content is a JSON string parsed into InMobiNativeAdObj, and an ad
                    // that fails isValid is dropped.
                    if (iMNativeAdResponse != null && !StringUtils.IsNullOrEmpty(iMNativeAdResponse.getContent()))
                    {
                        try {
                            final JSONObject adObj = new JSONObject(iMNativeAdResponse.getContent());
		                    final InMobiNativeAdObj adItem = new InMobiNativeAdObj(adObj);
		                    if (adItem.isValid()) {
		                        String adImageUrl = adItem.getAdsImageUrl();		                       
		                        // Adding the image URL to the thumbnail set makes its download
		                        // completion redraw the list so the ad image appears.
		                        downloadingThumbnailUrls.add(adImageUrl);
		                        mainActivity.service.doDownloadAndStoreToCache(adImageUrl, true);
		                        InMobiAdFeedItem view_ad = new InMobiAdFeedItem(mainActivity, adItem);
		                        // With contests, the ad goes after the first contest (index 2);
		                        // otherwise it goes after the title (index 1). Math.min keeps the
		                        // index in range, so with only the title present (size 1) min(2,
		                        // 1) = 1 appends it.
		                        if (listOfContestsAndPromos != null && listOfContestsAndPromos.getListOfContestsAndPromos().size() > 0) {
		                        	viewsList.add(Math.min(2, viewsList.size()), view_ad);
		                        } else {
		                        	viewsList.add(Math.min(1, viewsList.size()), view_ad);
		                        }		                        
		                        getAdapter().notifyDataSetChanged();
		                    }	
                        }
                        catch (JSONException e) {
							// Malformed ad JSON is only printed, and no ad row is added.
							e.printStackTrace();
                        }
                    }
                }
            });

            inMobiNativeAd.loadAd();
        }

        this.getContestsAndPromosList();

        // Registration routes download completions to this fragment; onDestroy removes it.
        mainActivity.service.registerListener(this);

        if(null == changeBackgroundImageScheduler){
            changeBackgroundImageScheduler = new ChangeBackgroundImageScheduler();
        }

        // The posted runnable starts background downloads after onCreate returns; each stored URL
        // goes through downloadImage.
        mainActivity.mHandler.post(new Runnable() {
            public void run() {

                if (!XPrefs.shared_2().getAllContestsBackgrounds().isEmpty()) {
                    for (String backgroundUrl : XPrefs.shared_2().getAllContestsBackgrounds()) {
                        downloadImage(backgroundUrl);
                    }
                }
            }
        });
    }

    public static final ContestsAndPromosViewController newInstance(RadioactiveActivity mainActivity)
    {
        ContestsAndPromosViewController vc = new ContestsAndPromosViewController();
        vc.setMainActivity(mainActivity);
        return vc;
    }

    public void setMainActivity(RadioactiveActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    @Override
    protected int getTopHeight(){
        // The header takes 70% of the display height, or 60% when a banner ad shows; a
        // 1920-pixel-high display gives 1344, or 1152 with a banner.
        WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        double heightModifier = 0.7;

        if (((XMainViewController) mainActivity.view_main).hasBannerAd()){
            heightModifier -= 0.1;
        }
        int height = (int) (display.getHeight() * heightModifier);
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
     * Reads the contests from preferences and appends a row for each one; viewsList itself is not
     * cleared here.
     */
    public void getContestsAndPromosList()
    {
        // Clear the list first
        downloadingThumbnailUrls.clear();

        //Get list of contests and promos from global pref
        listOfContestsAndPromos = XPrefs.shared_2().getAllContestsAndPromos();

        if (listOfContestsAndPromos != null)
        {
            for (final ContestAndPromo item : listOfContestsAndPromos.getListOfContestsAndPromos())
            {
                String thumbnailUrl = item.getImageUrl();

                // A contest without an image URL still gets a row; it simply starts no thumbnail
                // download.
                if (!StringUtils.IsNullOrEmpty(thumbnailUrl))
                {
                    downloadingThumbnailUrls.add(thumbnailUrl);
                    mainActivity.service.doDownloadAndStoreToCache(thumbnailUrl, true);
                }

                ContestAndPromoFeedItem feedItem = new ContestAndPromoFeedItem(mainActivity, item);
                viewsList.add(feedItem);
            }
        }
        else
        {
            //If no list is available
            CommonListViewItemWithText emptyListView = new CommonListViewItemWithText(mainActivity, mainActivity.themesManager.getText("lbl_contests_empty"));
            this.viewsList.add(emptyListView);
        }
    }


    /**
     * These playback and service callbacks are required by the listener but have no effect on this
     * screen.
     */
    @Override public void RadioactiveService__onServiceConnected() {}
    @Override public void RadioactiveService__onServiceDisconnected() {}
    @Override public void RadioactiveService__onStationChanged(Station musicStation) {}
    @Override public void RadioactiveService__onStartPlayback(Station musicStation) {}
    @Override public void RadioactiveService__onStartPlayback(AudioFileInformation audioFileInfo) {}
    @Override public void RadioactiveService__onStopPlayback() {}
    @Override public void RadioactiveService__onStopAudioFilePlayback() {}
    @Override public void RadioactiveService__onPauseAudioFilePlayback() {}
    @Override public void RadioactiveService__onResumeAudioFilePlayback() {}
    @Override public void RadioactiveService__onAudioStreamStart(boolean oldEvent, Station musicStation) {}
    @Override public void RadioactiveService__onAudioStreamStop(boolean oldEvent, Station musicStation, int streamDurationSeconds) {}
    @Override public void RadioactiveService__onStopTimerActivated() {}
    @Override public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult result) {}
    @Override public void RadioactiveService__onSongUpdate(Song musicMeta) {}
    @Override public void RadioactiveService__onMusicStatusUpdate(int statusStringResId, String parameter) {}
    @Override public void RadioactiveService__onMusicBufferStatusUpdate(int percentFilled) {}
    @Override public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(int currentPosition) {}
    @Override public void RadioactiveService__onMusicTotalDurationUpdate(int totalDuration) {}

    /**
     * Failed downloads are ignored. A URL in both sets both redraws the list and is treated as a
     * background.
     */
    @Override
    public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl,
                                                                     boolean bCompletedWithError) {
        if(!bCompletedWithError) {
            if(downloadingThumbnailUrls.contains(fileUrl)) {
                getAdapter().notifyDataSetChanged();
            }

            if(downloadingBackgroundImageUrls.contains(fileUrl) ) {

                if(!backgroundImageUrlsForRotation.contains(fileUrl)) {
                    backgroundImageUrlsForRotation.add(fileUrl);
                }

                // Example: the first background completes, giving size 1, so it is shown at once;
                // the second gives size 2 and starts the timer; a third changes nothing here
                // because schedulerStarted is true, but the timer picks it up on its next pass.
                if(backgroundImageUrlsForRotation.size() > 1 && !schedulerStarted && contentViewCreated) {
                    changeBackgroundImageScheduler.startBackgroundChangingScheduler();
                } else if(backgroundImageUrlsForRotation.size() == 1) {
                    setBackgroundImage(fileUrl);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared before the scheduler is stopped, so a download finishing after this point cannot
        // restart the rotation.
        contentViewCreated = false;

        if(null != changeBackgroundImageScheduler){
            changeBackgroundImageScheduler.stopBackgroundChangingScheduler();
        }

        viewsList.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, download completions no longer reach this fragment.
        mainActivity.service.unregisterListener(this);
        if(null != changeBackgroundImageScheduler){
            changeBackgroundImageScheduler.stopBackgroundChangingScheduler();
        }

        viewsList.clear();
    }

    /**
     * Missing files are downloaded and handled later in the completion callback; cached files
     * enter the rotation at once. Unlike the callback, this path does not check contentViewCreated
     * before starting the scheduler.
     */
    public void downloadImage(String imageUrl)
    {
        if(!StringUtils.IsNullOrEmpty(imageUrl))
        {
            String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(imageUrl);
            File f = new File(fileName);
            // The cache path is derived from the URL, so the file's existence decides whether a
            // download is needed.
            if (!f.exists())
            {
                mainActivity.service.doDownloadAndStoreToCache(imageUrl, true);
                downloadingBackgroundImageUrls.add(imageUrl);
            }
            else
            {
                // else saved image is applied for the screen
                if(!backgroundImageUrlsForRotation.contains(imageUrl)) {
                    backgroundImageUrlsForRotation.add(imageUrl);
                }

                if(backgroundImageUrlsForRotation.size() > 1 && !schedulerStarted) {
                    changeBackgroundImageScheduler.startBackgroundChangingScheduler();
                } else if(backgroundImageUrlsForRotation.size() == 1) {
                    setBackgroundImage(imageUrl);
                }
            }
        }
    }

    /**
     * Owns the Timer that cycles backgroundImageUrlsForRotation; it reads and writes the outer
     * fragment's fields directly.
     */
    private class ChangeBackgroundImageScheduler
    {
        /**
         * Not reset by stop, so a restarted rotation resumes where it left off.
         */
        private int currentIndex = 0;
        private Timer changeTimer;
        public ChangeBackgroundImageScheduler() {}

        /**
         * The flag is set after stopBackgroundChangingScheduler is called, because stop clears it
         * whenever a timer already existed.
         */
        public void startBackgroundChangingScheduler() {
            // Stopping first keeps at most one timer alive when start is called repeatedly.
            stopBackgroundChangingScheduler();
            schedulerStarted = true;

            changeTimer = new Timer();
            final TimerTask changeImageProcess = new TimerTask() {
                @Override
                public void run()
                {
                    // The timer thread only posts work, so reading the rotation list and calling
                    // setBackgroundImage happen on the handler's thread.
                    mainActivity.mHandler.post(new Runnable() {
                            public void run() {

                                // An index past the end wraps to 0; with three URLs, successive
                                // ticks show entries 0, 1, 2, 0, and so on.
                                if (currentIndex < backgroundImageUrlsForRotation.size()) {
                                    backgroundImageUrl = backgroundImageUrlsForRotation.get(currentIndex);
                                } else {
                                    currentIndex = 0;
                                    backgroundImageUrl = backgroundImageUrlsForRotation.get(currentIndex);
                                }

                                setBackgroundImage(backgroundImageUrl);
                                currentIndex++;

                            }});
                }
            };
            // The first change comes 30 seconds after start and then every 30 seconds at a fixed
            // rate.
            changeTimer.scheduleAtFixedRate(
                    changeImageProcess,
                    BACKGROUND_CHANGE_ANIMATION_TIME,
                    BACKGROUND_CHANGE_ANIMATION_TIME);
        }

        public void stopBackgroundChangingScheduler() {
            if(null != changeTimer){
                // cancel stops future ticks and purge drops the cancelled task from the timer
                // queue; a runnable already posted to the handler can still run once.
                changeTimer.cancel();
                changeTimer.purge();
                schedulerStarted = false;
            }

        }
    }



}
