/*
 * Holds the eight child views of one meta-info row, so the row can be rebound without finding them
 * again. Every setter rejects null with IllegalArgumentException, then marks the view selected and
 * visible. The getters return null only for views that were never set.
 */
package views.onair;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * An instance is stored as the row view's tag by MetaInfoWithVoting.createView and read back in
 * convertView.
 */
public class MetaInfoWithVotingViewHolder {
	private ImageView img_bg_topPanel;
	private ImageView img_bg_bottomPanel;
	private ImageButton btn_share;
	private ImageButton btn_voteUp;
	private ImageButton btn_voteDown;
	private ImageButton btn_favourites;
	
	private TextView lbl_artistName;
	private TextView lbl_trackTitle;
	
	/**
	 * Album art view; MetaInfoWithVoting also keeps its own reference to it for updates outside
	 * binding.
	 */
	private ImageView img_albumArt;

	
	public ImageView getImageViewAlbumArt() {
		return img_albumArt;
	}

	public void setImageViewAlbumArt(ImageView img_albumArt) {
		// Failing here makes a layout that lacks a named view break at inflation instead of during
		// a later bind.
		if (img_albumArt == null) {
			throw new IllegalArgumentException(
					"cannot pass null params to view holder");
		}
		this.img_albumArt = img_albumArt;
		// Selected state is what state-list drawables respond to, so drawables of that kind show
		// their selected variant.
		this.img_albumArt.setSelected(true);
		// Forces the view visible even if the layout declares it hidden or gone.
		this.img_albumArt.setVisibility(View.VISIBLE);
	}
	
	public ImageView getImageViewTopPanelBg() {
		return img_bg_topPanel;
	}

	public void setImageViewTopPanelBg(ImageView img_bg_topPanel) {
		if (img_bg_topPanel == null) {
			throw new IllegalArgumentException(
					"cannot pass null params to view holder");
		}
		this.img_bg_topPanel = img_bg_topPanel;
		this.img_bg_topPanel.setSelected(true);
		this.img_bg_topPanel.setVisibility(View.VISIBLE);
	}
	
	public ImageView getImageViewBottomPanelBg() {
		return img_bg_bottomPanel;
	}

	public void setImageViewBottomPanelBg(ImageView img_bg_bottomPanel) {
		if (img_bg_bottomPanel == null) {
			throw new IllegalArgumentException(
					"cannot pass null params to view holder");
		}
		this.img_bg_bottomPanel = img_bg_bottomPanel;
		this.img_bg_bottomPanel.setSelected(true);
		this.img_bg_bottomPanel.setVisibility(View.VISIBLE);
	}
	
	public ImageButton getImageButtonShare() {
		return btn_share;
	}

	/**
	 * Same pattern for every button: reject null, then select and show the view.
	 */
	public void setImageButtonShare(ImageButton btn_share) {
		if (btn_share == null) {
			throw new IllegalArgumentException(
					"cannot pass null params to view holder");
		}
		this.btn_share = btn_share;
		this.btn_share.setSelected(true);
		this.btn_share.setVisibility(View.VISIBLE);
	}
	
	public ImageButton getImageButtonVoteUp() {
		return btn_voteUp;
	}

	public void setImageButtonVoteUp(ImageButton btn_voteUp) {
		if (btn_voteUp == null) {
			throw new IllegalArgumentException(
					"cannot pass null params to view holder");
		}
		this.btn_voteUp = btn_voteUp;
		this.btn_voteUp.setSelected(true);
		this.btn_voteUp.setVisibility(View.VISIBLE);
	}
	
	public ImageButton getImageButtonVoteDown() {
		return btn_voteDown;
	}

	public void setImageButtonVoteDown(ImageButton btn_voteDown) {
		if (btn_voteDown == null) {
			throw new IllegalArgumentException(
					"cannot pass null params to view holder");
		}
		this.btn_voteDown = btn_voteDown;
		this.btn_voteDown.setSelected(true);
		this.btn_voteDown.setVisibility(View.VISIBLE);
	}
	
	public ImageButton getImageButtonFavourites() {
		return btn_favourites;
	}

	public void setImageButtonFavourites(ImageButton btn_favourites) {
		if (btn_favourites == null) {
			throw new IllegalArgumentException(
					"cannot pass null params to view holder");
		}
		this.btn_favourites = btn_favourites;
		this.btn_favourites.setSelected(true);
		this.btn_favourites.setVisibility(View.VISIBLE);
	}

	public TextView getTextViewArtistName() {
		return lbl_artistName;
	}

	public void setTextViewArtistName(TextView artistName) {
		if (artistName == null) {
			throw new IllegalArgumentException(
					"cannot pass null params to view holder");
		}
		lbl_artistName = artistName;
		// For a TextView, selected state lets marquee ellipsizing scroll long text, if the layout
		// enables it.
		lbl_artistName.setSelected(true);
		lbl_artistName.setVisibility(View.VISIBLE);
	}
	
	public TextView getTextViewTrackTitle() {
		return lbl_trackTitle;
	}

	public void setTextViewTrackTitle(TextView trackTitle) {
		if (trackTitle == null) {
			throw new IllegalArgumentException(
					"cannot pass null params to view holder");
		}
		// The track title follows the same rules as the artist label.
		lbl_trackTitle = trackTitle;
		lbl_trackTitle.setSelected(true);
		lbl_trackTitle.setVisibility(View.VISIBLE);
	}
}
