/*
 * Serves a ChartItemsContainer to a ListView, one row per item, and leaves creating and theming
 * row holders to a Delegate. Rows are recycled: a holder is built, tagged onto its view and themed
 * only when no convertView is given. Every call then rebinds the holder to the item at that
 * position.
 */
package sg.vallavio.views.controllers.chart;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.config.ChartItem;
import sg.vallavio.config.ChartItemsContainer;
import sg.vallavio.config.ConfigItem;

public class ChartListAdapter extends BaseAdapter {
	public interface Delegate {
		public ChartItemViewHolder ChartList__createItemViewHolder();
		public void ChartList__applyTheme(ChartItemViewHolder viewHolder);
	}
	
	public final ChartItemsContainer items;
	
	public final RadioactiveActivity mainActivity;
	
	/**
	 * Held weakly, so the adapter does not keep the delegate reachable; once the delegate has been
	 * collected, getView builds no row.
	 */
	public final WeakReference<Delegate> delegateRef;
	
	public ChartListAdapter(RadioactiveActivity _mainActivity, ChartItemsContainer _chartItems, Delegate _delegate) {
		this.mainActivity = _mainActivity;
		
		this.items = _chartItems;
		
		this.delegateRef = new WeakReference<ChartListAdapter.Delegate>(_delegate);
	}

	@Override
	public int getCount() {
		return items.itemsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, such as that of a footer view after the last item, return null
		// instead of throwing.
		return (position >= 0 && position < items.itemsList.size() ? items.itemsList.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list contents shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Delegate delegate = this.delegateRef.get();
		if (delegate == null) {
			convertView = null;
		}
		else {
			final ChartItem mItem = (ChartItem) items.itemsList.get(position);
			
			final ChartItemViewHolder holder;
			
			if (convertView == null) {
				holder = delegate.ChartList__createItemViewHolder();
				convertView = holder.view; // for convenience, return itemViewHolder's corresponding adapter view (itemViewHolder.view)
				convertView.setTag(holder);
				delegate.ChartList__applyTheme(holder);
			}
			else {
				holder = (ChartItemViewHolder) convertView.getTag();
			}
			
			holder.setItem(mItem);
		}
		
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return (position >= 0 && position < items.itemsList.size());
	}
	
	public ChartItem getSelectedItem(int pos) {
		final Object item = getItem(pos);
		// Returns null rather than failing the cast when the position is out of range.
		return (ChartItem) ((item != null && item instanceof ChartItem) ? item : null);
	}

	public synchronized void onDataSetUpdated() {
		notifyDataSetChanged();
	}
}
