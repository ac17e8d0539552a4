/*
 * Shows one station event photo as a list row, with the cached thumbnail or a default image, a
 * shade overlay and a white-themed title. createView inflates the station feed layout and stores
 * its views in a holder set as the view's tag. convertView rebinds a recycled view through that
 * tag, and isConvertable accepts a view only when its tag is such a holder.
 */
package views.photos;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import net.misalia.api.StationEventPhoto;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewItem;
import views.listview.StationFeedItemViewHolder;

public class StationEventPhotoFeedItem implements ListViewItem {
	private final RadioactiveActivity activity;
	public StationEventPhoto item;
	
	public StationEventPhotoFeedItem(RadioactiveActivity activity, StationEventPhoto item) {		
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public View createView() {
		LayoutInflater mInflate = LayoutInflater.from(activity);
		View view = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("station_feed_item"), null);

		StationFeedItemViewHolder holder = new StationFeedItemViewHolder();	
		holder.setImageViewItemBanner(RadioactiveViewController.findImageViewByName(view, "station_feed__img_banner"));
		holder.setImageViewItemDescBg(RadioactiveViewController.findImageViewByName(view, "station_feed__desc_bg"));
		holder.setTextViewItemTitle(RadioactiveViewController.findTextViewByName(view, "station_feed__lbl_title"));
		setValueToItemViewHolder(holder);
		view.setTag(holder);
		
		return view;
	}

	@Override
	public void convertView(View v) {
		StationFeedItemViewHolder holder = (StationFeedItemViewHolder) v.getTag();
		setValueToItemViewHolder(holder);
	}

	@Override
	public boolean isConvertable(View v) {
		return (v.getTag() instanceof StationFeedItemViewHolder);
	}
	
	/**
	 * Each part is bound only if the layout provided its view, so a layout lacking one still binds
	 * the rest.
	 */
	private void setValueToItemViewHolder(StationFeedItemViewHolder holder) {
		ThemesManager themesManager = this.activity.themesManager;
		Drawable defaultImage = themesManager.getImageDrawable("default__img_shows");
		
		if(holder.getImageViewItemBanner() != null){
			// Reads only from the file cache; nothing is downloaded here, so an uncached thumbnail
			// shows the default image until the row is bound again.
			Drawable img = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(item.getPhotoThumbnailUrl()), true);
    		if(img != null) {
    			holder.getImageViewItemBanner().setImageDrawable(img);
    		} else {
    			holder.getImageViewItemBanner().setImageDrawable(defaultImage);
    		}
    	}
    	
    	if(holder.getImageViewItemDescBg() != null) {
        	holder.getImageViewItemDescBg().setImageDrawable(themesManager.getImageDrawable("shows__shade"));
        }
    	
    	if(holder.getTextViewItemTitle() != null) {
    		// A null title becomes empty text.
    		holder.getTextViewItemTitle().setText(StringUtils.EmptyIfNull(item.getPhotoTitle()));
			themesManager.themeTextLabel(holder.getTextViewItemTitle(), "lbl_common_text_white");			
		}    	
	}
}
