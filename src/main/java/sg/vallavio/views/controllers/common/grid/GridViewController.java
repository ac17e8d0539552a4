/*
 * Abstract titled screen that shows items in a grid. When a cell is tapped, it pushes a per-item
 * controller, supplied by subclasses through getViewForItem, as a new stack entry. Subclasses fill
 * items and call onDataSetChanged, which copies the list into the adapter and rebuilds a map from
 * image URL to position. When the service reports a finished download, that map finds the cell to
 * redraw. The constructor optionally registers with the service and posts a first onDataSetChanged
 * to the activity handler.
 */
package sg.vallavio.views.controllers.common.grid;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.views.controllers.common.MainViewController;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public abstract class GridViewController extends TitleViewController implements GridViewAdapter.Delegate
{
    final GridViewAdapter adapter;
    /**
     * Maps each item's img_url to its index; for duplicate URLs only the highest index is kept,
     * and a null URL is stored as a HashMap key.
     */
    private final HashMap<String, Integer> itemsUrls = new HashMap<String, Integer>();
    protected final ArrayList<GridViewItem> items = new ArrayList<GridViewItem>();
	/**
	 * Field initializers run right after the superclass constructor returns, so this lookup by
	 * name uses the view that constructor set up.
	 */
	protected final GridView view_grid = (GridView) findViewByName("grid__content");
    
    public GridViewController(String _controllerId, RadioactiveActivity activity, IRadioactiveViewListener _listener, TitleBar _title, View _controllerView, boolean registerServiceConnection)
    {
        super(_controllerId, activity, _controllerView, _listener, _title);
        
    	view_grid.setOnItemClickListener(
    		new AdapterView.OnItemClickListener()
    		{
		        @Override
		        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		        {
		        	// Reads the adapter's copy rather than items, so the position matches the cell
		        	// that is displayed.
		        	mainActivity.view_main.showView(getViewForItem(adapter.items[position], position), MainViewController.ShowType.STACK_ADD);
		        }
    		}	
        );
    	
        // Starts empty; the posted onDataSetChanged below loads the real items.
        adapter = new GridViewAdapter(mainActivity, new GridViewItem[0], this);	
    	
        if (registerServiceConnection)
        {
        	mainActivity.service.registerListener(this);
        }        
    	
        // Posting defers the first load until the whole constructor chain has finished, including
        // the subclass code that may fill items.
        mainActivity.mHandler.post(
			new Runnable()
			{
				@Override
				public void run() 
				{
					onDataSetChanged();
				}
			}
        );
    }
    
    public GridViewItem[] onDataSetChanged()
    {
        final GridViewItem[] itemsArray = items.toArray(new GridViewItem[0]);
        
    	view_grid.setAdapter(adapter);
        adapter.onDataSetChanged(itemsArray);
        view_grid.invalidateViews();
        
        itemsUrls.clear();
        
        for (int i=0; i<itemsArray.length; i++)
        {
        	// Example: URLs a, b, a give a→2 and b→1, so a download of a redraws position 2.
        	itemsUrls.put(itemsArray[i].img_url, i);
        }
        
        return itemsArray;
    }	
    
    @Override 
    public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError)
    {
    	super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);

    	if (!bCompletedWithError) 
    	{
	        final int idx;
	        
	        {
	            final Integer tmp = itemsUrls.get(fileUrl);
	            // -1 marks a URL that is not shown in this grid, for example a download made for
	            // another screen.
	            idx = (tmp == null) ? -1 : tmp.intValue();
	        }
	        
	        if (idx != -1)
	        {
	            adapter.onItemUpdated(idx);
	        }
    	}
    }

    protected abstract RadioactiveViewController getViewForItem(GridViewItem item, int position);
}
