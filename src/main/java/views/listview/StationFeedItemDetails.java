/*
 * Screen controller that shows one feed entry's image, title and description. The constructor
 * passes station_feed to the RadioactiveViewController superclass and then looks up the three
 * views by name. applyTheme first runs the superclass theming and then fills those views from the
 * constructor values. The image comes from a cache file derived from the URL. The theme's default
 * show image is used when the URL is null or empty, or when no cached drawable comes back.
 */
package views.listview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

public class StationFeedItemDetails extends RadioactiveViewController {

	private final TextView lbl_title;
	private final TextView lbl_desc;
	private final ImageView img_albumArt;
	private final String details;
	private final String imageUrl;
	private final String title;

	public StationFeedItemDetails(RadioactiveActivity _mainActivity,
			View _viewController, String feedTitle, String feedDetails, String feedBannerUrl) {
		super("station_feed", _mainActivity, _viewController, null);
		
		this.title = feedTitle;
		this.details = feedDetails;
		this.imageUrl = feedBannerUrl;
		
		this.img_albumArt = super
				.findImageViewByName("station_feed__img_albumArt");
		this.lbl_title = super
				.findTextViewByName("station_feed__item_title");
		this.lbl_desc = super
				.findTextViewByName("station_feed__lbl_description");
	}

	@Override
	public void applyTheme() {
		// Superclass theming runs first, so the label styles applied below are set after it.
		super.applyTheme();

		final ThemesManager tm = this.mainActivity.themesManager;

		final Drawable defaultImage = tm
				.getImageDrawable("default__img_shows");

		// An empty or null URL skips the cache lookup entirely and goes straight to the default
		// image.
		if (!StringUtils.IsNullOrEmpty(this.imageUrl)) {

			final String fileName = RadioactiveCacheManager
					.GetAbsoluteFilenameFromUrl(this.imageUrl);
			final Drawable feedImage = RadioactiveCacheManager
					.GetFileDrawable(fileName, true);

			if (feedImage != null) {
				this.img_albumArt.setImageDrawable(feedImage);
			} else {
				this.img_albumArt.setImageDrawable(defaultImage);
			}
		} else {
			this.img_albumArt.setImageDrawable(defaultImage);
		}
		
		// An empty or null title leaves the label's layout text and style untouched instead of
		// blanking it; the same rule holds for the description below.
		if (!StringUtils.IsNullOrEmpty(this.title)) {
			this.lbl_title.setText(this.title);
			tm.themeTextLabel(this.lbl_title, "lbl_common_text_white");
		}

		if (!StringUtils.IsNullOrEmpty(this.details)) {
			this.lbl_desc.setText(this.details);
			tm.themeTextLabel(this.lbl_desc, "lbl_common_text_white");
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks on this screen are ignored.
	}
}
