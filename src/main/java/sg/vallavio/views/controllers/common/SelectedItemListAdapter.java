/*
 * Base list adapter that tracks one selected position. When a row is bound, it shows a themed
 * selector drawable on that row's background image and blanks the image on every other row.
 * Subclasses supply the rows and call setSelectedViewIfNeeded when binding each view holder.
 */
package sg.vallavio.views.controllers.common;

import android.widget.BaseAdapter;
import android.widget.ImageView;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.utils.StringUtils;

public abstract class SelectedItemListAdapter extends BaseAdapter
{
    public final RadioactiveActivity mainActivity;        
    public final String selectorResName;
    
    /**
     * -1 means no row is selected, since no adapter position equals it.
     */
    protected int selectedItemPos = -1;
    
    public SelectedItemListAdapter(RadioactiveActivity _mainActivity, String _selectorResName)
    {
        mainActivity = _mainActivity;
        selectorResName = _selectorResName;
    }
    
    public void setSelectedItemPos(int pos)
    {
        selectedItemPos = pos;
        
        // Redraws every row, so the old selection is cleared and the new one is drawn.
        notifyDataSetChanged();
    }
    
    @Override public long getItemId(int position) { return (long)position; }
    
    protected void setSelectedViewIfNeeded(SelectableViewHolder viewHolder, int position)
    {
        final ImageView image_bg_selected = viewHolder.image_bg_selected;
        
        if (image_bg_selected != null)
        {
            // The selector also stays hidden on the selected row when selectorResName is null or
            // empty.
            if ( (position == selectedItemPos) && !StringUtils.IsNullOrEmpty(selectorResName)) 
            {
                image_bg_selected.setImageDrawable(mainActivity.themesManager.getImageDrawable(selectorResName));
            }
            else
            {
                // Clearing is needed because a recycled view may still show the selector from the
                // row it held before.
                image_bg_selected.setImageDrawable(null);
            }
        }
    }

    public synchronized void onDataSetUpdated() 
    {
        notifyDataSetChanged();
    }
}
