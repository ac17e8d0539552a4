/*
 * Shows one level of a nested gallery as a list of the child containers of the given
 * GalleryItemsContainer. Tapping a child that has items pushes a grid GalleryAlbumViewController;
 * tapping one without items pushes another GalleryAlbumListViewController with the same layout and
 * useGallery flag, so deeper levels open as stacked controllers. Construction requests downloads
 * for thumbnails not yet cached and remembers their URLs. When the service reports one of those
 * URLs finished without error, the adapter is notified so the rows reload from the cache.
 */
package sg.vallavio.views.controllers.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.config.GalleryItemsContainer;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.common.MainViewController;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class GalleryAlbumListViewController extends TitleViewController
{

    public final ListView list_sections;
    public final GalleryItemsContainer galleries;

    public final TextView lbl_header;
    public final TextView lbl_empty;

    /**
     * Maps each requested thumbnail URL to its list index; only the presence of a key is checked,
     * and a URL shared by two children keeps the later index.
     */
    private final HashMap<String, Integer> itemsUrls = new HashMap<String, Integer>();
    /**
     * Set once in the constructor and never replaced, so completion events notify the adapter that
     * is on screen.
     */
    private GalleryAlbumListAdapter adapter = null;


    public GalleryAlbumListViewController(final RadioactiveActivity activity,
                                          final int controllerViewLayoutId,
                                          final IRadioactiveViewListener viewListener,
                                          final TitleBar titleBar,
                                          final GalleryItemsContainer galleryItems,
                                          final boolean useGallery)
    {
        super("galleryalbumlist", activity, LayoutInflater.from(activity).inflate(controllerViewLayoutId, null), viewListener, titleBar);


        this.galleries = galleryItems;
        this.list_sections = (ListView) this.findViewByName("list_sections");
        list_sections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View clickedView, int pos, long id) {
                // A tap on the footer or any position outside the children gives a null album, so
                // nothing is pushed.
                GalleryAlbumListAdapter myAdapter = getListAdapter(list_sections, GalleryAlbumListAdapter.class);
                final GalleryItemsContainer album = myAdapter.getSelectedItem(pos);
                RadioactiveViewController view = null;

                if( album != null )
                {
                    // The new title bar nests the album title under the current one; without a
                    // current title bar the child gets none.
                    final TitleBar viewTitle = (title == null ? null : new TitleBar(album.title, title));

                    // hasItems chooses the leaf grid view; a container without items is shown as
                    // another list of sub-containers.
                    if( album.hasItems() )
                    {
                        // listener.get() may be null here; it is passed to the child controller as
                        // is.
                        view = new GalleryAlbumViewController(mainActivity, listener.get(), viewTitle, album, useGallery);
                    }
                    else
                    {
                        view = new GalleryAlbumListViewController(mainActivity, controllerViewLayoutId, listener.get(), viewTitle, album, useGallery);
                    }
                }
                if( view!=null )
                {
                    mainActivity.view_main.showView(view, MainViewController.ShowType.STACK_ADD);
                }
            }
        });
        // Added before setAdapter below, which addFooterView requires on older Android releases.
        list_sections.addFooterView(mainActivity.createListFooterView());

        lbl_header = findTextViewByName("gallery_header");


        // Registered before the downloads below are requested, so their completions reach this
        // controller.
        mainActivity.service.registerListener(this);


        adapter = new GalleryAlbumListAdapter(mainActivity, galleries);
        list_sections.setAdapter(adapter);


        this.lbl_empty = this.findTextViewByName("gallery__lbl_empty");
        // When there are children, the empty label keeps whatever visibility the layout gives it.
        if( this.galleries.itemsContainerList.isEmpty() )
        {
            if(lbl_empty!=null)
                lbl_empty.setVisibility(View.VISIBLE);
        }
        else
        {
            final int numItems = this.galleries.itemsContainerList.size();
            for( int i=0; i<numItems; i++ )
            {
                GalleryItemsContainer galleriesContainer = (GalleryItemsContainer)this.galleries.itemsContainerList.get(i);
                // Only thumbnails with a non-empty URL whose file is missing from the cache are
                // downloaded and tracked.
                if( !StringUtils.IsNullOrEmpty(galleriesContainer.thumbnail) &&
                    !RadioactiveCacheManager.IsFileExistFromUrl(galleriesContainer.thumbnail) )
                {
                    mainActivity.service.doDownloadAndStoreToCache(galleriesContainer.thumbnail, true);
                    itemsUrls.put(galleriesContainer.thumbnail, i);
                }
            }

        }

    }

    public GalleryAlbumListViewController(final RadioactiveActivity activity,
                                          final int controllerViewLayoutId,
                                          final IRadioactiveViewListener viewListener,
                                          final TitleBar titleBar,
                                          final GalleryItemsContainer galleryItems)
    {
        // Defaults useGallery to false, so images open in the single-photo viewer.
        this(activity, controllerViewLayoutId, viewListener, titleBar, galleryItems, false);
    }



    @Override
    public void applyTheme()
    {
        super.applyTheme();

        final ThemesManager themesManager = mainActivity.themesManager;

        themesManager.themeTextLabel(lbl_header, "gallery_header");
        themesManager.themeTextLabel(lbl_empty, "gallery_list_lbl_empty");
    }




    @Override
    public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
        super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);

        if( !bCompletedWithError )
        {
            // Only URLs this controller requested are handled; completions from other controllers'
            // downloads are ignored.
            final Integer pos = this.itemsUrls.get(fileUrl);
            if( pos!=null ) {
                // Notifies the whole list rather than the single row at pos, so every visible row
                // is rebound.
                this.adapter.onDataSetUpdated();
            }
        }
    }


}
