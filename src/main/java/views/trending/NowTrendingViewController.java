/*
 * Shows a fragment that lists trending chart songs for the last played station, with a title row
 * on top. onCreate sends open-screen tracking, registers a banner-ad listener and a service
 * listener, adds the title row and asks the prefs layer for charts. The response is turned into
 * NowTrendingItem rows in viewsList, and each cover URL is queued for download. The service later
 * reports finished downloads, which refresh the list when a chart cover arrives and may restart
 * background cycling for registered background URLs. mainActivity must be set through newInstance
 * or setMainActivity before onCreate runs, because onCreate uses it straight away.
 */
package views.trending;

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
import net.misalia.gtm.GTMTags;

import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.api.RadioactiveAPIResponse;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.config.ChartItem;
import sg.vallavio.config.ChartItemsContainer;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.utils.StringUtils;

import views.BlurEffectListFragment;
import views.listeners.DFPBannerAdsListener;
import views.listview.CommonTitle;
import views.listview.ListViewItem;
import views.onair.NowTrendingItem;

public class NowTrendingViewController extends BlurEffectListFragment {

    /**
     * Period in milliseconds, used as both the first delay and the repeat interval of the
     * background timer.
     */
    private static final int BACKGROUND_IMAGE_CHANGING_FREQUENCY = 5000; //5 seconds
    private RadioactiveActivity mainActivity;
    private final ChangeBackgroundImageScheduler changeBackgroundImageScheduler = null;

    /**
     * Rows shown by the list: the title added in onCreate comes first, then one NowTrendingItem
     * per chart entry. getListItem returns this same list, so changes here reach the adapter after
     * notifyDataSetChanged.
     */
    private final List<ListViewItem> viewsList = new ArrayList<ListViewItem>();
    /**
     * URLs passed to downloadImage, in insertion order; the scheduler cycles through them and
     * download callbacks are matched against them.
     */
    private final List<String> backgroundImageUrls = new ArrayList<String>();
    /**
     * Cover URLs of the current chart load. As a set, a cover shared by several entries is stored
     * once. It is cleared at the start of every load, so covers from older loads no longer trigger
     * list refreshes.
     */
    private final HashSet<String> chartsAlbumArtDownloadingUrls = new HashSet<String>();

    /**
     * Set in onCreateView and cleared in onDestroyView; the ad and download callbacks check it so
     * they only touch the header or background while a view exists.
     */
    private boolean contentViewCreated = false; //to check if our fragment has been destroyed and re-created when switching view

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        contentViewCreated = true;


        return  super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((XMainActivity) mainActivity).mDatalayer.push(GTMTags.createOpenScreenTags("Now Trending"));
        ((XMainActivity) mainActivity).getKruxTracker().trackPageView("Now Trending", GTMTags.createOpenScreenBundles("Now Trending"),null);
        ((XMainActivity) mainActivity).pushAdobeTag(GTMTags.createOpenScreenTags_Adobe("Now Trending"));

        // Add lotame
        CrowdControl ccHttp = ((XMainActivity) mainActivity).getLotameHTTP();
        // The segment client can be null, and then the segment tag is not sent.
        if (ccHttp != null) {
            ccHttp.add("seg", GTMTags.triggerOpenScreenTags_Lotame("Now Trending"));
            ccHttp.bcpAsync();
        }

        ((XMainViewController)mainActivity.view_main).addDFPBannerAdsListener(bannerAdsListener = new DFPBannerAdsListener() {

            @Override
            public void View__viewClicked(RadioactiveViewController view, View v) {  }

            @Override
            public void View__closeChild(RadioactiveViewController view) {  }

            @Override
            public void DFPBannerAdsListener__onBannerAdAvailable(
                    boolean bPublisherBannerAdAvailable) {

                // the header size depends on whether a banner ad is shown
                if(bPublisherBannerAdAvailable && contentViewCreated){
                    // Only redraw the header when an ad has become available and the view still
                    // exists; getTopHeight shrinks the header by a tenth of the screen height when
                    // a banner is present.
                    updateHeaderView();
                }

            }
        });

        //TITLE
        CommonTitle view_title = new CommonTitle(mainActivity, mainActivity.themesManager.getText("lbl_title_now_trending"));
        // The title is added before the chart request so it stays first; loadCharts only appends
        // after it.
        viewsList.add(view_title);
        getStationCharts();

