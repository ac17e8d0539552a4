/*
 * Adapts a container of last-played songs to a list view and hands creation and theming of row
 * holders to a Delegate held weakly. A new row is created and themed once by the delegate and
 * stored as the view's tag. Every bind, new or recycled, calls setItem with the item at that
 * position. The adapter reads the container's list directly, so callers change that list and then
 * call onDataSetUpdated to refresh the view.
 */
package sg.vallavio.views.controllers.lastplayed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.config.LastPlayedSongItem;
import sg.vallavio.config.LastPlayedSongItemsContainer;

public class LastPlayedListAdapter extends BaseAdapter 
{
	public interface Delegate
	{
		LastPlayedItemViewHolder LastPlayedList__createItemViewHolder();
		void LastPlayedList__applyTheme(LastPlayedItemViewHolder holder);
	}
		
	/**
	 * A WeakReference does not keep the delegate alive; once it is collected, getView returns null
	 * instead of building rows.
	 */
	public final WeakReference<Delegate> delegateRef;
	public final LastPlayedSongItemsContainer lastplayedItems;
	
	public final RadioactiveActivity mainActivity;

	public LastPlayedListAdapter(RadioactiveActivity _mainActivity, LastPlayedSongItemsContainer _items, Delegate delegate) 
	{
		delegateRef = new WeakReference<Delegate>(delegate);
		lastplayedItems = _items;
		mainActivity = _mainActivity;
	}

	public int getCount() { return lastplayedItems.itemsList.size(); }

	public Object getItem(int position)
	{
		return position >= 0 && position < lastplayedItems.itemsList.size() ? lastplayedItems.itemsList.get(position) : null;
	}

	public long getItemId(int position) { return position; }
	
	public View getView(int position, View _convertView, ViewGroup parent)
	{
		Delegate delegate = delegateRef.get();
		if (delegate == null) return null;
		
		View convertView = _convertView;
		LastPlayedItemViewHolder holder;
		
		LastPlayedSongItem item = (LastPlayedSongItem) lastplayedItems.itemsList.get(position);
		
		if (convertView == null)
		{
			holder = delegate.LastPlayedList__createItemViewHolder();
			convertView = holder.view;
			convertView.setTag(holder);
	
			// Theming runs only when a view is created, after its holder is tagged, so each row
			// view is themed once and recycled views keep that theme.
			delegate.LastPlayedList__applyTheme(holder);
		}
		else holder = (LastPlayedItemViewHolder) convertView.getTag();

		holder.setItem(item);
		
		return convertView;
	}

	public LastPlayedSongItem getSelectedItem(int pos)
	{
		Object itemForPos = getItem(pos);
		
		// Returns null for positions out of range and for any element that is not a
		// LastPlayedSongItem.
		LastPlayedSongItem f = itemForPos != null && (itemForPos instanceof LastPlayedSongItem) ? (LastPlayedSongItem) itemForPos : null;
	
		return f;
		
	}
	
	public synchronized void onDataSetUpdated()
	{
		notifyDataSetChanged();
	}

	/**
	 * Returning false makes the list consult isEnabled per row, which enables only positions
	 * inside the item list.
	 */
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	public boolean isEnabled(int position)
	{
		return position >= 0 && position < lastplayedItems.itemsList.size();
	}
}
