/*
 * Holds the eight child views of one trending row so they can be refilled without repeated
 * lookups. Each setter rejects null with IllegalArgumentException, stores the view, marks it
 * selected and makes it visible. Each getter returns the stored view, or null if its setter was
 * never called. Because the setters reject null, a holder set up by NowTrendingItem.createView has
 * every field filled.
 */
package views.onair;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class NowTrendingItemViewHolder {
	/**
	 * Fields stay null until their setter runs; callers null-check them before use.
	 */
	private ImageView img_trendingPos;
	private ImageView img_albumArt;
	private ImageView img_up_rating;
	private ImageView img_down_rating;
	private TextView  lbl_artistName;
	private TextView  lbl_trackTitle;
	private TextView  lbl_up_rating;
	private TextView  lbl_down_rating;
	
	public ImageView getImageViewTrendingPos() {
		return this.img_trendingPos;
	}

	public void setImageViewTrendingPos(ImageView view) {
		if (view == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		this.img_trendingPos = view;
		// The selected state is what lets a TextView using marquee ellipsizing scroll; for these
		// image views it only affects state-based drawables.
		this.img_trendingPos.setSelected( true );
		// Visibility is forced on here, so a view hidden in the layout shows once it is bound.
		this.img_trendingPos.setVisibility( View.VISIBLE );
	}

	public ImageView getImageViewAlbumArt() {
		return this.img_albumArt;
	}

	public void setImageViewAlbumArt(ImageView view) {
		if (view == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		this.img_albumArt = view;
		this.img_albumArt.setSelected( true );
		this.img_albumArt.setVisibility( View.VISIBLE );
	}

	public ImageView getImageViewUpRating() {
		return this.img_up_rating;
	}

	public void setImageViewUpRating(ImageView view) {
		if (view == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		this.img_up_rating = view;
		this.img_up_rating.setSelected( true );
		this.img_up_rating.setVisibility( View.VISIBLE );
	}

	public ImageView getImageViewDownRating() {
		return this.img_down_rating;
	}

	public void setImageViewDownRating(ImageView view) {
		if (view == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		this.img_down_rating = view;
		this.img_down_rating.setSelected( true );
		this.img_down_rating.setVisibility( View.VISIBLE );
	}

	public TextView getTextViewArtistName() {
		return this.lbl_artistName;
	}
	
	/**
	 * Text labels follow the same rule as the image views: no null, selected, visible.
	 */
	public void setTextViewArtistName( TextView textView ) {
		if (textView == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		this.lbl_artistName = textView;
		this.lbl_artistName.setSelected( true );
		this.lbl_artistName.setVisibility( View.VISIBLE );
	}
	
	public TextView getTextViewTrackTitle() {
		return this.lbl_trackTitle;
	}

	public void setTextViewTrackTitle( TextView textView ) {
		if (textView == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		this.lbl_trackTitle = textView;
		this.lbl_trackTitle.setSelected( true );
		this.lbl_trackTitle.setVisibility( View.VISIBLE );
	}

	public TextView getTextViewUpRating() {
		return this.lbl_up_rating;
	}

	public void setTextViewUpRating( TextView textView ) {
		if (textView == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		this.lbl_up_rating = textView;
		this.lbl_up_rating.setSelected( true );
		this.lbl_up_rating.setVisibility( View.VISIBLE );
	}

	public TextView getTextViewDownRating() {
		return this.lbl_down_rating;
	}

	/**
	 * Last of the eight setters; once all eight have run, no getter returns null.
	 */
	public void setTextViewDownRating( TextView textView ) {
		if (textView == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		this.lbl_down_rating = textView;
		this.lbl_down_rating.setSelected( true );
		this.lbl_down_rating.setVisibility( View.VISIBLE );
	}

}
