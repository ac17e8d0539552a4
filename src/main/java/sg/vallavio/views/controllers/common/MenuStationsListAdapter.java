/*
 * Lists the configured stations as logo rows, working on its own copy of the prefs station list.
 * sortStationsList applies the chosen SortType at construction and again in onDataSetUpdated,
 * which first reloads the copy from prefs. getView recycles tagged ViewHolders and shows each
 * station's menu logo before applying the selected-row styling.
 */
package sg.vallavio.views.controllers.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.audio.Station;

public class MenuStationsListAdapter extends SelectedItemListAdapter {
	public enum SortType {
		FOLLOW_CONFIG,
		CURRENT_STATION_FIRST
	}
	
	private final List<Station> menuItems;
	
	public final SortType sortType;
	
	public MenuStationsListAdapter(RadioactiveActivity _mainActivity) {
		this(_mainActivity, null, null);
	}
	
	public MenuStationsListAdapter(RadioactiveActivity _mainActivity, SortType sortType) {
		this(_mainActivity, null, sortType);
	}
	
	public MenuStationsListAdapter(RadioactiveActivity _mainActivity, String _selectorResName) {
		this(_mainActivity, _selectorResName, null);
	}
	
	public MenuStationsListAdapter(RadioactiveActivity _mainActivity, String _selectorResName, SortType _sortType) {
		super(_mainActivity, _selectorResName);
		
		// A copy, so the removal and insertion done while sorting leave the shared prefs list
		// unchanged.
		menuItems = new ArrayList<Station>(RadioactivePrefs.shared().stationsList);
		
		// A null sort type, which the shorter constructors pass, means the configured order.
		this.sortType = (_sortType == null ? SortType.FOLLOW_CONFIG : _sortType);
		
		sortStationsList();
	}

	@Override
	public int getCount() {
		return this.menuItems.size();
	}

	@Override
	public Object getItem(int pos) {
		return (pos >= 0 && pos < this.menuItems.size() ? this.menuItems.get(pos) : null);
	}

	@Override
	public boolean areAllItemsEnabled() { 
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return (position >= 0 && position < this.menuItems.size());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Station stationItem = this.menuItems.get(position);
		
		final ViewHolder holder;
		if (convertView == null) {
			final LayoutInflater mInflater = LayoutInflater.from(mainActivity);

			convertView = mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("menu_stations_item"), null);
			holder = new ViewHolder(convertView);

			// Looked up by id directly on the row view; a missing or non-image view leaves
			// holder.image null, so no logo is set.
			final View view = convertView.findViewById(RadioactiveApp.shared.getViewIdForName("menu__img"));
			if (view instanceof ImageView) {
				holder.image = (ImageView) view;
			}
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder.image != null) {
			holder.image.setImageDrawable(mainActivity.themesManager.getImageDrawable(RadioactiveApp.getStationMenuLogoResFromStationId(stationItem.id)));
			holder.image.setVisibility(View.VISIBLE);
		}
		
		this.setSelectedViewIfNeeded(holder, position);
		
		return convertView;
	}
	
	public Station getSelectedItem(int pos) {
		return (pos >= 0 && pos < this.menuItems.size() ? this.menuItems.get(pos) : null);
	}
	
	protected void sortStationsList() {
		final RadioactivePrefs prefs = RadioactivePrefs.shared();
		final Station currentStation;
		
		switch (this.sortType) {
			case CURRENT_STATION_FIRST:
				currentStation = prefs.getStationOrDefault(null);
				// Moves the current station to the front: with [A, B, C] and B current, the list
				// becomes [B, A, C]. The loop stops at the first id match, so the list is not
				// modified while iteration continues. If nothing matches, the current station is
				// still inserted and the list grows by one.
				if (currentStation != null) {
					for (Station station : menuItems) {
						if (station.id.equals(currentStation.id)) {
							menuItems.remove(station);
							break;
						}
					}
					menuItems.add(0, currentStation);
				}
				break;
			
			default:
			case FOLLOW_CONFIG:
				break;
		}
	}
	
	/* SelectedItemListAdapter override helper to re-apply stations-list sorting logic */
	
	@Override
	public void onDataSetUpdated() {
		final RadioactivePrefs prefs = RadioactivePrefs.shared();
		
		// Reloaded from prefs and re-sorted before the superclass is told, so the notification
		// sees the new order.
		menuItems.clear();
		menuItems.addAll(prefs.stationsList);
		
		sortStationsList();
		
		super.onDataSetUpdated();
	}
	
	static class ViewHolder extends SelectableViewHolder {
		ImageView image;
		
		public ViewHolder(View _view) {
			super(_view);
		}
	}
}
