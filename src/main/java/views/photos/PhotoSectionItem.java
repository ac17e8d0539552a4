/*
 * Provides one list row for a photo section: a banner from the cached thumbnail or a default
 * image, a shade image and the section name, with taps reported to registered listeners.
 * createView inflates the row and stores its view holder as the tag; convertView refills a
 * recycled row through that tag, and isConvertable admits only rows carrying that holder type.
 * Both paths run setValueToItemViewHolder, so a reused row shows this item's data.
 */
package views.photos;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import net.misalia.api.PhotoSection;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;

import views.listeners.PhotoSectionItemListener;
import views.listview.ListViewItem;
import views.listview.StationFeedItemViewHolder;

public class PhotoSectionItem implements ListViewItem {
	
	private PhotoSection section = null;
	
	/**
	 * Listeners are called in the order added; adding one twice makes it called twice, and remove
	 * drops one occurrence.
	 */
	private final ArrayList<PhotoSectionItemListener> photoSectionItemListener = new ArrayList<PhotoSectionItemListener>();
	
	private final RadioactiveActivity activity;

	public PhotoSectionItem(RadioactiveActivity activity, PhotoSection section) {
		this.activity = activity;
		this.section = section;
	}
	
	public void addPhotoSectionItemListener(PhotoSectionItemListener listener) {
		photoSectionItemListener.add(listener);
	}
	
	public void removePhotoSectionItemListener(PhotoSectionItemListener listener) {
		photoSectionItemListener.remove(listener);
	}
	
	/**
	 * Calls each registered listener with the given section.
	 */
	public void notifyPhotoSectionItemListener(PhotoSection section) {
		for (PhotoSectionItemListener m_listener : photoSectionItemListener) {
			m_listener.PhotoSectionItem__onItemClicked(section);
		}
	}
	
	@Override
	public View createView() {
		LayoutInflater mInflate = LayoutInflater.from(this.activity);
		View view = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("station_feed_item"), null);

		StationFeedItemViewHolder holder = new StationFeedItemViewHolder();
		
		holder.setImageViewItemBanner(RadioactiveViewController.findImageViewByName(view, "station_feed__img_banner"));
		holder.setImageViewItemDescBg(RadioactiveViewController.findImageViewByName(view, "station_feed__desc_bg"));
		
		holder.setTextViewItemTitle(RadioactiveViewController.findTextViewByName(view, "station_feed__lbl_title"));

		holder.setItemView(RadioactiveViewController.findViewByName(view, "station_feed__item_layout"));

		setValueToItemViewHolder(holder);

		view.setTag(holder);
		return view;
	}

	/**
	 * Expects a view that passed isConvertable, so its tag is a StationFeedItemViewHolder.
	 */
	@Override
	public void convertView(View view) {
		StationFeedItemViewHolder holder = (StationFeedItemViewHolder) view.getTag();
		setValueToItemViewHolder(holder);
	}
	
	@Override
	public boolean isConvertable(View view) {
		return view.getTag() instanceof StationFeedItemViewHolder;
	}
	
	/**
	 * Each holder field is checked for null, so a layout without one of those views just skips
	 * that part.
	 */
	private void setValueToItemViewHolder(StationFeedItemViewHolder holder) {

		ThemesManager themesManager = activity.themesManager;
		Drawable defaultImage = themesManager.getImageDrawable("default__img_shows");
		
		if (holder.getImageViewItemBanner() != null) {
			
			// Reads the cache file mapped from the thumbnail URL; until that file loads, the
			// themed default image shows.
			Drawable img = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(this.section.getPhotoSectionThumbnailUrl()) , true);
			if (img != null)
				holder.getImageViewItemBanner().setImageDrawable(img);
			else
				holder.getImageViewItemBanner().setImageDrawable(defaultImage);
		}

		if (holder.getImageViewItemDescBg()!=null) {
			holder.getImageViewItemDescBg().setImageDrawable(themesManager.getImageDrawable("shows__shade"));
		}

		if (holder.getTextViewItemTitle()!=null) {
			holder.getTextViewItemTitle().setText(this.section.getPhotoSectionName());
			themesManager.themeTextLabel(holder.getTextViewItemTitle(), "lbl_common_text_white");
		}
		
		if (holder.getItemView() != null) {
			// Setting the listener on every bind replaces the one from the row's previous item, so
			// a recycled row reports this item's section.
			holder.getItemView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					notifyPhotoSectionItemListener(section);
				}
			});
		}
	}
	
	/**
	 * Returns the section itself, the same object that taps report.
	 */
	public PhotoSection getListOfPhotos() {
		return this.section;
	}
}
