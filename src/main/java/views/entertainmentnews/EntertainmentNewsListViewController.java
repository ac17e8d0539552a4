/*
 * Builds the entertainment news screen. It inflates the layout, turns each news entry into an
 * EntertainmentNewsItem row in a shared viewsList backed by a ListViewAdapter, and starts cache
 * downloads of the thumbnails. When an InMobi ads id is configured, it requests one native ad and
 * inserts it into the same list when the response arrives. The controller registers with the
 * activity's service, so each error-free completed download of a tracked URL refreshes the adapter
 * and lets rows swap their default images for cached ones.
 */
package views.entertainmentnews;

import android.view.LayoutInflater;
import android.widget.ListView;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.misalia.XApplication;
import net.misalia.api.EntertainmentNews;
import net.misalia.api.InMobiNativeAdObj;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.utils.StringUtils;

import views.InMobiAdFeedItem;
import views.listview.ListViewAdapter;
import views.listview.ListViewItem;

public class EntertainmentNewsListViewController extends RadioactiveViewController{
	
	private ListView listView = null;
	private ListViewAdapter adapter = null;
	private final List<ListViewItem> viewsList = new ArrayList<ListViewItem>();
	/**
	 * Holds the URLs whose download completions should refresh the list; both the ad callback and
	 * the news loop add to it.
	 */
	private final HashSet<String> downloadingThumbnailUrls = new HashSet<String>();
	
	public EntertainmentNewsListViewController(RadioactiveActivity _mainActivity, IRadioactiveViewListener _listener, final List<EntertainmentNews> listOfNews) {
		super(
				"news_list", 
				_mainActivity, 
				LayoutInflater.from(_mainActivity).inflate(
						RadioactiveApp.shared.getLayoutIdForName("entertainment_news_list_view"),
						null
					),
				_listener
		);
		
		listView = (ListView)findViewByName("list_news");
		adapter = new ListViewAdapter(viewsList);
		String inmobi_id = XApplication.shared.getString("inmobi_ads_id");
		if(!StringUtils.IsNullOrEmpty(inmobi_id)){
			InMobi.initialize(mainActivity, inmobi_id);
			IMNative inMobiNativeAd = new IMNative(new IMNativeListener() {
				
				@Override
				public void onNativeRequestSucceeded(IMNative iMNativeAdResponse) {
					
					// A response with no content is ignored and no ad row is added.
					if(iMNativeAdResponse != null && !StringUtils.IsNullOrEmpty(iMNativeAdResponse.getContent())){
						try {
							JSONObject adObj = new JSONObject(iMNativeAdResponse.getContent());
							InMobiNativeAdObj adItem = new InMobiNativeAdObj(adObj);
							if(adItem.isValid()){
								String adImageUrl = adItem.getAdsImageUrl();
								downloadingThumbnailUrls.add(adImageUrl);
								mainActivity.service.doDownloadAndStoreToCache(adImageUrl, true);
								InMobiAdFeedItem view_ad = new InMobiAdFeedItem(mainActivity, adItem);
								// place the ad after the first news item when there is one
								if(listOfNews != null && listOfNews.size() > 0){
									viewsList.add(1, view_ad);
								}else{
									viewsList.add(0, view_ad);
								}
								
								// The adapter is told about the inserted row so the list redraws
								// with the ad in place.
								adapter.notifyDataSetChanged();
							}
							
						} catch (JSONException e) {
							// Malformed ad JSON is only logged and the ad is dropped.
							e.printStackTrace();
						}
						
					}
					
				}
				
				@Override
				public void onNativeRequestFailed(IMErrorCode arg0) {
					
				}
			});
			inMobiNativeAd.loadAd();
		}
		
		
		// listOfNews is dereferenced here, so it must not be null. When it is empty, the adapter
		// is never attached to the ListView.
		if (!listOfNews.isEmpty()) {
			downloadingThumbnailUrls.clear();
			
			// populate with news
			for (EntertainmentNews item : listOfNews) {
				
				// start downloading of thumbnail
				if (!StringUtils.IsNullOrEmpty(item.getThumbnailUrl()) && !downloadingThumbnailUrls.contains(item.getThumbnailUrl())) {
					
					// The set removes duplicate URLs, so three items sharing one thumbnail URL
					// start a single download, and the one completion refreshes all three rows.
					downloadingThumbnailUrls.add(item.getThumbnailUrl());
					mainActivity.service.doDownloadAndStoreToCache(item.getThumbnailUrl(), true);
					
				}
				
				EntertainmentNewsItem newsView = new EntertainmentNewsItem(mainActivity, item);
				viewsList.add(newsView);
			}

			
			
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
		}
		
		// Registration comes after the lists are built, so a completion notification always finds
		// the adapter and the tracked URLs in place.
		mainActivity.service.registerListener(this);
		
	}
	
	@Override
    public void RadioactiveService__onFileDownloadOperationCompleted( String fileUrl, boolean bCompletedWithError) {
		
		// Only successful downloads of tracked URLs trigger a refresh; a failed download leaves
		// the row on its default image.
		if (bCompletedWithError == false && downloadingThumbnailUrls.contains(fileUrl)) {
			
			adapter.notifyDataSetChanged();
			
		}
		
	}
	
}
