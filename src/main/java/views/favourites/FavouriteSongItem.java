/*
 * Turns one favourite SongItem into a list row. createView inflates the row layout by name, finds
 * the album-art, artist and title views, and stores them in a holder kept as the view's tag.
 * convertView reuses a recycled row by refilling the holder from its tag, and isConvertable allows
 * reuse only when that tag is this holder type. Both paths end in setValueToItemViewHolder, so a
 * new row and a reused row show the same data and theme.
 */
package views.favourites;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.config.SongItem;
import sg.vallavio.themes.ThemesManager;

import views.listview.ListViewItem;

public class FavouriteSongItem implements ListViewItem
{
	private final RadioactiveActivity activity;
	private final SongItem item;
	
	public FavouriteSongItem(RadioactiveActivity activity, SongItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public View createView()
	{
		View view = LayoutInflater.from(activity).inflate(RadioactiveApp.shared.getLayoutIdForName("favourite_song_item"), null);
		
		FavouriteSongItemViewHolder holder = new FavouriteSongItemViewHolder();
		holder.setImageViewAlbumArt(RadioactiveViewController.findImageViewByName(view, "favourite_song__img_albumArt"));
		holder.setTextViewArtistName(RadioactiveViewController.findTextViewByName(view, "favourite_song__lbl_artistName"));
		holder.setTextViewTrackTitle(RadioactiveViewController.findTextViewByName(view, "favourite_song__lbl_trackTitle"));

		setValueToItemViewHolder(holder);
		
		view.setTag(holder);
		
		return view;
	}

	@Override
	public void convertView(View view)
	{
		// The cast relies on isConvertable having accepted this view; a view with another tag type
		// would throw ClassCastException here.
		FavouriteSongItemViewHolder holder = (FavouriteSongItemViewHolder) view.getTag();
		setValueToItemViewHolder(holder);
	}

	@Override
	public boolean isConvertable(View view)
	{
		return view.getTag() instanceof FavouriteSongItemViewHolder;
	}

	private void setValueToItemViewHolder(FavouriteSongItemViewHolder holder)
	{
		ThemesManager themesManager = activity.themesManager;
		
		if (holder.getImageViewAlbumArt() != null)
		{
			Drawable defaultImage = themesManager.getImageDrawable("default__img_140px");
			// The thumbnail is read from the cache file derived from its URL. When that file is
			// not there yet, the result is null and the themed 140px default image is shown
			// instead. A row drawn before its download finishes therefore keeps the placeholder
			// until the list is redrawn.
			Drawable img = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(item.thumbnail), true);
			
			if (img != null)
				holder.getImageViewAlbumArt().setImageDrawable(img);
			else
				holder.getImageViewAlbumArt().setImageDrawable(defaultImage);
		}
		
		if (holder.getTextViewArtistName() != null)
		{
			holder.getTextViewArtistName().setText(item.artist);
			// Labels are re-themed on every fill, so a recycled row picks up the current label
			// style as well as new text.
			themesManager.themeTextLabel(holder.getTextViewArtistName(), "lbl_common_text_white");
		}
		
		if (holder.getTextViewTrackTitle() != null)
		{
			holder.getTextViewTrackTitle().setText(item.track);
			themesManager.themeTextLabel(holder.getTextViewTrackTitle(), "lbl_common_text_white");
		}
	}
}
