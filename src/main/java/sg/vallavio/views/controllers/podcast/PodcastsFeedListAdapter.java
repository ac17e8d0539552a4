/*
 * Flattens a podcast feed into list positions: either the feed's own items, or, for each
 * container, a header entry followed by that container's items. getView picks a header or item
 * holder by the entry's type, and the delegate creates and themes each holder. Recycled views
 * whose tag is the wrong holder type are discarded. Only PodcastItem positions are enabled and
 * returned by getSelectedItem; header positions and out-of-range positions yield null or false.
 */
package sg.vallavio.views.controllers.podcast;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.config.ConfigItemsContainer;
import sg.vallavio.config.PodcastItem;
import sg.vallavio.config.PodcastItemsContainer;

/**
 * Podcasts Feed List Adapter
 */
public class PodcastsFeedListAdapter extends BaseAdapter {
    public final RadioactiveActivity mainActivity;
    
	public final LayoutInflater mInflater;

	private PodcastItemsContainer feed;
	/**
	 * Built once in the constructor. For example, two containers holding 3 and 2 items give 7
	 * positions: 0 header, 1–3 items, 4 header, 5–6 items.
	 */
	private final ArrayList<ConfigItem> orderedItems = new ArrayList<ConfigItem>();

	/**
	 * Fixed at construction, so onDataSetUpdated redraws rows but never changes the count, even if
	 * the feed changes later.
	 */
	private final int numItems;
	
	/**
	 * Held weakly; once the delegate is collected, getView returns null.
	 */
	public final WeakReference<Delegate> delegateRef;

	/**
	 * PodcastsFeedListAdapter Events Delegate interface specification
	 */
	public static interface Delegate {
		public PodcastsFeedHeaderViewHolder PodcastsFeed_createHeaderViewHolder();
		public void PodcastsFeedHeaderViewHolder__applyTheme(PodcastsFeedHeaderViewHolder viewHolder);
		public PodcastsFeedItemViewHolder PodcastsFeed__createItemViewHolder();
		public void PodcastsFeedItemViewHolder__applyTheme(PodcastsFeedItemViewHolder viewHolder);
	};

	public PodcastsFeedListAdapter(RadioactiveActivity _mainActivity, PodcastItemsContainer _feed, PodcastsFeedListAdapter.Delegate delegate) {
        mainActivity = _mainActivity;
		mInflater = LayoutInflater.from(_mainActivity);
		feed = _feed;
		this.delegateRef = new WeakReference<PodcastsFeedListAdapter.Delegate>(delegate);
				
		// hasItems is checked first, so a feed with both direct items and containers lists only
		// its direct items.
		if (feed.hasItems()) { // it's just a single list
			for (ConfigItem item : feed.itemsList)
				orderedItems.add(item);
		} else if (feed.hasContainerItems()) { // it's a list of lists
			for (ConfigItemsContainer c : feed.itemsContainerList) {
				orderedItems.add(c);
				for (ConfigItem item : c.itemsList)
					orderedItems.add(item);
			}
		}
		numItems = orderedItems.size();
	}

	public int getCount() {
		return numItems;
	}

	public Object getItem(int position) {
		return getItemAtPosition(position);
	}

	public long getItemId(int position) { return position; }

	/**
	 * Binds a section header. The holder is kept as the view's tag so a recycled view can reuse
	 * it.
	 */
	private View getView(PodcastItemsContainer feedEntry, View convertView) {
		Delegate delegate = delegateRef.get();
		if (delegate == null)
			return null;

		// now we have to choose the right view
		if (convertView != null && !(convertView.getTag() instanceof PodcastsFeedHeaderViewHolder))
			convertView = null; // a recycled view of another type

		final PodcastsFeedHeaderViewHolder holder;
		// A new view gets its holder tag and is themed once here; a reused view keeps its earlier
		// theming.
		if (convertView == null) {
			holder = delegate.PodcastsFeed_createHeaderViewHolder();
			convertView = holder.view;
			convertView.setTag(holder);
			// Theming
			delegate.PodcastsFeedHeaderViewHolder__applyTheme(holder);
		} else {
			holder = (PodcastsFeedHeaderViewHolder)convertView.getTag();
		}
		// Rebinds on every call, because a recycled view may carry another section's title.
		holder.setItem(feedEntry);
		
		// and return the view for the section
		return convertView;
	}

	/**
	 * Same recycling scheme as the header overload, but for podcast rows.
	 */
	private View getView(PodcastItem item, View convertView) {
		Delegate delegate = delegateRef.get();
		if (delegate == null)
			return null;

		// now we have to choose the right view
		if (convertView != null && !(convertView.getTag() instanceof PodcastsFeedItemViewHolder))
			convertView = null; // a recycled view of another type

		final PodcastsFeedItemViewHolder holder;
		// Theming happens before setItem, so the holder's fallback thumbnail is set by the first
		// bind.
		if (convertView == null) {
			holder = delegate.PodcastsFeed__createItemViewHolder();
			convertView = holder.view;
			convertView.setTag(holder);
			// Theming
			delegate.PodcastsFeedItemViewHolder__applyTheme(holder);
		} else {
			holder = (PodcastsFeedItemViewHolder)convertView.getTag();
		}
		// Rebinding on every call is also what refreshes thumbnails after a download completes.
		holder.setItem(item);
		
		// and return the view for the item
		return convertView;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	/**
	 * Positions outside 0..numItems-1, such as a list footer, give null instead of throwing.
	 */
	private synchronized ConfigItem getItemAtPosition(int position) {
		return ((position >= 0) && (position < numItems)) ? orderedItems.get(position) : null;
	}

	/**
	 * Header and out-of-range positions are disabled, so only podcast rows respond to clicks.
	 */
	public boolean isEnabled(int position) {
		ConfigItem obj = getItemAtPosition(position);
		if (obj == null)
			return false;

		return (obj instanceof PodcastItem);
	}

	/**
	 * Returns null for an out-of-range position or for an entry that is neither a container nor a
	 * podcast item.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ConfigItem obj = getItemAtPosition(position);
		if (obj == null)
			return null;

		View view = null;
		
		if (obj instanceof PodcastItemsContainer)
			view = getView((PodcastItemsContainer)obj, convertView);
		else if (obj instanceof PodcastItem)
			view = getView((PodcastItem)obj, convertView);
				
		return view;
	}

	public synchronized void onDataSetUpdated() {
		notifyDataSetChanged();
	}
	
	/**
	 * Gives the podcast at a position, or null for a header or a position past the last entry.
	 */
	public final PodcastItem getSelectedItem(int position) {
		ConfigItem obj = getItemAtPosition(position);
		if (obj == null)
			return null;

		if (obj instanceof PodcastItem)
			return (PodcastItem)obj;
		return null;
	}
}
