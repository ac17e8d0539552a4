/*
 * Shows a scrolling list of entertainment news sections over a header background that rotates
 * through downloaded images. onCreate sends screen-open tracking events, registers a banner-ad
 * listener, builds the list (a title, then one item per stored section) and requests thumbnail
 * downloads through the activity's service, whose completion callbacks come back to this class.
 * Background URLs from preferences are either added to a rotation list at once, if cached, or
 * downloaded first. A nested Timer-based scheduler cycles that list every 30 seconds, posting each
 * change to the activity handler. The flags contentViewCreated and schedulerStarted are shared by
 * callbacks, lifecycle methods and the scheduler to decide when the view may be touched and
 * whether the timer is already running.
 */
package views.entertainmentnews;

import android.content.Context;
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
import java.util.Timer;
import java.util.TimerTask;

import net.misalia.XMainActivity;
import net.misalia.XMainViewController;
import net.misalia.XPrefs;
import net.misalia.api.EntertainmentNewsSection;
import net.misalia.api.ListOfEntertainmentNewsSections;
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

public class EntertainmentNewsViewController extends BlurEffectListFragment {

    // MARK: - Data Members

    private RadioactiveActivity mainActivity;
    /**
     * Created once in onCreate and reused; it owns the Timer that cycles the backgrounds.
     */
    private ChangeBackgroundImageScheduler changeBackgroundImageScheduler = null;
    /**
     * Most recent URL chosen by the rotation task.
     */
    private String backgroundImageUrl = null;

    // views with data
    private final List<ListViewItem> viewsList 					= new ArrayList<ListViewItem>();
    /**
     * Thumbnail URLs requested in getEntertainmentNewsList; it removes duplicate requests within
     * one pass, and a finished download of any of them refreshes the adapter.
     */
    private final HashSet<String> downloadingThumbnailUrls 		= new HashSet<String>();
    /**
     * Background URLs known to be on disk, in insertion order and without duplicates; the
     * scheduler indexes into this list on every tick.
     */
    private final List<String> backgroundImageUrlsForRotation	= new ArrayList<String>();
    /**
     * Background URLs sent for download because they were not cached; the completion callback
     * moves each into the rotation list.
     */
    private final HashSet<String> downloadingBackgroundImageUrls 		= new HashSet<String>();
    /**
     * True from startBackgroundChangingScheduler until a stop that cancels a timer; it keeps
     * callbacks from restarting a running rotation.
     */
    private boolean schedulerStarted = false;

    /**
     * True between onCreateView and onDestroyView; callbacks check it before touching the header
     * or starting rotation.
     */
    private boolean contentViewCreated = false;
    // the initial background image will be a local build one, then will be the first background image from the Entertainment News API
    private String initialBackgroundImage = "common__bg_entertainmentnews";

    // MARK: - Initialization

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentViewCreated = true;

        // The first stored background replaces the built-in name only if it is non-empty and
        // already in the cache, so the initial image never points at a file that is not there yet.
        if (!XPrefs.shared_2().getAllEntertainmentNewsBackgrounds().isEmpty()) {
            String newInitialBackgroundImage = XPrefs.shared_2().getAllEntertainmentNewsBackgrounds().get(0);
            if (!StringUtils.IsNullOrEmpty(newInitialBackgroundImage) && RadioactiveCacheManager.IsFileExistFromUrl(newInitialBackgroundImage)) {
                initialBackgroundImage = newInitialBackgroundImage;
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createOpenScreenTags("Entertainment News"));

        ((XMainActivity) mainActivity).getKruxTracker().trackPageView("Entertainment News", GTMTags.createOpenScreenBundles("Entertainment News"), null);

        ((XMainActivity) mainActivity).pushAdobeTag(GTMTags.createOpenScreenTags_Adobe("Entertainment News"));

        // The Lotame client may be null; the segment is added and sent asynchronously only when it
        // exists.
        CrowdControl ccHttp = ((XMainActivity) mainActivity).getLotameHTTP();
        if (ccHttp != null) {
            ccHttp.add("seg", GTMTags.triggerOpenScreenTags_Lotame("Entertainment News"));
            ccHttp.bcpAsync();
        }

        ((XMainViewController)mainActivity.view_main).addDFPBannerAdsListener(bannerAdsListener = new DFPBannerAdsListener() {

            @Override
            public void View__viewClicked(RadioactiveViewController sender, View view) {

            }

            @Override
            public void View__closeChild(RadioactiveViewController sender) {

            }

            @Override
            public void DFPBannerAdsListener__onBannerAdAvailable(boolean hasAd) {
                // The header is updated only when an ad actually arrived and the view exists,
                // since outside onCreateView/onDestroyView there is no header to resize.
                if (hasAd && contentViewCreated) {
                    updateHeaderView();
                }
            }
        });

        // The title is always the first list item; the sections are appended after it.
        CommonTitle view_title = new CommonTitle(mainActivity, mainActivity.themesManager.getText("lbl_title_entertainment_news"));
        viewsList.add(view_title);

        getEntertainmentNewsList();

        // Registering is what delivers the download-complete callbacks below; onDestroy
        // unregisters.
        mainActivity.service.registerListener(this);

        if(changeBackgroundImageScheduler==null){
            changeBackgroundImageScheduler = new ChangeBackgroundImageScheduler();
        }

        // Background downloads are deferred through the activity handler, so they start after
        // onCreate has finished setting up the scheduler and lists.
        mainActivity.mHandler.post(new Runnable() {
            public void run() {
                if (!XPrefs.shared_2().getAllEntertainmentNewsBackgrounds().isEmpty()) {
                    for (String bg : XPrefs.shared_2().getAllEntertainmentNewsBackgrounds()) {
                        downloadImage(bg);
                    }
                }
            }
        });

    }

