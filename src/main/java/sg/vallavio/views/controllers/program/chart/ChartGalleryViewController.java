/*
 * Shows one level of a chart hierarchy as a list of child containers. A tap on a child that has
 * containers of its own opens a deeper gallery; any other child opens a ChartViewController.
 * Either view is pushed onto the main view stack. While constructing, the controller registers
 * with the service, requests downloads of child thumbnails missing from the cache, and remembers
 * those URLs. When the service reports a successful download of one of them, the adapter is told
 * to redraw so the cached image replaces the placeholder.
 */
package sg.vallavio.views.controllers.program.chart;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.config.ChartItemsContainer;
import sg.vallavio.config.ConfigItemsContainer;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.common.MainViewController;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class ChartGalleryViewController extends TitleViewController
{
	public final ChartItemsContainer items;
	// Thumbnail URLs requested for download; the list is refreshed when one completes
	private final HashSet<String> itemsUrls=new HashSet<String>();
	protected ChartGalleryListAdapter adapter=null;
	protected final ListView list_sections;
	public final TextView lbl_header, lbl_empty;
	
	public ChartGalleryViewController(final RadioactiveActivity _activity, final int _controllerViewLayoutId, final IRadioactiveViewListener _listener, TitleBar _title, final ChartItemsContainer _items)
	{
		super("chartgallery", _activity, LayoutInflater.from(_activity).inflate(_controllerViewLayoutId, null), _listener, _title);
		
		items = _items;

		list_sections = (ListView)findViewByName("list_sections");
		list_sections.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				ChartGalleryListAdapter _adapter = getListAdapter(list_sections, ChartGalleryListAdapter.class);

				// getSelectedItem returns null for positions outside the child list, such as the
				// footer row, so those taps do nothing.
				ChartItemsContainer selectedItem = _adapter.getSelectedItem(position);
				if(selectedItem!=null)
				{
					// The child's title is chained onto the current title bar; when this view has
					// no title bar, the next view gets none either.
					TitleBar viewTitle = (title == null ? null : new TitleBar(selectedItem.title, title));
					RadioactiveViewController nextView;
					
					if(selectedItem.hasContainerItems())
					{
						// The nested gallery reuses the same layout id and gets this controller as
						// its listener, so galleries can nest to any depth the data has.
						nextView = new ChartGalleryViewController(_activity, _controllerViewLayoutId, ChartGalleryViewController.this, viewTitle, selectedItem);
					}
					else
					{
						nextView = new ChartViewController(mainActivity, LayoutInflater.from(mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("chart"), null), ChartGalleryViewController.this, viewTitle, selectedItem);
					}
					
					mainActivity.view_main.showView(nextView, MainViewController.ShowType.STACK_ADD);
				}
			}
		});

		// The footer is added before setAdapter is called, which older Android releases require
		// for footer views.
		list_sections.addFooterView(mainActivity.createListFooterView());

		lbl_header = findTextViewByName("chart_header");
		mainActivity.themesManager.themeTextLabel(lbl_header, "chart_header");

		mainActivity.service.registerListener(this);

		for(ConfigItemsContainer container:items.itemsContainerList)
		{
			// The cast expects every child container to be a ChartItemsContainer; any other type
			// would throw ClassCastException here.
			ChartItemsContainer chartItemsContainer = (ChartItemsContainer)container;
			// Only non-empty URLs with no cached file are requested and tracked, so a thumbnail
			// already on disk is neither downloaded again nor watched for.
			if(!StringUtils.IsNullOrEmpty(chartItemsContainer.thumbnail) && !RadioactiveCacheManager.IsFileExistFromUrl(chartItemsContainer.thumbnail))
			{
				mainActivity.service.doDownloadAndStoreToCache(chartItemsContainer.thumbnail, true);
				itemsUrls.add(chartItemsContainer.thumbnail);
			}
		}

		lbl_empty = findTextViewByName("chart__lbl_empty");
		// The empty label is only ever made visible here, so its layout default decides what a
		// non-empty gallery shows.
		if(items.itemsContainerList.isEmpty())
		{
			if(lbl_empty!=null)
				lbl_empty.setVisibility(View.VISIBLE);
		}

		adapter = new ChartGalleryListAdapter(mainActivity, items);
		list_sections.setAdapter(adapter);
	}

	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(final String fileUrl, final boolean bCompletedWithError)
	{
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);

		// Failed downloads and URLs this gallery never requested are ignored; a URL stays in the
		// set after success, so a repeat completion redraws again.
		if(!bCompletedWithError && itemsUrls.contains(fileUrl))
		{
			adapter.onDataSetUpdated();
		}
	}
}
