/*
 * Supplies the image views for a list of photo URLs and shows each photo from the cache, or a
 * themed thumbnail when the photo is not cached. The adapter keeps its own copy of the URLs, which
 * only onDataSetChanged replaces, so the caller can clear and refill its list without changing
 * what is displayed. getView reuses row views through a ViewHolder tag and reads the cache on
 * every bind, so calling onDataSetUpdated is enough to show files that have finished downloading.
 */
package sg.vallavio.views.controllers.gallery;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.utils.StringUtils;

public class PhotosViewAdapter extends BaseAdapter
{	
	private final LayoutInflater mInflater;
	
	private final RadioactiveActivity mainActivity;
	private final List<String> imageUrls;

	public PhotosViewAdapter(RadioactiveActivity _mainActivity, List<String> imagesPath) 
	{
		mainActivity = _mainActivity;
		imageUrls = new ArrayList<String>();
		mInflater = LayoutInflater.from(_mainActivity);
		// Copies the given URLs into the adapter's own list; imagesPath must not be null because
		// the for-each loop would throw on it.
		onDataSetChanged(imagesPath);
	}

	public int getCount() { return imageUrls == null ? 0 : imageUrls.size(); }

	public Object getItem(int position) 
	{
		// Out-of-range positions return null instead of throwing; with three URLs, getItem(3) and
		// getItem(-1) both return null.
		return position >= 0 && position < imageUrls.size() ? imageUrls.get(position) : null;
	}

	public long getItemId(int position) { return position; }
	
	public View getView(int position, View _convertView, ViewGroup parent)
	{
		String path = imageUrls.get(position);

		View convertView = _convertView;
		ViewHolder holder;
		
		if (convertView == null)
		{
			convertView = mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("photos_item"), null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(RadioactiveApp.shared.getViewIdForName("image"));
			
			// Storing the holder as the tag lets a recycled view reach its ImageView again without
			// another findViewById.
			convertView.setTag(holder);
			
		} else holder = (ViewHolder) convertView.getTag();
		
		Drawable img_drawable = null; 
		// A null or empty path, or a path that maps to no cache file name, leaves img_drawable
		// null and the row shows the placeholder.
		if (!StringUtils.IsNullOrEmpty(path))
		{
			
			String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(path);
			if (!StringUtils.IsNullOrEmpty(fileName))
			{
				img_drawable = RadioactiveCacheManager.GetFileDrawable(fileName, true);
			}
		}
		
		if (img_drawable == null) holder.image.setImageDrawable(mainActivity.themesManager.getImageDrawable("photo__defaultthumbnail"));
		else holder.image.setImageDrawable(img_drawable);

		return convertView;
	}

	public boolean isEmpty()
	{
		return imageUrls.isEmpty();
	}

	public synchronized void onDataSetChanged(List<String> imagePaths)
	{
		// Clears the list and copies the new one in, so the adapter never shares the caller's
		// list; synchronized uses the same lock as onDataSetUpdated.
		imageUrls.clear();
		for (String path : imagePaths) imageUrls.add(path);
		notifyDataSetChanged();
	}

	public synchronized void onDataSetUpdated()
	{
		notifyDataSetChanged();
	}
	
	/**
	 * Caches the row's ImageView so recycled rows skip view lookup.
	 */
	static class ViewHolder 
	{
		ImageView image;
	}
}
