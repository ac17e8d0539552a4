/*
 * Caches the label of a text title row for reuse across recycled rows; the setter rejects null and
 * marks the label selected and visible.
 */
package views.listview;

import android.view.View;
import android.widget.TextView;

public class CommonTitleViewHolder {
	private TextView lbl_title;
	
	public TextView getTextViewTitle() {
		return this.lbl_title;
	}
	
	public void setTextViewTitle(final TextView textViewTitle) {
		if (textViewTitle == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		
		this.lbl_title = textViewTitle;
		this.lbl_title.setSelected(true);
		this.lbl_title.setVisibility(View.VISIBLE);
	}
}
