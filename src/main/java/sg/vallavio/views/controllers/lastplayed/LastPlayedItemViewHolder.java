/*
 * Holds the views of one row in the last-played list and fills them from a LastPlayedSongItem. The
 * constructor inflates the row layout and finds its labels and cover image by name. applyTheme
 * must run before setItem, because it stores the placeholder cover, the time format and the themed
 * played-time template that setItem reads. setItem uses the matched song's title, artist and cover
 * when a song is present, falls back to the item's own track and artist otherwise, and hides the
 * played time unless a time format and both artists are present.
 */
package sg.vallavio.views.controllers.lastplayed;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.config.LastPlayedSongItem;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

public class LastPlayedItemViewHolder
{
	public LastPlayedSongItem item;
	
	/**
	 * Stays null until applyTheme sets it; while it is null, setItem hides the played-time label.
	 */
	protected SimpleDateFormat timeformat = null;

	public final View view;
	
	public final TextView txt_title, txt_artist, txt_playedtime;
	
	public final ImageView img_albumCover;
	
	/**
	 * Cover shown when the item has no matched song or its cover is not in the cache.
	 */
	protected Drawable defaultThumbnail;
	
	// themed text of the played-time label, used as a template with a {TIME} placeholder
	protected String txt_playedtime_bak;
		
	public LastPlayedItemViewHolder(LayoutInflater mInflater)
	{
		view = mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("lastplayed_list_item"), null, false);
		
		txt_title = (TextView) view.findViewById(RadioactiveApp.shared.getViewIdForName("lastplayed__lbl_title"));
		if (txt_title != null) txt_title.setSelected(true);
		
		txt_artist = (TextView) view.findViewById(RadioactiveApp.shared.getViewIdForName("lastplayed__lbl_artist"));
		if (txt_artist != null) txt_artist.setSelected(true);
		
		txt_playedtime = (TextView) view.findViewById(RadioactiveApp.shared.getViewIdForName("lastplayed__lbl_playedtime"));
		
		img_albumCover = (ImageView) view.findViewById(RadioactiveApp.shared.getViewIdForName("lastplayed__img_albumCover"));		
	}
	
	public void applyTheme(ThemesManager themesManager, Drawable _defaultThumbnail, SimpleDateFormat _timeformat)
	{
		themesManager.themeTextLabel(txt_title, "lastplayed__lbl_title");
		
		themesManager.themeTextLabel(txt_artist, "lastplayed__lbl_artist");

		themesManager.themeTextLabel(txt_playedtime, "lastplayed__lbl_playedtime");
		if (txt_playedtime != null)
		{
			// The label's text after theming is kept as a template for setItem; for example, a
			// template "Played at {TIME}" with a formatted time of "14:05" becomes "Played at
			// 14:05".
			final CharSequence seq = txt_playedtime.getText();
			txt_playedtime_bak = seq == null ? "" : seq.toString();
		}
		
		defaultThumbnail = _defaultThumbnail;
		
		timeformat = _timeformat;
	}

	public void setItem(final LastPlayedSongItem _item)
	{
		item = _item;
		
		if (txt_title != null)
			txt_title.setText(StringUtils.EmptyIfNull(item.song != null ? item.song.title : item.track));
		
		if (txt_artist != null)
			txt_artist.setText(StringUtils.EmptyIfNull(item.song != null ? item.song.artist : item.artist));
		
		if (txt_playedtime != null)
		{
			// The played time is hidden when there is no format, the item has no artist, there is
			// no matched song, or the song has no artist.
			if (timeformat == null || StringUtils.IsNullOrEmpty(item.artist) || item.song == null || StringUtils.IsNullOrEmpty(item.song.artist))
			{
				txt_playedtime.setVisibility(View.GONE);					
			}
			else
			{
				String formatted_time = timeformat.format(item.playedtime);
				
				// An empty template shows only the formatted time; otherwise every occurrence of
				// {TIME} is replaced, because String.replace replaces all matches.
				txt_playedtime.setText(StringUtils.IsNullOrEmpty(txt_playedtime_bak) ? formatted_time : txt_playedtime_bak.replace("{TIME}", formatted_time));
				txt_playedtime.setVisibility(View.VISIBLE);
			}
		}
		
		if (img_albumCover != null)
		{
			Drawable img = null;
			// A cached cover is looked up only for a matched song; the item's own track and artist
			// fields have no cover URL to use.
			if (item.song != null)
			{
				String albumArt_fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(item.song.cover_url);
				img = RadioactiveCacheManager.GetFileDrawable(albumArt_fileName, true);
			}
			if (img == null) img = defaultThumbnail;				
			img_albumCover.setImageDrawable(img);
		}
	}
}
