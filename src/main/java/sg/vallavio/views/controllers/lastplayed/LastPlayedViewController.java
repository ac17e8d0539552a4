/*
 * Shows the recently played songs of one station in a list and opens a chosen song through the
 * listener. The constructor inflates the layout and wires row clicks. It registers with the
 * service for download callbacks and queues the first load on the handler instead of running it in
 * the constructor. Each load records and requests every cover URL, and download completions for
 * those URLs redraw the rows. applyTheme sets the default thumbnail and time format that the
 * adapter's view holders get through the Delegate methods.
 */
package sg.vallavio.views.controllers.lastplayed;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.HashSet;

import sg.vallavio.api.RadioactiveAPIResponse;
import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.audio.Station;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.config.LastPlayedSongItem;
import sg.vallavio.config.LastPlayedSongItemsContainer;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

@SuppressWarnings("unused")
public class LastPlayedViewController
        extends TitleViewController
        implements
        LastPlayedListAdapter.Delegate {

    public interface Listener
            extends
            IRadioactiveViewListener {

        /**
         * Gets the station this controller was built for, the clicked song, the whole container
         * the adapter shows, and this controller.
         */
        void LastPlayedView__onItemSelected(final Station onStation, final LastPlayedSongItem selectedItem, final LastPlayedSongItemsContainer lastPlayedItems, final LastPlayedViewController controller);
    }

    public final Station station;

    public final LayoutInflater mInflater;

    public final ListView list_lastPlayedItem;
    public final TextView lbl_empty;

    /**
     * Stays null until applyTheme runs; it is handed to every view holder that
     * LastPlayedList__applyTheme themes.
     */
    protected Drawable defaultThumbnail = null;
    /**
     * Null until applyTheme builds it from the theme text or the fallback pattern.
     */
    protected SimpleDateFormat timeFormatter;
    /**
     * Cover URLs requested by the latest non-empty load, used to ignore download completions for
     * other files; duplicate URLs collapse into one entry.
     */
    protected final HashSet<String> lastPlayedAlbumArtDownloadingUrls = new HashSet<String>();

    public LastPlayedViewController(
            final RadioactiveActivity activity,
            final IRadioactiveViewListener _listener,
            final Station _station,
            final TitleBar _title) {
        super(
                "lastplayed",
                activity,
                LayoutInflater.from(activity).inflate(RadioactiveApp.shared.getLayoutIdForName("lastplayed"), null),
                _listener,
                _title);

        this.station = _station;
        mInflater = LayoutInflater.from(mainActivity);

        img_bg = findImageViewByName("lastplayed__img__bg");

        list_lastPlayedItem = (ListView) findViewByName("lastplayed_items");
        list_lastPlayedItem.addFooterView(activity.createListFooterView());

        // events
        if (listener != null) {
            // Installed only when a listener was given at construction; a listener that is gone or
            // does not implement Listener gets no call.
            list_lastPlayedItem.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> av, final View view, final int idx, final long index) {
                    // Looked up at click time because every load puts a new adapter on the list.
                    final LastPlayedListAdapter _adapter = getListAdapter(list_lastPlayedItem, LastPlayedListAdapter.class);
                    // A null item, such as one for a position outside the loaded songs, is
                    // ignored.
                    final LastPlayedSongItem item = _adapter.getSelectedItem(idx);
                    if (item != null && listener != null) {
                        final IRadioactiveViewListener m_listener = listener.get();
                        if (m_listener != null && m_listener instanceof Listener) {
                            ((Listener) m_listener).LastPlayedView__onItemSelected(station, item, _adapter.lastplayedItems, LastPlayedViewController.this);
                        }
                    }
                }
            });
        }

        lbl_empty = findTextViewByName("lastplayed_list_lbl_empty", "lastplayed__lbl_empty");

        // Registration makes the service call RadioactiveService__onFileDownloadOperationCompleted
        // below when covers finish.
        mainActivity.service.registerListener(this);

        // Posting defers the first load until the handler runs this, after the constructor has
        // returned.
        mainActivity.mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateLastPlayed(false);
            }
        });
    }

    @Override
    public void applyTheme() {
        super.applyTheme();

        final ThemesManager themesManager = mainActivity.themesManager;

        final Drawable selector = themesManager.getImageDrawable("lastplayed__selector");
        // The list keeps its current selector when the theme has none.
        if (selector != null) {
            list_lastPlayedItem.setSelector(selector);
        }

        themesManager.themeTextLabel(lbl_empty, "lastplayed_list_lbl_empty");

        defaultThumbnail = themesManager.getImageDrawable("common__nocover");

        // A missing or empty theme text falls back to "hh:mmaa", a 12-hour time with an AM/PM
        // marker such as "03:07PM".
        String s_timeFormat = StringUtils.NullIfEmpty(themesManager.getText("lastplayed__timeformat"));
        if (s_timeFormat == null) {
            s_timeFormat = "hh:mmaa";
        }
        timeFormatter = new SimpleDateFormat(s_timeFormat);
    }

    /**
     * bForceReload is passed to the API loader; onRefresh passes true and the first load false.
     */
    public void updateLastPlayed(final boolean bForceReload) {
        // load from API
        RadioactivePrefs.shared().API__loadLastPlayedSongs(
                station,
                bForceReload,
                mainActivity.themesManager.getText("common_msg_loading"),
                new RadioactivePrefs.APIResponseListener() {
                    @Override
                    public void onAPIResponse(final Object response, RadioactiveAPIResponse apiResponse) {
                        // Any response that is not a LastPlayedSongItemsContainer, null included,
                        // becomes null, which makes loadLastPlayed show the empty label.
                        loadLastPlayed((response != null && response instanceof LastPlayedSongItemsContainer ? (LastPlayedSongItemsContainer) response : null));
                    }
                });
    }

    @Override
    protected void onRefresh() {
        updateLastPlayed(true); // Force Reload
    }

    protected void loadLastPlayed(final LastPlayedSongItemsContainer lastPlayedItems) {
        if (lastPlayedItems != null && !lastPlayedItems.itemsList.isEmpty()) {
            // Clearing first means completions for covers from an earlier load no longer trigger a
            // redraw.
            lastPlayedAlbumArtDownloadingUrls.clear();
            for (ConfigItem mItem : lastPlayedItems.itemsList) {
                final LastPlayedSongItem item = (LastPlayedSongItem) mItem;
                lastPlayedAlbumArtDownloadingUrls.add(item.song.cover_url);
                // Each cover is requested right away so the row can show it once the completion
                // callback fires.
                mainActivity.service.doDownloadAndStoreToCache(item.song.cover_url, true);
                final LastPlayedListAdapter lastplayedListAdapter = new LastPlayedListAdapter(mainActivity, lastPlayedItems, this);
                list_lastPlayedItem.setAdapter(lastplayedListAdapter);
                lastplayedListAdapter.onDataSetUpdated();
                list_lastPlayedItem.invalidateViews();
            }
            // A non-empty result shows the list and hides the optional empty label; null or no
            // items does the reverse.
            list_lastPlayedItem.setVisibility(View.VISIBLE);
            if (lbl_empty != null) {
                lbl_empty.setVisibility(View.GONE);
            }
        } else {
            list_lastPlayedItem.setVisibility(View.GONE);
            if (lbl_empty != null) {
                lbl_empty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
        super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);

        // Only successful downloads of this load's covers redraw; invalidateViews rebinds the
        // visible rows while keeping the adapter.
        if (!bCompletedWithError && lastPlayedAlbumArtDownloadingUrls.contains(fileUrl)) {
            list_lastPlayedItem.invalidateViews();
        }
    }

    @Override
    public LastPlayedItemViewHolder LastPlayedList__createItemViewHolder() {
        return new LastPlayedItemViewHolder(mInflater);
    }

    @Override
    public void LastPlayedList__applyTheme(LastPlayedItemViewHolder viewHolder) {
        // If applyTheme has not run yet, the holder receives null for the thumbnail and the
        // formatter.
        viewHolder.applyTheme(mainActivity.themesManager, defaultThumbnail, timeFormatter);
    }
}
