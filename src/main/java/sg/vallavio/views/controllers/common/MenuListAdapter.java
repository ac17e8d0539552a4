/*
 * Lists MenuItem entries as image rows. getView recycles the tagged SelectableImageViewHolder and
 * fills its image from a themed resource or from a cached file, depending on the item's flag bits.
 * It then lets the superclass apply the selected-row styling for that position.
 */
package sg.vallavio.views.controllers.common;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;

public class MenuListAdapter extends SelectedItemListAdapter {
	/**
	 * Stored as passed, without copying; getMenuItems returns this same list.
	 */
	private List<MenuItem> menuItems;
	
	public MenuListAdapter(RadioactiveActivity _mainActivity, List<MenuItem> _menuItems) {
		this(_mainActivity, _menuItems, null);
	}
	
	public MenuListAdapter(RadioactiveActivity _mainActivity, List<MenuItem> _menuItems, String _selectorResName) {
		super(_mainActivity, _selectorResName);
		
		menuItems = _menuItems;
	}

	@Override
	public int getCount() {
		return this.menuItems.size();
	}

	@Override
	public Object getItem(int pos) {
		// Out-of-range positions return null, and getSelectedItem relies on that.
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
		final MenuItem menuItem = this.menuItems.get(position);
		SelectableImageViewHolder holder;

		if (convertView == null) {
			final LayoutInflater mInflater = LayoutInflater.from(mainActivity);

			convertView = mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("menu_item"), null);
			holder = new SelectableImageViewHolder(convertView);

			// If the view is missing or is not an ImageView, the holder keeps no image and the
			// image step is skipped for this row.
			View view = RadioactiveViewController.findViewByName(convertView, "menu__img");
			if (view instanceof ImageView) {
				holder.image = (ImageView) view;
			}

			convertView.setTag(holder);
		} else {
			holder = (SelectableImageViewHolder) convertView.getTag();
		}
		
		if (holder.image != null) {
			// The resource bit is tested first, so an item with both bits (0x06) uses the theme
			// drawable; with only 0x04 set, the image id is read as a cached file name.
			if ((menuItem.getImageResType() & MenuItem.DISPLAY_IMAGE_FROM_RES) == MenuItem.DISPLAY_IMAGE_FROM_RES) {
				holder.image.setImageDrawable(mainActivity.themesManager.getImageDrawable(menuItem.getImageId()));
				holder.image.setVisibility(View.VISIBLE);
			} else
			if ((menuItem.getImageResType() & MenuItem.DISPLAY_IMAGE_FROM_CACHE) == MenuItem.DISPLAY_IMAGE_FROM_CACHE) {
				final Drawable img = RadioactiveCacheManager.GetFileDrawable(menuItem.getImageId(), true);
				// A file not yet in the cache hides the image instead of showing the picture left
				// over from a recycled row.
				if (img != null) {
					holder.image.setImageDrawable(img);
					holder.image.setVisibility(View.VISIBLE);
				}
				else {
					holder.image.setVisibility(View.GONE);
				}
			}
		}
		
		// Runs on every bind, whether the view is new or recycled, so the selection state follows
		// the position rather than the reused view.
		setSelectedViewIfNeeded(holder, position);
		
		return convertView;
	}

	public MenuItem getSelectedItem(int pos) {
		final Object item = getItem(pos);
		return (MenuItem) ((item != null && item instanceof MenuItem) ? item : null);
	}
	
	public List<MenuItem> getMenuItems() {
		return menuItems;
	}
}