        //register this controller to global service
        mainActivity.service.registerListener(this);

    }

    /**
     * Creates the fragment and stores the activity. A fragment created any other way needs
     * setMainActivity before onCreate.
     */
    public static final NowTrendingViewController newInstance(RadioactiveActivity activity) {
        NowTrendingViewController vc = new NowTrendingViewController();
        vc.setMainActivity(activity);
        return vc;
    }

    public void setMainActivity(RadioactiveActivity activity) {
        mainActivity = activity;
    }

    @Override
    protected int getTopHeight() {

        WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        double heightModifier = .80;
        // With a banner, 0.80 - 0.10 leaves 0.70 of the display height.
        if(((XMainViewController)mainActivity.view_main).hasBannerAd()){
            heightModifier -= .10;
        }

        // For a display 1920 px tall this gives 1536 without a banner and 1344 with one; the cast
        // drops any fraction.
        int height = (int) ( display.getHeight()*heightModifier );


        return height;
    }

    @Override
    protected List<ListViewItem> getListItem() {
        return viewsList;
    }

    @Override
    protected String getInitialBackgroundImageName() {
        return "nowtrending__img_bg";
    }


    //load the charts
    public void getStationCharts()
    {
        // The station id is read from shared prefs under last.played.station.id and resolved by
        // getStationOrDefault. A null station means no request is made and only the title row is
        // shown.
        String stationId = ((XMainActivity)mainActivity).readFromSharedPrefs("last.played.station.id");
        final Station currentStation = RadioactivePrefs.shared().getStationOrDefault(stationId);
        if (currentStation != null) {
            RadioactivePrefs.shared().API__loadCharts(currentStation, true, null, new RadioactivePrefs.APIResponseListener() {

                @Override
                public void onAPIResponse(Object responseObject, RadioactiveAPIResponse apiResponse) {
                    // Any response that is not a ChartItemsContainer, including null, is passed on
                    // as null, which loadCharts treats as no data.
                    loadCharts(responseObject != null && responseObject instanceof ChartItemsContainer ? (ChartItemsContainer) responseObject : null);
                }
            });
        }

    }

    // load charts
    private void loadCharts(final ChartItemsContainer chartItems) {
        //reset
        chartsAlbumArtDownloadingUrls.clear();

        // A null or empty result stops here after the URL set was cleared, so the list keeps only
        // the rows it already had.
        if(chartItems == null || chartItems.itemsList.isEmpty()) {
            return; //TODO: there was no items received or an error occured - report to the user
        }

        for(ConfigItem mItem : chartItems.itemsList) {
            // Every entry in itemsList is cast to ChartItem; an entry of another ConfigItem type
            // would throw ClassCastException.
            ChartItem item = (ChartItem) mItem;

            String coverUrl = item.song.cover_url;
            // Entries without a cover still get a row. The URL is recorded before the download is
            // queued so the completion callback can recognise it.
            if(coverUrl != null) {
                chartsAlbumArtDownloadingUrls.add(coverUrl);
                mainActivity.service.doDownloadAndStoreToCache(coverUrl, true);
            }
            NowTrendingItem trendingItem = new NowTrendingItem(mainActivity, item);
            viewsList.add(trendingItem);
        }

        // One refresh after all rows are appended; covers that finish later cause further
        // refreshes from the download callback.
        getAdapter().notifyDataSetChanged();

    }


    // a local event handler on a RadioActiveService that is fired after the specified url has been loaded to device
    // we'll get which url we downloaded and if this url is asked by us, refresh the list to make it appear properly on screen
    @Override
    public void RadioactiveService__onFileDownloadOperationCompleted(String url, boolean bCompletedWithError)
    {
        // Failed downloads are ignored entirely, so they cause neither a list refresh nor a
        // background restart.
        if(bCompletedWithError) // there was an error while downloading the file so we don't use it
            return;

        // Only URLs from the latest chart load refresh the list. A URL in both this set and
        // backgroundImageUrls runs both branches.
        if(chartsAlbumArtDownloadingUrls.contains(url)) {
            getAdapter().notifyDataSetChanged();
        }

        //refresh the page if background image has been just downloaded
        if(backgroundImageUrls.contains(url))
        {
            // Restarts only while the view exists. start first cancels any running timer, so
            // repeated downloads do not stack timers.
            if(changeBackgroundImageScheduler != null && contentViewCreated) {
                changeBackgroundImageScheduler.startBackgroundChangingScheduler();
            }
        }
    }

    /*
     * cleanup
     */

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Rows and the timer are dropped along with the view. onDestroy repeats both steps, and
        // stopping an already cancelled timer does nothing more.
        contentViewCreated = false; //fragment re-created next time we switch to this view

        if(changeBackgroundImageScheduler != null) {
            changeBackgroundImageScheduler.stopBackgroundChangingScheduler();
        }
        viewsList.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in onCreate, so download callbacks stop reaching this
        // fragment.
        mainActivity.service.unregisterListener(this);

        if(changeBackgroundImageScheduler != null) {
            changeBackgroundImageScheduler.stopBackgroundChangingScheduler();
        }
        viewsList.clear();
    }


    /*
     * makes sure the specified image has been downloaded to the device
     *
     */
    public void downloadImage(String imageUrl) {
        // The URL is also tried as a local file path. When a file exists at that path the download
        // is skipped, but the URL is still registered for background cycling.
        if(!StringUtils.IsNullOrEmpty(imageUrl)) {
            //check local cache
            File backgroundImageFile = new File(imageUrl);
            if (!backgroundImageFile.exists()) {
                mainActivity.service.doDownloadAndStoreToCache(imageUrl, true);
            }

            // Added on every call, so passing the same URL twice makes it appear twice in the
            // rotation.
            backgroundImageUrls.add(imageUrl);
        }
    }


    /**
     * Cycles the background through backgroundImageUrls on a Timer. Each tick posts to
     * mainActivity.mHandler, so setBackgroundImage runs on the handler's thread and not on the
     * timer thread.
     */
    private class ChangeBackgroundImageScheduler {

        private Timer changeTimer;
        /**
         * Index of the next image to show. It survives stop and start, since only the Timer is
         * replaced.
         */
        private int currentIndex = 0;

        public ChangeBackgroundImageScheduler(){}

        /*
         * Starts the scheduler for changing the background images.
         */
        public void startBackgroundChangingScheduler() {

            // Cancelling first keeps at most one timer running per scheduler.
            stopBackgroundChangingScheduler();

            changeTimer = new Timer();
            // runs every 5 secs
            final TimerTask changeImageProcess = new TimerTask() {
                @Override
                public void run() {
                    mainActivity.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String mimageUrl;
                            // Wraps to 0 once the index passes the end: with 3 URLs the order is
                            // 0, 1, 2, 0, 1 and so on. This also covers a list that shrank. At
                            // least one URL is expected, since get(0) on an empty list throws.
                            if(currentIndex < backgroundImageUrls.size()) {
                                mimageUrl = backgroundImageUrls.get(currentIndex);
                            } else {
                                currentIndex = 0;
                                mimageUrl = backgroundImageUrls.get(currentIndex);
                            }

                            setBackgroundImage(mimageUrl);

                            currentIndex++;
                        }

                    });
                }
            };

            // First change after 5000 ms, then every 5000 ms. With fixed-rate scheduling, ticks
            // that were delayed are run in quick succession to catch up.
            changeTimer.scheduleAtFixedRate(changeImageProcess, BACKGROUND_IMAGE_CHANGING_FREQUENCY, BACKGROUND_IMAGE_CHANGING_FREQUENCY);
        }

        /**
         * Stops the background changing scheduler.
         */
        public void stopBackgroundChangingScheduler() {
            if (changeTimer != null) {
                // A cancelled Timer cannot be scheduled again, which is why start always creates a
                // new one; purge removes the cancelled task from its queue.
                changeTimer.cancel();
                changeTimer.purge();
            }
        }

    }


    /**
     * The remaining service callbacks come from the listener type and are left empty; only
     * download completion is used here.
     */
    @Override
    public void RadioactiveService__onServiceConnected() {}

    @Override
    public void RadioactiveService__onServiceDisconnected() {}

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
    public void RadioactiveService__onAudioStreamStart(boolean bAutomatic,
            Station musicStation) {}

    @Override
    public void RadioactiveService__onAudioStreamStop(boolean bAutomatic,
            Station musicStation, int stationSeconds) {}

    @Override
    public void RadioactiveService__onStopTimerActivated() {}

    @Override
    public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult obleNoParserResult) {  }

    @Override
    public void RadioactiveService__onSongUpdate(Song musicMeta) {}

    @Override
    public void RadioactiveService__onMusicStatusUpdate(int statusStringResId, String stringParameter) {}

    @Override
    public void RadioactiveService__onMusicBufferStatusUpdate(int percent) {}

    @Override
    public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(int currentPosition) {}

    @Override
    public void RadioactiveService__onMusicTotalDurationUpdate(int duration) {}


}
