/*
 * Shows an album's photos two per row, adds them ten at a time, and opens a full-screen viewer
 * activity when a photo is tapped. The constructor fills the first page and picks a footer: a
 * tappable load-more row when there are more than ten photos, otherwise an empty row. Each page
 * step builds PhotoFeedItem rows over pairs of photos, requests each thumbnail once through the
 * activity's service, and refreshes the adapter. Finished downloads come back through
 * RadioactiveService__onFileDownloadOperationCompleted, which refreshes the rows when a thumbnail
 * this list requested arrives.
 */
package views.photos;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.misalia.PhotoViewerActivity;
import net.misalia.R;
import net.misalia.api.StationEventPhoto;

import org.json.JSONArray;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.utils.StringUtils;

import views.listeners.PhotoFeedItemListener;
import views.listview.ListViewAdapter;
import views.listview.ListViewItem;

@SuppressLint("ValidFragment")
public class PhotoFeedsListViewController extends RadioactiveViewController {
	
	/**
	 * Minimum travel in pixels between the two fling events for onFling to treat the gesture as a
	 * swipe on that axis.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	/**
	 * Minimum fling speed on the swipe axis, in the pixels per second that onFling receives, for a
	 * swipe to count.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Index in listOfPhotos that onFling steps forward or back from.
	 */
	private int currentIndexOfItemDisplayed;
	private ImageSwitcher imageSwitcher;
	private ProgressBar loadingCircle;
	
	/**
	 * Page size: the number of photos added by the constructor and by each load-more tap.
	 */
	private static final int MAX_ITEM_DISPLAY = 10; // 2 photos per row, keep this number divisible by 2
	/**
	 * All photos of the album; the rows only ever cover a leading part of this list.
	 */
	private final ArrayList<StationEventPhoto> listOfPhotos;
	
	/**
	 * Index of the first photo added by the latest load-more step; stays 0 until the first tap,
	 * then grows by MAX_ITEM_DISPLAY per tap.
	 */
	private int currentItemsInList = 0;
	/**
	 * True while photos beyond the displayed ones remain; decides which footer addFooter attaches.
	 */
	private boolean hasMoreResults = false;
	private View loadMoreFooterView = null;
	private View emptyFooterView = null;
	
	/**
	 * Thumbnail URLs already requested; stops a second request for the same URL and limits
	 * download callbacks to the ones this list asked for.
	 */
	private final HashSet<String> downloadingThumbnailUrls = new HashSet<String>();
	/**
	 * Full-image URLs whose finished download the callback draws into imageSwitcher.
	 */
	private final HashSet<String> downloadingFullImageUrls = new HashSet<String>();
	
	
	/**
	 * Rows backing the adapter, one PhotoFeedItem per pair of photos, appended in photo order.
	 */
	private final List<ListViewItem> viewsList = new ArrayList<ListViewItem>(); 
	private ListViewAdapter adapter = null;
	private ListView listView = null;
	
	private final Dialog imageDialog;
	private final Animation fadeIn;
	
