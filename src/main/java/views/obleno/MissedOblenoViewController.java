/*
 * Shows the ads the user missed as a scrollable list, with a title row followed by rows holding
 * two ads each, read from a JSON array saved under "passed.obleno" in shared prefs. newInstance
 * must set the activity before onCreate runs, because onCreate uses it to register a banner ad
 * listener, build the title, load the stored ads and register with the service. Tapping an ad
 * opens a details view in the view flipper and fetches the ad again in the background, passing the
 * response to the navbar controller for display. The list is cleared when the view or the fragment
 * is destroyed.
 */
package views.obleno;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.misalia.R;
import net.misalia.XMainActivity;
import net.misalia.XMainViewController;
import net.misalia.XPrefs;

import org.json.JSONArray;
import org.json.JSONException;

import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.obleno.OblenoProcessor;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.http.HttpResponse;
import sg.vallavio.utils.http.HttpUtils;

import views.BlurEffectListFragment;
import views.listeners.DFPBannerAdsListener;
import views.listeners.MissedOblenoItemListener;
import views.listview.CommonTitle;
import views.listview.ListViewItem;
import views.onair.CommonListViewItemWithText;

public class MissedOblenoViewController extends BlurEffectListFragment {

    /*****************************
     * Variable
     *****************************/
    private RadioactiveActivity mainActivity;
    /**
     * Holds the title first and then one row per pair of stored ads; it is returned as is by
     * getListItem.
     */
    private final List<ListViewItem> viewsList = new ArrayList<ListViewItem>();
    /**
     * Checked when a file download finishes, so only downloads listed here refresh the list;
     * cleared on every reload.
     */
    private final HashSet<String> downloadingThumbnailUrls = new HashSet<String>();
    /**
     * True only between onViewCreated and onDestroyView, so the banner callback never updates a
     * header that does not exist.
     */
    private boolean contentViewCreated = false;

    /*****************************
     * INIT
     *****************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mainActivity is dereferenced below, so the fragment must come from newInstance or have
        // setMainActivity called first.
        super.onCreate(savedInstanceState);

        // We register the DFP banner ads listener
        ((XMainViewController) mainActivity.view_main).addDFPBannerAdsListener(bannerAdsListener = new DFPBannerAdsListener() {

            @Override
            public void View__viewClicked(
                    RadioactiveViewController vcontroller, View clickedView) {
            }

            @Override
            public void View__closeChild(RadioactiveViewController vcontroller) {
            }

            @Override
            public void DFPBannerAdsListener__onBannerAdAvailable(boolean bAvailable) {

                // If an ad becomes available, refresh the header view since
                // the banner takes space at the bottom
                if (bAvailable && contentViewCreated) {
                    // The top height depends on whether a banner ad is shown, so the header is
                    // recomputed when one appears.
                    updateHeaderView();
                }

            }
        });

        // We set the Title
        final CommonTitle view_title = new CommonTitle(mainActivity, mainActivity.themesManager.getText("lbl_title_missed_ads"));
        // Added before the stored ads so the title is always the first row.
        viewsList.add(view_title);

        // We load the stored entries
        getPassedOblenoAdsList();

        // We register ourselves to the Service
        mainActivity.service.registerListener(this);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentViewCreated = true;
    }

    /*****************************
     * CONSTRUCTOR & CONFIG
     *****************************/

    public static final MissedOblenoViewController newInstance(RadioactiveActivity m) {
        // Sets the activity on the fragment; onCreate relies on it.
        final MissedOblenoViewController f = new MissedOblenoViewController();
        f.setMainActivity(m);
        return f;
    }

    public void setMainActivity(RadioactiveActivity m) {
        mainActivity = m;
    }

    /*****************************
     * View layout function
     *****************************/

    @Override
    protected int getTopHeight() {

        // The header takes 70 percent of the screen height, or 60 percent when a banner ad is
        // shown; on a 2000 px tall display that gives 1400 px or 1200 px, truncated to an int.
        final WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final Display d = wm.getDefaultDisplay();
        double h = 0.7d;
        if (((XMainViewController) mainActivity.view_main).hasBannerAd()) {
            h -= 0.1d;
        }
        final int height = (int) (d.getHeight() * h);
        return height;

    }

    @Override
    protected List<ListViewItem> getListItem() {
        return viewsList;
    }

    @Override
    protected String getInitialBackgroundImageName() {
        return "whatyoumissed__img_bg";
    }

