/*
 * Holds a grid cell's label and image views, found by name, and fills them from a GridViewItem.
 * applyTheme should run before setItem, because setItem falls back to the default image that
 * applyTheme stores. The label is hidden for an empty title. The image comes from the item's
 * cached file, or from the default when there is no file name or the cache returns null.
 */
package sg.vallavio.views.controllers.common.grid;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

public class GridItemViewHolder
{
    public final View view;
    public final TextView lbl;
    public final ImageView img;
    
    protected Drawable defaultImage;
    
    public GridViewItem item = null;
    
    public GridItemViewHolder(View convertView)
    {
        view = convertView;
        
        lbl = RadioactiveViewController.findTextViewByName(convertView, "grid__lbl");
        if (lbl != null)
        {
            // Android only scrolls a marquee-ellipsized label while it is selected.
            lbl.setSelected(true);
        }
        img = RadioactiveViewController.findImageViewByName(convertView, "grid__img");
    }
    
    public void applyTheme(ThemesManager themesManager, Drawable _defaultImage)
    {
        themesManager.themeTextLabel(lbl, "grid_lbl");  
        defaultImage = _defaultImage;
    }
    
    public void setItem(GridViewItem _item)
    {
        item = _item;
        
        if (lbl != null)
        {
            if (StringUtils.IsNullOrEmpty(item.lbl_title))
            {
                // INVISIBLE keeps the label's space, so cells with and without titles keep the
                // same layout.
                lbl.setVisibility(View.INVISIBLE);
            }
            else
            {
                lbl.setText(item.lbl_title);            
                lbl.setVisibility(View.VISIBLE);
            }
        }

        if (img != null)
        {
            Drawable d = null;
            
            if (!StringUtils.IsNullOrEmpty(item.img_fileName))
            {
                d = RadioactiveCacheManager.GetFileDrawable(item.img_fileName, true);
            }
            
            // This covers both a missing file name and a null result from the cache; defaultImage
            // is itself null if applyTheme has not been called.
            if (d == null)
            {
                d = defaultImage;
            }
            
            img.setImageDrawable(d);
        }
    }
}
