/*
 * Shows the list of events. The constructor wires the list view and queues a download for each
 * thumbnail not yet cached, remembering its URL. It then posts creation of an EventListAdapter to
 * the activity handler, or shows the empty label when nothing is listed. The controller is also
 * the adapter's delegate: it creates and themes each row holder, using the default thumbnail
 * loaded in applyTheme. It refreshes the adapter when the service reports a remembered thumbnail
 * downloaded. Tapping an event stacks a detail controller on the main view, taken from the
 * listener if it implements Listener, otherwise built by getViewForItem.
 */
package sg.vallavio.views.controllers.event;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.config.EventItem;
import sg.vallavio.config.EventItemsContainer;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.common.MainViewController;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class EventsViewController extends TitleViewController implements EventListAdapter.Delegate
{
	// external listener
	public static interface Listener extends IRadioactiveViewListener
	{
		/**
		 * May return null, in which case the tap shows nothing.
		 */
		RadioactiveViewController EventsView__getEventViewForItem(EventItem eventItem);

	}

	/**
	 * Stays null until applyTheme runs, so holders themed before then get no fallback image.
	 */
	protected Drawable defaultThumbnail = null;
	/**
	 * Thumbnail URL to list index, only for downloads queued by this controller. The download
	 * callback uses it only to test whether a finished URL belongs to this list.
	 */
	protected final HashMap<String, Integer> itemsUrls = new HashMap<String, Integer>();
	/**
	 * Null until the posted runnable runs, so download callbacks before then refresh nothing.
	 */
	protected EventListAdapter adapter = null;

	// members
	public final LayoutInflater mInflater;
	public final EventItemsContainer items;
	public final TextView lbl_header;
	public final TextView lbl_empty;
	public final ListView list_items;

	public EventsViewController(RadioactiveActivity _activity, View _controllerView, IRadioactiveViewListener _listener, TitleBar _title, EventItemsContainer _items) {
		super("events", _activity, _controllerView, _listener, _title);

		this.mInflater = LayoutInflater.from(this.mainActivity);
		this.list_items = (ListView)findViewByName("list_items", "list_sections");
		this.list_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// get the adapter
				EventListAdapter _adapter = getListAdapter(list_items, EventListAdapter.class);
				// get selected item
				final EventItem item = _adapter.getSelectedItem(pos);
				// getSelectedItem returns null outside the item range. For example, with 3 events
				// the footer row is position 3, so tapping it does nothing.
				if (item != null) {
					// get the view
					RadioactiveViewController view;
					// check the listener provide view for item
					final IRadioactiveViewListener l = listener.get();
					if (l instanceof Listener) {
						view = ((Listener)l).EventsView__getEventViewForItem(item);
					} else {
						view = getViewForItem(item);
					}
					// check whether to show it
					if (view != null) {
						// STACK_ADD puts the detail screen on top of the list rather than
						// replacing it.
						mainActivity.view_main.showView(view, MainViewController.ShowType.STACK_ADD);
					}
				}
			}
		});
		// add view at its footer
		this.list_items.addFooterView(this.mainActivity.createListFooterView());
		this.lbl_header = this.findTextViewByName("event_header");
		this.mainActivity.themesManager.themeTextLabel(this.lbl_header, "event_header");
		this.lbl_empty = this.findTextViewByName("event__lbl_empty");
		this.mainActivity.themesManager.themeTextLabel(this.lbl_empty, "event_list_lbl_empty");

		this.items = _items;
		// The list is built when there are items, or when no empty label exists to show instead.
		// An empty container with no lbl_empty still gets an empty adapter, while a null container
		// only shows lbl_empty if it exists.
		if (this.items != null && (this.items.hasItems() || this.lbl_empty == null)) {
			// enquee for download
			final int numItems = this.items.itemsList.size();
			for (int i = 0; i < numItems; i++) {
				EventItem eventItem = (EventItem) this.items.itemsList.get(i);
				// enquee for download
				if (!StringUtils.IsNullOrEmpty(eventItem.thumbnail) && !RadioactiveCacheManager.IsFileExistFromUrl(eventItem.thumbnail)) {
					// Only thumbnails that have a URL and are not cached are requested; cached
					// ones are drawn straight from cache by the row holder. A URL used twice keeps
					// the later index, which does not matter because only presence is checked.
					this.mainActivity.service.doDownloadAndStoreToCache(eventItem.thumbnail, true);
					// insert into list to cache
					this.itemsUrls.put(eventItem.thumbnail, i);
				}
			}
			// show the list
			this.mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Runs later from the handler's queue, after the items were queued for
					// download above.
					adapter = new EventListAdapter(mainActivity, items, EventsViewController.this);
					list_items.setAdapter(adapter);
				}
			});
		} else if (this.lbl_empty != null) {
			this.lbl_empty.setVisibility(View.VISIBLE);
		}

		// register available files
		this.mainActivity.service.registerListener(this);
	}

	@Override
	public void applyTheme()
	{
		super.applyTheme();

		// reload default thumbnail image
		final ThemesManager themesManager = mainActivity.themesManager;
		// Holders themed after this point get this image as their fallback.
		this.defaultThumbnail = themesManager.getImageDrawable("events__defaultthumbnail");
		Drawable selector = themesManager.getImageDrawable("events__selector");
		if (selector != null) {
			// The list's selector changes only when the theme provides one.
			this.list_items.setSelector(selector);
		}
	}

	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError)
	{
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);

		// get index
		final int idx = (this.itemsUrls.get(fileUrl) == null ? -1 : this.itemsUrls.get(fileUrl));
		if (!bCompletedWithError && idx != -1 && this.adapter != null) {
			// update the view
			this.adapter.onDataSetUpdated();
		}
	}

	public RadioactiveViewController getViewForItem(EventItem eventItem)
	{
		// A title bar is created only when this controller has one, and it is chained to the
		// current title using the event's title.
		return new EventViewController(
				this.mainActivity,
				LayoutInflater.from(this.mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("event"), null),
				this,
				(this.title == null ? null : new TitleBar(eventItem.title, this.title)),
				eventItem
			);
	}

	/**
	 * EventsView as a holder need to provide it as its delegate too
	 */
	@Override
	public EventItemViewHolder EventList__createItemViewHolder()
	{
		// All holders share the controller's single inflater.
		return new EventItemViewHolder(this.mInflater);
	}

	@Override
	public void EventList__applyTheme(EventItemViewHolder viewHolder)
	{
		// Passes the default thumbnail as it is at this call, so applyTheme must have run for rows
		// to get one.
		viewHolder.applyTheme(this.mainActivity.themesManager, this.defaultThumbnail);
	}

}
