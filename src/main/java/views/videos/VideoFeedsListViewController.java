/*
 * Shows a list of videos two per row, revealing them in pages of ten behind a load-more footer.
 * The constructor inflates the layout, prepares both footers, picks the first page size and fills
 * the row list that the adapter reads. A tap on the load-more footer calls
 * loadMoreResultsToListView, which appends the next page, moves the paging counters and attaches
 * the footer that fits. The video list, row list, adapter and list view are shared by these
 * methods, and each append ends with notifyDataSetChanged so the list redraws.
 */
package views.videos;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.misalia.api.StationEventVideo;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;

import views.listview.ListViewAdapter;
import views.listview.ListViewItem;

@SuppressLint("ValidFragment")
public class VideoFeedsListViewController extends RadioactiveViewController {
    /**
     * Full source list, held by reference rather than copied; paging indexes straight into it, so
     * it must not shrink while this controller is in use.
     */
    private final ArrayList<StationEventVideo> listOfVideos;
    /**
     * Page size counted in videos, not rows: ten videos fill five rows of two.
     */
    private static final int MAX_ITEM_DISPLAY = 10;
    /**
     * Index of the first video of the most recently appended page; 0 for the first page, plus ten
     * on each load-more tap.
     */
    private int currentItemsInList = 0;
    /**
     * True while videos beyond the shown pages remain; it picks the footer and makes
     * loadMoreResultsToListView return early once false.
     */
    private boolean hasMoreResults = false;
    private View loadMoreFooterView = null;
    private View emptyFooterView = null;
    /**
     * Rows handed to the adapter; the adapter is built over this same list, so rows added here
     * appear after notifyDataSetChanged.
     */
    private final List<ListViewItem> viewsList = new ArrayList<ListViewItem>();
    private ListViewAdapter adapter = null;
    private ListView listView = null;

    public VideoFeedsListViewController(RadioactiveActivity _mainActivity, ArrayList<StationEventVideo> listVideos) {
        super("videoslist", _mainActivity, LayoutInflater.from(_mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("video_feeds_list_view"), null), null);
        this.listOfVideos = listVideos;

        listView = (ListView) findViewByName("list_videos");

        loadMoreFooterView = new View(mainActivity);
        loadMoreFooterView = (View) LayoutInflater.from(mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("list_load_more_footer"), null);
        TextView lbl_loadMore = findTextViewByName(loadMoreFooterView,"footer__lbl_load_more");
        lbl_loadMore.setText(mainActivity.themesManager.getText("lbl_load_more"));
        mainActivity.themesManager.themeTextLabel(lbl_loadMore, "lbl_common_txt_white");
        loadMoreFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreResultsToListView();
            }
        });
        emptyFooterView = new View(mainActivity);
        emptyFooterView = (View) LayoutInflater.from(mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("common_list_emptyfooter"), null);

        adapter = new ListViewAdapter(viewsList);
        int itemToDisplay = 0;
        // With no videos, neither a footer nor the adapter is attached and no rows are built.
        if(!listVideos.isEmpty()) {
            // Example: 25 videos give a first page of 10 with the load-more footer; 7 videos are
            // all shown at once with the empty footer.
            if (listVideos.size() > MAX_ITEM_DISPLAY) {
                itemToDisplay = MAX_ITEM_DISPLAY;
                hasMoreResults = true;
                listView.addFooterView(loadMoreFooterView);
            } else {
                itemToDisplay = listVideos.size();
                hasMoreResults = false;
                listView.addFooterView(emptyFooterView);
            }

            listView.setAdapter(adapter);
            loadInitialItemsToListView(itemToDisplay);
        }

        // Registers this controller for the service's callbacks.
        mainActivity.service.registerListener(this);
    }

    private void loadInitialItemsToListView(int itemToDisplay){
        if(!listOfVideos.isEmpty()) {
            // Steps two videos per row; when the count is odd the last index has no partner and
            // gets a null right video. Example: 7 videos give rows (0,1), (2,3), (4,5) and
            // (6,null).
            for (int i = 0; i < itemToDisplay; i=i+2) {
                VideoFeedItem feedItem;
                if(i<itemToDisplay-1) {
                    StationEventVideo leftItem = listOfVideos.get(i);
                    StationEventVideo rightItem = listOfVideos.get(i + 1);
                    feedItem = new VideoFeedItem(mainActivity, leftItem, rightItem);
                }else{
                    StationEventVideo leftItem = listOfVideos.get(i);
                    StationEventVideo rightItem = null;
                    feedItem = new VideoFeedItem(mainActivity, leftItem, rightItem);
                }
                viewsList.add(feedItem);
            }
            adapter.notifyDataSetChanged();
        }
    }

    // add footer based by currently hasMoreResults values
    private void addFooter() {
        if (listView.getFooterViewsCount() == 0) {
            if (hasMoreResults) {
                listView.addFooterView(loadMoreFooterView);
            } else {
                listView.addFooterView(emptyFooterView);
            }
        }
    }

    private void loadMoreResultsToListView(){
        if (!hasMoreResults){return;}
        if (hasMoreResults) {
            // The current footer is removed before rows are appended; addFooter then attaches the
            // one matching the new hasMoreResults.
            removeFooter();
            // Each tap starts the new page where the last one ended: after the first page this
            // becomes 10, then 20, and so on.
            currentItemsInList += MAX_ITEM_DISPLAY;
            int numOfItemsToDisplay = 0;

            // Strictly less-than, so when at most one page remains the else branch shows the rest
            // and ends paging. Example with 25 videos: the first tap shows 10 to 19 and keeps
            // paging; the second shows 20 to 24 as (20,21), (22,23), (24,null) and sets
            // hasMoreResults to false.
            if((currentItemsInList+MAX_ITEM_DISPLAY)<listOfVideos.size()){
                numOfItemsToDisplay = currentItemsInList+MAX_ITEM_DISPLAY;
                hasMoreResults = true;
            }else{
                numOfItemsToDisplay = listOfVideos.size();
                hasMoreResults = false;
            }

            // Same pairing as the first page, but starting at currentItemsInList; an odd page end
            // leaves a row with a null right video.
            for (int i = currentItemsInList; i < numOfItemsToDisplay; i=i+2) {
                VideoFeedItem feedItem;
                if(i<numOfItemsToDisplay-1) {
                    StationEventVideo leftItem = listOfVideos.get(i);
                    StationEventVideo rightItem = listOfVideos.get(i + 1);
                    feedItem = new VideoFeedItem(mainActivity, leftItem, rightItem);
                }else{
                    StationEventVideo leftItem = listOfVideos.get(i);
                    StationEventVideo rightItem = null;
                    feedItem = new VideoFeedItem(mainActivity, leftItem, rightItem);
                }
                viewsList.add(feedItem);
            }

            // Attaches a footer only when none remains, so after each tap at most one footer is
            // present.
            addFooter();
            adapter.notifyDataSetChanged();
        }
    }

    // removes the "Load More" footer if any footer is attached
    private void removeFooter() {
        if (listView.getFooterViewsCount() > 0) {
            // Reached only while hasMoreResults is true, when the attached footer is the load-more
            // one.
            listView.removeFooterView(loadMoreFooterView);
        }
    }
}