    // MARK: - Methods

    /**
     * factory method to create a new instance of EntertainmentNewsViewController
     */
    public static final EntertainmentNewsViewController newInstance(RadioactiveActivity mainActivity) {
        // mainActivity must be set before onCreate runs, because onCreate dereferences it
        // immediately.
        EntertainmentNewsViewController vc = new EntertainmentNewsViewController();
        vc.setMainActivity(mainActivity);
        return vc;
    }

    public void setMainActivity(RadioactiveActivity mainActivity) {
        this.mainActivity = mainActivity;
    }


    @Override
    protected int getTopHeight() {
        // Example: on a 1920-pixel-tall display the header is about 1344 pixels, or about 1152
        // when a banner ad is shown; the int cast drops any fraction.
        WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // header takes 70% of the screen height, 10% less when a banner ad is shown
        double heightModifier = 0.7d;
        if(((XMainViewController)mainActivity.view_main).hasBannerAd())
            heightModifier -= 0.1d;

        int height = (int)(display.getHeight() * heightModifier);
        return height;
    }

    @Override
    protected List<ListViewItem> getListItem(){
        // Returns the live list, so later additions and clears are seen by the caller.
        return viewsList;
    }

    @Override
    protected String getInitialBackgroundImageName() {
        return initialBackgroundImage;
    }


    // MARK: - Methods

    public void getEntertainmentNewsList()
    {
        downloadingThumbnailUrls.clear();
        
        ListOfEntertainmentNewsSections listOfPhotoFeeds = XPrefs.shared_2().getAllEntertainmentNews();
        
        // With no stored sections, the list holds only the title.
        if(listOfPhotoFeeds!=null){
   
            for(EntertainmentNewsSection item : listOfPhotoFeeds.getListOfSections()) {
                String thumbnailUrl = item.getImageUrl();
                // Every section gets a list item, but each non-empty thumbnail URL is requested
                // only once per call.
                if(!StringUtils.IsNullOrEmpty(thumbnailUrl) && !downloadingThumbnailUrls.contains(thumbnailUrl))
                {
                    downloadingThumbnailUrls.add(thumbnailUrl);
                    mainActivity.service.doDownloadAndStoreToCache(thumbnailUrl, true);
                }
                
                EntertainmentNewsSectionItem sectionItem = new EntertainmentNewsSectionItem(mainActivity, item);
                viewsList.add(sectionItem);
            }
        }
    }       

    // MARK: - RadioactiveService Delegate Methods

    /**
     * notification when the background service download operation completed
     * @param fileUrl Internet url of the downloaded file
     * @param bCompletedWithError true if there is an error occurred in the download operation
     */
    @Override
    public void RadioactiveService__onFileDownloadOperationCompleted(final String fileUrl, boolean bCompletedWithError) {
        // Failed downloads are ignored here and are not retried.
        if (!bCompletedWithError) {
            // Redrawing lets items whose thumbnail has just landed in the cache show it.
            if (downloadingThumbnailUrls.contains(fileUrl)) {
                getAdapter().notifyDataSetChanged();
            }

            if (downloadingBackgroundImageUrls.contains(fileUrl)) {
                if(!backgroundImageUrlsForRotation.contains(fileUrl))
                    backgroundImageUrlsForRotation.add(fileUrl);

                // Example: the first background finishes and the size is 1, so it is shown
                // directly; the second makes the size 2 and starts the timer, which fires at once.
                // Later URLs simply join the list, because each tick reads its current size. With
                // no view and two or more images, nothing happens.
                if (backgroundImageUrlsForRotation.size() > 1 && !schedulerStarted && contentViewCreated) {
                    changeBackgroundImageScheduler.startBackgroundChangingScheduler();
                } else {
                    if(backgroundImageUrlsForRotation.size()==1)
                        setBackgroundImage(fileUrl);
                }
            }
        }
    }

    @Override
    public void RadioactiveService__onServiceConnected() { }

    @Override
    public void RadioactiveService__onServiceDisconnected() { }

    @Override
    public void RadioactiveService__onStationChanged(Station musicStation) {}

    @Override
    public void RadioactiveService__onStartPlayback(Station musicStation) {}

    @Override
    public void RadioactiveService__onStartPlayback(AudioFileInformation audioFileInfo) {}

    @Override
    public void RadioactiveService__onStopPlayback()  {}

