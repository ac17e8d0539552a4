/*
 * Builds the station picker screen. Each Station becomes a StationsListItem, the items go into a
 * ListView through StationsListAdapter, and a loading view stays up until some station is usable.
 * The checkThemeReady runnable runs once from the constructor and is then re-posted every second
 * on the activity handler. It marks an item ready when its theme is unzipped or when no theme is
 * found for it, refreshes the list on each change, and stops once every item is ready. A click on
 * a ready row sends the station id to the listener if that listener implements StationsListener.
 */
package sg.vallavio.views.controllers.stationselector;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.audio.Station;
import sg.vallavio.themes.Theme;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.common.LoadingViewController;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class StationsSelectorViewController extends TitleViewController {
    
    /**
     * The selection callback; a listener that does not implement this interface gets no clicks.
     */
    public interface StationsListener extends IRadioactiveViewListener {
        void Stations__onStationSelected(String stationId);
    }

    /**
     * Set to null right after deflate, so the loading view is removed at most once even though the
     * check runs repeatedly.
     */
    protected LoadingViewController view_loading = null;
    /**
     * Becomes true only when a check pass finds every item ready.
     */
    protected boolean isInitialized = false;
    protected final ArrayList<StationsListItem> stationItems;
    protected final ImageView img_tunedTo;
    protected final ListView list_stations;

    public StationsSelectorViewController(RadioactiveActivity activity, View _controllerView,
            IRadioactiveViewListener _listener, TitleBar _title, List<Station> _stations) {
        super("stations", activity, _controllerView, _listener, _title);

        this.stationItems = new ArrayList<StationsListItem>();

        Drawable stationImage;
        for (Station station : _stations) {
            // With no logo file the image is the themed button drawable named "station__btn_" plus
            // the id, so an id of "jazz" gives "station__btn_jazz". Otherwise the logo is loaded
            // from the cache.
            if (StringUtils.IsNullOrEmpty(station.logoFileName)) {
                stationImage = this.mainActivity.themesManager.getButtonDrawable("station__btn_" + station.id);
            } else {
                stationImage = RadioactiveCacheManager.GetFileDrawable(station.logoFileName, true);
            }

            // Every item starts not ready and with a null divider, so the adapter shows no divider
            // on any row of this screen.
            this.stationItems.add(new StationsListItem(station, stationImage, null, false));
        }

        final StationsListAdapter stationsAdapter = new StationsListAdapter(this.mainActivity, this.stationItems);
        LayoutInflater inflater = LayoutInflater.from(this.mainActivity);

        // The loading layout is inflated into the "stations__loading" container and shown at once;
        // checkThemeReady removes it.
        this.view_loading = new LoadingViewController(this.mainActivity, inflater.inflate(RadioactiveApp
                .shared.getLayoutIdForName("common_loading"), (ViewGroup)this
                .findViewByName("stations__loading")), this, true);

        if (this.view_loading != null) {
            this.view_loading.setVisibility(View.VISIBLE);
        }

        this.img_tunedTo = this.findImageViewByName("stations__img_tunedTo");
        // Replaces the "view__bg" view the superclass found, so setBackgroundDrawable targets this
        // screen's own background.
        this.img_bg = this.findImageViewByName("stations__img_bg");
        this.list_stations = (ListView)this.findViewByName("stations__list");

        if (this.list_stations != null) {
            this.list_stations.setAdapter(stationsAdapter);
            this.list_stations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
                    // The adapter is looked up from the list at click time rather than taken from
                    // the local variable.
                    StationsListAdapter adapter = getListAdapter(
                            StationsSelectorViewController.this.list_stations, StationsListAdapter.class);
                    StationsListItem item = adapter.getSelectedItem(pos);

                    // Ignores positions with no item and stations whose theme is not ready yet.
                    if (item != null && item.getIsReady()) {
                        // If there is no listener, or it is of another type, the click does
                        // nothing.
                        IRadioactiveViewListener m_listener = StationsSelectorViewController.this.listener.get();
                        if (m_listener instanceof StationsListener) {
                            ((StationsListener)m_listener).Stations__onStationSelected(item.station.id);
                        }
                    }
                }
            });
        }
        
        if (this.list_stations != null) {
            this.list_stations.addFooterView(mainActivity.createListFooterView());
        }

        // The first check runs at once, so items with no theme or an already unzipped theme are
        // ready before the constructor returns.
        this.checkThemeReady.run();
    }

    public ListView getListView() {
        return this.list_stations;
    }

    protected final Runnable checkThemeReady = new Runnable() {
        public void run() {
            // Drops any pending post first, so a direct call and a posted one never leave two
            // polling loops running.
            StationsSelectorViewController.this.mainActivity.mHandler
                    .removeCallbacks(StationsSelectorViewController.this.checkThemeReady);

            boolean allStationsReady = true;

            for (StationsListItem station : stationItems) {
                Theme stationTheme = StationsSelectorViewController.this.mainActivity.themesManager
                        .getTheme(station.getThemeName());
                if (stationTheme != null) {
                    // The list is notified only when the flag actually changes, which avoids a
                    // redraw every second.
                    if (station.getIsReady() != stationTheme.isUnzipped()) {
                        station.setIsReady(stationTheme.isUnzipped());

                        getListAdapter(StationsSelectorViewController.this.list_stations,
                                StationsListAdapter.class).onDataSetUpdated();
                    }

                    // One item that is not ready keeps allStationsReady false and keeps the
                    // polling going.
                    allStationsReady &= station.getIsReady();

                    if (view_loading != null) {
                        if (station.getIsReady()) {
                            view_loading.deflate();
                            view_loading = null;

                            applyTheme();
                        }
                    }
                } else {
                    // When no theme is found for an item, it is treated as ready straight away and
                    // the list is refreshed every time.
                    station.setIsReady(true);

                    getListAdapter(StationsSelectorViewController.this.list_stations,
                            StationsListAdapter.class).onDataSetUpdated();

                    if (view_loading != null) {
                        view_loading.deflate();
                        view_loading = null;

                        applyTheme();
                    }
                }
            }

            // For example, with three stations and one theme still zipped, the check runs again
            // after 1000 ms. Once all three are ready no further post is made.
            if (!allStationsReady) {
                StationsSelectorViewController.this.mainActivity.mHandler.postDelayed(
                        StationsSelectorViewController.this.checkThemeReady, 1000);
            } else {
                StationsSelectorViewController.this.isInitialized = true;
            }
        }
    };

    /**
     * Reapplies the base theme and the tuned-to image, then invalidates the list rows so they are
     * redrawn with the current theme.
     */
    @Override
    public void applyTheme() {
        super.applyTheme();

        if (this.img_tunedTo != null) {
            this.img_tunedTo.setImageDrawable(this.mainActivity.themesManager.getImageDrawable("station__tunedto"));
        }

        if (this.list_stations != null) {
            this.list_stations.invalidateViews();
        }
    }

}
