/*
 * Row contract: build a fresh view, or test a recycled view and refill it.
 */
package views.listview;

import android.view.View;

public interface ListViewItem {
	View createView();
	boolean isConvertable(View view);
	void convertView(View view);
}
