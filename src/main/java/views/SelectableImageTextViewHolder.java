package views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.views.controllers.common.SelectableViewHolder;

/**
 * Holds a menu row's image and title along with its selection background; either may stay null.
 */
public class SelectableImageTextViewHolder extends SelectableViewHolder {
	private ImageView itemImage;
	private TextView itemTitle;
	
	public SelectableImageTextViewHolder(View _view) {
		super(_view);
	}
	
	public ImageView getItemImage() {
		return itemImage;
	}
	
	public void setItemImage(ImageView itemImage) {
		this.itemImage = itemImage;
	}
	
	public TextView getItemTitle() {
		return itemTitle;
	}
	
	public void setItemTitle(TextView itemTitle) {
		this.itemTitle = itemTitle;
	}
}
