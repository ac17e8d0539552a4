/*
 * Shows a station's chart as a list. The constructor builds the view and posts an initial
 * non-forced load, and updateCharts asks the prefs API for the charts. loadCharts then either
 * shows the empty label or installs a fresh ChartListAdapter with this controller as its row
 * delegate, queuing each cover URL for download and remembering it. When the service reports one
 * of those downloads finished, the list redraws so rows pick up the cached art. Row clicks reach
 * the listener only if it implements Listener.
 */
package sg.vallavio.views.controllers.chart;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;

import sg.vallavio.api.RadioactiveAPIResponse;
import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.audio.Station;
import sg.vallavio.config.ChartItem;
import sg.vallavio.config.ChartItemsContainer;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class ChartViewController extends TitleViewController implements ChartListAdapter.Delegate {
	public interface Listener extends IRadioactiveViewListener {
		/* listener methods */
		public void ChartView__onItemSelected(final Station itemStation, final ChartItem item, final ChartItemsContainer source, final ChartViewController viewController);
	}

	public final Station station;

	public final ListView list_chartItem;
	protected Drawable defaultThumbnail = null;
	/**
	 * Holds the cover URLs requested by the latest loadCharts; it is cleared on every load so
	 * completions from an earlier chart no longer trigger a redraw.
	 */
	public final HashSet<String> chartsAlbumArtDownloadingUrls = new HashSet<String>();
	
	public final LayoutInflater mInflater;
	public final TextView lbl_empty;

	public ChartViewController(RadioactiveActivity activity, IRadioactiveViewListener _listener, Station _station, TitleBar _title) {
		super("chart",
			activity,
			LayoutInflater.from(activity).inflate(RadioactiveApp.shared.getLayoutIdForName("chart"), null),
			_listener,
			_title
		);
		
		this.station = _station;

		mInflater = LayoutInflater.from(mainActivity);
		
		img_bg = findImageViewByName("chart__img__bg");
		list_chartItem = (ListView) findViewByName("chart_items");
		list_chartItem.addFooterView(mainActivity.createListFooterView());
		if (this.listener != null) {
			list_chartItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
					final ChartListAdapter _adapter = getListAdapter(list_chartItem, ChartListAdapter.class);
					// The footer's position equals the item count, so getSelectedItem returns null
					// for it and the click is ignored.
					final ChartItem item = _adapter.getSelectedItem(pos);
					if (item != null && listener != null) {
						final IRadioactiveViewListener m_listener = listener.get();
						if (m_listener != null && m_listener instanceof ChartViewController.Listener) {
							((ChartViewController.Listener) m_listener).ChartView__onItemSelected(station, item, _adapter.items, ChartViewController.this);
						}
					}
				}
			});
		}
		
		lbl_empty = findTextViewByName("chart_list_lbl_empty", "chart__lbl_empty");
		mainActivity.themesManager.themeTextLabel(lbl_empty, "chart_list_lbl_empty");
		
		mainActivity.service.registerListener(this);
		
		// Posted to the handler so the first load runs on a later pass of the loop, after the
		// constructor has returned.
		mainActivity.mHandler.post(new Runnable() {
			@Override
			public void run() {
				updateCharts(false);
			}
		});
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		
		final ThemesManager themesManager = mainActivity.themesManager;
		
		// Stored here and handed to each row holder when it is created, so it must be loaded
		// before rows are built for the fallback to appear.
		defaultThumbnail = themesManager.getImageDrawable("common__nocover");
		
		final Drawable selector = themesManager.getImageDrawable("chart__selector");
		if (selector != null) {
			list_chartItem.setSelector(selector);
		}
	}
	
	public void updateCharts(final boolean bForceReload) {
		RadioactivePrefs.shared().API__loadCharts(
			station,
			bForceReload,
			mainActivity.themesManager.getText("common_msg_loading"),
			new RadioactivePrefs.APIResponseListener() {
				@Override
				public void onAPIResponse(Object response, RadioactiveAPIResponse apiResponse) {
					// Any response that is not a ChartItemsContainer, including null, counts as no
					// data and leads to the empty label.
					loadCharts(
						(response != null && response instanceof ChartItemsContainer ? (ChartItemsContainer) response : null)
					);
				}
			}
		);
	}
	
	/** overriding <TitleViewController>'s method to handle refresh event **/
	@Override
	protected void onRefresh() {
		updateCharts(true);
	}
	
	protected void loadCharts(ChartItemsContainer chartItems) {
		chartsAlbumArtDownloadingUrls.clear();
		
		// Null or empty data hides the list and shows the empty label, leaving the previous
		// adapter in place.
		if (chartItems == null || chartItems.itemsList.isEmpty()) {
			list_chartItem.setVisibility(View.GONE);
			if (lbl_empty != null) {
				lbl_empty.setVisibility(View.VISIBLE);
			}
			return;
		}
		
		for (ConfigItem mItem : chartItems.itemsList) {
			final ChartItem item = (ChartItem) mItem;
			
			String coverUrl;
			coverUrl = (item.song != null ? item.song.cover_url : null);
			if (coverUrl != null) {
				chartsAlbumArtDownloadingUrls.add(coverUrl);
				// Each item with a cover URL gets a cache download; items without a song are
				// skipped and show the default thumbnail.
				mainActivity.service.doDownloadAndStoreToCache(coverUrl, true);
			}
		}
		
		// A new adapter is made on every load rather than updating the old one, so the list
		// reflects exactly this container.
		final ChartListAdapter chartListAdapter = new ChartListAdapter(mainActivity, chartItems, ChartViewController.this);
		
		list_chartItem.setAdapter(chartListAdapter);
		chartListAdapter.onDataSetUpdated();
		
		list_chartItem.invalidateViews();
		list_chartItem.setVisibility(View.VISIBLE);
		if (lbl_empty != null) {
			lbl_empty.setVisibility(View.GONE);
		}
	}
	
	/** overriding <RadioactiveViewController>'s handler **/
	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);
		
		// Only successful downloads whose URL is in the current set cause a redraw; the redraw
		// rebinds rows, and ChartItemViewHolder.setItem then finds the file in the cache.
		if (bCompletedWithError == false) {
			if (chartsAlbumArtDownloadingUrls.contains(fileUrl)) {
				// redraw the chart rows so they pick up the downloaded album art
				this.list_chartItem.invalidateViews();
			}
		}
	}
	
	/** overriding ChartListAdapter.Delegate's methods to create item views for the ListView and apply the theme to them **/
	@Override
	public ChartItemViewHolder ChartList__createItemViewHolder() {
		return new ChartItemViewHolder(mInflater);
	}

	@Override
	public void ChartList__applyTheme(ChartItemViewHolder viewHolder) {
		viewHolder.applyTheme(mainActivity.themesManager, defaultThumbnail);
	}
}