    /*****************************
     * PASSED FEED TRACK FUNCTION
     *****************************/
    /**
     * Load the array with the passed Obleno Ads
     */
    public void getPassedOblenoAdsList() {
        // No thumbnail downloads stay tracked across reloads.
        downloadingThumbnailUrls.clear();

        // Read and parse the passed ads stored in shared prefs as a json
        // array; each list row shows two ads
        final String jsonStations = ((XMainActivity) mainActivity).readFromSharedPrefs("passed.obleno");
        // A null or empty string shows the empty message instead.
        if (!StringUtils.IsNullOrEmpty(jsonStations)) {
            JSONArray passedFeedJSONArray = null;
            // A parse failure leaves the array null, so no rows are added and the list holds only
            // the title.
            try {
                passedFeedJSONArray = new JSONArray(jsonStations);
            } catch (JSONException e) {
            }

            if (passedFeedJSONArray != null) {
                MissedOblenoItem itemView;
                // Ads are taken in pairs; five ads give rows (0,1), (2,3) and (4, none), so three
                // rows. A stored "[]" gives no rows and no empty message.
                for (int i = 0; i < passedFeedJSONArray.length(); i += 2) {
                    if (i + 1 < passedFeedJSONArray.length()) {
                        // optJSONObject returns null for an element that is not an object, so
                        // OblenoItem has to accept null.
                        final OblenoItem leftItem = new OblenoItem(passedFeedJSONArray.optJSONObject(i));
                        final OblenoItem rightItem = new OblenoItem(passedFeedJSONArray.optJSONObject(i + 1));
                        itemView = new MissedOblenoItem(mainActivity, leftItem, rightItem);
                        itemView.addMissedOblenoItemListener(new MissedOblenoItemListener() {

                            @Override
                            public void MissedOblenoItem__onItemClicked(OblenoItem oblenoItem) {
                                // A tap on an empty slot, such as the missing right half of the
                                // last row, does nothing.
                                if (oblenoItem != null) {
                                    showDetails(oblenoItem);
                                    // We start the async call to the ADS URL
                                    // and trigger the selected Ad again
                                    retriggerOblenoWithResponse(oblenoItem);
                                }
                            }

                            @Override
                            public void View__viewClicked(RadioactiveViewController vcontroller, View clickedView) {
                            }

                            @Override
                            public void View__closeChild(RadioactiveViewController vcontroller) {
                            }
                        });
                    } else {

                        // Reached only for the last element when the count is odd.
                        final OblenoItem leftItem = new OblenoItem(passedFeedJSONArray.optJSONObject(i));
                        OblenoItem rightItem = null;
                        // With an odd count the right slot is null, so MissedOblenoItem has to
                        // accept a missing second ad.
                        itemView = new MissedOblenoItem(mainActivity, leftItem, rightItem);
                        itemView.addMissedOblenoItemListener(new MissedOblenoItemListener() {

                            @Override
                            public void MissedOblenoItem__onItemClicked(OblenoItem oblenoItem) {
                                if (oblenoItem != null) {
                                    showDetails(oblenoItem);
                                    // We start the async call to the ADS URL
                                    // and trigger the selected Ad again
                                    retriggerOblenoWithResponse(oblenoItem);
                                }
                            }

                            @Override
                            public void View__viewClicked(RadioactiveViewController vcontroller, View clickedView) {
                            }

                            @Override
                            public void View__closeChild(RadioactiveViewController vcontroller) {
                            }
                        });
                    }

                    // Each row is added after its listener, in stored order.
                    viewsList.add(itemView);
                }

            }
        } else {
            // Shown only when nothing is stored at all.
            final CommonListViewItemWithText empty_view = new CommonListViewItemWithText(mainActivity, mainActivity.themesManager.getText("lbl_obleno_empty"));
            viewsList.add(empty_view);
        }

    }

    /**
     * Shows the ad's details over the list, as the other pages show a row's details; Back returns
     * to the list.
     */
    private void showDetails(OblenoItem item) {
        // The details view is pushed onto the flipper and shown with a slide from the right; the
        // animations are set before showNext so this change uses them.
        final MissedOblenoItemDetailsViewController details = new MissedOblenoItemDetailsViewController(mainActivity, item);
        getViewFlipper().addView(details.controllerView);
        getViewFlipper().setInAnimation(getActivity(), R.anim.in_from_right);
        getViewFlipper().setOutAnimation(getActivity(), R.anim.out_to_left);
        getViewFlipper().showNext();
        // While the details are open, paging between pages and the menu button are disabled.
        hasChild = true;
        ((XMainViewController) mainActivity.view_main).viewPager.setPagingEnabled(false);
        ((XMainViewController) mainActivity.view_main).setMenuButtonClickable(false);
    }

