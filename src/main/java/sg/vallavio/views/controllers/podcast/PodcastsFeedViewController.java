/*
 * Shows a podcast feed as a sectioned list and serves as the adapter's delegate, creating and
 * theming each row holder. On construction it starts cache downloads for container and item
 * thumbnails and records their URLs. It also registers with the service, so a successful download
 * of one of those URLs redraws the list. Tapping a podcast row passes the item and this controller
 * to the Listener; taps that resolve to no item are ignored.
 */
package sg.vallavio.views.controllers.podcast;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashSet;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.config.ConfigItemsContainer;
import sg.vallavio.config.PodcastItem;
import sg.vallavio.config.PodcastItemsContainer;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

/**
 * Podcasts Feed View Controller
 */
public class PodcastsFeedViewController extends TitleViewController implements PodcastsFeedListAdapter.Delegate {
	public final PodcastItemsContainer feed;
	
	/**
	 * URLs this controller asked to download; download-completion events for any other URL are
	 * ignored here.
	 */
	private final HashSet<String> itemsUrls = new HashSet<String>();

	public final ListView list_sections;

	public final LayoutInflater mInflater;

	/**
	 * Held strongly here, while the adapter keeps only a weak reference back to this controller.
	 */
	final PodcastsFeedListAdapter adapter;
	
	protected Drawable defaultThumbnail = null;

	/**
	 * MoreSectionsList Events Listener interface specification
	 */
	public static interface Listener extends IRadioactiveViewListener {
		public void MoreSectionsList__openView_sectionItem(PodcastItem item, RadioactiveViewController fromView);
	};
		
	public PodcastsFeedViewController(RadioactiveActivity activity, View _controllerView,
			Listener _listener,
			TitleBar _title,	PodcastItemsContainer _feed) 
	{
		super("podcastsfeed", activity, _controllerView, _listener, _title);
		this.feed = _feed;

		adapter = new PodcastsFeedListAdapter(mainActivity, feed, this);

		mInflater = LayoutInflater.from(mainActivity);

		list_sections = (ListView)findViewByName("list_sections");
		list_sections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v, int pos, long id) {
				// The position counts rows in the adapter, so the footer position resolves to no
				// item.
				PodcastsFeedListAdapter madapter = getListAdapter(list_sections, PodcastsFeedListAdapter.class);
				
				PodcastItem item = madapter.getSelectedItem(pos);

				IRadioactiveViewListener m_listener = listener.get();
				
				// The constructor only accepts a Listener, so the cast holds for the listener
				// given there.
				if ((item != null) && (m_listener != null))
					((Listener)m_listener).MoreSectionsList__openView_sectionItem(item, PodcastsFeedViewController.this);
			}
		});
		// The footer is added before setAdapter, which ListView requires on older platform levels.
		list_sections.addFooterView(mainActivity.createListFooterView());
		list_sections.setAdapter(adapter);

		this.img_bg = findImageViewByName("podcasts_feed__img_bg");

		// When the feed has containers, each container's images are fetched (each is cast to
		// PodcastItemsContainer); otherwise the feed's own images are fetched.
		if (feed.hasContainerItems()) {
			for (ConfigItemsContainer c : feed.itemsContainerList)
				downloadContainerItemsImages((PodcastItemsContainer)c);
		} else
			downloadContainerItemsImages(feed);
		
		// Registration is what delivers RadioactiveService__onFileDownloadOperationCompleted
		// below.
		mainActivity.service.registerListener(this);
	}
	
	private void downloadContainerItemsImages(PodcastItemsContainer container) {
		// The container thumbnail is requested even if already cached, while item thumbnails that
		// are empty or already cached are skipped.
		if (!StringUtils.IsNullOrEmpty(container.thumbnail)) {
			mainActivity.service.doDownloadAndStoreToCache(container.thumbnail, true);
			itemsUrls.add(container.thumbnail);
		}
		final int numItems = container.itemsList.size();
		for (int i = 0; i < numItems; ++i) {
			// Assumes every entry in itemsList is a PodcastItem; any other type would fail this
			// cast.
			PodcastItem podcastItem = (PodcastItem)container.itemsList.get(i);
			if (StringUtils.IsNullOrEmpty(podcastItem.thumbnail) ||
					RadioactiveCacheManager.IsFileExistFromUrl(podcastItem.thumbnail))
				continue;
			mainActivity.service.doDownloadAndStoreToCache(podcastItem.thumbnail, true);
			itemsUrls.add(podcastItem.thumbnail);
		}
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		// Holders themed after this call receive the new fallback thumbnail; holders already
		// themed keep the one they were given.
		this.defaultThumbnail = mainActivity.themesManager.getImageDrawable("podcast__defaultthumbnail");
	}

	// RadioactiveService events
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {		
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);
		
		// Only successful downloads of tracked URLs refresh the list. The refresh rebinds rows,
		// and setItem then reads the newly cached file.
		if (!bCompletedWithError && itemsUrls.contains(fileUrl))
			adapter.notifyDataSetChanged();
	}
		
	// PodcastsList events
	public PodcastsFeedItemViewHolder PodcastsFeed__createItemViewHolder() {
		// Holders use this controller's inflater; the adapter themes each one right after creating
		// it.
		return new PodcastsFeedItemViewHolder(this.mInflater);
	}
	public PodcastsFeedHeaderViewHolder PodcastsFeed_createHeaderViewHolder() {
		return new PodcastsFeedHeaderViewHolder(this.mInflater);
	}

	public void PodcastsFeedItemViewHolder__applyTheme(PodcastsFeedItemViewHolder viewHolder) {
		// Passes the current defaultThumbnail, which is null until applyTheme has run.
		viewHolder.applyTheme(mainActivity.themesManager, defaultThumbnail);
	}
	public void PodcastsFeedHeaderViewHolder__applyTheme(PodcastsFeedHeaderViewHolder viewHolder) {
		viewHolder.applyTheme(mainActivity.themesManager, defaultThumbnail);
	}	
}
