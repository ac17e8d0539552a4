/*
 * Holds a section header row of the podcasts feed list: it inflates the common list header layout,
 * themes its title label and shows a container's title.
 */
package sg.vallavio.views.controllers.podcast;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.config.PodcastItemsContainer;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

public class PodcastsFeedHeaderViewHolder {
	public final View view;

	public TextView title;
	
	public PodcastItemsContainer item;
	
	protected Drawable defaultThumbnail;

	public PodcastsFeedHeaderViewHolder(LayoutInflater mInflater) {
		view = mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("common_list_header"), null, false);
		title = RadioactiveViewController.findTextViewByName(view, "title");
		// Selecting the TextView lets a marquee-ellipsized title scroll.
		if (title != null)
			title.setSelected(true);
	}

	public void applyTheme(ThemesManager themesManager, Drawable _defaultThumbnail) {
		themesManager.themeTextLabel(title, "podcasts_feed_section_header");
		// Stores the thumbnail passed in by the delegate alongside the theming.
		this.defaultThumbnail = _defaultThumbnail;
	}


	public void setItem(PodcastItemsContainer _item) {
		this.item = _item;
		
		// A null container shows an empty title.
		if (title != null)
			title.setText(StringUtils.EmptyIfNull((this.item != null) ? this.item.title : ""));
	}
}
