/*
 * Shows the sections of one podcast container in a list and passes a tapped section to the
 * listener to open. It also starts thumbnail downloads for the displayed containers and their
 * podcast items, and remembers which URLs it requested. After registering with the service, it
 * refreshes the list when one of those downloads succeeds.
 */
package sg.vallavio.views.controllers.podcast;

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

public class PodcastsSectionsViewController extends TitleViewController {

	/**
	 * Adds the section-opening callback to the feed listener's callbacks. The listener passed to
	 * the constructor must implement it, because click handling casts to it.
	 */
	public interface Listener extends PodcastsFeedViewController.Listener {
		void MoreSectionsList__openView_sectionFeed(final PodcastItemsContainer sections, RadioactiveViewController parent);
	}

	// ===========================================================
	// Fields
	// ===========================================================

	public final ListView list_sections;
 	public final PodcastItemsContainer sections;
 	
 	/**
 	 * URLs whose download this controller requested, used to ignore completion events for other
 	 * files.
 	 */
 	protected final HashSet<String> itemsUrls = new HashSet<String>();
 	
  	// ===========================================================
	// Constructors
	// ===========================================================

	public PodcastsSectionsViewController(final RadioactiveActivity context, final View v, Listener listener, final TitleBar headerObject, final PodcastItemsContainer sections) {
		super("podcastssections", context, v, listener, headerObject);

		this.sections = sections;
		
		this.list_sections = (ListView) this.findViewByName("list_sections");
		list_sections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The adapter is read from the list at click time rather than kept in a field.
				final PodcastsSectionsListAdapter adapter = getListAdapter(list_sections, PodcastsSectionsListAdapter.class);
				// Null for positions outside the adapter, such as the footer row, whose position
				// equals the adapter count; such clicks do nothing.
				final PodcastItemsContainer item = adapter.getSelectedItem(position);
				// The listener reference may yield null, in which case the click is ignored.
				final IRadioactiveViewListener m_listener = PodcastsSectionsViewController.this.listener.get();
				if ((item != null) && (m_listener != null))
					((Listener) m_listener).MoreSectionsList__openView_sectionFeed(item, PodcastsSectionsViewController.this);
			}
		});
		// Added before setAdapter, since older ListView versions reject footers added after an
		// adapter is set.
		list_sections.addFooterView(mainActivity.createListFooterView());
		this.list_sections.setAdapter(new PodcastsSectionsListAdapter(mainActivity, sections));
		
		// With sub-containers, images are fetched for each direct child and its items, but not for
		// the top container's own thumbnail. Without sub-containers, the container itself is
		// processed.
		if(sections.hasContainerItems()) {
			for (ConfigItemsContainer c : sections.itemsContainerList)
				this.downloadContainerItemsImages((PodcastItemsContainer) c);
		} else {
			this.downloadContainerItemsImages(sections);
		}
		
		// Needed for RadioactiveService__onFileDownloadOperationCompleted to be called.
		mainActivity.service.registerListener(this);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	private void downloadContainerItemsImages(final PodcastItemsContainer container) {
		// The container thumbnail is requested without a cache check, unlike the item thumbnails
		// below.
		if (!StringUtils.IsNullOrEmpty(container.thumbnail)) {
			mainActivity.service.doDownloadAndStoreToCache(container.thumbnail, true);
			this.itemsUrls.add(container.thumbnail);
		}
		
		final int numItems = container.itemsList.size();
		for (int i = 0; i < numItems; i++) {
			// Each entry of itemsList must be a PodcastItem.
			final PodcastItem curItem = (PodcastItem) container.itemsList.get(i);
			// Items with no thumbnail, or one already cached, are skipped, so only pending item
			// downloads are recorded.
			if (StringUtils.IsNullOrEmpty(curItem.thumbnail) || RadioactiveCacheManager.IsFileExistFromUrl(curItem.thumbnail))
				continue;
				
			mainActivity.service.doDownloadAndStoreToCache(curItem.thumbnail, true);
			this.itemsUrls.add(curItem.thumbnail);
		}
	}
	
	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);
		// Only successful downloads of URLs requested here trigger a refresh. notifyDataSetChanged
		// makes the list rebind its visible rows with the cached images.
		if (bCompletedWithError == false && this.itemsUrls.contains(fileUrl))
		{
			PodcastsSectionsListAdapter listAdapter = this.getListAdapter(this.list_sections, PodcastsSectionsListAdapter.class);
			listAdapter.notifyDataSetChanged();
		}
	}

}
