/*
 * Shows the current show's banner image as a list row. createView inflates "current_show" and
 * stores a CurrentShowViewHolder holding the banner ImageView as the view's tag.
 * setValueToItemViewHolder fills that image both on creation and when a recycled view comes back
 * through convertView. The banner is read from the file cache using the URL given at construction,
 * and an empty URL or a failed load falls back to the theme's default show image. isConvertable
 * only accepts views tagged with CurrentShowViewHolder, which keeps the cast in convertView from
 * failing.
 */
package views.onair;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewItem;

public class CurrentShow implements ListViewItem {

	/*
	 * ============================================================================
	 * CONSTRUCTOR
	 * ============================================================================
	 */

	public CurrentShow(RadioactiveActivity activity, String currentShow_banner_url) {
		this.activity = activity;
		this.currentShow_banner_url = currentShow_banner_url;
	}

	/*
	 * ============================================================================
	 * PROPERTIES
	 * ============================================================================
	 */

	/**
	 * current show banner url
	 */
	private String currentShow_banner_url;

	/**
	 * Activity context
	 */
	private final RadioactiveActivity activity;

	/*
	 * ============================================================================
	 * ListViewItem Members
	 * ============================================================================
	 */

	@Override
	public View createView() {
		View view = LayoutInflater.from(activity).inflate(RadioactiveApp.shared.getLayoutIdForName("current_show"), null);
		CurrentShowViewHolder holder = new CurrentShowViewHolder();

		holder.setImageViewCurrentShowBanner(RadioactiveViewController.findImageViewByName(view, "current_show__img_showBanner"));
		setValueToItemViewHolder(holder);

		view.setTag(holder);

		return view;
	}

	@Override
	public void convertView(View convertView) {

		CurrentShowViewHolder holder = (CurrentShowViewHolder) convertView.getTag();

		setValueToItemViewHolder(holder);
	}

	@Override
	public boolean isConvertable(View convertView) {
		return (convertView.getTag() instanceof CurrentShowViewHolder);
	}

	/*
	 * ============================================================================
	 * Helper Methods
	 * ============================================================================
	 */

	private void setValueToItemViewHolder(CurrentShowViewHolder holder) {

		if (holder.getImageViewCurrentShowBanner() != null) {

			if (!StringUtils.IsNullOrEmpty(currentShow_banner_url)) {
				// The URL is first turned into a cache file name, and the drawable is then read
				// from that file.
				String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(currentShow_banner_url);

				Drawable img = RadioactiveCacheManager.GetFileDrawable(fileName, true);
				// A null drawable falls back to the same theme image used for an empty URL.
				// Because every branch sets an image, a recycled row never keeps the banner of the
				// row it last showed.
				if (img != null) {
					holder.getImageViewCurrentShowBanner().setImageDrawable(img);
				}
				else {
					holder.getImageViewCurrentShowBanner().setImageDrawable(activity.themesManager.getImageDrawable("default__img_shows1"));
				}
			}
			else {
				holder.getImageViewCurrentShowBanner().setImageDrawable(activity.themesManager.getImageDrawable("default__img_shows1"));
			}
		}
	}
}
