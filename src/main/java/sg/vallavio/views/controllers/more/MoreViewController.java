/*
 * Shows the "more" menu as a sectioned list and opens a tapped item's URL in a web content view
 * pushed onto the main view stack. The constructor wires the click handler, installs a
 * MoreSectionListAdapter, starts thumbnail downloads into the cache and registers with the
 * service. When a tracked thumbnail finishes downloading, the adapter is told its data changed.
 * Binding again then lets initializeView read the newly cached image.
 */
package sg.vallavio.views.controllers.more;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashSet;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.config.ConfigItemsContainer;
import sg.vallavio.config.MoreItem;
import sg.vallavio.config.MoreItemsContainer;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;
import sg.vallavio.views.controllers.web.WebContentViewController;

@SuppressWarnings("unused")
public class MoreViewController
        extends TitleViewController {

    protected final ImageView img_title;
    /**
     * Null when the layout has no banner view; applyTheme checks it.
     */
    protected final ImageView img_banner; // nullable
    protected final ListView list_menu;
    /**
     * Title bar used for pushed web views; when null, each click builds one from the item's title
     * and this controller's title.
     */
    protected TitleBar childTitle;

    /**
     * Thumbnail URLs this controller has requested; only their completions refresh the list.
     */
    protected final HashSet<String> itemsUrls = new HashSet<String>();

    public MoreViewController(
            final RadioactiveActivity activity,
            final View _controllerView,
            final IRadioactiveViewListener _listener,
            final TitleBar _title,
            final TitleBar _childTitle,
            final MoreItemsContainer items
    ) {
        super("more", activity, _controllerView, _listener, _title);

        childTitle = _childTitle;

        img_title = findImageViewByName("more__img_title");

        img_banner = findImageViewByName("more__banner");

        list_menu = (ListView) findViewByName("more__menu_options");
        list_menu.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> av, final View view, final int idx, final long index) {
                final MoreSectionListAdapter adapter = getListAdapter(list_menu, MoreSectionListAdapter.class);
                // Null for section headers and the footer row, which then do nothing.
                final MoreItem item = adapter.getSelectedItem(idx);
                if (item != null) {
                    TitleBar m_childTitle = childTitle;
                    if (m_childTitle == null) {
                        // When this controller has no title, the web view gets no title bar
                        // either.
                        m_childTitle = (title == null ? null : new TitleBar(item.title, title));
                    }
                    final RadioactiveViewController webVC = new WebContentViewController(mainActivity, MoreViewController.this, m_childTitle, item.url, "");
                    mainActivity.view_main.pushViewOnStack(webVC);
                    // The click is reported with the new web view after it is already on the
                    // stack.
                    View__viewClicked(MoreViewController.this, webVC.controllerView);
                }
            }
        });

        // The footer is added before setAdapter, which older Android releases require.
        list_menu.addFooterView(mainActivity.createListFooterView());
        list_menu.setAdapter(new MoreSectionListAdapter(mainActivity, items));
        list_menu.setVisibility(View.VISIBLE);

        // download image files from the menu configuration
        if (items.hasContainerItems()) {
            // Each child container is assumed to be a MoreItemsContainer; a top container without
            // child containers is handled directly.
            for (final ConfigItemsContainer c : items.itemsContainerList) {
                downloadContainerItemsImages((MoreItemsContainer) c);
            }
        } else {
            downloadContainerItemsImages(items);
        }

        mainActivity.service.registerListener(this);
    }

    private void downloadContainerItemsImages(final MoreItemsContainer container) {
        // A container thumbnail is requested even if cached, while item thumbnails already in the
        // cache are skipped, so they are not tracked and need no refresh.
        if (!StringUtils.IsNullOrEmpty(container.thumbnail)) {
            mainActivity.service.doDownloadAndStoreToCache(container.thumbnail, true);
            itemsUrls.add(container.thumbnail);
        }
        final int numItems = container.itemsList.size();
        MoreItem moreItem;
        for (int i = 0; i < numItems; i++) {
            moreItem = (MoreItem) container.itemsList.get(i);
            if (!StringUtils.IsNullOrEmpty(moreItem.thumbnail) && !RadioactiveCacheManager.IsFileExistFromUrl(moreItem.thumbnail)) {
                mainActivity.service.doDownloadAndStoreToCache(moreItem.thumbnail, true);
                itemsUrls.add(moreItem.thumbnail);
            }
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();

        // Both image views are optional and are themed only when the layout has them.
        if (img_title != null) {
            img_title.setImageDrawable(mainActivity.themesManager.getImageDrawable("maintitle_more"));
        }
        if (img_banner != null) {
            img_banner.setImageDrawable(mainActivity.themesManager.getImageDrawable("station__logo"));
        }
    }

    public ListView getListView() {
        return list_menu;
    }

    @Override
    public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
        super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);

        // Failed downloads and URLs this controller did not request are ignored.
        if (!bCompletedWithError && itemsUrls.contains(fileUrl)) {
            // refresh the list so the downloaded image is shown
            final MoreSectionListAdapter adapter = getListAdapter(list_menu, MoreSectionListAdapter.class);
            adapter.notifyDataSetChanged();
        }
    }
}
