/*
 * Holds the two views a category row binds to, so a recycled row can be rebound without looking
 * them up again.
 */
package views.podcasts;

import android.view.View;
import android.widget.TextView;

public class PodcastCategoryFrameViewHolder {

	private TextView    lbl_category_title;
	public TextView getTextViewCategoryTitle() {
		return this.lbl_category_title;
	}
	/**
	 * Both setters reject null and leave the given view selected and visible.
	 */
	public void setTextViewCategoryTitle(TextView title) {
		if ( title == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		this.lbl_category_title = title;
		
		this.lbl_category_title.setSelected(true);
		this.lbl_category_title.setVisibility(View.VISIBLE);;
		
	}
	private View 		frame;
	public View getViewFrame() {
		return this.frame;
	}
	public void setViewFrame(View frame) {
		if ( frame == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		this.frame = frame;
		
		this.frame.setSelected(true);
		this.frame.setVisibility(View.VISIBLE);;
		
	}
	 
}
