/*
 * Presents two event photos side by side as one list row and passes thumbnail taps to registered
 * listeners. createView inflates the photo_feed_item layout, collects each half's image, shade,
 * title and container views into a PhotoFeedItemViewHolder kept as the view's tag, and binds them.
 * convertView binds a recycled view again through that tag. Binding attaches click handlers that
 * call notifyPhotoFeedItemClicked with that half's photo, which hands it to every listener in the
 * order they were added.
 */
package views.photos;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import net.misalia.R;
import net.misalia.api.StationEventPhoto;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;

import views.listeners.PhotoFeedItemListener;
import views.listview.ListViewItem;

public class PhotoFeedItem implements ListViewItem {

	/**
	 * Kept in insertion order. The same listener can be added twice and is then called twice per
	 * tap, and removal drops only its first occurrence.
	 */
	private final ArrayList<PhotoFeedItemListener> photoFeedItemListener = new ArrayList<PhotoFeedItemListener>();
	private final RadioactiveActivity activity;
	/**
	 * Final, so the click handlers created during binding report the photos this item was built
	 * with. When another item recycles the view, its own binding replaces those handlers.
	 */
	private final StationEventPhoto leftItem;
	private final StationEventPhoto rightItem;
	
	public PhotoFeedItem(RadioactiveActivity activity, StationEventPhoto leftItem, StationEventPhoto rightItem) {
		this.activity = activity;
		this.leftItem = leftItem;
		this.rightItem = rightItem;
    }

	public void addPhotoFeedItemListener(PhotoFeedItemListener listener) {
		photoFeedItemListener.add(listener);
	}

	public void removePhotoFeedItemListener(PhotoFeedItemListener listener) {
		photoFeedItemListener.remove(listener);
	}

	/**
	 * Iterates the live list, so a listener that adds or removes listeners inside its callback
	 * makes the ArrayList iterator throw ConcurrentModificationException.
	 */
	private void notifyPhotoFeedItemClicked(StationEventPhoto itemClicked) {
		for (PhotoFeedItemListener m_listener : photoFeedItemListener) {
			m_listener.PhotoFeedItem__onItemClicked(itemClicked);
		}
	}

	@Override
	public View createView() {	
		LayoutInflater mInflate = LayoutInflater.from(activity);
		View view = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("photo_feed_item"), null);

		PhotoFeedItemViewHolder viewHolder = new PhotoFeedItemViewHolder();
		viewHolder.setImageViewLeftAlbumArt(RadioactiveViewController.findImageViewByName(view, "photo_item__img_leftImage"));
		viewHolder.setImageViewLeftBg(RadioactiveViewController.findImageViewByName(view, "photo_item__img_leftBg"));
		viewHolder.setTextViewLeftTitle(RadioactiveViewController.findTextViewByName(view, "photo_item__lbl_leftTitle"));
		viewHolder.setLeftItemView(RadioactiveViewController.findViewByName(view, "photo_item__left"));
		
		viewHolder.setImageViewRightAlbumArt(RadioactiveViewController.findImageViewByName(view, "photo_item__img_rightImage"));
		viewHolder.setImageViewRightBg(RadioactiveViewController.findImageViewByName(view, "photo_item__img_rightBg"));
		viewHolder.setTextViewRightTitle(RadioactiveViewController.findTextViewByName(view, "photo_item__lbl_rightTitle"));
		viewHolder.setRightItemView(RadioactiveViewController.findViewByName(view, "photo_item__right"));
		
		setValueToItemViewHolder(viewHolder);
		
		// Tagging after binding lets convertView and isConvertable find the holder later without
		// looking the views up by name again.
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void convertView(View view) {
		// Unchecked cast: isConvertable must have returned true for this view, or a tag of another
		// type throws ClassCastException.
		PhotoFeedItemViewHolder viewHolder = (PhotoFeedItemViewHolder) view.getTag();
		setValueToItemViewHolder(viewHolder);

	}

