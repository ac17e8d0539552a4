/*
 * Feeds a list of gallery albums, where each row shows a title and a thumbnail read from the local
 * cache. A themed default image is used when the thumbnail URL is empty, the cached file name is
 * empty, or no cached file exists. Rows are reused through a holder kept in the view tag, and a
 * recycled view with any other tag is discarded and inflated again. getView, getSelectedItem and
 * isSelectable share one bounds-checked lookup into the container's child list, and the controller
 * calls onDataSetUpdated when thumbnails finish downloading.
 */
package sg.vallavio.views.controllers.gallery;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.config.GalleryItemsContainer;
import sg.vallavio.utils.StringUtils;

public class GalleryAlbumListAdapter extends BaseAdapter
{

    public final RadioactiveActivity mainActivity;
    private final GalleryItemsContainer items;
    public final LayoutInflater mInflater;

    public GalleryAlbumListAdapter(RadioactiveActivity activity, final GalleryItemsContainer galleryItems)
    {
        this.items = galleryItems;
        this.mainActivity = activity;
        this.mInflater = LayoutInflater.from(activity);
    }


    @Override
    public int getCount()
    {
        return this.items.itemsContainerList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the album; callers that need the album use
        // getSelectedItem.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


    public boolean areAllItemsSelectable()
    {
        return false;
    }

    /**
     * True only for an in-range position whose element is non-null and not a Gallery.
     */
    public boolean isSelectable(int position)
    {
        final GalleryItemsContainer item = getItemAtPosition(position);
        return ( (item!=null) && !((Object)item instanceof Gallery) );
    }

    /**
     * Out-of-range positions give null; the cast assumes every child is a GalleryItemsContainer.
     */
    private GalleryItemsContainer getItemAtPosition(int position)
    {
        if( position>=0 && position<this.items.itemsContainerList.size() )
        {
            return (GalleryItemsContainer)this.items.itemsContainerList.get( position );
        }
        return null;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final GalleryItemsContainer galleryContainer = getItemAtPosition(position);
        // Positions outside the child list produce a null view instead of an exception.
        return ((galleryContainer==null) ? null : getView(galleryContainer, convertView));
    }

    public final GalleryItemsContainer getSelectedItem(int position)
    {
        return getItemAtPosition(position);
    }


    private View getView(final GalleryItemsContainer item, View convertView)
    {
        // A recycled view whose tag is not this adapter's holder is dropped, so the cast below
        // cannot fail.
        if( (convertView!=null) && !(convertView.getTag() instanceof ItemViewHolder) )
        {
            convertView = null;
        }

        ItemViewHolder holder = null;
        if( convertView==null )
        {
            convertView = this.mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("galleryalbum_list_item"), null);

            holder = new ItemViewHolder();
            holder.description = (TextView)convertView.findViewById(RadioactiveApp.shared.getViewIdForName("description"));
            holder.thumbnail = (ImageView)convertView.findViewById(RadioactiveApp.shared.getViewIdForName("thumbnail"));

            convertView.setTag(holder);
        }
        else
        {
            holder = (ItemViewHolder)convertView.getTag();
        }

        // The label is themed on every bind, so recycled rows always get the current theme
        // styling.
        mainActivity.themesManager.themeTextLabel(holder.description, "gallery_item_description");
        holder.description.setText( item.title );
        Drawable img = null;
        // Both the URL and the derived file name must be non-empty before the cache is read;
        // otherwise img stays null.
        if( !StringUtils.IsNullOrEmpty(item.thumbnail) )
        {
            String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(item.thumbnail);
            if( !StringUtils.IsNullOrEmpty(fileName) )
            {
                img = RadioactiveCacheManager.GetFileDrawable(fileName, true);
            }
        }
        if( img==null )
        {
            // The default image is fetched from the themes manager on each bind that has no cached
            // thumbnail.
            holder.thumbnail.setImageDrawable(mainActivity.themesManager.getImageDrawable("photo__defaultthumbnail"));
        }
        else
        {
            holder.thumbnail.setImageDrawable(img);
        }



        return convertView;
    }



    /**
     * Forwards to notifyDataSetChanged while holding this adapter's monitor, which makes every row
     * read the cache again.
     */
    public synchronized void onDataSetUpdated()
    {
        notifyDataSetChanged();
    }





    static class ItemViewHolder
    {
        TextView description;
        ImageView thumbnail;
    }


}
