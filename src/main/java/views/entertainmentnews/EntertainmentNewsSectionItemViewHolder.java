/*
 * Keeps the widgets of a section row so a recycled view can be refilled without looking them up
 * again. Each setter rejects null with IllegalArgumentException, then marks the view selected and
 * visible. Getters return null for any widget whose setter was never called, which is why the
 * binding code null-checks each one.
 */
package views.entertainmentnews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class EntertainmentNewsSectionItemViewHolder {
	
	private ImageView img_item_albumArt = null;
    private ImageView img_item_desc_bg = null; 
    private TextView lbl_item_title = null;
    private TextView lbl_item_desc = null;
	
	public ImageView getImageViewItemBanner() {
		return img_item_albumArt;
	}
	
	public void setImageViewItemBanner(ImageView imageView) {
		
		// Rejecting null here means a getter returns either null (never set) or a real view, and
		// never a null that was stored on purpose.
		if (imageView == null) {
			
			throw new IllegalArgumentException("cannot pass null params to view holder");
			
		}
		
		img_item_albumArt = imageView;
		// The view is forced selected and visible each time it is assigned, whatever state the
		// inflated layout gave it.
		img_item_albumArt.setSelected(true);
		img_item_albumArt.setVisibility(View.VISIBLE);
		
	}
	
	public ImageView getImageViewItemDescBg() {
		return img_item_desc_bg;
	}
	
	public void setImageViewItemDescBg(ImageView imageView) {
		
		if (imageView == null) {
			
			throw new IllegalArgumentException("cannot pass null params to view holder");
			
		}
		
		img_item_desc_bg = imageView;
		img_item_desc_bg.setSelected(true);
		img_item_desc_bg.setVisibility(View.VISIBLE);
		
	}
	
	public TextView getTextViewItemTitle() {
		return lbl_item_title;
	}
	
	public void setTextViewItemTitle(TextView textView) {
		
		if (textView == null) {
			
			throw new IllegalArgumentException("cannot pass null params to view holder");
			
		}
		
		lbl_item_title = textView;
		lbl_item_title.setSelected(true);
		lbl_item_title.setVisibility(View.VISIBLE);
		
	}
	
	public TextView getTextViewItemDesc() {
		return lbl_item_desc;
	}
	
	public void setTextViewItemDesc(TextView textView) {
		
		if (textView == null) {
			
			throw new IllegalArgumentException("cannot pass null params to view holder");
			
		}
		
		lbl_item_desc = textView;
		lbl_item_desc.setSelected(true);
		lbl_item_desc.setVisibility(View.VISIBLE);
		
	}
}