	public PhotoFeedsListViewController(RadioactiveActivity _mainActivity, ArrayList<StationEventPhoto> listOfVideos) {
		super("videoslist", _mainActivity, LayoutInflater.from(_mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("video_feeds_list_view"), null), null);
		
		this.listOfPhotos = listOfVideos;
		this.downloadingFullImageUrls.clear();
		
		listView = (ListView)findViewByName("list_videos");
		
		loadMoreFooterView = new View(mainActivity);
		loadMoreFooterView = LayoutInflater.from(mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("list_load_more_footer"), null);
		TextView lbl_loadMore = findTextViewByName(loadMoreFooterView, "footer__lbl_load_more");
		lbl_loadMore.setText(mainActivity.themesManager.getText("lbl_load_more"));
		mainActivity.themesManager.themeTextLabel(lbl_loadMore, "lbl_common_txt_white");
		
		// Tapping the load-more row appends the next page.
		loadMoreFooterView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				loadMoreResultsToListView();
			}
		});
		
		emptyFooterView = new View(mainActivity);
		emptyFooterView = LayoutInflater.from(mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("common_list_emptyfooter"), null);
	    
		adapter = new ListViewAdapter (viewsList);
		
		// With no photos the list gets neither an adapter nor a footer, so nothing shows.
		if (!listOfVideos.isEmpty()) {
			
			int itemToDisplay; 
			// Example: 25 photos show 10 (5 rows) with the load-more footer; 7 photos show all 7
			// (4 rows) with the empty footer.
			if (listOfVideos.size()>MAX_ITEM_DISPLAY){
				itemToDisplay = MAX_ITEM_DISPLAY;
				hasMoreResults = true;
				// The footer is attached before setAdapter, so the adapter the list reports counts
				// the footer as one extra row.
				listView.addFooterView(loadMoreFooterView);
			} else {
				itemToDisplay = listOfVideos.size();
				hasMoreResults = false;
				listView.addFooterView(emptyFooterView);
			}
			listView.setAdapter(adapter);
			loadInitialItemsToListView(itemToDisplay);
		}
		
		imageDialog = new Dialog(mainActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		fadeIn = AnimationUtils.loadAnimation(mainActivity, R.anim.fade_and_grow_in);
		
		// Registers for the service's download callbacks so finished thumbnails refresh the list.
		mainActivity.service.registerListener(this);
	}
	
	/**
	 * Builds the first rows from photos 0 to itemToDisplay-1, two per row; itemToDisplay must not
	 * exceed listOfPhotos.size().
	 */
	private void loadInitialItemsToListView(int itemToDisplay) {
		if (!listOfPhotos.isEmpty()){
			
			// Clears request tracking, so every thumbnail on the first page is requested afresh.
			downloadingThumbnailUrls.clear();
			
			for (int i=0; i<itemToDisplay; i=i+2){
				
				final PhotoFeedItem feedItem;
				
				// Pairs photos i and i+1 while both are in range; only an odd count leaves a last
				// single-photo row, e.g. 7 photos give rows 0-1, 2-3, 4-5 and 6.
				if ( i<itemToDisplay-1 ){
					//display two photos
					StationEventPhoto pItem1 = listOfPhotos.get(i);
					StationEventPhoto pItem2 = listOfPhotos.get(i+1);
					
					//download thumbnail for item 1
					final String itemThumbnailUrl1 = pItem1.getPhotoThumbnailUrl();
					// Each thumbnail URL is requested at most once; a null or empty URL is
					// skipped.
					if (!StringUtils.IsNullOrEmpty(itemThumbnailUrl1) && !downloadingThumbnailUrls.contains(itemThumbnailUrl1))	{
						downloadingThumbnailUrls.add(itemThumbnailUrl1);
						mainActivity.service.doDownloadAndStoreToCache(itemThumbnailUrl1, true);
					}
					
					final String itemThumbnailUrl2 = pItem2.getPhotoThumbnailUrl();
					if (!StringUtils.IsNullOrEmpty(itemThumbnailUrl2) && !downloadingThumbnailUrls.contains(itemThumbnailUrl2))	{
						downloadingThumbnailUrls.add(itemThumbnailUrl2);
						mainActivity.service.doDownloadAndStoreToCache(itemThumbnailUrl2, true);
					}
					

					feedItem = new PhotoFeedItem(mainActivity, pItem1, pItem2);
					
				} else {
					//only display 1 photo
					StationEventPhoto pItem1 = listOfPhotos.get(i);
					
					//download thumbnail for item 1
					final String itemThumbnailUrl1 = pItem1.getPhotoThumbnailUrl();
					if (!StringUtils.IsNullOrEmpty(itemThumbnailUrl1) && !downloadingThumbnailUrls.contains(itemThumbnailUrl1))	{
						downloadingThumbnailUrls.add(itemThumbnailUrl1);
						mainActivity.service.doDownloadAndStoreToCache(itemThumbnailUrl1, true);
					}
					
					feedItem = new PhotoFeedItem(mainActivity, pItem1, null);
				}

				viewsList.add(feedItem);
				
				feedItem.addPhotoFeedItemListener(new PhotoFeedItemListener()
				{
					@Override
					public void PhotoFeedItem__onItemClicked(StationEventPhoto item) {
						// indexOf finds the first photo equal to the tapped one, which becomes the
						// viewer's starting position.
						int indexOfItem = listOfPhotos.indexOf(item);
						// Rows times two, with the footer row taken out, e.g. 5 rows plus footer
						// give 10; a tap opens the viewer only below this.
						int realListSize = (listView.getAdapter().getCount()-1)*2;
						if (indexOfItem < realListSize) {
							showImage(indexOfItem);
						}
					}

					@Override
					public void View__viewClicked(RadioactiveViewController controller, View v) {
					}
					
					@Override
					public void View__closeChild(RadioactiveViewController controller) {
					}
				});
			}
			
			// One refresh after all rows are added.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Attaches the footer that matches hasMoreResults, but only when the list has none, so a
	 * second footer is never added.
	 */
	private void addFooter(){
		if (listView.getFooterViewsCount()==0){
			if (hasMoreResults)
				listView.addFooterView(loadMoreFooterView);
			else
				listView.addFooterView(emptyFooterView);
		}
	}
	
	/**
	 * Appends the next page of up to MAX_ITEM_DISPLAY photos after those already shown, then
	 * resets the footer.
	 */
	private void loadMoreResultsToListView(){
		if (hasMoreResults)
		if (hasMoreResults){
			// The load-more footer comes off first so that addFooter, which only adds when no
			// footer is attached, can put back the right one.
			removeFooter();
			int numOfItemsToDisplay = 0;
			currentItemsInList = currentItemsInList + MAX_ITEM_DISPLAY;
			// Example with 25 photos: the first tap sets currentItemsInList to 10 and, as 20 < 25,
			// shows up to 20; the second sets it to 20, 30 is not below 25, so it shows up to 25
			// and clears hasMoreResults. With exactly 20 photos the first tap already reaches the
			// end.
			if (currentItemsInList + MAX_ITEM_DISPLAY < listOfPhotos.size()){
				numOfItemsToDisplay = currentItemsInList + MAX_ITEM_DISPLAY;
				hasMoreResults = true;
			} else {
				numOfItemsToDisplay = listOfPhotos.size();
				hasMoreResults = false;
			}
			
			for (int i=currentItemsInList; i<numOfItemsToDisplay; i=i+2){
				
				final PhotoFeedItem feedItem;
				
				// Same pairing as the first page: with 25 photos the last step gives rows 20-21,
				// 22-23 and a single 24.
				if ( i<numOfItemsToDisplay-1 ){
					//display two photos
					StationEventPhoto pItem1 = listOfPhotos.get(i);
					StationEventPhoto pItem2 = listOfPhotos.get(i+1);
					
					//download thumbnail for item 1
					final String itemThumbnailUrl1 = pItem1.getPhotoThumbnailUrl();
					// The set still holds URLs from earlier pages, so a thumbnail requested before
					// is not requested again.
					if (!StringUtils.IsNullOrEmpty(itemThumbnailUrl1) && !downloadingThumbnailUrls.contains(itemThumbnailUrl1))	{
						downloadingThumbnailUrls.add(itemThumbnailUrl1);
						mainActivity.service.doDownloadAndStoreToCache(itemThumbnailUrl1, true);
					}
					
					final String itemThumbnailUrl2 = pItem2.getPhotoThumbnailUrl();
					if (!StringUtils.IsNullOrEmpty(itemThumbnailUrl2) && !downloadingThumbnailUrls.contains(itemThumbnailUrl2))	{
						downloadingThumbnailUrls.add(itemThumbnailUrl2);
						mainActivity.service.doDownloadAndStoreToCache(itemThumbnailUrl2, true);
					}
					
					feedItem = new PhotoFeedItem(mainActivity, pItem1, pItem2);
					
				} else {
					//only display 1 photo
					StationEventPhoto pItem1 = listOfPhotos.get(i);
					
					//download thumbnail for item 1
					final String itemThumbnailUrl1 = pItem1.getPhotoThumbnailUrl();
					if (!StringUtils.IsNullOrEmpty(itemThumbnailUrl1) && !downloadingThumbnailUrls.contains(itemThumbnailUrl1))	{
						downloadingThumbnailUrls.add(itemThumbnailUrl1);
						mainActivity.service.doDownloadAndStoreToCache(itemThumbnailUrl1, true);
					}
					
					feedItem = new PhotoFeedItem(mainActivity, pItem1, null);
				}

				viewsList.add(feedItem);
				
				feedItem.addPhotoFeedItemListener(new PhotoFeedItemListener()
				{
					@Override
					public void PhotoFeedItem__onItemClicked(StationEventPhoto item) {
						int indexOfItem = listOfPhotos.indexOf(item);
						// The row count is read at tap time, so rows appended later raise the
						// limit.
						int realListSize = (listView.getAdapter().getCount()-1)*2;
						
						if (indexOfItem < realListSize) {
							showImage(indexOfItem);
						}
					}

					@Override
					public void View__viewClicked(RadioactiveViewController controller, View v) {
					}
					
					@Override
					public void View__closeChild(RadioactiveViewController controller) {
					}
				});
			}
			
			// The footer goes back before the refresh so new rows and footer appear together.
			addFooter();
			adapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Opens the viewer activity with the whole list as JSON, the chosen index, that photo's title
	 * and how many photos the rows cover; the index must be valid in listOfPhotos.
	 */
	private void showImage(int indexOfDisplayingItem) {
		
		Intent photoViewerActivity = new Intent(mainActivity, PhotoViewerActivity.class);
		// The full list is sent, not only the displayed photos; the LoadedListCount extra carries
		// how many are displayed.
		photoViewerActivity.putExtra("ListOfPhotos", this.serializeListOfPhotos(listOfPhotos));
		photoViewerActivity.putExtra("SelectedItemIndex", indexOfDisplayingItem);
		photoViewerActivity.putExtra("AlbumTitle", listOfPhotos.get(indexOfDisplayingItem).getPhotoTitle());
		
		// Minus one drops the footer row. Each row holds two photos, only the last may hold one,
		// so 3 rows of 5 photos give 5 and 1 row of 2 photos gives 2.
		int loadedListCount = Math.min((listView.getAdapter().getCount()-1)*2, listOfPhotos.size());
		photoViewerActivity.putExtra("LoadedListCount", loadedListCount);
		mainActivity.startActivity(photoViewerActivity);
	}
	
	
	/**
	 * Detaches the load-more footer whenever any footer is attached.
	 */
	private void removeFooter(){
		if (listView.getFooterViewsCount()>0)
			listView.removeFooterView(loadMoreFooterView);
	}
	
	/**
	 * Turns each photo's toJSON result into one JSON array string, in list order, for the intent
	 * extra; a null list skips serialization.
	 */
	private String serializeListOfPhotos(ArrayList<StationEventPhoto> photos) {
		
		if (photos != null){
			JSONArray json_array = new JSONArray();
			
			for ( StationEventPhoto photo : photos) {
				json_array.put(photo.toJSON());
			}
			
			return json_array.toString();
			
		}
		else{
			return "";
		}
	}
	
	/**
	 * Called by the service for each finished download; only successful ones are handled.
	 */
	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
		
		if (!bCompletedWithError) {
			// Any thumbnail this list requested refreshes all rows once its file is cached.
			if (downloadingThumbnailUrls.contains(fileUrl))
				adapter.notifyDataSetChanged();
			if (downloadingFullImageUrls.contains(fileUrl)){
				
				// Reads the image from the cache file the URL maps to; nothing changes when it
				// can't be loaded.
				Drawable img = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(fileUrl) , true);
				if (img!=null){
					loadingCircle.setVisibility(View.GONE);
					imageSwitcher.setImageDrawable(img);
				}
			}
		}
	}
	
	/**
	 * Turns horizontal flings into opening the next or previous photo, wrapping within the photos
	 * the rows cover; vertical flings are matched but do nothing, and every path returns false.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		 
		    @Override
		    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		    	
		        if(e1 == null || e2 == null)
		            return false;
		        
		        // Photos covered by the rows, footer excluded; e.g. 5 rows plus footer give 10.
		        int loadedListCount = (listView.getAdapter().getCount()-1)*2;
		         
		        //right to left swipe
		        //event when showing next image
		        if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		        	// Going forward wraps to index 0 past the last covered or last existing photo;
		        	// e.g. with 10 covered of 25, index 9 leads to 0.
		        	int nextIndexToShow = currentIndexOfItemDisplayed+1;
		        	if (nextIndexToShow < listOfPhotos.size()) {
		        		if (nextIndexToShow < loadedListCount) {
		        			showImage(nextIndexToShow);
		        		} else {
		        			showImage(0);
		        		}
		        	} else {
		        		showImage(0);
		        	}
		        	
		        }
		        //left to right swipe
		        //event when showing prev image
		        else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		        	
		        	// Going back wraps to the last covered photo, index loadedListCount-1, when
		        	// the step would fall below 0 or outside the covered range.
		        	int prevIndexToShow = currentIndexOfItemDisplayed-1;
		        	if (prevIndexToShow >= 0) {
		        		if (prevIndexToShow < loadedListCount) {
		        			showImage(prevIndexToShow);
		        		} else {
		        			showImage(loadedListCount-1);
		        		}
		        		
		        	} else {
		        		showImage(loadedListCount-1);
		        	}
		        	
		        }
		        //bottom to top swipe
		        else if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
		        }
		        //top to bottom swipe
		        else if(e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
		        }  
		        return false;
		    }
		}
}
