package views.onair;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the row's views after each setter checks them for null, marks them selected and makes them
 * visible.
 */
public class PreviousSongItemViewHolder {

	/**
	 * The image that shows the album artwork for the given song.
	 */
	private ImageView img_albumArt;

	/**
	 * The text that shows the artist name of the song.
	 */
	private TextView lbl_artistName;

	/**
	 * The text that shows the track title of the song.
	 */
	private TextView lbl_trackTitle;


	public ImageView getImageViewAlbumArt() {
		return img_albumArt;
	}

	/**
	 * Sets the image that shows the album artwork.
	 *
	 * @param view The image that shows the artwork.
	 */
	public void setImageViewAlbumArt(ImageView view) {
		// A null view is rejected before assignment, so a failed setter leaves the earlier value
		// in place.
		if (view == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		img_albumArt = view;
		// Marking the view selected and visible on assignment keeps a reused row from staying
		// hidden or unselected.
		img_albumArt.setSelected(true);
		img_albumArt.setVisibility(View.VISIBLE);
	}

	public TextView getTextViewArtistName() {
		return lbl_artistName;
	}

	/**
	 * Sets the textview with the artist name.
	 *
	 * @param view The textview with the artist name.
	 */
	public void setTextViewArtistName(TextView view) {
		if (view == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		lbl_artistName = view;
		lbl_artistName.setSelected(true);
		lbl_artistName.setVisibility(View.VISIBLE);
	}

	public TextView getTextViewTrackTitle() {
		return lbl_trackTitle;
	}

	/**
	 * Sets the textview with the track title.
	 *
	 * @param view The textview with the track title.
	 */
	public void setTextViewTrackTitle(TextView view) {
		if (view == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		lbl_trackTitle = view;
		lbl_trackTitle.setSelected(true);
		lbl_trackTitle.setVisibility(View.VISIBLE);
	}

}
