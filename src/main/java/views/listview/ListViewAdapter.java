package views.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Shows the caller's own list of rows. The list is kept, not copied, so rows the caller adds or
 * removes show after notifyDataSetChanged. Each row builds its own view or rebinds a recycled one
 * of its type.
 */
public class ListViewAdapter extends BaseAdapter {
	private final List<ListViewItem> items;
	
	public ListViewAdapter(List<ListViewItem> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	/**
	 * @return the row at the adapter position, or null outside the list (a header or footer tap)
	 */
	@Override
	public ListViewItem getItem(int position) {
		return ((position >= 0 && position < items.size()) ? items.get(position) : null);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ListViewItem item = items.get(position);
		
		// isConvertable reads the view's tag, so a null view is never offered to it.
		if (convertView != null && item.isConvertable(convertView)) {
			item.convertView(convertView);
			return convertView;
		}
		return item.createView();
	}
	
	/**
	 * Takes a list position that counts one header row at 0, as the pages do, so the row is the
	 * one at listPos - 1; null for the header or past the end.
	 */
	public ListViewItem getSelectedItem(int listPos) {
		return getItem(listPos - 1);
	}
}
