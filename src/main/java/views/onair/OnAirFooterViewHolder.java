/*
 * Holds the message label of the on-air footer row. Its setter rejects null, stores the label,
 * selects it and makes it visible; the getter returns null until then.
 */
package views.onair;

import android.view.View;
import android.widget.TextView;

public class OnAirFooterViewHolder {
	private TextView lbl_msg;
	
	public TextView getTextViewMsg() {
		return this.lbl_msg;
	}
	
	public void setTextViewMsg( TextView textView ) {
		if (textView == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		this.lbl_msg = textView;
		this.lbl_msg.setSelected( true );
		this.lbl_msg.setVisibility( View.VISIBLE );
	}
	
}
