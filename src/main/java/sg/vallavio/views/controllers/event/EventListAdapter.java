package sg.vallavio.views.controllers.event;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.config.EventItem;
import sg.vallavio.config.EventItemsContainer;

/**
 * List adapter over an EventItemsContainer; rows are built and themed by a delegate held weakly so
 * the adapter does not keep its owner alive.
 */
public class EventListAdapter extends BaseAdapter
{
	// delegate interface
	public static interface Delegate
	{
		EventItemViewHolder EventList__createItemViewHolder();

		void EventList__applyTheme(EventItemViewHolder viewHolder);

	}

	// class members
	public final RadioactiveActivity mainActivity;
	public final EventItemsContainer items;
	public final WeakReference<Delegate> delegateRef;

	public EventListAdapter(RadioactiveActivity _mainActivity, EventItemsContainer _items, Delegate delegate) {
		this.mainActivity = _mainActivity;
		this.items = _items;

		this.delegateRef = new WeakReference<EventListAdapter.Delegate>(delegate);
	}

	@Override
	public int getCount() {
		return this.items.itemsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, such as the footer row, yield null instead of throwing.
		return (position< 0 || position>= this.items.itemsList.size()? null : this.items.itemsList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View _convertView, ViewGroup parent) {
		// get the delegate
		final Delegate delegate = this.delegateRef.get();
		// Once the delegate has been collected no row can be built, so null is returned.
		if (delegate == null) {
			return null;
		}

		View convertView = _convertView;
		// Unlike getItem, this index is not range-checked.
		EventItem mItem = (EventItem) this.items.itemsList.get(position);
		EventItemViewHolder holder;

		// A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById() on each row.
		// When the convert view is null, inflate a new view and setup the holder
		if (convertView == null) {
			// get the holder
			holder = delegate.EventList__createItemViewHolder();

			// set to the parent view
			convertView = holder.view;

			// set the holder as tag
			convertView.setTag(holder);

			// apply the theme
			delegate.EventList__applyTheme(holder);
		} else {
			// get the holder
			holder = (EventItemViewHolder) convertView.getTag();
		}

		// set the current item
		holder.setItem(mItem);

		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only real item positions are clickable, so the footer row stays disabled.
		return position >= 0 && position < this.items.itemsList.size();
	}

	public EventItem getSelectedItem(int pos) {
		Object item = getItem(pos);
		// Returns null for out-of-range positions or non-EventItem entries.
		item = (item != null && item instanceof EventItem ? (EventItem)item : null);
		return (EventItem)item;
	}

	public synchronized void onDataSetUpdated() {
		notifyDataSetChanged();
	}

}
