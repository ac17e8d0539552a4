/*
 * Holds one frame view; setViewFrame rejects null and marks the view selected and visible before
 * storing it.
 */
package views.onair;

import android.view.View;

public class PreviousSongsFrameViewHolder {

	private View view_frame;

	
	/**
	 * Returns null until setViewFrame has been called.
	 */
	public View getViewFrame() {
		return view_frame;
	}

	public void setViewFrame(View view) {
		if (view == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		view_frame = view;
		view_frame.setSelected(true);
		view_frame.setVisibility(View.VISIBLE);
	}

}
