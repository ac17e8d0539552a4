/*
 * Builds and recycles station feed rows showing a banner, a shaded description background, a title
 * and a description. createView inflates station_feed_item, binds four views into a
 * StationFeedItemViewHolder kept as the view's tag, and fills them. convertView refills the holder
 * of a view that isConvertable accepted. The banner comes from a cache file derived from the URL,
 * and the theme's default_img_shows image is used when no drawable comes back. The getters return
 * the raw constructor values.
 */
package views.listview;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

public class StationFeedItem implements ListViewItem {
	private RadioactiveActivity activity;
	private String itemTitle;
	private String itemDesc;
	private String itemBannerUrl;
	
	public StationFeedItem(RadioactiveActivity activity, String itemTitle, 
			String itemDesc, String itemBannerUrl) {
		this.activity = activity;
		this.itemTitle = itemTitle;
		this.itemDesc = itemDesc;
		this.itemBannerUrl = itemBannerUrl;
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

		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void convertView(View view) {
		// Unchecked cast that is valid only after isConvertable returned true for this view.
		StationFeedItemViewHolder viewHolder = (StationFeedItemViewHolder) view.getTag();
		setValueToItemViewHolder(viewHolder);
	}

	@Override
	public boolean isConvertable(View view) {
		return view.getTag() instanceof StationFeedItemViewHolder;
	}

	private void setValueToItemViewHolder(StationFeedItemViewHolder viewHolder) {
		ThemesManager tm = activity.themesManager;

		// Loaded on every fill, even when the cached banner is later found and this drawable goes
		// unused.
		Drawable defaultImage = tm.getImageDrawable("default__img_shows");

		if (viewHolder.getImageViewItemBanner() != null) {
			// The URL is mapped to a cache file name, and only that file's drawable is shown. A
			// null result falls back to defaultImage, so the row keeps the placeholder until a
			// later fill finds the file.
			Drawable img = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(this.itemBannerUrl), true);
			if (img != null) {
				viewHolder.getImageViewItemBanner().setImageDrawable(img);
			} else {
				viewHolder.getImageViewItemBanner().setImageDrawable(defaultImage);
			}
		}

		if (viewHolder.getImageViewItemDescBg() != null) {
			// Reapplied on every fill so a recycled row always carries the shade behind its text.
			viewHolder.getImageViewItemDescBg().setImageDrawable(tm.getImageDrawable("shows__shade"));
		}

		if (viewHolder.getTextViewItemTitle() != null) {
			// The value passes through StringUtils.EmptyIfNull before setText. Both labels get the
			// same white text style.
			viewHolder.getTextViewItemTitle().setText(StringUtils.EmptyIfNull(itemTitle));
			tm.themeTextLabel(viewHolder.getTextViewItemTitle(), "lbl_common_text_white");
		}

		if (viewHolder.getTextViewItemDesc() != null) {
			viewHolder.getTextViewItemDesc().setText(StringUtils.EmptyIfNull(itemDesc));
			tm.themeTextLabel(viewHolder.getTextViewItemDesc(), "lbl_common_text_white");
		}
	}
	
	public String getItemTitle() {
		return itemTitle;
	}
	
	public String getItemDesc() {
		return itemDesc;
	}
	
	public String getItemBannerUrl() {
		return itemBannerUrl;
	}
}
