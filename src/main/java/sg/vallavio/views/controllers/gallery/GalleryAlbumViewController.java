/*
 * Displays one album's items as a grid built on GridViewController. Each item becomes a
 * GridViewItem that carries its thumbnail URL and the source item, and thumbnail downloads start
 * during construction. getViewForItem turns an image into a photo viewer: PhotosViewController
 * over the whole album at the given index when useGallery is set, otherwise a single
 * PhotoViewController. A video is played in the activity's video view instead, and null is
 * returned. Grid cells come from GridView__createItemViewHolder and are themed with the default
 * image that applyTheme loads.
 */
package sg.vallavio.views.controllers.gallery;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.MediaController;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.config.GalleryItem;
import sg.vallavio.config.GalleryItemsContainer;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.common.grid.GridItemViewHolder;
import sg.vallavio.views.controllers.common.grid.GridViewController;
import sg.vallavio.views.controllers.common.grid.GridViewItem;
import sg.vallavio.views.controllers.title.TitleBar;

public class GalleryAlbumViewController extends GridViewController
{
    /**
     * Stays null until applyTheme runs; it is handed to each cell in GridView__applyTheme.
     */
    protected Drawable defaultImage = null;

    public final LayoutInflater mInflater;


    public final GalleryItemsContainer galleryAlbum;
    public final boolean useGallery;


    public GalleryAlbumViewController(RadioactiveActivity activity, IRadioactiveViewListener viewListener, TitleBar titleBar, GalleryItemsContainer album, boolean showGallery)
    {
        super("gallery", activity, viewListener, titleBar, LayoutInflater.from(activity).inflate(RadioactiveApp.shared.getLayoutIdForName("program_gallery"), null, false), false);

        this.mInflater = LayoutInflater.from(mainActivity);

        mainActivity.service.registerListener(this);

        this.galleryAlbum = album;
        this.useGallery = showGallery;


        // Items are appended in album order, and the cast assumes every album entry is a
        // GalleryItem.
        for( ConfigItem item : this.galleryAlbum.itemsList )
        {
            String thumbnail = ((GalleryItem)item).thumbnail;
            this.items.add( new GridViewItem(null, thumbnail, item) );
            // Cells with an empty thumbnail URL are added but request no download.
            if( !StringUtils.IsNullOrEmpty(thumbnail) )
            {
                mainActivity.service.doDownloadAndStoreToCache(thumbnail, true);
            }
        }
    }



    public GalleryAlbumViewController(RadioactiveActivity activity, IRadioactiveViewListener viewListener, TitleBar titleBar, GalleryItemsContainer album)
    {
        this(activity, viewListener, titleBar, album, false);
    }


    @Override
    public void applyTheme()
    {
        super.applyTheme();
        this.defaultImage = mainActivity.themesManager.getImageDrawable("photo__defaultthumbnail");
    }


    protected RadioactiveViewController getViewForItem(GridViewItem item, int index)
    {
        GalleryItem galleryItem = (GalleryItem)item.obj;
        if( galleryItem != null )
        {
            if( galleryItem.isImage )
            {
                // When the referenced listener is gone, this controller serves as the photo view's
                // listener.
                IRadioactiveViewListener m_listener = this.listener.get();
                if( m_listener==null )
                    m_listener = this;

                final TitleBar viewTitle = (this.title == null ? null : new TitleBar(galleryItem.title, this.title));

                // With useGallery, the viewer gets the whole album and the tapped index; otherwise
                // it gets only this one item.
                return ((useGallery) ? new PhotosViewController(mainActivity, LayoutInflater.from(mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("photo"), null), m_listener, viewTitle, galleryAlbum, index) : new PhotoViewController(mainActivity, LayoutInflater.from(mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("photo"), null), m_listener, viewTitle, galleryItem));
            }
            else if( galleryItem.isVideo )
            {
                // Records whether live audio was playing before the video takes over, so the
                // callback below can restart it.
                final boolean bRestartPlayback = RadioactiveAudioStatus.shared.bPlaybackStarted;
                mainActivity.view_main.stopSpecialAudioMediaPlaybackOnPop();
                MediaController mediaController = new MediaController(mainActivity);
                mediaController.setAnchorView( mainActivity.videoView );
                mainActivity.videoView.setMediaController( mediaController );
                // The Runnable restarts the live stream and shows a toast only when playback was
                // running before the video.
                mainActivity.playVideoFromUrl( galleryItem.itemId, galleryItem.media, true, true, new Runnable()
                {
                    public void run()
                    {
                        if( bRestartPlayback )
                        {
                            mainActivity.service.doStartPlayback();
                            GalleryAlbumViewController.this.showToast("Reconnecting to live stream");
                        }
                    }
                });
            }
        }
        // Videos, items that are neither image nor video, and a null item all return null, so the
        // caller gets no view to show.
        return null;
    }



    @Override
    public GridItemViewHolder GridView__createItemViewHolder() {
        // Each grid cell is inflated from the program_gallery_item layout without attaching it to
        // a parent.
        return new GridItemViewHolder( mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("program_gallery_item"), null, false) );
    }

    @Override
    public void GridView__applyTheme(GridItemViewHolder viewHolder) {
        // Uses defaultImage as loaded by the latest applyTheme; it is null before the first call.
        viewHolder.applyTheme(mainActivity.themesManager, defaultImage);
    }


}
