/*
 * Holds one podcast row of the feed list. The constructor inflates the row layout and finds the
 * thumbnail and five labels, selecting each label so marquee text can scroll. applyTheme styles
 * the labels and stores the fallback thumbnail. setItem then fills the labels and loads the cached
 * thumbnail, using the fallback when no cached image loads. The adapter calls applyTheme before
 * the first setItem on a new holder, so the fallback is already set on every bind.
 */
package sg.vallavio.views.controllers.podcast;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.config.PodcastItem;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

public class PodcastsFeedItemViewHolder {
	public final View view;

	public final ImageView img_albumCover;
	public TextView txt_title, txt_date, txt_duration, txt_author, txt_subtitle;
	
	public PodcastItem item;
	
	protected Drawable defaultThumbnail;

	public PodcastsFeedItemViewHolder(LayoutInflater mInflater) {
		// Inflated with no parent and not attached, so the list adds the row itself.
		view = mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("podcasts_feed_list_item"), null, false);
		img_albumCover = RadioactiveViewController.findImageViewByName(view, "thumbnail");
		txt_title = RadioactiveViewController.findTextViewByName(view, "podcasts_feed__lbl_title");
		// Selecting each label allows a marquee-ellipsized line to scroll.
		if (txt_title != null)
			txt_title.setSelected(true);
		txt_date = RadioactiveViewController.findTextViewByName(view, "podcasts_feed__lbl_date");
		if (txt_date != null)
			txt_date.setSelected(true);
		txt_duration = RadioactiveViewController.findTextViewByName(view, "podcasts_feed__lbl_duration");
		if (txt_duration != null)
			txt_duration.setSelected(true);
		txt_author = RadioactiveViewController.findTextViewByName(view, "podcasts_feed__lbl_author");
		if (txt_author != null)
			txt_author.setSelected(true);
		txt_subtitle = RadioactiveViewController.findTextViewByName(view, "podcasts_feed__lbl_subtitle");
		if (txt_subtitle != null)
			txt_subtitle.setSelected(true);
	}

	public void applyTheme(ThemesManager themesManager, Drawable _defaultThumbnail) {
		themesManager.themeTextLabel(txt_title, "podcasts_feed__lbl_title");
		themesManager.themeTextLabel(txt_date, "podcasts_feed__lbl_date");
		themesManager.themeTextLabel(txt_duration, "podcasts_feed__lbl_duration");
		themesManager.themeTextLabel(txt_author, "podcasts_feed__lbl_author");
		themesManager.themeTextLabel(txt_subtitle, "podcasts_feed__lbl_subtitle");
		// This drawable is what setItem shows when the thumbnail is not cached yet.
		this.defaultThumbnail = _defaultThumbnail;
	}

	/**
	 * Shared by every holder; it renders i_date as two-digit day and month and a four-digit year,
	 * separated by slashes.
	 */
	public static final SimpleDateFormat dateFmt = new SimpleDateFormat("dd/MM/yyyy");
	public void setItem(PodcastItem _item) {
		this.item = _item;
		
		// Each label is written only if it was found in the layout; null fields become empty
		// strings.
		if (txt_title != null)
			txt_title.setText(StringUtils.EmptyIfNull((this.item != null) ? this.item.title : ""));
		if (txt_date != null) {
			// A parsed i_date is preferred over the raw date string.
			if (this.item.i_date != null) {
				txt_date.setText(dateFmt.format(this.item.i_date));
			} else {
				txt_date.setText(StringUtils.EmptyIfNull(item.date));
			}
		}
		if (txt_duration != null)
			txt_duration.setText(StringUtils.EmptyIfNull((this.item != null) ? this.item.duration : ""));
		if (txt_author != null)
			txt_author.setText(StringUtils.EmptyIfNull((this.item != null) ? this.item.author : ""));
		if (txt_subtitle != null)
			txt_subtitle.setText(StringUtils.EmptyIfNull((this.item != null) ? this.item.subtitle : ""));
		
		if (img_albumCover != null) {
			// The thumbnail URL is mapped to its cache file. Until the download lands it shows
			// defaultThumbnail; after the feed controller calls notifyDataSetChanged, rebinding
			// picks up the cached image.
			Drawable img = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(this.item.thumbnail), true);
			if (img == null) img = defaultThumbnail;
			img_albumCover.setImageDrawable(img);
		}
	}
}