    @Override
    public void RadioactiveService__onStopAudioFilePlayback() {}

    @Override
    public void RadioactiveService__onPauseAudioFilePlayback() {}

    @Override
    public void RadioactiveService__onResumeAudioFilePlayback() {}
    /**
     * notification when the audio stream has been started
     * @param oldEvent will be true if this event is triggered when registering the listener, and there is a last event of the same kind, false otherwise
     * @param musicStation the first Station object when the audio was started
     */
    @Override
    public void RadioactiveService__onAudioStreamStart(boolean oldEvent, Station musicStation) {}

    @Override
    public void RadioactiveService__onAudioStreamStop(boolean oldEvent, Station musicStation, int streamDurationSeconds) {}

    @Override
    public void RadioactiveService__onStopTimerActivated() {}


    // Obleno
    /**
     * notification when the ObleNo module recieved an advertisement audio stream
     * @param result the OblenoParserResult object that contains info about the ads
     */
    @Override
    public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult result) {}


    @Override
    public void RadioactiveService__onSongUpdate(Song musicMeta) { }

    @Override
    public void RadioactiveService__onMusicStatusUpdate(int statusStringResId, String parameter) {}

    @Override
    public void RadioactiveService__onMusicBufferStatusUpdate(int percentFilled) {}

    @Override
    public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(int currentPosition) {}

    @Override
    public void RadioactiveService__onMusicTotalDurationUpdate(int totalDuration) {}

    @Override
    public void onDestroyView(){
        // Clearing the flag stops later callbacks from touching the destroyed view, and stopping
        // the timer stops it posting background changes.
        super.onDestroyView();
        contentViewCreated = false;

        if(changeBackgroundImageScheduler != null)
            changeBackgroundImageScheduler.stopBackgroundChangingScheduler();

        viewsList.clear();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Mirrors the registration in onCreate so the service stops calling back into a destroyed
        // fragment.
        mainActivity.service.unregisterListener(this);

        if(changeBackgroundImageScheduler != null)
            changeBackgroundImageScheduler.stopBackgroundChangingScheduler();

        viewsList.clear();
    }

    public void downloadImage(String imageUrl) {
        if (!StringUtils.IsNullOrEmpty(imageUrl)) {
            // The cache path is derived from the URL; whether that file exists decides between
            // downloading and rotating immediately.
            String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(imageUrl);

            File f = new File(fileName);
            if (!f.exists()) {
                // file not cached yet, so download it
                mainActivity.service.doDownloadAndStoreToCache(imageUrl, true);
                downloadingBackgroundImageUrls.add(imageUrl);
            } else {
                // file exists, so it is directly added to the queue for background rotation
                if (!backgroundImageUrlsForRotation.contains(imageUrl))
                    backgroundImageUrlsForRotation.add(imageUrl);

                // Unlike the download callback, one cached image is enough to start the timer, and
                // the view state is not checked; the else branch therefore runs only when the
                // scheduler is already running.
                if (backgroundImageUrlsForRotation.size() > 0 && !schedulerStarted) {
                    changeBackgroundImageScheduler.startBackgroundChangingScheduler();
                } else {
                    if (backgroundImageUrlsForRotation.size() == 1)
                        setBackgroundImage(imageUrl);
                }
            }
        }
    }

    // background image rotation


    private class ChangeBackgroundImageScheduler {
        /**
         * Index of the next image to show; it is not reset by stopping, so a restart resumes where
         * rotation left off.
         */
        private int currentIndex = 0;
        private Timer changeTimer;

        public ChangeBackgroundImageScheduler() {
        }

        public void startBackgroundChangingScheduler()
        {
            // Stopping first guarantees that only one timer runs, even if start is called while
            // already started.
            stopBackgroundChangingScheduler();
            schedulerStarted = true;
            changeTimer = new Timer();
            TimerTask changeImageProcess = new TimerTask() {
                public void run() {
                    // Timer tasks run on the timer's own thread, so the list read and the image
                    // change are posted to the activity handler.
                    mainActivity.mHandler.post(new Runnable() {
                        public void run() {
                            // Wrap-around example: with 3 images and currentIndex 3, the index
                            // resets to 0, the first image is shown and the index becomes 1.
                            if (currentIndex < backgroundImageUrlsForRotation.size()) {
                                backgroundImageUrl = backgroundImageUrlsForRotation.get(currentIndex);
                            } else {
                                currentIndex = 0;
                                backgroundImageUrl = backgroundImageUrlsForRotation.get(currentIndex);
                            }
                            setBackgroundImage(backgroundImageUrl);
                            currentIndex++;
                        }
                    });

                }
            };
            // First change runs immediately (delay 0), then every 30000 ms at a fixed rate.
            changeTimer.scheduleAtFixedRate(changeImageProcess, 0, 30000l);
        }
        public void stopBackgroundChangingScheduler(){
            if(changeTimer!=null){
                // cancel stops future runs and purge drops cancelled tasks; the flag is reset only
                // when a timer existed.
                changeTimer.cancel();
                changeTimer.purge();
                schedulerStarted = false;
            }
        }
    }
}