    /**
     * Retrigger the selected Obleno
     * 
     * @param item the ad to request and show again
     */
    private void retriggerOblenoWithResponse(final OblenoItem item) {
        // We start the async call to the ADS URL and trigger the selected Ad
        new AsyncTask<Void, Integer, HttpResponse>() {

            // Runs off the main thread, so the network call does not block the screen;
            // onPreExecute and onPostExecute run on the main thread around it.
            @Override
            protected HttpResponse doInBackground(Void... params) {
                // We send a GET HTTP Request to the ObleNo URL without
                // following redirects.
                HttpResponse result = null;
                result = HttpUtils.GET(item.getAdsUrl(), false);
                return result;
            }

            @Override
            protected void onPreExecute() {
                // The loading dialog is shown before the request starts and dismissed when it
                // ends.
                super.onPreExecute();
                // We show the loading dialog
                XPrefs.shared_2().createSendingDataDialog("Loading...");
            }

            @Override
            protected void onPostExecute(HttpResponse v) {
                super.onPostExecute(v);

                // Dismissed even when the request gave no response.
                XPrefs.shared_2().dismissSendingDataDialog();

                // We pass the ad response to the navbar to show it, unless
                // the ad has no image
                if (v != null) {
                    // The result is built from the fresh response plus the stored URL and text,
                    // with a zero duration.
                    OblenoParserResult result = new OblenoParserResult();
                    // If the response reports an empty image, the ad is dropped and nothing is
                    // shown.
                    final boolean hasImageNotAvailable = OblenoProcessor.oblenoHasEmptyImage(v.contentToString());
                    if (!hasImageNotAvailable) {
                        result.setRawAfrHtmlResponse(v.contentToString());
                        result.setAdsFullUrl(item.getAdsUrl());
                        result.setAdsText(item.getAdsText());
                        result.setDurationMillis(0);
                        ((XMainViewController) mainActivity.view_main).navbarViewController.RadioactiveService__onObleNoAdAvailable(result);
                    }
                }

            }
        }.execute(null, null, null);

    }

    /*****************************
     * Other & Lifecycle functions
     *****************************/

    @Override
    public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
        // Only a successful download of a tracked thumbnail redraws the list; failed or unrelated
        // downloads are ignored.
        if (!bCompletedWithError) {
            if (downloadingThumbnailUrls.contains(fileUrl)) {
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag stops banner callbacks from updating a destroyed header; the rows are
        // dropped with the view.
        super.onDestroyView();
        contentViewCreated = false;
        viewsList.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate so the service stops calling this fragment.
        mainActivity.service.unregisterListener(this);
        viewsList.clear();
    }

    /**
     * This page reacts to download completion and ignores all the other service events below.
     */
    @Override
    public void RadioactiveService__onServiceConnected() {
    }

    @Override
    public void RadioactiveService__onServiceDisconnected() {
    }

    @Override
    public void RadioactiveService__onStationChanged(Station s) {
    }

    @Override
    public void RadioactiveService__onStartPlayback(Station s) {
    }

    @Override
    public void RadioactiveService__onStartPlayback(AudioFileInformation m) {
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
    public void RadioactiveService__onAudioStreamStart(boolean isAutoStart, Station s) {
    }

    @Override
    public void RadioactiveService__onAudioStreamStop(boolean isAutoStop, Station s, int durationInSeconds) {
    }

    @Override
    public void RadioactiveService__onStopTimerActivated() {
    }

    /**
     * New ads from the service do not change this list, which is loaded only from stored prefs in
     * onCreate.
     */
    @Override
    public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult result) {
    }

    @Override
    public void RadioactiveService__onSongUpdate(Song song) {
    }

    @Override
    public void RadioactiveService__onMusicStatusUpdate(int cStatus, String errorMessage) {
    }

    @Override
    public void RadioactiveService__onMusicBufferStatusUpdate(int percentFilled) {
    }

    @Override
    public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(int currentPosition) {
    }

    @Override
    public void RadioactiveService__onMusicTotalDurationUpdate(int totalDuration) {
    }

}
