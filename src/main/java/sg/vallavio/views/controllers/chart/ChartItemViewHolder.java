/*
 * Binds one chart row: the constructor inflates the "chart_list_item" layout and finds its labels
 * and cover image by name. applyTheme styles the labels and stores the fallback thumbnail, and
 * setItem fills the views from a ChartItem. Any of these views may be absent from the layout, so
 * each use is null-guarded. The chart adapter calls applyTheme once when it creates a holder and
 * calls setItem on every bind.
 */
package sg.vallavio.views.controllers.chart;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.config.ChartItem;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

public class ChartItemViewHolder {
	public final View view;
	public final TextView txt_title;
	public final TextView txt_artist;
	public final TextView txt_rank;
	public final ImageView img_albumCover;
	
	public ChartItem item;

	protected Drawable defaultThumbnail;

	public ChartItemViewHolder(LayoutInflater mInflater) {
		this.view = mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("chart_list_item"), null, false);
		
		this.txt_title = RadioactiveViewController.findTextViewByName(view, "chart__lbl_title");
		if (this.txt_title != null) {
			this.txt_title.setSelected(true);
		}
		
		this.txt_artist = RadioactiveViewController.findTextViewByName(view, "chart__lbl_artist");
		if (this.txt_artist != null) {
			this.txt_artist.setSelected(true);
		}
		
		this.txt_rank = RadioactiveViewController.findTextViewByName(view, "chart__lbl_rank");
		this.img_albumCover = RadioactiveViewController.findImageViewByName(view, "chart__img_albumCover");
	}

	public void applyTheme(ThemesManager themesManager, Drawable _defaultThumbnail) {
		themesManager.themeTextLabel(txt_title, "chart__lbl_title");
		themesManager.themeTextLabel(txt_artist, "chart__lbl_artist");
		themesManager.themeTextLabel(txt_rank, "chart__lbl_rank");
		
		this.defaultThumbnail = _defaultThumbnail;
	}

	public void setItem(ChartItem _item) {
		this.item = _item;
		
		if (this.txt_title != null) {
			// A matched song's title and artist win over the item's own track and artist; a null
			// result becomes an empty string.
			this.txt_title.setText(StringUtils.EmptyIfNull(this.item.song != null ? this.item.song.title : this.item.track));
		}
		if (this.txt_artist != null) {
			this.txt_artist.setText(StringUtils.EmptyIfNull(this.item.song != null ? this.item.song.artist : this.item.artist));
		}
		
		if (this.txt_rank != null) {
			// The rank shows only when the item has a non-empty artist and a song with a non-empty
			// artist; for example, position 3 gives "#3". Otherwise the label is removed from the
			// layout.
			if (!StringUtils.IsNullOrEmpty(this.item.artist) == true
					&& this.item.song != null
					&& !StringUtils.IsNullOrEmpty(this.item.song.artist)) {
				this.txt_rank.setText("#" + String.valueOf(this.item.position));
				this.txt_rank.setVisibility(View.VISIBLE);
			}
			else {
				this.txt_rank.setVisibility(View.GONE);
			}
		}
		
		if (this.img_albumCover != null) {
			Drawable img = null;
			// items without a song have no album art, fall back to the default thumbnail
			if (this.item.song != null) {
				String albumArt_fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(this.item.song.cover_url);
				img = RadioactiveCacheManager.GetFileDrawable(albumArt_fileName, true);
			}
			// If there is no song, or the cover is not yet in the cache, img stays null and the
			// default thumbnail shows until the chart view redraws after the download.
			if (img == null) {
				img = defaultThumbnail;
			}
			this.img_albumCover.setImageDrawable(img);
		}
	}
}