	@Override
	public boolean isConvertable(View view) {
		return (view.getTag() instanceof PhotoFeedItemViewHolder);
	}

	/**
	 * Both halves follow the same steps: thumbnail, shade, title, then border. When the left photo
	 * is null, its half is skipped entirely; a null right photo clears the right half.
	 */
	private void setValueToItemViewHolder(PhotoFeedItemViewHolder viewHolder) {
		ThemesManager themesManager = activity.themesManager;
		
		// One default drawable serves both halves whenever a thumbnail cannot be read from the
		// cache.
		Drawable defaultImage = themesManager.getImageDrawable("default__img_140px");
		if (leftItem != null) {
			if (viewHolder.getImageViewLeftAlbumArt() != null) {
				// The thumbnail is read from the cache file derived from its URL. A null drawable
				// falls through to the default image below.
				String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(leftItem.getPhotoThumbnailUrl());
				Drawable img = RadioactiveCacheManager.GetFileDrawable(fileName, true);
				if (img != null) {
					viewHolder.getImageViewLeftAlbumArt().setImageDrawable(img);
					// A click listener is attached only when a cached thumbnail was found. A
					// default image gets none.
					viewHolder.getImageViewLeftAlbumArt().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							notifyPhotoFeedItemClicked(leftItem);
						}
					});
				} else {
					viewHolder.getImageViewLeftAlbumArt().setImageDrawable(defaultImage);
					// a recycled row must not keep the listener of the photo it showed before
					viewHolder.getImageViewLeftAlbumArt().setOnClickListener(null);
				}
			}
			
			if (viewHolder.getImageViewLeftDescBg() != null) {
				viewHolder.getImageViewLeftDescBg().setImageDrawable(themesManager.getImageDrawable("shows__shade"));
			}
			
			if (viewHolder.getTextViewLeftTitle() != null) {
				viewHolder.getTextViewLeftTitle().setText(leftItem.getPhotoTitle());
                themesManager.themeTextLabel(viewHolder.getTextViewLeftTitle(), "lbl_common_text_white");
			}
			
			if (viewHolder.getLeftItemView() != null) {
				viewHolder.getLeftItemView().setBackgroundResource(R.layout.common_border);
			}
		}

		if (rightItem != null) {
			if (viewHolder.getImageViewRightAlbumArt() != null) {
				String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(rightItem.getPhotoThumbnailUrl());
				Drawable img = RadioactiveCacheManager.GetFileDrawable(fileName, true);
				if (img != null) {
					viewHolder.getImageViewRightAlbumArt().setImageDrawable(img);
					viewHolder.getImageViewRightAlbumArt().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							notifyPhotoFeedItemClicked(rightItem);
						}
					});
				} else {
					viewHolder.getImageViewRightAlbumArt().setImageDrawable(defaultImage);
					viewHolder.getImageViewRightAlbumArt().setOnClickListener(null);
				}
			}
			
			if (viewHolder.getImageViewRightDescBg() != null) {
				viewHolder.getImageViewRightDescBg().setImageDrawable(themesManager.getImageDrawable("shows__shade"));
			}
			
			if (viewHolder.getTextViewRightTitle() != null) {
				viewHolder.getTextViewRightTitle().setText(rightItem.getPhotoTitle());
                themesManager.themeTextLabel(viewHolder.getTextViewRightTitle(), "lbl_common_text_white");
			}
			
			if (viewHolder.getRightItemView() != null) {
				viewHolder.getRightItemView().setBackgroundResource(R.layout.common_border);
			}
		} else {
			if (viewHolder.getImageViewRightAlbumArt() != null) {
				viewHolder.getImageViewRightAlbumArt().setImageDrawable(null);
				viewHolder.getImageViewRightAlbumArt().setOnClickListener(null);
			}
			if (viewHolder.getTextViewRightTitle() != null) {
				viewHolder.getTextViewRightTitle().setText("");
			}
		}
	}
}
