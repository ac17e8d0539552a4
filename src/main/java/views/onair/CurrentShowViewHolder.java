/*
 * Holds the banner ImageView found in an inflated current-show row, so a reused row can reach it
 * again without another lookup.
 */
package views.onair;

import android.view.View;
import android.widget.ImageView;

public class CurrentShowViewHolder {

	/*
	 * ============================================================================
	 * PROPERTIES
	 * ============================================================================
	 */

	/**
	 * image view of Show Banner
	 */
	private ImageView img_currentShowBanner;

	public ImageView getImageViewCurrentShowBanner() {
		return img_currentShowBanner;
	}

	public void setImageViewCurrentShowBanner(ImageView imageView) {
		// Null is rejected, so the field is either unset or a real view; the setter also forces
		// that view selected and visible.
		if (imageView == null) throw new IllegalArgumentException("cannot pass null params to view holder");
		img_currentShowBanner = imageView;
		img_currentShowBanner.setSelected(true);
		img_currentShowBanner.setVisibility(View.VISIBLE);
	}

}
