/*
 * Backs the list of favorite songs, where each row shows a song's title, artist and cover. The
 * cover is read from a local cache file; when no cached image exists, a default bitmap decoded
 * once in the constructor is shown instead. Row views are inflated once and reused through a
 * holder stored in the view tag, so view lookups and label theming run only on first inflation.
 * Positions map directly onto the container's item list, and the owning controller calls
 * onDataSetUpdated after setting the adapter.
 */
package sg.vallavio.views.controllers.favorites;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.config.FavoriteSongItemsContainer;
import sg.vallavio.config.SongItem;

public class FavoritesListAdapter extends BaseAdapter
{
	public final FavoriteSongItemsContainer favoritesItems;
	public final Bitmap defaultThumbnail;
	private final RadioactiveActivity mainActivity;
	private final LayoutInflater mInflater;
	SimpleDateFormat timeformat = new SimpleDateFormat("hh:mmaa");
	


	public FavoritesListAdapter(RadioactiveActivity activity, FavoriteSongItemsContainer items, int defaultThumbnailId)
	{    
		mInflater = LayoutInflater.from(activity);
		favoritesItems = items;
		// Decoded once per adapter, so every row without a cached cover shares this one bitmap
		// instead of decoding the resource on each bind.
		this.defaultThumbnail = BitmapFactory.decodeResource(activity.getResources(), defaultThumbnailId);
		mainActivity = activity;
	}
	
	
    @Override
	public int getCount()
    {
		return favoritesItems.itemsList.size();
	}

    @Override
    public Object getItem(int position)
    {
		// An index equal to or past the list size yields null rather than an exception, which is
		// what getSelectedItem relies on.
		if( position>=0 && position<favoritesItems.itemsList.size() )
		{
			return favoritesItems.itemsList.get(position);
		}
		return null;
	}

    @Override
    public long getItemId(int position)
    {
        return position;
    }

	/**
	 * Returning false makes the ListView ask isEnabled for each position instead of treating every
	 * row as clickable.
	 */
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	public boolean isEnabled(int position)
	{
		return (position>=0) && (position<favoritesItems.itemsList.size());
	}
	
    @Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
		ItemViewHolder holder;
		// There is no bounds check here, so this relies on the ListView asking only for positions
		// below getCount; the cast assumes every entry is a SongItem.
		SongItem songItem = (SongItem)favoritesItems.itemsList.get(position);
		String title = songItem.song.title;
		String cover_url = songItem.song.cover_url;
		String artist = songItem.song.artist;
		
        if( convertView==null )
        {
        	convertView = mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("favorites_list_item"), null);
            
        	holder = new ItemViewHolder();
        	holder.title = (TextView)convertView.findViewById(RadioactiveApp.shared.getViewIdForName("favorites__lbl_title"));
            // Theming is applied only when the row is first inflated; recycled rows keep the
            // styling they got then.
            mainActivity.themesManager.themeTextLabel(holder.title, "favorites__lbl_title");
        	holder.artist = (TextView)convertView.findViewById(RadioactiveApp.shared.getViewIdForName("favorites__lbl_artist"));
            mainActivity.themesManager.themeTextLabel(holder.artist, "favorites__lbl_artist");
            holder.albumCover = (ImageView)convertView.findViewById(RadioactiveApp.shared.getViewIdForName("favorites__img_albumCover"));
        	
        	convertView.setTag(holder);
        }
        else
        {
        	holder = (ItemViewHolder)convertView.getTag();
        }
        
        // The null checks let a row layout omit the title, artist or cover view without crashing.
        if(holder.title!=null) {
            holder.title.setText(title);
            holder.title.setSelected(true);
        }
        if(holder.artist!=null)
        	holder.artist.setText(artist);

        //if cache exists, use it                   
        if(holder.albumCover!=null)
        {
            // The cover is looked up by the cache file name derived from its URL; before the
            // download finishes this returns null and the default thumbnail is shown, and the
            // controller redraws rows once the file arrives.
            Drawable img = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(cover_url), true);
            if(img==null) {
                holder.albumCover.setImageBitmap(defaultThumbnail);
            }
            else {
                holder.albumCover.setImageDrawable(img);
            }
        }

        
		return convertView;
	}
    
    
    
    public SongItem getSelectedItem(int pos)
    {
    	// Returns null both for out-of-range positions, where getItem gives null, and for any
    	// entry that is not a SongItem.
    	return (SongItem)((this.getItem(pos) instanceof SongItem) ? this.getItem(pos) : null);
    }
	
	
	
	/**
	 * Forwards to notifyDataSetChanged while holding this adapter's monitor.
	 */
	public synchronized void onDataSetUpdated()
	{
		notifyDataSetChanged();
	}
	
	
	/**
	 * Caches the row's child views so a recycled row skips findViewById and theming.
	 */
	static class ItemViewHolder
	{
		TextView title;
		TextView artist;
		
		ImageView albumCover;
	}

}
