/*
 * Holds the views of one event list row. The constructor inflates the "event_list_item" layout
 * once and keeps its labels and thumbnail. applyTheme styles the labels and stores the fallback
 * thumbnail. setItem fills the row from an EventItem. EventListAdapter creates a holder, has it
 * themed through its delegate, then calls setItem on every bind. applyTheme therefore runs before
 * the first setItem, so the fallback image is available.
 */
package sg.vallavio.views.controllers.event;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.config.EventItem;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

public class EventItemViewHolder
{
	public final View view;
	public final TextView txt_title_header;
	public final TextView txt_title;
	public final TextView txt_date_header;
	public final TextView txt_date;
	public final TextView txt_venue_header;
	public final TextView txt_venue;
	public final ImageView img_thumbnail;
	public EventItem item;
	/**
	 * Fallback shown when an item's thumbnail is not cached; it stays null until applyTheme stores
	 * one.
	 */
	protected Drawable defaultThumbnail;

	public EventItemViewHolder(LayoutInflater mInflater) {
		// Inflated without attaching to a parent, because the ListView adds the row itself when
		// the adapter returns it.
		this.view = mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("event_list_item"), null, false);

		// retrieve items and enforce their selection
		this.txt_title_header = RadioactiveViewController.findTextViewByName(this.view, "title_header");
		if (this.txt_title_header != null) {
			// Each child is looked up by name and may be missing from the layout, hence the null
			// checks. Selecting a label is what lets a marquee ellipsize setting scroll long text.
			this.txt_title_header.setSelected(true);
		}

		this.txt_title = RadioactiveViewController.findTextViewByName(this.view, "title");
		if (this.txt_title != null) {
			this.txt_title.setSelected(true);
		}
		this.txt_date_header = RadioactiveViewController.findTextViewByName(this.view, "date_header");
		if (this.txt_date_header != null) {
			this.txt_date_header.setSelected(true);
		}
		this.txt_date = RadioactiveViewController.findTextViewByName(this.view, "date");
		if (this.txt_date != null) {
			this.txt_date.setSelected(true);
		}
		this.txt_venue_header = RadioactiveViewController.findTextViewByName(this.view, "venue_header");
		if (this.txt_venue_header != null) {
			this.txt_venue_header.setSelected(true);
		}
		this.txt_venue = RadioactiveViewController.findTextViewByName(this.view, "venue");
		if (this.txt_venue != null) {
			this.txt_venue.setSelected(true);
		}

		this.img_thumbnail = RadioactiveViewController.findImageViewByName(this.view, "thumbnail");
	}

	public void applyTheme(ThemesManager themesManager, Drawable _defaultThumbnail)
	{
		themesManager.themeTextLabel(this.txt_title_header, "event_item_title_header");
		themesManager.themeTextLabel(this.txt_title, "event_item_title");
		themesManager.themeTextLabel(this.txt_date_header, "event_item_date_header");
		themesManager.themeTextLabel(this.txt_date, "event_item_date");
		themesManager.themeTextLabel(this.txt_venue_header, "event_item_venue_header");
		themesManager.themeTextLabel(this.txt_venue, "event_item_venue");

		// Only the drawable reference is kept; it is read on each later setItem call.
		this.defaultThumbnail = _defaultThumbnail;
	}

	public void setItem(EventItem _item)
	{
		// The item must not be null, because its fields are read directly below.
		this.item = _item;
		if (this.txt_title != null) {
			this.txt_title.setText(StringUtils.EmptyIfNull(this.item.title));
		}
		if (this.txt_date != null) {
			this.txt_date.setText(StringUtils.EmptyIfNull(this.item.date));
		}
		if (this.txt_venue != null) {
			this.txt_venue.setText(StringUtils.EmptyIfNull(this.item.location));
		}
		if (this.img_thumbnail != null) {
			// The thumbnail is read only from the local cache, by the file name derived from its
			// URL, and nothing is downloaded here. A row bound before its download finishes shows
			// defaultThumbnail until EventsViewController refreshes the adapter and this runs
			// again.
			Drawable img = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(this.item.thumbnail), true);
			if (img == null) {
				img = this.defaultThumbnail;
			}
			this.img_thumbnail.setImageDrawable(img);
		}
	}

}
