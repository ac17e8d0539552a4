/*
 * A list fragment that shows the stored live events under a title row, or a single placeholder row
 * when none are stored. On creation it sends screen-open tracking, listens for banner-ad
 * availability and registers with the service. It also asks the service to download every event
 * image. When one of those downloads succeeds, the adapter is refreshed so the rows can show the
 * image. The activity must be supplied through newInstance before onCreate runs. viewsList is
 * cleared when the view and the fragment are destroyed.
 */
package views.scribblelive;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lotame.android.CrowdControl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.misalia.XMainActivity;
import net.misalia.XMainViewController;
import net.misalia.XPrefs;
import net.misalia.gtm.GTMTags;

import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.utils.StringUtils;

import views.BlurEffectListFragment;
import views.listeners.DFPBannerAdsListener;
import views.listview.CommonTitle;
import views.listview.ListViewItem;
import views.onair.CommonListViewItemWithText;

public class ScribbleLifeViewController extends BlurEffectListFragment {
    /**
     * Dereferenced in onCreate, so it must be set through newInstance or setMainActivity before
     * the fragment is created.
     */
    private RadioactiveActivity mainActivity;
    /**
     * Backs the list: a title row first, then one row per event or the empty placeholder.
     */
    private final List<ListViewItem> viewsList = new ArrayList<ListViewItem>();
    /**
     * Event image URLs whose download was requested here; the download callback refreshes the list
     * only for these URLs.
     */
    private final HashSet<String> downloadingThumbnailUrls = new HashSet<String>();
    /**
     * True between onCreateView and onDestroyView, so the banner listener only updates the header
     * while a view exists.
     */
    private boolean contentViewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentViewCreated = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each tracking call reports the same "Live Events" screen name.
        super.onCreate(savedInstanceState);
        ((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createOpenScreenTags("Live Events"));
        ((XMainActivity)mainActivity).getKruxTracker().trackPageView("Live Events", GTMTags.createOpenScreenBundles("Live Events"), null);
        ((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createOpenScreenTags_Adobe("Live Events"));

        // push to Lotame
        CrowdControl ccHttp = ((XMainActivity)mainActivity).getLotameHTTP();
        // When no HTTP tracking client is available, the segment push is skipped.
        if (ccHttp != null) {
            ccHttp.add("seg", GTMTags.triggerOpenScreenTags_Lotame("Live Events"));
            ccHttp.bcpAsync();
        }

        
        ((XMainViewController) mainActivity.view_main).addDFPBannerAdsListener(bannerAdsListener = new DFPBannerAdsListener() {

            @Override
            public void View__viewClicked(RadioactiveViewController _controller, View _view) {

            }

            @Override
            public void View__closeChild(RadioactiveViewController childController) {

            }

            @Override
            public void DFPBannerAdsListener__onBannerAdAvailable(boolean isAvailable) {
                // An ad that arrives before the content view exists does not update the header.
                if (isAvailable && contentViewCreated) {
                    updateHeaderView();
                }
            }
        });

        final CommonTitle view_title = new CommonTitle(mainActivity, mainActivity.themesManager.getText("lbl_title_scribble_live"));
        viewsList.add(view_title);
        // The title row is added before the event rows, so it stays first in the list.
        getScribbleLiveEvents();
        // register to service listener
        mainActivity.service.registerListener(this);
    }

    /**
     * Factory that hands the activity to the fragment before the system calls onCreate.
     */
    public static final ScribbleLifeViewController newInstance(RadioactiveActivity mainActivity) {
        final ScribbleLifeViewController vc = new ScribbleLifeViewController();
        vc.setMainActivity(mainActivity);
        return vc;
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

        // The top area takes 0.8 of the display height, or 0.7 when a banner ad is shown. On a
        // 1920-pixel display that is 1536, or 1344 with the ad; the cast to int drops any
        // fraction.
        final WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        double heightModifier = 0.8;

        if (((XMainViewController) mainActivity.view_main).hasBannerAd()) {
            heightModifier -= 0.1;
        }
        return (int) (display.getHeight() * heightModifier);

    }

    @Override
    protected String getInitialBackgroundImageName() {
        return "scribblelive__img_bg";
    }

    private void getScribbleLiveEvents() {
        // Events come from stored preferences. A null or empty result gives only the placeholder
        // row.
        final List<ScribbleLiveEvent> eventList = XPrefs.shared_2().getAllScribbleLiveEvents();
        if (eventList != null && !eventList.isEmpty()) {
            for (ScribbleLiveEvent event : XPrefs.shared_2().getAllScribbleLiveEvents()) {

                // download and store event image to cache
                if (!StringUtils.IsNullOrEmpty(event.getEventImageUrl())) {
                    // Only events with a non-empty image URL trigger a download, and each such URL
                    // is recorded for the completion callback.
                    mainActivity.service.doDownloadAndStoreToCache(event.getEventImageUrl(), true);
                    downloadingThumbnailUrls.add(event.getEventImageUrl());
                }

                // The row is built right away, before its image has downloaded.
                final ScribbleLiveEventView dummyEvent = new ScribbleLiveEventView(mainActivity, event);
                viewsList.add(dummyEvent);
            }
        } else {
            final CommonListViewItemWithText empty_view = new CommonListViewItemWithText(mainActivity, mainActivity.themesManager.getText("lbl_empty_scribble_live_event"));
            viewsList.add(empty_view);
        }
    }

    @Override
    public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
        // The whole list is refreshed, not just the row whose image arrived.
        if ((!bCompletedWithError) && (downloadingThumbnailUrls.contains(fileUrl))) {
            getAdapter().notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentViewCreated = false;
        viewsList.clear();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Matches the registration done in onCreate, so the service stops calling this fragment.
        mainActivity.service.unregisterListener(this);
        viewsList.clear();
    }

    /**
     * The remaining service callbacks are left empty; only download completion matters to this
     * screen.
     */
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
    public void RadioactiveService__onStartPlayback(AudioFileInformation audioFileInfo) {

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
    public void RadioactiveService__onAudioStreamStart(boolean bResuming, Station musicStation) {

    }

    @Override
    public void RadioactiveService__onAudioStreamStop(boolean calledFromMainThread, Station musicStation, int totalDurationSecs) {

    }

    @Override
    public void RadioactiveService__onStopTimerActivated() {

    }

    @Override
    public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult adInfo) {

    }

    @Override
    public void RadioactiveService__onSongUpdate(Song musicMeta) {

    }

    @Override
    public void RadioactiveService__onMusicStatusUpdate(int statusStringResId, String _param) {

    }

    @Override
    public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(int currentPosition) {

    }

    @Override
    public void RadioactiveService__onMusicTotalDurationUpdate(int totalDuration) {

    }

    @Override
    public void RadioactiveService__onMusicBufferStatusUpdate(int percentFilled) {

    }

}
