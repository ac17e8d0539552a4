/*
 * Builds and refills the list row that shows one station's banner image, preferring a cached copy
 * of the station's rectangular logo, then a theme image for live stations that have no logo URL,
 * then a default image. createView inflates the row and stores a holder in the row's tag, and
 * convertView and isConvertable let the list reuse such rows by reading that tag back.
 */
package views.stations;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import net.misalia.XMainActivity;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.Station;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewItem;
import views.listview.StationFeedItemViewHolder;

public class StationStreamItem implements ListViewItem {
	
	private final RadioactiveActivity activity;
	private final Station station;
	
	public StationStreamItem(RadioactiveActivity mainActivity, Station station) {
		this.activity = mainActivity;
		this.station = station;
	}
	/******
	 * implementation of ListViewItem
	 */
	@Override
	public View createView() {
		LayoutInflater mInflate = LayoutInflater.from(activity);
		// The row is inflated without a parent, and the holder set as its tag below is how
		// convertView finds the banner view again.
		View view = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("station_feed_item"), null);
		StationFeedItemViewHolder tempViewHolder = new StationFeedItemViewHolder();
		tempViewHolder.setImageViewItemBanner(RadioactiveViewController.findImageViewByName(view, "station_feed__img_banner"));
		setValueToItemViewHolder(tempViewHolder);
		view.setTag(tempViewHolder);
		return view;
	}
	
	private void setValueToItemViewHolder(StationFeedItemViewHolder holder){
		ThemesManager themesManager = activity.themesManager;
		if (holder.getImageViewItemBanner() != null){
			Drawable imageDrawable = null;
			String imageUrl = station.logoRectangleUrl;
			// The logo is read only from the on-disk cache, so when that yields no drawable the
			// default image below is shown until a later refill finds the file.
			if (!StringUtils.IsNullOrEmpty(imageUrl)){
				String strFullImageFilePath = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(imageUrl);
				imageDrawable = RadioactiveCacheManager.GetFileDrawable(strFullImageFilePath, true);
			}else {
				XMainActivity xactivity = (XMainActivity)activity;
				if ((xactivity).getLiveStationIds().contains(station.id)){
					// Hyphens become underscores in the resource name, e.g. id "ab-12" looks up
					// "stations__img_ab_12".
					Drawable imageName = themesManager.getImageDrawable("stations__img_" + station.id.replace("-", "_"));
					imageDrawable = imageName;
				}else {
					imageDrawable = null;
				}
			}
			if (imageDrawable != null){
				holder.getImageViewItemBanner().setImageDrawable(imageDrawable);
			}else {
				holder.getImageViewItemBanner().setImageDrawable(themesManager.getImageDrawable("default__img_shows"));
			}
		}
	}

	@Override
	public void convertView(View v) {
		StationFeedItemViewHolder holder = (StationFeedItemViewHolder) v.getTag();
		setValueToItemViewHolder(holder);
	}

	@Override
	public boolean isConvertable(View v) {
		// Views without this holder type in their tag are reported as not reusable by this row.
		if (v.getTag() instanceof StationFeedItemViewHolder)
			return true;
		return false;
	}

	/*
	 * Getter
	 */
	public Station getStation() {
		return this.station;
	}

}
