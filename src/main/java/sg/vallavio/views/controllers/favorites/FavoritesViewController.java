/*
 * Shows a station's favorite songs in a list. Construction posts a load through the prefs API;
 * each reply starts cover downloads, installs a new adapter, and switches between the list and an
 * empty label. The controller registers with the service, so finished downloads arrive in
 * RadioactiveService__onFileDownloadOperationCompleted, which redraws rows when a tracked cover
 * URL completes. Tapping a song hands the station, the song and the whole container to the view
 * listener, but only if it implements the nested Listener; onRefresh requests a forced reload.
 */
package sg.vallavio.views.controllers.favorites;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;

import sg.vallavio.api.RadioactiveAPIResponse;
import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.audio.Station;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.config.FavoriteSongItemsContainer;
import sg.vallavio.config.SongItem;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class FavoritesViewController extends TitleViewController
{
	/**
	 * The view listener receives row taps only when it implements this interface; other listeners
	 * are skipped in the click handler.
	 */
	public static interface Listener extends IRadioactiveViewListener
	{
        public void FavoritesView__onItemSelected(final Station station, final SongItem item, final FavoriteSongItemsContainer favorites, FavoritesViewController favoritesController);
	}


    public final Station station;
	
	public final ListView list_favorites;
	public final TextView lbl_empty;
	
	/**
	 * Cover URLs requested by the latest load; completion events for any other URL are ignored.
	 */
	protected final HashSet<String> favoritesAlbumArtDownloadingUrls = new HashSet<String>();
	
	
	public FavoritesViewController(final RadioactiveActivity activity, final IRadioactiveViewListener viewListener, final Station station, final TitleBar titleBar)
	{
		super("favorites", activity, LayoutInflater.from(activity).inflate(RadioactiveApp.shared.getLayoutIdForName("favorites"), null), viewListener, titleBar);

		this.station = station;

		this.img_bg = findImageViewByName("favorites__img__bg");
		this.list_favorites = (ListView)this.findViewByName("favorites_items");
        // The footer is added before any adapter is attached, which older Android releases require
        // for addFooterView.
        list_favorites.addFooterView(activity.createListFooterView());
        // The click handler is installed only when a listener reference was supplied at
        // construction.
        if( listener!=null )
        {
            list_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The adapter is fetched at click time because loadFavorites replaces it on
                    // every reload.
                    FavoritesListAdapter adapter = getListAdapter(list_favorites, FavoritesListAdapter.class);
                    // A position past the songs, such as the footer row, gives null here, so that
                    // tap does nothing.
                    SongItem item = adapter.getSelectedItem(pos);
                    if (item != null && listener != null) {
                        // The referenced listener may already be gone, so it is checked again
                        // before the call.
                        final IRadioactiveViewListener m_listener = listener.get();
                        if (m_listener != null && m_listener instanceof Listener) {
                            ((Listener) m_listener).FavoritesView__onItemSelected(station, item, adapter.favoritesItems, FavoritesViewController.this);
                        }
                    }
                }
            });
        }

		this.lbl_empty = this.findTextViewByName("favorites_list_lbl_empty", "favorites__lbl_empty");
        mainActivity.themesManager.themeTextLabel(this.lbl_empty, "favorites_list_lbl_empty");

		// Registration makes the service deliver download completions to this controller.
		mainActivity.service.registerListener(this);


        // Posted to the activity handler, so the first load runs after the constructor has
        // returned rather than inside it.
        activity.mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateFavorites( false );
            }
        });

        
		
	}
	
	@Override
	public void applyTheme()
	{
		super.applyTheme();

		final Drawable list_selector = mainActivity.themesManager.getImageDrawable("favorites__selector");
		// The default selector is kept when the theme supplies none.
		if( list_selector!=null )
		{
			this.list_favorites.setSelector(list_selector);
		}
	}
	
	
	
	public void updateFavorites(final boolean bForceReload)
	{
		RadioactivePrefs.shared().API__getFavorites(this.station,
                bForceReload,
                mainActivity.themesManager.getText("common_msg_loading"),
                new RadioactivePrefs.APIResponseListener() {
                    @Override
                    public void onAPIResponse(Object obj, RadioactiveAPIResponse apiResponse) {
                        // Any reply that is not a FavoriteSongItemsContainer, including null, is
                        // passed on as null and shows the empty label.
                        loadFavorites((obj != null && obj instanceof FavoriteSongItemsContainer) ? (FavoriteSongItemsContainer) obj : null);
                    }
                });
	}

    @Override
    protected void onRefresh() {
        updateFavorites(true);
    }


    void loadFavorites(FavoriteSongItemsContainer favoriteItems)
	{
        // A null or empty container hides the list and shows the empty label instead.
        if( favoriteItems!=null && !favoriteItems.itemsList.isEmpty() )
        {
            // Clearing first means downloads started by an earlier load no longer trigger redraws.
            this.favoritesAlbumArtDownloadingUrls.clear();

            for (ConfigItem mItem : favoriteItems.itemsList )
            {
                SongItem item = (SongItem)mItem;
                this.favoritesAlbumArtDownloadingUrls.add( item.song.cover_url );
                // A download is requested for every cover; the adapter shows the default thumbnail
                // until the file is cached.
                mainActivity.service.doDownloadAndStoreToCache(item.song.cover_url, true);

                int defaultCoverId = RadioactiveApp.shared.getDrawableIdForName("common__nocover");

                FavoritesListAdapter lastplayedListAdapter = new FavoritesListAdapter(mainActivity, favoriteItems, defaultCoverId);
                this.list_favorites.setAdapter(lastplayedListAdapter);
                lastplayedListAdapter.onDataSetUpdated();
                this.list_favorites.invalidateViews();
            }

            this.list_favorites.setVisibility(View.VISIBLE);
            if (lbl_empty != null)
                lbl_empty.setVisibility(View.GONE);

        }
        else
        {
            this.list_favorites.setVisibility(View.GONE);
            if(lbl_empty!=null)
                lbl_empty.setVisibility(View.VISIBLE);
        }
	}
	
	
	
	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(final String fileUrl, final boolean bCompletedWithError)
	{
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);
		// Failed downloads are ignored, so the row keeps the default thumbnail.
		if( !bCompletedWithError )
		{
            if( this.favoritesAlbumArtDownloadingUrls.contains(fileUrl) )
            {
                // Redrawing the visible rows makes getView read the newly cached cover file.
                this.list_favorites.invalidateViews();
            }
		}
	}


}
