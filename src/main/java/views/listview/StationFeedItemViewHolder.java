/*
 * Caches the banner, description background, title and description views of a station feed row, so
 * StationFeedItem can refill a recycled row without searching its layout again. Every setter
 * throws IllegalArgumentException on null and then marks the view selected and visible. Each
 * getter returns null until its matching setter has run.
 */
package views.listview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class StationFeedItemViewHolder {
	private View view;
	
	/**
	 * Exposed as the item banner through getImageViewItemBanner and setImageViewItemBanner.
	 */
	private ImageView img_item_albumArt;
	private ImageView img_item_desc_bg;
	
	private TextView lbl_item_title;
	private TextView lbl_item_desc;
	
	public ImageView getImageViewItemBanner() {
		return img_item_albumArt;
	}
	
	public void setImageViewItemBanner(ImageView imageViewTitle) {
		if (imageViewTitle == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}

		this.img_item_albumArt = imageViewTitle;
		this.img_item_albumArt.setSelected(true);
		this.img_item_albumArt.setVisibility(View.VISIBLE);
	}
	
	public ImageView getImageViewItemDescBg() {
		return img_item_desc_bg;
	}
	
	public void setImageViewItemDescBg(ImageView imageViewTitle) {
		if (imageViewTitle == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}

		this.img_item_desc_bg = imageViewTitle;
		this.img_item_desc_bg.setSelected(true);
		this.img_item_desc_bg.setVisibility(View.VISIBLE);
	}
	
	public TextView getTextViewItemTitle() {
		return lbl_item_title;
	}
	
	public void setTextViewItemTitle(TextView textViewTitle) {
		if (textViewTitle == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}

		this.lbl_item_title = textViewTitle;
		this.lbl_item_title.setSelected(true);
		this.lbl_item_title.setVisibility(View.VISIBLE);
	}
	
	public TextView getTextViewItemDesc() {
		return lbl_item_desc;
	}
	
	public void setTextViewItemDesc(TextView textViewTitle) {
		if (textViewTitle == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}

		this.lbl_item_desc = textViewTitle;
		this.lbl_item_desc.setSelected(true);
		this.lbl_item_desc.setVisibility(View.VISIBLE);
	}
	
	public View getItemView() {
		return view;
	}
	
	/**
	 * Applies the same null check and the same selected and visible setup as the other setters,
	 * here to the row's root view.
	 */
	public void setItemView(View view) {
		if (view == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		
		this.view = view;
		this.view.setSelected(true);
		this.view.setVisibility(View.VISIBLE);
	}
}
