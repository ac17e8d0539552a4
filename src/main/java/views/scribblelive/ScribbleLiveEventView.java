/*
 * Renders one live event as a list row, reusing the station feed layout and its holder type.
 * createView inflates the row, assigns only the banner image view to a new holder, binds values
 * and keeps the holder as the view's tag. convertView rebinds a recycled row from that tag.
 * setValueToItemViewHolder sets the event image from the cache manager with a themed default, a
 * shade image on the description background and the event id as the title, each only when the
 * holder has that view.
 */
package views.scribblelive;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewItem;
import views.listview.StationFeedItemViewHolder;

/**
 * View wrapper for the ScribbleLiveEvent data model.
 */
public class ScribbleLiveEventView implements ListViewItem{
	private ScribbleLiveEvent  event = null;
	private final RadioactiveActivity mainActivity;

	public ScribbleLiveEventView(RadioactiveActivity activity, ScribbleLiveEvent event) {
		this.mainActivity = activity;
		this.event = event;
	}

	@Override
	public View createView() {
		final LayoutInflater mInflate = LayoutInflater.from(mainActivity);
		final View view = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("station_feed_item"), null);
		final StationFeedItemViewHolder holder = new StationFeedItemViewHolder();

		// Only the banner is assigned here, so the background and title branches act only if the
		// holder supplies those views some other way.
		holder.setImageViewItemBanner(RadioactiveViewController.findImageViewByName(view, "station_feed__img_banner"));

		setValueToItemViewHolder(holder);
		view.setTag(holder);
		return view;
	}

	@Override
	public void convertView(View view) {
		// Expects a view that isConvertable accepted; a tag of another type makes this cast throw.
		final StationFeedItemViewHolder holder = (StationFeedItemViewHolder) view.getTag();
		setValueToItemViewHolder(holder);
	}

	@Override
	public boolean isConvertable(View view) {
		// Accepts any row whose tag is a StationFeedItemViewHolder, not only rows this class
		// created.
		return view.getTag() instanceof StationFeedItemViewHolder;
	}

	private void setValueToItemViewHolder(StationFeedItemViewHolder holder) {
		final ThemesManager themesManager = mainActivity.themesManager;

		final Drawable defaultImage = themesManager.getImageDrawable("default__img_shows");

		if(holder.getImageViewItemBanner() != null) {
			final String bannerImageUrl = this.event.getEventImageUrl();
			if(!StringUtils.IsNullOrEmpty(bannerImageUrl)) {
				final String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(bannerImageUrl);
				final Drawable img = RadioactiveCacheManager.GetFileDrawable(fileName, true);

				// A null cache result falls back to the default, so a recycled row never keeps
				// another event's banner.
				if(img != null) {
					holder.getImageViewItemBanner().setImageDrawable(img);
				} else {
					holder.getImageViewItemBanner().setImageDrawable(defaultImage);
				}
			} else {
				holder.getImageViewItemBanner().setImageDrawable(defaultImage);
			}
		}

		if(holder.getImageViewItemDescBg() != null) {
			holder.getImageViewItemDescBg().setImageDrawable(themesManager.getImageDrawable("shows__shade"));
		}

		if(holder.getTextViewItemTitle() != null) {
			// The numeric event id, turned into text, serves as the title.
			holder.getTextViewItemTitle().setText(StringUtils.EmptyIfNull(String.valueOf(event.getEventId())));
			themesManager.themeTextLabel(holder.getTextViewItemTitle(), "lbl_common_text_white");
		}
	}

	public ScribbleLiveEvent getScribbleLiveEvent() {
		return this.event;
	}
}
