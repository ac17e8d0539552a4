/*
 * Presents one photo album as a list row. createView inflates the station_feed_item layout,
 * collects its banner, shade, title and description views into a StationFeedItemViewHolder kept as
 * the view's tag, and fills them. convertView fills a recycled view again through that tag.
 * isConvertable tells the caller whether a view's tag is that holder type, which the cast in
 * convertView depends on.
 */
package views.photos;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import net.misalia.api.PhotoAlbum;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;

import views.listview.ListViewItem;
import views.listview.StationFeedItemViewHolder;

public class PhotoAlbumItem implements ListViewItem {

	private PhotoAlbum album = null;
	private final RadioactiveActivity activity;
	
	public PhotoAlbumItem(RadioactiveActivity activity, PhotoAlbum album) {
		this.activity = activity;
		this.album = album;
    }
	
	@Override
	public View createView() {
		LayoutInflater mInflate = LayoutInflater.from(activity);
		View view = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("station_feed_item"), null);

		StationFeedItemViewHolder viewHolder = new StationFeedItemViewHolder();
		viewHolder.setImageViewItemBanner(RadioactiveViewController.findImageViewByName(view, "station_feed__img_banner"));
		viewHolder.setImageViewItemDescBg(RadioactiveViewController.findImageViewByName(view, "station_feed__desc_bg"));
		viewHolder.setTextViewItemTitle(RadioactiveViewController.findTextViewByName(view, "station_feed__lbl_title"));
		viewHolder.setTextViewItemDesc(RadioactiveViewController.findTextViewByName(view, "station_feed__lbl_description"));
		
		setValueToItemViewHolder(viewHolder);
		
		// The holder is tagged only after it is filled, and convertView and isConvertable both
		// read this tag so the row can be reused without looking its views up by name again.
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void convertView(View view) {
		// The cast is unchecked, so a view whose tag is not a StationFeedItemViewHolder throws
		// ClassCastException here; isConvertable must return true for the view first.
		StationFeedItemViewHolder viewHolder = (StationFeedItemViewHolder) view.getTag();
		setValueToItemViewHolder(viewHolder);

	}

	@Override
	public boolean isConvertable(View view) {
		return (view.getTag() instanceof StationFeedItemViewHolder);
	}

	
	
	/**
	 * Writes the album into each holder view that is non-null, so a holder lacking some views
	 * still binds the rest. The banner comes from the cache file derived from the thumbnail URL.
	 * When that gives no drawable, the theme's default show image is set, so a recycled row never
	 * keeps a previous album's banner.
	 */
	private void setValueToItemViewHolder(StationFeedItemViewHolder viewHolder) {
		ThemesManager themesManager = activity.themesManager;
		Drawable defaultImage = themesManager.getImageDrawable("default__img_shows");
		if (viewHolder.getImageViewItemBanner() != null) {
			Drawable img  = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(album.getAlbumThumbnailUrl()), true);
			if (img != null) {
				viewHolder.getImageViewItemBanner().setImageDrawable(img);
			} else {
				viewHolder.getImageViewItemBanner().setImageDrawable(defaultImage);
			}
		}
		
		if (viewHolder.getImageViewItemDescBg() != null) {
			viewHolder.getImageViewItemDescBg().setImageDrawable(themesManager.getImageDrawable("shows__shade"));
		}
		
		if (viewHolder.getTextViewItemTitle() != null) {
			viewHolder.getTextViewItemTitle().setText(album.getAlbumName());
			themesManager.themeTextLabel(viewHolder.getTextViewItemTitle(), "lbl_common_text_white");
		}
		
		if (viewHolder.getTextViewItemDesc() != null) {
			viewHolder.getTextViewItemDesc().setText(album.getAlbumDescription());
			themesManager.themeTextLabel(viewHolder.getTextViewItemDesc(), "lbl_common_text_white");
		}
	}
	
	
	public PhotoAlbum getAlbum() {
		return album;
	}
}
