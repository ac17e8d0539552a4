/*
 * Feeds a ListView with one row per child container of a ChartItemsContainer. Each row shows the
 * child's description and a thumbnail read from the local cache, or a themed placeholder when no
 * cached drawable is found. The public getView looks up the child by position and passes it to the
 * private getView. That method reuses a recycled row only when the row's tag holds an
 * ItemViewHolder. The controller redraws rows through onDataSetUpdated and reads the child at a
 * tapped position through getSelectedItem.
 */
package sg.vallavio.views.controllers.program.chart;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.config.ChartItemsContainer;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.utils.StringUtils;

public class ChartGalleryListAdapter extends BaseAdapter
{
	public final RadioactiveActivity mainActivity;
	public final ChartItemsContainer items;
    public final LayoutInflater mInflater;

    static class ItemViewHolder
    {
        TextView description;
        ImageView thumbnail;
    }

    public ChartGalleryListAdapter(RadioactiveActivity _mainActivity, ChartItemsContainer _items)
    {
        mainActivity=_mainActivity;
        mInflater = LayoutInflater.from(mainActivity);
        items = _items;
    }

    @Override
    public int getCount() 
    {
        return items.itemsContainerList.size();
    }

    @Override
    public Object getItem(int position) 
    {
        // Returns the position itself, not the child container, so callers that need the child use
        // getSelectedItem instead.
        return position;
    }

    @Override
    public long getItemId(int position) 
    {
        return position;
    }
    
    private View getView(ChartItemsContainer item, View _convertView)
    {
        View convertView = _convertView;

        if(convertView!=null)
        {
        	// A recycled row whose tag is not an ItemViewHolder is dropped, so a fresh row is
        	// inflated rather than hitting a failed cast further down.
        	if(!(convertView.getTag() instanceof ItemViewHolder))
        	{
        		convertView = null;
        	}
        }
        
        ItemViewHolder holder;
        
        if (convertView == null) 
        {
        	convertView = mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("chartgroup_list_item"), null);

            // Creates a ViewHolder and store references to the two children views
            // we want to bind data to.
            holder = new ItemViewHolder();
            holder.description = (TextView) convertView.findViewById(RadioactiveApp.shared.getViewIdForName("description"));
            holder.thumbnail = (ImageView) convertView.findViewById(RadioactiveApp.shared.getViewIdForName("thumbnail"));

            // Theming runs only when a row is first inflated, and recycled rows keep the styling
            // they already have.
            mainActivity.themesManager.themeTextLabel(holder.description, "chartgroup_lbl_description");
            
            convertView.setTag(holder);
        } 
        else 
        {
            // Get the ViewHolder back to get fast access to the child views.
            holder = (ItemViewHolder) convertView.getTag();
        }

        holder.description.setText(item.description);
        Drawable img = null;
        // A null or empty thumbnail URL, or a URL that maps to no cache file name, leaves img null
        // so the placeholder is shown.
        if(!StringUtils.IsNullOrEmpty(item.thumbnail))
        {
        	String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(item.thumbnail);
	        if(!StringUtils.IsNullOrEmpty(fileName))
	        {
	        	img = RadioactiveCacheManager.GetFileDrawable(fileName, true);
	        }
        }

        if(img==null)
    	{
	        holder.thumbnail.setImageDrawable(mainActivity.themesManager.getImageDrawable("program__gallery_nophoto"));
    	}
        else
        {
        	holder.thumbnail.setImageDrawable(img);
        }
        
        return convertView;
    }

	public boolean areAllItemsSelectable() {
		return true;
	}
	
	private synchronized Object getItemAtPosition(int position)
	{
		// Out-of-range positions yield null instead of throwing; a tap on the footer row the
		// controller adds arrives with such a position.
		if(position>=0 && position<items.itemsContainerList.size())
			return items.itemsContainerList.get(position);
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ConfigItem obj = (ConfigItem)getItemAtPosition(position);
		
		// Only ChartItemsContainer children are drawn here; anything else falls through to the
		// null return.
		if(obj!=null && obj instanceof ChartItemsContainer)
		{
			return getView((ChartItemsContainer)obj, convertView);
		}
		
		return null;
	}
	
	public synchronized void onDataSetUpdated()
	{
		// The gallery controller calls this when one of its thumbnail downloads finishes, so
		// visible rows rebind and pick up the newly cached image.
		notifyDataSetChanged();
	}

	public final ChartItemsContainer getSelectedItem(int position) 
	{
		return (ChartItemsContainer)getItemAtPosition(position);
	}
	
}
