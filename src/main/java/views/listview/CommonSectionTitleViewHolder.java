/*
 * Caches the title image view of a section-title row so a recycled row is refilled without
 * searching its layout again; the setter rejects null and marks the view selected and visible.
 */
package views.listview;

import android.view.View;
import android.widget.ImageView;

public class CommonSectionTitleViewHolder {
	private ImageView img_commonSectionTitle;
	
	public ImageView getImageViewTitle() {
		return this.img_commonSectionTitle;
	}
	
	public void setImageViewTitle(final ImageView imageViewTitle) {
		if (imageViewTitle == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		
		this.img_commonSectionTitle = imageViewTitle;
		this.img_commonSectionTitle.setSelected(true);
		this.img_commonSectionTitle.setVisibility(View.VISIBLE);
	}
}
