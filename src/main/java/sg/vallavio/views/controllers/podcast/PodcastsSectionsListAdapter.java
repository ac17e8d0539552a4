/*
 * Flattens a two-level tree of podcast containers into one ListView list. Each top-level section
 * becomes a header row, followed by its sub-sections as item rows. The constructor builds the flat
 * order and the set of header indices once. getView uses the header set to choose which of two
 * layouts to bind. Every position lookup goes through one bounds-checked accessor that returns
 * null outside the list.
 */
package sg.vallavio.views.controllers.podcast;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.config.ConfigItemsContainer;
import sg.vallavio.config.PodcastItemsContainer;

public class PodcastsSectionsListAdapter extends BaseAdapter {

	// ===========================================================
	// Fields
	// ===========================================================

	private final HashSet<Integer> headerPositions = new HashSet<Integer>();
	/**
	 * Flat display order. Example: top-level A with children a1 and a2, and B with child b1, gives
	 * [A, a1, a2, B, b1] with headers at 0 and 3.
	 */
	private final ArrayList<PodcastItemsContainer> orderedItems = new ArrayList<PodcastItemsContainer>();

	private PodcastItemsContainer sections;

	public final RadioactiveActivity mainActivity;
	public final LayoutInflater mInflater;

	/**
	 * Fixed at construction, and orderedItems is not changed afterwards, so getCount stays
	 * consistent with the list.
	 */
	private final int numItems;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	public PodcastsSectionsListAdapter(final RadioactiveActivity context, final PodcastItemsContainer sectionList) {
		super();
		mainActivity = context;
		mInflater = LayoutInflater.from(context);
		this.sections = sectionList;
		
		// Only two levels are walked, so grandchildren are not listed. Every entry must be a
		// PodcastItemsContainer or the cast throws ClassCastException.
		for (ConfigItemsContainer c : sections.itemsContainerList) {
			// Recorded before the add, so the stored value is the index the header is about to
			// take.
			headerPositions.add(orderedItems.size());
			orderedItems.add((PodcastItemsContainer) c);
			for (ConfigItemsContainer c2 : c.itemsContainerList) {
				orderedItems.add((PodcastItemsContainer) c2);
			}
		}
		
		this.numItems = this.orderedItems.size();
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public int getCount() {
		return this.numItems;
	}

	@Override
	public Object getItem(int position) {
		return this.getItemAtPosition(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, which stays stable because the list never changes.
		return position;
	}

	private View getHeaderView(final PodcastItemsContainer section, View convertView) {
		HeaderViewHolder viewHolder;
		// This adapter reports a single view type, so the ListView may hand back a row built with
		// the other layout. A view whose tag is not a header holder is discarded and a fresh one
		// is inflated.
		if (convertView != null && !(convertView.getTag() instanceof HeaderViewHolder))
			convertView = null;
		if (convertView == null) {
			convertView = this.mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("common_list_header"), null);
			viewHolder = new HeaderViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(RadioactiveApp.shared.getViewIdForName("title"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HeaderViewHolder) convertView.getTag();
		}

		// Theming runs on every bind, including when a recycled view is reused.
		mainActivity.themesManager.themeTextLabel(viewHolder.title, "podcasts_section_header");
		viewHolder.title.setText(section.title);

		return convertView;
	}

	private View getItemView(final PodcastItemsContainer item, View convertView) {
		ItemViewHolder viewHolder;
		// Same guard as in getHeaderView, applied to item rows.
		if (convertView != null && !(convertView.getTag() instanceof ItemViewHolder))
			convertView = null;
		if (convertView == null) {
			convertView = this.mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("podcasts_sections_list_item"), null);
			viewHolder = new ItemViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(RadioactiveApp.shared.getViewIdForName("title"));
			viewHolder.thumbnail = (ImageView) convertView.findViewById(RadioactiveApp.shared.getViewIdForName("thumbnail"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}

		mainActivity.themesManager.themeTextLabel(viewHolder.title, "podcasts_item_title");
		viewHolder.title.setText(item.title);
		// Every row gets the theme's default thumbnail. newDrawable builds a separate Drawable
		// from the shared constant state, so each ImageView holds its own instance.
		viewHolder.thumbnail.setImageDrawable(mainActivity.themesManager.getImageDrawable("podcast__defaultthumbnail").getConstantState().newDrawable());

		return convertView;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	private synchronized PodcastItemsContainer getItemAtPosition(int position) {
		// Out-of-range positions yield null instead of throwing. An example is the footer row,
		// whose position equals the count.
		if (position < 0 || position >= this.orderedItems.size())
			return null;
		return this.orderedItems.get(position);
	}

	@Override
	public boolean isEnabled(int position) {
		// Every in-range position is enabled, headers included, so header rows can be clicked too.
		final ConfigItem obj = this.getItemAtPosition(position);
		return (obj != null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PodcastItemsContainer obj = this.getItemAtPosition(position);
		// Returns null for a position outside the list.
		if (obj == null)
			return null;
		return (headerPositions.contains(position)) ? this.getHeaderView(obj, convertView) : this.getItemView(obj, convertView);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public final PodcastItemsContainer getSelectedItem(final int position) {
		// Typed counterpart of getItem, used by the click handler.
		return this.getItemAtPosition(position);
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	static class HeaderViewHolder {
		/**
		 * The holder caches the title view found at inflation so binding avoids findViewById. The
		 * holder's class also identifies the row type of a recycled view.
		 */
		TextView title;
	}

	static class ItemViewHolder {
		TextView title;
		ImageView thumbnail;
	}
}
