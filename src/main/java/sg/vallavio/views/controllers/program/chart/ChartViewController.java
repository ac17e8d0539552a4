/*
 * Shows a leaf chart in two parts. The header holds the container's title, its description and a
 * banner image inside a flipper, and tapping the description or the flipper cycles it. Below the
 * header sits a list of ranked entries. The list adapter builds each row with track, artist and
 * rank, and shows either a cached thumbnail or a placeholder while queueing a download whose URL
 * it records in urls_thumbnail. The service's download callback refreshes the banner when the
 * container's own thumbnail arrives, and redraws the rows when a recorded row URL arrives.
 */
package sg.vallavio.views.controllers.program.chart;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.HashSet;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.config.ChartItem;
import sg.vallavio.config.ChartItemsContainer;
import sg.vallavio.service.RadioactiveServiceConnection;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class ChartViewController extends TitleViewController
{
	private final ChartItemsContainer items;
	private final ImageView showframe, showImg;
	private final TextView subtitle, description;
	private final ViewFlipper flipper_showframe;
	protected final LayoutInflater mInflater;
	/**
	 * Row thumbnail URLs the adapter has requested; an entry is removed when its download
	 * succeeds, so a later completion of the same URL is ignored until a row requests it again.
	 */
	HashSet<String> urls_thumbnail;
	final ListView chart_list;

	public ChartViewController(RadioactiveActivity activity, View _controllerView, IRadioactiveViewListener _listener, TitleBar _title, ChartItemsContainer _items) {		
		super("charts", activity, _controllerView, _listener, _title);
		
		items = _items;
		showframe = findImageViewByName("program__img_frame");
		showImg = findImageViewByName("program__img_banner");
		img_bg = findImageViewByName("program__img_bg");

		subtitle = findTextViewByName("program__lbl_subtitle"); 
		mainActivity.themesManager.themeTextLabel(subtitle, "program__lbl_subtitle");
		if(subtitle!=null)
		{
			// A null or empty title is shown as an empty string rather than being passed to
			// setText.
			subtitle.setText(StringUtils.IsNullOrEmpty(_items.title) ? "" : _items.title);
		}

		description = findTextViewByName("program__txt_description"); 
		mainActivity.themesManager.themeTextLabel(description, "program__txt_description");
		if(description!=null)
		{
			description.setText(StringUtils.IsNullOrEmpty(_items.description) ? "" : _items.description);
		}
		flipper_showframe = (ViewFlipper)findViewByName("program__flipper_showframe");
		// Runs before the list is built; it needs only items, showImg and mainActivity, which are
		// already set at this point.
		updateItemPicture();
		
		mInflater = LayoutInflater.from(mainActivity);
		
		urls_thumbnail = new HashSet<String>();
		
		chart_list = (ListView)findViewByName("chart_list");
		chart_list.setAdapter(new BaseAdapter() {
			// The adapter keeps the service connection it sees at creation and uses it for every
			// download it requests.
			RadioactiveServiceConnection serviceConnection = mainActivity.service;
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				// getItem bounds-checks the position, whereas getView below indexes itemsList
				// directly.
				return position>=0 && position<items.itemsList.size() ? items.itemsList.get(position) : null;
			}
			
			@Override
			public int getCount() {
				return items.itemsList.size();
			}
		
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Every call inflates a new row and ignores convertView, so no view state or
				// theming carries over between rows.
				View resultView = mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("chart_list_item"), null);
				
				ImageView
					imgView = (ImageView)resultView.findViewById(RadioactiveApp.shared.getViewIdForName("img"));
				
				
				// The cast expects every entry in itemsList to be a ChartItem.
				ChartItem chartItemInfo = (ChartItem)items.itemsList.get(position);

				Drawable img = null;

				String thumbnailUrl = chartItemInfo.thumbnail;

				// When the URL maps to no cache file name, the cache read is skipped, img stays
				// null, and a download is requested.
				String thumbnailFileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(thumbnailUrl);
				if(!StringUtils.IsNullOrEmpty(thumbnailFileName))
				{
					img = RadioactiveCacheManager.GetFileDrawable(thumbnailFileName, true);
				}

				// A missing image queues a download every time the row is drawn; the rows are
				// redrawn when that download completes.
				if(img==null)
				{
					urls_thumbnail.add(thumbnailUrl);
					serviceConnection.doDownloadAndStoreToCache(thumbnailUrl, true);
					imgView.setImageDrawable(mainActivity.themesManager.getImageDrawable("program__gallery_nophoto"));
				}
				else
				{
					imgView.setImageDrawable(img);
				}


				TextView
					tv = (TextView)resultView.findViewById(RadioactiveApp.shared.getViewIdForName("title"));
				mainActivity.themesManager.themeTextLabel(tv, "charts_item_lbl_title");
				tv.setText(chartItemInfo.track);
				
				tv = (TextView)resultView.findViewById(RadioactiveApp.shared.getViewIdForName("artist"));
				mainActivity.themesManager.themeTextLabel(tv, "charts_item_lbl_artist");
				tv.setText(chartItemInfo.artist);
				
				tv = (TextView)resultView.findViewById(RadioactiveApp.shared.getViewIdForName("rank"));
				mainActivity.themesManager.themeTextLabel(tv, "charts_item_lbl_rank");
				// The rank is shown as '#' followed by the entry's position, so position 3
				// displays as "#3".
				tv.setText("#"+chartItemInfo.position);
				
				// A previousPosition of 0 leaves the vote icon as the layout supplies it; any
				// positive value picks the up icon, and any negative value picks the down icon.
				if(chartItemInfo.previousPosition!=0)
				{
					String s = chartItemInfo.previousPosition >= 0 ? "chart_ico_voteup" : "chart_ico_votedwn";
					
					ImageView
						img_vote = (ImageView)resultView.findViewById(RadioactiveApp.shared.getViewIdForName("img_vote_ico"));
					img_vote.setImageDrawable(mainActivity.themesManager.getImageDrawable(s));
				}
				
				return resultView;
			}
		});
		
		// Clicks on both the description and the flipper reach onClick, which advances the flipper
		// to its next child.
		setOnClickListener(description, flipper_showframe);
		
		mainActivity.service.registerListener(this);
	}
	
	@Override
	public void applyTheme()
	{
		super.applyTheme();
		chart_list.setBackgroundDrawable(mainActivity.themesManager.getImageDrawable("extra_info_bg"));
		if(showframe!=null)
		{
			showframe.setImageDrawable(mainActivity.themesManager.getImageDrawable("chart__frame"));
		}
		// Runs again after theming, so that when no cached banner exists the placeholder comes
		// from the current theme.
		updateItemPicture();
	}
	
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		if(v==flipper_showframe || v==description)
		{
			flipper_showframe.showNext();
		}
	}
	
	public void updateItemPicture()
	{
		// The container's thumbnail is read straight from the cache; whenever no drawable comes
		// back, the themed default banner is shown instead.
		Drawable d = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(items.thumbnail), true);
		if(showImg!=null)
		{
			if(d!=null)
			{
				showImg.setImageDrawable(d);
			}
			else
			{
				showImg.setImageDrawable(mainActivity.themesManager.getImageDrawable("program__img_default"));
			}
		}
	}
	
	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError)
	{
		// The superclass handler runs first for every completion, whether or not the URL belongs
		// to this view.
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);
		
		// The container's own thumbnail updates the header; a row thumbnail redraws the rows.
		if(!bCompletedWithError && fileUrl.equals(items.thumbnail))
			updateItemPicture();
		else if(!bCompletedWithError && urls_thumbnail.remove(fileUrl))
			chart_list.invalidateViews();
	}
}
