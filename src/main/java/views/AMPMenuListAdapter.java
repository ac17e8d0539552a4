/*
 * Builds each row of a menu list from the layout named menu_item, showing the item's image and its
 * id as the title. Rows are recycled through a view holder kept in the view's tag, so views are
 * looked up by name only when a new row is inflated.
 */
package views;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.common.MenuItem;
import sg.vallavio.views.controllers.common.MenuListAdapter;

public class AMPMenuListAdapter extends MenuListAdapter {

	public AMPMenuListAdapter(RadioactiveActivity _mainActivity,
			List<MenuItem> _menuItems) {
		super(_mainActivity, _menuItems);
	}
	
	@Override
	public View getView(int position, View _convertView, ViewGroup parent) {
		View convertView = _convertView;
		
		MenuItem menuItem = getMenuItems().get(position);
		
        SelectableImageTextViewHolder holder;
        
        // A new row is inflated only when there is no view to recycle; otherwise the holder stored
        // in its tag is reused.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(mainActivity);
            
            convertView = mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("menu_item"), null);
            
            holder = new SelectableImageTextViewHolder(convertView);
            View tmpView = null;
    		tmpView = RadioactiveViewController.findViewByName(convertView, "menu__img");
            // The image and title are kept only if the named view exists with the expected type,
            // so either holder field can be null and is checked before use.
            if (tmpView instanceof ImageView)
                holder.setItemImage((ImageView) tmpView);
    		tmpView = RadioactiveViewController.findViewByName(convertView, "menu__title");
            if (tmpView instanceof TextView)
                holder.setItemTitle((TextView) tmpView);
            
            convertView.setTag(holder);
        }
        else {
            holder = (SelectableImageTextViewHolder) convertView.getTag();
        }
			
		if (holder.getItemImage() != null) {
			// Each flag is tested as a bit mask, and the resource flag is checked first, so it
			// wins over the cache flag. With neither flag set, the image view keeps whatever the
			// recycled row last showed.
			if ((menuItem.getImageResType() & MenuItem.DISPLAY_IMAGE_FROM_RES) == MenuItem.DISPLAY_IMAGE_FROM_RES) {
				holder.getItemImage().setImageDrawable(mainActivity.themesManager.getImageDrawable(menuItem.getImageId()));
				holder.getItemImage().setVisibility(View.VISIBLE);
			}
			else
				if ((menuItem.getImageResType() & MenuItem.DISPLAY_IMAGE_FROM_CACHE) == MenuItem.DISPLAY_IMAGE_FROM_CACHE) {
					Drawable img = RadioactiveCacheManager.GetFileDrawable(menuItem.getImageId(), true);
					if (img != null) {
						holder.getItemImage().setImageDrawable(img);
						holder.getItemImage().setVisibility(View.VISIBLE);
					} else {
						// The image is hidden when the cache returns no drawable.
						holder.getItemImage().setVisibility(View.GONE);
					}
				}
		}
		
		if (holder.getItemTitle() != null) {
			// The item's id is used as the visible title, and an empty or null id hides the title.
			if (!StringUtils.IsNullOrEmpty(menuItem.getId())) {
				holder.getItemTitle().setSelected(true);
				holder.getItemTitle().setVisibility(View.VISIBLE);
				holder.getItemTitle().setText(menuItem.getId());
				mainActivity.themesManager.themeTextLabel(holder.getItemTitle(), "lbl_common_text_white");
			} else {
				holder.getItemTitle().setSelected(false);
				holder.getItemTitle().setVisibility(View.GONE);
			}
		}
		
		// Called for every row, new or recycled, after both views are filled in.
		setSelectedViewIfNeeded(holder, position);
		
		return convertView;
	}
}
