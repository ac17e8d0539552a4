/*
 * Feeds GridViewItem cells to a GridView and hands holder creation and theming to a Delegate that
 * it holds weakly. getView reuses a convert view only when its tag is a GridItemViewHolder.
 * Otherwise it asks the delegate for a new holder, tags the holder's view with it and themes it
 * once, then binds the item. The item array is swapped through onDataSetChanged, and the other
 * notify methods redraw the whole grid.
 */
package sg.vallavio.views.controllers.common.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;

import sg.vallavio.app.common.RadioactiveActivity;

public class GridViewAdapter extends BaseAdapter
{
    public interface Delegate
    {
        public GridItemViewHolder GridView__createItemViewHolder();
        public void GridView__applyTheme(GridItemViewHolder holder);
    }
    
    /**
     * The reference is weak so the adapter does not keep its delegate alive; once the delegate has
     * been collected, getView returns null.
     */
    public final WeakReference<Delegate> delegateRef;
    
    public final RadioactiveActivity mainActivity;
    
    public GridViewItem[] items;
    
    public GridViewAdapter(RadioactiveActivity _mainActivity, GridViewItem[] _items, Delegate delegate)
    {
        mainActivity = _mainActivity;
        
        delegateRef = new WeakReference<Delegate>(delegate);

        items = _items;        
    }    
    
    public int getCount()
    {
        return items.length;
    }

    /**
     * Returns the position boxed as an Integer, not the GridViewItem.
     */
    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position) 
    {
        return position;
    }

    private View getView(GridViewItem item, View _convertView)
    {
        final Delegate delegate = delegateRef.get();
        
        if (delegate == null)
        {
            return null;
        }
        
        View v = _convertView;

        // A recycled view tagged with another type is dropped instead of cast, which avoids a
        // ClassCastException.
        if ( (v != null) && !(v.getTag() instanceof GridItemViewHolder))
        {
            v = null;
        }
        
        GridItemViewHolder holder;
        
        if (v == null) 
        {
            holder = delegate.GridView__createItemViewHolder();
            
            v = holder.view; 
            
            v.setTag(holder);
            
            // Theming runs only for new holders; recycled holders keep their theme and are only
            // rebound.
            delegate.GridView__applyTheme(holder);
        }
        else
        {
            holder = (GridItemViewHolder) v.getTag();
        }
        
        holder.setItem(item);
        
        return v;
    }    

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getView(items[position], convertView);
    }

    public synchronized void onDataSetChanged(GridViewItem[] _items)
    {
        items = _items;
        
        notifyDataSetChanged();
    }

    public synchronized void onItemUpdated(int position)
    {
        notifyDataSetChanged();
    }
    
    public synchronized void onDataSetUpdated()
    {
        notifyDataSetChanged();
    }    
}
