/*
 * Adapts one native ad object into a list row, reusing the station feed row layout so ads sit
 * among feed items. createView inflates the row, caches its child views in a holder stored as the
 * view's tag, and fills them. convertView and isConvertable let the list recycle any row whose tag
 * is such a holder. setValue fills the banner, shade, title and description from the ad and the
 * activity's themes manager.
 */
package views;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import net.misalia.api.InMobiNativeAdObj;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewItem;
import views.listview.StationFeedItemViewHolder;

public class InMobiAdFeedItem implements ListViewItem {
	
	private RadioactiveActivity mainActivity;
	private InMobiNativeAdObj item;

	public InMobiAdFeedItem(RadioactiveActivity context, InMobiNativeAdObj item) {
		super();
		this.mainActivity = context;
		this.item = item;
	}
	
	@Override
	public View createView() {
		// The layout is looked up by name at run time and inflated with no parent, so layout
		// params that would come from a parent are not applied to the row.
		LayoutInflater mInflate = LayoutInflater.from(mainActivity);
		View view = mInflate.inflate(
				RadioactiveApp.shared.getLayoutIdForName("station_feed_item"),
				null);

		StationFeedItemViewHolder holder = new StationFeedItemViewHolder();
		holder.setImageViewItemBanner(RadioactiveViewController.findImageViewByName(view, "station_feed__img_banner"));
		holder.setImageViewItemDescBg(RadioactiveViewController.findImageViewByName(view, "station_feed__desc_bg"));
		holder.setTextViewItemTitle(RadioactiveViewController.findTextViewByName(view, "station_feed__lbl_title"));
		holder.setTextViewItemDesc(RadioactiveViewController.findTextViewByName(view, "station_feed__lbl_description"));
		this.setValue(holder);
		view.setTag(holder);
		return view;
	}

	@Override
	public void convertView(View view) {
		// Relies on isConvertable having been checked first; a view tagged with any other type
		// would make this cast throw.
		StationFeedItemViewHolder holder = (StationFeedItemViewHolder) view.getTag();
		this.setValue(holder);
	}

	@Override
	public boolean isConvertable(View view) {
		return (view.getTag() instanceof StationFeedItemViewHolder);
	}
	
	/**
	 * Every holder view is null-checked, so a row layout missing one of them just skips that part.
	 * The banner is read from the on-disk cache under a filename derived from the ad image URL.
	 * When that yields null the themed default image is set instead, so a recycled row never keeps
	 * another item's banner. Null title or description text becomes empty rather than being passed
	 * to setText.
	 */
	private void setValue(StationFeedItemViewHolder holder) {
		ThemesManager themesManager = mainActivity.themesManager;
		Drawable defaultImage = themesManager.getImageDrawable("default__img_shows");
		if (holder.getImageViewItemBanner() != null) {
			Drawable img = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(item.getAdsImageUrl()), true);
			if (img != null) {
				holder.getImageViewItemBanner().setImageDrawable(img);
			} else {
				holder.getImageViewItemBanner().setImageDrawable(defaultImage);
			}
		}
		if (holder.getImageViewItemDescBg() != null) {
			holder.getImageViewItemDescBg().setImageDrawable(themesManager.getImageDrawable("shows__shade"));
		}
		if (holder.getTextViewItemTitle() != null) {
			holder.getTextViewItemTitle().setText(StringUtils.EmptyIfNull(item.getAdsTitle()));
			themesManager.themeTextLabel(holder.getTextViewItemTitle(), "lbl_common_text_white");
		}
		if (holder.getTextViewItemDesc() != null) {
			holder.getTextViewItemDesc().setText(StringUtils.EmptyIfNull(item.getAdsDescription()));
			themesManager.themeTextLabel(holder.getTextViewItemDesc(), "lbl_common_text_white");
		}
	}

	public InMobiNativeAdObj getItem() {
		return item;
	}
}
