/*
 * Builds and refreshes one list row for a chart entry, showing its position badge, album art,
 * artist, title and up/down vote counts. createView inflates a layout looked up by name, finds
 * eight child views by name, stores them in a NowTrendingItemViewHolder and keeps that holder as
 * the view's tag. isConvertable recognises rows by that tag, and convertView refills such a
 * recycled row with this item's data. Both paths fill the row through setValueToItemViewHolder,
 * with drawables and label styles taken from the activity's themesManager.
 */
package views.onair;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.config.ChartItem;
import sg.vallavio.themes.ThemesManager;

import views.listview.ListViewItem;

public class NowTrendingItem implements ListViewItem {

	final private RadioactiveActivity activity;
	final private ChartItem item;

	public NowTrendingItem(RadioactiveActivity activity, ChartItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public View createView() {
		// With a null parent, the inflated root's layout parameters from XML are not applied
		// against any container.
		View view = LayoutInflater.from(this.activity).inflate(RadioactiveApp.shared.getLayoutIdForName("now_trending_item"), null);
		NowTrendingItemViewHolder viewHolder = new NowTrendingItemViewHolder();

		// The holder's setters throw IllegalArgumentException on null, so a layout missing any of
		// these named views makes createView fail instead of returning a partly bound row.
		viewHolder.setImageViewTrendingPos(RadioactiveViewController.findImageViewByName(view, "now_trending__img_position"));
		viewHolder.setImageViewAlbumArt(RadioactiveViewController.findImageViewByName(view, "now_trending__img_albumArt"));
		viewHolder.setImageViewUpRating(RadioactiveViewController.findImageViewByName(view, "now_trending__img_up_rating"));
		viewHolder.setImageViewDownRating(RadioactiveViewController.findImageViewByName(view, "now_trending__img_down_rating"));
		viewHolder.setTextViewArtistName(RadioactiveViewController.findTextViewByName(view, "now_trending__lbl_artistName"));
		viewHolder.setTextViewTrackTitle(RadioactiveViewController.findTextViewByName(view, "now_trending__lbl_trackTitle"));
		viewHolder.setTextViewUpRating(RadioactiveViewController.findTextViewByName(view, "now_trending__lbl_up_rating"));
		viewHolder.setTextViewDownRating(RadioactiveViewController.findTextViewByName(view, "now_trending__lbl_down_rating"));

		this.setValueToItemViewHolder(viewHolder);

		// The tag is how isConvertable and convertView later recognise this row and reach its
		// child views without searching for them again.
		view.setTag(viewHolder);
		return view;
	}
	
	@Override
	public void convertView(View v) {
		// Callers should check isConvertable first: any other tag type throws ClassCastException
		// here, and a null tag yields a null holder that fails in setValueToItemViewHolder.
		NowTrendingItemViewHolder viewHolder = (NowTrendingItemViewHolder)v.getTag();
		this.setValueToItemViewHolder( viewHolder);
	}
	
	@Override
	public boolean isConvertable(View v) {
		// A null tag gives false, because instanceof is false for null.
		return (v.getTag() instanceof NowTrendingItemViewHolder);
	}

	private void setValueToItemViewHolder(NowTrendingItemViewHolder viewHolder) {
		final ThemesManager themesManager = this.activity.themesManager;

		// Every field is rewritten on each call, so a recycled row never keeps the previous item's
		// content. The badge name is built from the position, so position 3 asks for
		// "trending__number_3".
		if (viewHolder.getImageViewTrendingPos() != null)
			viewHolder.getImageViewTrendingPos().setImageDrawable( themesManager.getImageDrawable("trending__number_" + this.item.position) );
		
		if (viewHolder.getImageViewAlbumArt() != null) {
			// The fallback is fetched on every call, even when a cached cover is found.
			final Drawable defaultImage = themesManager.getImageDrawable("default__img_140px");
			// The cover is read only from the local cache file mapped from cover_url. If no
			// drawable comes back, the default is set explicitly so a reused row does not show
			// another song's art.
			Drawable img  = RadioactiveCacheManager.GetFileDrawable( RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(this.item.song.cover_url), true);
			if (img != null)
				viewHolder.getImageViewAlbumArt().setImageDrawable(img);
			else
				viewHolder.getImageViewAlbumArt().setImageDrawable( defaultImage );
		}
		
		if (viewHolder.getImageViewUpRating() != null)
			viewHolder.getImageViewUpRating().setImageDrawable(themesManager.getImageDrawable("trending__img_arrow_up"));

		if (viewHolder.getImageViewDownRating() != null)
			viewHolder.getImageViewDownRating().setImageDrawable(themesManager.getImageDrawable("trending__img_arrow_down"));
		
		if (viewHolder.getTextViewArtistName() != null) {
			viewHolder.getTextViewArtistName().setText(this.item.song.artist);
			themesManager.themeTextLabel( viewHolder.getTextViewArtistName(),  "lbl_common_text_white" );
		}
		
		if (viewHolder.getTextViewTrackTitle() != null) {
			viewHolder.getTextViewTrackTitle().setText(this.item.song.title);
			themesManager.themeTextLabel( viewHolder.getTextViewTrackTitle(),  "lbl_common_text_white" );
		}
		
		if (viewHolder.getTextViewUpRating() != null) {
			// The counts are turned into text with String.valueOf, so votes_up of 12 shows "12".
			viewHolder.getTextViewUpRating().setText( String.valueOf(this.item.votes_up) );
			themesManager.themeTextLabel( viewHolder.getTextViewUpRating(),  "lbl_common_text_white" );
		}

		if (viewHolder.getTextViewDownRating() != null) {
			viewHolder.getTextViewDownRating().setText( String.valueOf(this.item.votes_down) );
			themesManager.themeTextLabel( viewHolder.getTextViewDownRating(),  "lbl_common_text_white" );
		}
	}
}
