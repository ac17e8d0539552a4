/*
 * Holds the views of one two-photo list row so binding code can reach them without looking them up
 * again. Each side has an image, a shade image, a title, a likes label and a container view, each
 * with its own getter and setter. Every setter rejects null with IllegalArgumentException, then
 * stores the view, marks it selected and makes it visible. A field is therefore null only when its
 * setter was never called.
 */
package views.photos;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PhotoFeedItemViewHolder {

	/**
	 * These fields stay null until their setters run, which is why the row binding tests each
	 * getter for null before using it.
	 */
	private ImageView img_item_leftAlbumArt;
	private ImageView img_item_rightAlbumArt;
	private ImageView img_item_leftBg;
	private ImageView img_item_rightBg;
	
	private TextView lbl_item_leftTitle;
	private TextView lbl_item_rightTitle;
	private TextView lbl_item_leftLikes;
	private TextView lbl_item_rightLikes;

	private View view_item_left;
	private View view_item_right;
	
	public ImageView getImageViewLeftAlbumArt() {
		return img_item_leftAlbumArt;
	}

	public void setImageViewLeftAlbumArt(ImageView imageView) {
		// Throwing here stops the holder from being filled when a view cannot be supplied, rather
		// than storing a null that would fail later.
		if (imageView == null)
			throw new IllegalArgumentException("cannot pass null param to view holder");

		img_item_leftAlbumArt = imageView;
		img_item_leftAlbumArt.setSelected(true);
		// Forces the view visible whatever visibility the inflated layout declared for it.
		img_item_leftAlbumArt.setVisibility(View.VISIBLE);
	}
	
	public ImageView getImageViewRightAlbumArt() {
		return img_item_rightAlbumArt;
	}

	public void setImageViewRightAlbumArt(ImageView imageView) {
		if (imageView == null)
			throw new IllegalArgumentException("cannot pass null param to view holder");

		img_item_rightAlbumArt = imageView;
		img_item_rightAlbumArt.setSelected(true);
		img_item_rightAlbumArt.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns the view stored by setImageViewLeftBg: the getter and setter names differ, but both
	 * use the img_item_leftBg field.
	 */
	public ImageView getImageViewLeftDescBg() {
		return img_item_leftBg;
	}

	public void setImageViewLeftBg(ImageView imageView) {
		if (imageView == null)
			throw new IllegalArgumentException("cannot pass null param to view holder");

		img_item_leftBg = imageView;
		img_item_leftBg.setSelected(true);
		img_item_leftBg.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Pairs with setImageViewRightBg through the img_item_rightBg field, despite the different
	 * name.
	 */
	public ImageView getImageViewRightDescBg() {
		return img_item_rightBg;
	}

	public void setImageViewRightBg(ImageView imageView) {
		if (imageView == null)
			throw new IllegalArgumentException("cannot pass null param to view holder");

		img_item_rightBg = imageView;
		img_item_rightBg.setSelected(true);
		img_item_rightBg.setVisibility(View.VISIBLE);
	}
	
	public TextView getTextViewLeftTitle() {
		return lbl_item_leftTitle;
	}

	public void setTextViewLeftTitle(TextView textView) {
		if (textView == null)
			throw new IllegalArgumentException("cannot pass null param to view holder");
		lbl_item_leftTitle = textView;
		// A TextView with marquee ellipsizing scrolls only while selected, so the selected state
		// set here is what allows a long title to scroll.
		lbl_item_leftTitle.setSelected(true);
		lbl_item_leftTitle.setVisibility(View.VISIBLE);
	}
	
	public TextView getTextViewRightTitle() {
		return lbl_item_rightTitle;
	}

	public void setTextViewRightTitle(TextView textView) {
		if (textView == null)
			throw new IllegalArgumentException("cannot pass null param to view holder");
		lbl_item_rightTitle = textView;
		lbl_item_rightTitle.setSelected(true);
		lbl_item_rightTitle.setVisibility(View.VISIBLE);
	}
	
	public TextView getTextViewLeftLikes() {
		return lbl_item_leftLikes;
	}

	public void setTextViewLeftLikes(TextView textView) {
		if (textView == null)
			throw new IllegalArgumentException("cannot pass null param to view holder");
		lbl_item_leftLikes = textView;
		lbl_item_leftLikes.setSelected(true);
		lbl_item_leftLikes.setVisibility(View.VISIBLE);	
	}
	
	public TextView getTextViewRightLikes() {
		return lbl_item_rightLikes;
	}

	public void setTextViewRightLikes(TextView textView) {
		if (textView == null)
			throw new IllegalArgumentException("cannot pass null param to view holder");
		lbl_item_rightLikes = textView;
		lbl_item_rightLikes.setSelected(true);
		lbl_item_rightLikes.setVisibility(View.VISIBLE);	
	}
	
	public View getLeftItemView() {
		return view_item_left;
	}

	public void setLeftItemView(View view) {
		if (view == null)
			throw new IllegalArgumentException("cannot pass null param to view holder");
		// The containers are made selected and visible like the other views, and binding later
		// gives them a border background.
		view_item_left = view;
		view_item_left.setSelected(true);
		view_item_left.setVisibility(View.VISIBLE);
	}
	
	public View getRightItemView() {
		return view_item_right;
	}

	public void setRightItemView(View view) {
		if (view == null)
			throw new IllegalArgumentException("cannot pass null param to view holder");
		view_item_right = view;
		view_item_right.setSelected(true);
		view_item_right.setVisibility(View.VISIBLE);
	}
}
