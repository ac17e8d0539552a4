/*
 * Shows a scrolling list over a full-screen background image and fades that image as the list
 * scrolls. A transparent header view, whose height each subclass sets, sits above the list rows.
 * The lifecycle runs in order: onAttach reads the screen width and loads the fade animations,
 * onCreateView inflates the layout and sets the first background, and onActivityCreated adds the
 * header, adapter and scroll listener. Clicking an item either pushes a detail view onto a
 * ViewFlipper, which locks the main pager and menu button, or starts navigation or an external
 * link along with analytics pushes. toggleFlipState pops those detail views again, and registered
 * listeners hear about scroll direction and reaching the top.
 */
package views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.misalia.R;
import net.misalia.XMainActivity;
import net.misalia.XMainViewController;
import net.misalia.gtm.GTMTags;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.blureffect.Blur;
import sg.vallavio.blureffect.ImageUtils;
import sg.vallavio.service.RadioactiveServiceConnection;
import sg.vallavio.utils.StringUtils;

import views.contests.ContestAndPromoFeedItem;
import views.entertainmentnews.EntertainmentNewsListViewController;
import views.entertainmentnews.EntertainmentNewsSectionItem;
import views.listeners.DFPBannerAdsListener;
import views.listeners.ListViewScrolledListener;
import views.listview.ListViewAdapter;
import views.listview.ListViewItem;
import views.onair.NowTrendingItem;
import views.scribblelive.ScribbleLiveEventView;
import views.showsanddjs.StationShowFeedItem;
import views.showsanddjs.StationShowFeedItemDetails;
import views.stations.StationStreamItem;
import views.videos.VideoFeedHeaderItem;
import views.videos.VideoFeedsListViewController;

public abstract class BlurEffectListFragment extends ListFragment implements RadioactiveServiceConnection.Listener
{  
	/**
	 * Holds the unblurred background. onScroll changes its alpha, and setBackgroundImage fills it.
	 */
	private ImageView img_bg_normal;
	private Bitmap bmpNormal;
	/**
	 * Set only by updateView, which loads a blurred PNG scaled to the screen width. Recycled and
	 * cleared in onDestroyView and onDestroy.
	 */
	private Bitmap bmpBlurred;
	private Animation fadeOut;
	private Animation fadeIn;
	/**
	 * First visible adapter position at the end of the last scroll-state change. Comparing against
	 * it tells whether the user scrolled up or down.
	 */
	private int mLastFirstVisibleItem;
	/**
	 * True while the flipper shows a pushed detail view on top of the list. onListItemClick sets
	 * it and toggleFlipState clears it once only the list remains.
	 */
	public boolean hasChild = false;
	private int screenWidth;
	/**
	 * Background opacity last computed in onScroll, kept between 0.5 and 1.
	 */
	private float alpha;
	/**
	 * Its first child is the list itself. Detail views are added after it and popped by
	 * toggleFlipState.
	 */
	private ViewFlipper viewFlipper;
	private View headerView;
	/**
	 * Subclasses assign this. onDestroy unregisters it from the main view controller.
	 */
	protected DFPBannerAdsListener bannerAdsListener;
	
	/*  Event Dispatching Mechanism  */    		
	private final ArrayList<ListViewScrolledListener> listViewScrolledListener = new ArrayList<ListViewScrolledListener>();
	
	public void addListViewScrolledListener(ListViewScrolledListener listener) {
		listViewScrolledListener.add(listener);
	}
		
	public void removeListViewScrolledListener(ListViewScrolledListener listener) {
		listViewScrolledListener.remove(listener);
	}
		
	/**
	 * Listeners get false when the first visible position grew, meaning the content moved toward
	 * later rows. They get true when it shrank.
	 */
	private void notifyListViewScrolledListener(boolean scrolledUp) {
		for (ListViewScrolledListener m_listener : listViewScrolledListener) {
			m_listener.ListView__onScrolled(scrolledUp);
		}
	}
		
	private void notifyListViewScrolledToTopListener(boolean toTop) {
		for (ListViewScrolledListener m_listener : listViewScrolledListener) {
			m_listener.ListView__scrolledToTop(toTop);
		}
	}
	
	/*  Event Dispatching Mechanism  */ 
	
	private final List<ListViewItem> itemsList = new ArrayList<ListViewItem>();
	private ListViewAdapter adapter = null;
	
	/**
	 * A null argument is ignored and leaves the current items unchanged. Otherwise the contents
	 * are replaced in place, so the list reference stays the same.
	 */
	protected void setListAdapterItems(List<ListViewItem> items) {
		if (items != null) {
			itemsList.clear();
			itemsList.addAll(items);
		}
	}
	
	protected ListViewAdapter getAdapter() {
		return adapter;
	}
	
	@Override
	public void onAttach(Activity _activity) {
		super.onAttach(_activity);
		
		// Read here so it is ready before onCreateView and the blur code scale bitmaps to it.
		screenWidth = ImageUtils.getScreenWidth(_activity);
		
		fadeOut = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_out);
		fadeIn = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_in);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// An empty view as tall as getTopHeight(). It lets the background show above the first row
		// and acts as the scroll gauge for the fade.
		headerView = new View(getActivity());
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getTopHeight()));
		headerView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// scroll the list down when it is at the top
				if(getListView().getChildAt(0).getTop() == 0)
					getListView().smoothScrollBy(700, 1000);
			}
		});
        
		// The header must be added before setListAdapter. Because it is added, every list position
		// is offset by one, which onListItemClick corrects.
		getListView().addHeaderView(headerView);
		adapter = new ListViewAdapter(getListItem());
		setListAdapter(adapter);
		
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			@TargetApi(11)
			public void onScrollStateChanged(AbsListView view, int scrollState)  {
				ListView lw = getListView();

		        if (view.getId() == lw.getId()) {
		            final int currentFirstVisibleItem = lw.getFirstVisiblePosition();
		
		            if (currentFirstVisibleItem > mLastFirstVisibleItem) {
		            	notifyListViewScrolledListener(false);
		            } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
		            	notifyListViewScrolledListener(true);
		            }
		            
		            // A top of 0 on the first child counts as the top. Any offset, even within the
		            // header, reports false.
		            if (lw.getChildAt(0).getTop() == 0)
		            	notifyListViewScrolledToTopListener(true); 
		            else
		            	notifyListViewScrolledToTopListener(false); 
		         
		            // Stored after notifying so the next state change compares against this stop
		            // point.
		            mLastFirstVisibleItem = currentFirstVisibleItem;
		        }
			}
			
			@SuppressLint("NewApi")
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The header's top turns negative as it scrolls off, so alpha falls in step with
				// the scrolled fraction of the header. For example, with a height of 400 and a top
				// of -100, alpha = 1 - 100/400 = 0.75. With a top of -300 it would be 0.25, which
				// the floor below raises to 0.5.
				alpha = 1.0f - (float)(-headerView.getTop())/getTopHeight();
				if (alpha > 1 ) 
					alpha = 1.0f;
				else if (alpha <= 0.5f) 
					alpha = 0.5f; //has minimum
				
				// From API 11 on, the float overload sets opacity from 0 to 1. Below that, only
				// the int overload exists.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					img_bg_normal.setAlpha(alpha);
				}
				else
				{
					img_bg_normal.setAlpha((int)alpha);
				}	
			}
		});
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The layout must provide img__bg_normal and view_flipper, because both are looked up
		// right away.
		final View rootView = inflater.inflate(R.layout.list_view_layout, container, false);	
		
		img_bg_normal = (ImageView) rootView.findViewById(R.id.img__bg_normal);
	
		viewFlipper = (ViewFlipper)rootView.findViewById(R.id.view_flipper);
		
		// img_bg_normal is assigned above and must exist before this call, since
		// setBackgroundImage writes the bitmap into it.
		setBackgroundImage(getInitialBackgroundImageName());
		
        return rootView;
	}	
	
	/**
	 * Tries the files-directory path first, then the cache-manager path. Each path gets ".png"
	 * appended. Whichever decodes first is scaled to screenWidth with its aspect ratio kept. If
	 * neither decodes, bmpBlurred keeps its previous value.
	 */
	private synchronized void updateView(int screenWidth, String img_fileName){
	
		//First find in the filesDirectory from bundle..
		Bitmap newBlurred = BitmapFactory.decodeFile(getActivity().getFilesDir() + img_fileName + ".png");
		
		if (newBlurred != null){
			
			// Height is scaled by the same factor as width. For example, a 400x300 bitmap at a
			// 1080 screen width becomes 1080x(300*1080/400) = 1080x810.
			bmpBlurred = Bitmap.createScaledBitmap(newBlurred, screenWidth, (int)(((float)newBlurred.getHeight()*(float)screenWidth/(float)newBlurred.getWidth())), false);
		}else{
			//Then get from the Cache Manager..
			final String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(img_fileName);
			File file = new File(fileName + ".png");
			
			if(file.exists()) {
				
				newBlurred = BitmapFactory.decodeFile(file.getPath());
				
				if (newBlurred != null){
					bmpBlurred = Bitmap.createScaledBitmap(newBlurred, screenWidth, (int)(((float)newBlurred.getHeight()*(float)screenWidth/(float)newBlurred.getWidth())), false);
				}
			}
		}
	}
	
	/**
	 * Scales only the alpha channel and keeps red, green and blue. For example, alpha 200 with
	 * factor 0.5 gives Math.round(100.0) = 100.
	 */
	public int adjustAlpha(int color, float factor) {
	    final int alpha = Math.round(Color.alpha(color) * factor);
	    final int red = Color.red(color);
	    final int green = Color.green(color);
	    final int blue = Color.blue(color);
	    return Color.argb(alpha, red, green, blue);
	}
	
	/**
	 * Makes sure a blurred PNG exists and then calls updateView. A name that resolves to a
	 * drawable is blurred into the files directory. Any other name is treated as a URL whose
	 * cached file is blurred next to itself with ".png" appended. If the PNG already exists,
	 * updateView runs at once on the calling thread.
	 */
	private synchronized void generateBlurBackgroundImage(String img_fileName){
		
		// Copied into a final local so the background Runnables can capture it.
		final int screenWidthValue = screenWidth;
		// getIdentifier returns 0 when no drawable has this name. That 0 is what sends the name
		// down the cache branch.
		final int bgImgResId = getActivity().getResources().getIdentifier(img_fileName, "drawable", getActivity().getPackageName());
		
		//Img_fileName is a resource image
		if (bgImgResId != 0){
			//It is a file in resource folder
			final File blurredImage = new File(getActivity().getFilesDir() + img_fileName + ".png");
			
			if(!blurredImage.exists()) {
				
				// Decoding and blurring run on a worker thread. Only the final updateView goes
				// back to the UI thread.
				new Thread((new Runnable() {
					public void run()
					{
						// Decode the original image with less sampleSize then the default one for faster blurring effect
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Decodes at a quarter of each dimension, so there are 1/16 as many
						// pixels. For example, a 2000x1500 drawable decodes to 500x375 before
						// being scaled up to the screen width.
						options.inSampleSize = 4;
						
						Bitmap image = BitmapFactory.decodeResource(getActivity().getResources(), bgImgResId, options);
						Bitmap scaledImage = Bitmap.createScaledBitmap(image, screenWidthValue, (int)(((float)image.getHeight()*(float)screenWidthValue/(float)image.getWidth())), false);
						
						// Blurs with radius 12, and the PNG is written to disk before the UI
						// thread is asked to reload it.
						Bitmap blurredImg = Blur.fastblur(getActivity(), scaledImage, 12);
						ImageUtils.storeImage(blurredImg, blurredImage);
						// The fragment may have detached while the worker ran. In that case the
						// reload is skipped, but the stored file stays for the next call.
						if (getActivity() !=  null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateView(screenWidth, img_fileName);
								}
							});
						}
					}})).start();
			} else {
				updateView(screenWidth, img_fileName);
			}
		} else {
			//Not a resource, so look it up in the cache
			final String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(img_fileName);
			final File blurredImageFile = new File(fileName + ".png");
			
			if(!blurredImageFile.exists()) {
				Log.i("BlurImage", "no blurred image found");
				//compile the blurred image and save in disk first		
				new Thread((new Runnable() {
					public void run()
					{
						// Decode the original image with less sampleSize then the default one for faster blurring effect
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 4;
						
						// The cached original sits at the mapped filename with no suffix; its
						// blurred copy has ".png" added.
						File normalImageFile = new File(fileName);
						Bitmap image = BitmapFactory.decodeFile(normalImageFile.getPath(), options);
						if (image != null) {
							Bitmap scaledImage = Bitmap.createScaledBitmap(image, screenWidthValue, (int)(((float)image.getHeight()*(float)screenWidthValue/(float)image.getWidth())), false);
							Bitmap blurredImg = Blur.fastblur(getActivity(), scaledImage, 12);
							ImageUtils.storeImage(blurredImg, blurredImageFile);
							if (getActivity() !=  null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										updateView(screenWidth, img_fileName);
									}
								});
							}
						} else {
							// Without a cached original nothing is stored, so the next call tries
							// again.
							Log.e("XXX", "Normal Image NOT FOUND!!");
						}
					}})).start();
			} else {
				updateView(screenWidth, img_fileName);
			}	
		}
	}
	
	/**
	 * Resolves the name the same way as the blur code, first as a drawable and otherwise as a
	 * cached URL file. A null or empty name, or no attached activity, does nothing. If nothing
	 * decodes, the previous bmpNormal, if any, is shown again.
	 */
	public synchronized void setBackgroundImage(String img_fileName){
		
		if (!StringUtils.IsNullOrEmpty(img_fileName) && getActivity() != null)
		{
			// A non-zero id means a drawable of this name exists in the app package.
			int bgImgResId = getActivity().getResources().getIdentifier(img_fileName, "drawable", getActivity().getPackageName());
			
			//Img_fileName is a resource image
			if (bgImgResId != 0){
				bmpNormal = BitmapFactory.decodeResource(getResources(), bgImgResId);
			}else{
				final String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(img_fileName);
				File imageFile = new File(fileName);
				
				if (imageFile.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
					
					if (bitmap != null){
						bmpNormal = bitmap;
					}else{						
						Log.i("XXX", "Bitmap is null...");						
					}
				}else{
					Log.e("XXX", "Normal Image NOT EXISTS!!!!");
				}
			}

			if (bmpNormal != null) {
				img_bg_normal.setImageBitmap(bmpNormal);
			}
	  }
	}
	
	/**
	 * Name passed to setBackgroundImage while the view is being created, either a drawable name or
	 * a cache URL.
	 */
	protected abstract String getInitialBackgroundImageName();
	
	/**
	 * Called once in onActivityCreated to build the adapter.
	 */
	protected abstract List<ListViewItem> getListItem();
	
	/**
	 * Header height in pixels. It drives the fade ratio in onScroll and is read again by
	 * updateHeaderView.
	 */
	protected abstract int getTopHeight();
	
	@Override
	public void onListItemClick(ListView listView, View viewClicked, int position, long id)
	{
		super.onListItemClick(listView, viewClicked, position, id);
		// Only clicks on real rows reach a branch. For a header click, position - 1 is -1, and any
		// branch runs only if the adapter returns a non-null item for that index.
		ListViewItem item = (ListViewItem)getListAdapter().getItem(position - 1); // position 0 is the header view
		XMainActivity mainActivity = (XMainActivity)getActivity();
		XMainViewController mainView = (XMainViewController)mainActivity.view_main;	
		if(item != null)
		{
			if(item instanceof EntertainmentNewsSectionItem)
			{
				EntertainmentNewsSectionItem feedItem = (EntertainmentNewsSectionItem)item;
				
				EntertainmentNewsListViewController view_list = new EntertainmentNewsListViewController(mainActivity, null, feedItem.getSection().getListOfNews());
				
				// Pushes the news list onto the flipper with right-to-left slide animations.
				// Paging and the menu button are disabled until toggleFlipState pops back to the
				// list.
				viewFlipper.addView(view_list.controllerView);
		        viewFlipper.setInAnimation(getActivity(), R.anim.in_from_right);
		        viewFlipper.setOutAnimation(getActivity(), R.anim.out_to_left);
		        viewFlipper.showNext();	
		        hasChild = true;
		        
		        mainView.viewPager.setPagingEnabled(false);
		        mainView.setMenuButtonClickable(false);
		        
			}
			else if(item instanceof StationShowFeedItem)
			{
				StationShowFeedItem showView = (StationShowFeedItem)item;
				StationShowFeedItemDetails view = new StationShowFeedItemDetails(mainActivity, LayoutInflater.from(getActivity()).inflate(RadioactiveApp.shared.getLayoutIdForName("station_feed_item_details"), null), showView.getShow());	

				//GTM: datalayer events
				mainActivity.mDatalayer.push(GTMTags.createShowSelectTags(((StationShowFeedItem)item).getShow().getTitle()));
				//Krux
				mainActivity.getKruxTracker().trackPageView("Shows",GTMTags.createShowSelectBundles(showView.getShow().getTitle()),null);
				//Adobe
				mainActivity.pushAdobeTag(GTMTags.createShowSelectTags_Adobe(((StationShowFeedItem)item).getShow().getTitle()));
				//Lotame
				if(mainActivity.getLotameHTTP() != null) {
					mainActivity.getLotameHTTP().add("seg", GTMTags.triggerShowSelectTags_Lotame(showView.getShow().getTitle()));
					mainActivity.getLotameHTTP().bcpAsync();
				}
				
				viewFlipper.addView(view.controllerView);
		        viewFlipper.setInAnimation(getActivity(), R.anim.in_from_right);
		        viewFlipper.setOutAnimation(getActivity(), R.anim.out_to_left);
		        viewFlipper.showNext();	
		        hasChild = true;
	        	
		        mainView.viewPager.setPagingEnabled(false);
		        mainView.setMenuButtonClickable(false);
	        }
			else if(item instanceof NowTrendingItem)
			{
				// Navigates the main view instead of pushing onto the flipper, so hasChild stays
				// unchanged.
				mainView.doNavigation(mainView.APP_PAGE_NOW_TRENDING);
			}
			else if(item instanceof ContestAndPromoFeedItem)
			{
				ContestAndPromoFeedItem feedItem = (ContestAndPromoFeedItem)item;
				String formUrl = feedItem.getItem().getFormUrl();
				
				// Without a form URL the click does nothing. Without a title the browser still
				// opens, but no tracking is sent.
				if(!StringUtils.IsNullOrEmpty(formUrl)) {
					if (!StringUtils.IsNullOrEmpty(feedItem.getItem().getTitle())){
						//GTM: datalayer events
						mainActivity.mDatalayer.push(GTMTags.createContestSelectTags(feedItem.getItem().getTitle()));
						//Krux
						mainActivity.getKruxTracker().trackPageView("Contests",GTMTags.createContestSelectBundles(feedItem.getItem().getTitle()),null);
						//Adobe
						mainActivity.pushAdobeTag(GTMTags.createContestSelectTags_Adobe(feedItem.getItem().getTitle()));
						//Lotame
						if(mainActivity.getLotameHTTP() != null) {
							mainActivity.getLotameHTTP().add("seg", GTMTags.triggerContestSelectTags_Lotame(feedItem.getItem().getTitle()));
							mainActivity.getLotameHTTP().bcpAsync();
						}
					}
	        		Intent webIntent = new Intent(Intent.ACTION_VIEW);
	        		webIntent.setData(Uri.parse(formUrl));
	        		mainActivity.startActivity(webIntent);
	        	}
			}		
			else if(item instanceof VideoFeedHeaderItem)
			{
				VideoFeedHeaderItem feedItem = (VideoFeedHeaderItem)item;
				
				VideoFeedsListViewController videoView = new VideoFeedsListViewController(mainActivity, feedItem.getListOfVideos());
				viewFlipper.addView(videoView.controllerView);
		        viewFlipper.setInAnimation(getActivity(), R.anim.in_from_right);
		        viewFlipper.setOutAnimation(getActivity(), R.anim.out_to_left);
		        viewFlipper.showNext();	
		        hasChild = true;
		        
		        mainView.viewPager.setPagingEnabled(false);
		        mainView.setMenuButtonClickable(false);				
			}
			else if(item instanceof StationStreamItem)
			{
				StationStreamItem streamItem = (StationStreamItem)item;
				String stationId = streamItem.getStation().id;
				// An empty station id skips both the selection and the tracking.
				if(!StringUtils.IsNullOrEmpty(stationId)) {
					mainView.Stations__onStationSelected(stationId);
					
					//GTM: datalayer events
					mainActivity.mDatalayer.push(GTMTags.createStationSelectTags(stationId));
					//Krux
					mainActivity.getKruxTracker().trackPageView("Stations",GTMTags.createStationSelectBundles(stationId),null);
					//Adobe
					mainActivity.pushAdobeTag(GTMTags.createStationSelectTags_Adobe(stationId));
					//Lotame
					if(mainActivity.getLotameHTTP() != null) {
						mainActivity.getLotameHTTP().add("seg", GTMTags.triggerStationSelectTags_Lotame(stationId));
						mainActivity.getLotameHTTP().bcpAsync();
					}
				}
			}
			else if(item instanceof ScribbleLiveEventView)
			{
				ScribbleLiveEventView feedItem = (ScribbleLiveEventView)item;
				
				// The event's URL is opened. Without it only a toast is shown.
				if(!StringUtils.IsNullOrEmpty(feedItem.getScribbleLiveEvent().getEventUrl())) {
					Intent webIntent = new Intent(Intent.ACTION_VIEW);
	        		webIntent.setData(Uri.parse(feedItem.getScribbleLiveEvent().getEventUrl()));
	        		mainActivity.startActivity(webIntent);
	        		
	        		//GTM: datalayer events
	        		mainActivity.mDatalayer.push(GTMTags.createLiveEventSelecTags(feedItem.getScribbleLiveEvent().getEventName()));
	        		//Krux
	        		mainActivity.getKruxTracker().trackPageView("Live Events",GTMTags.createLiveEventSelectBundles(feedItem.getScribbleLiveEvent().getEventName()),null);
	        		//Adobe
	        		mainActivity.pushAdobeTag(GTMTags.createLiveEventSelecTags_Adobe(feedItem.getScribbleLiveEvent().getEventName()));
	        		//Lotame
	        		if(mainActivity.getLotameHTTP() != null) {
	        			mainActivity.getLotameHTTP().add("seg", GTMTags.triggerLiveEventsSelectTags_Lotame(feedItem.getScribbleLiveEvent().getEventName()));
	        			mainActivity.getLotameHTTP().bcpAsync();
	        		}
				} else {
					Toast.makeText(getActivity(), mainActivity.themesManager.getText("lbl_event_not_opened"), Toast.LENGTH_SHORT).show();
				}
			}	
			else if (item instanceof InMobiAdFeedItem)
			{
				InMobiAdFeedItem feedItem = (InMobiAdFeedItem)item;
				
				// Opens the click-through URL only when one is present. This branch sends no
				// tracking.
				if(!StringUtils.IsNullOrEmpty(feedItem.getItem().getAdsClickthruUrl())) {
					Intent webIntent = new Intent(Intent.ACTION_VIEW);
	        		webIntent.setData(Uri.parse(feedItem.getItem().getAdsClickthruUrl()));
	        		mainActivity.startActivity(webIntent);
				}			
			}
		}
	}
	
	/**
	 * Returns 75% of the default display height, truncated to an int. For example, 1920 gives
	 * 1440.
	 */
	public int getTop(){
		WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int height = (int) (display.getHeight()*0.75); //75% of the display height
		return height;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		//Recycle the bitmaps once the view is gone
		if (bmpBlurred != null) {
			bmpBlurred.recycle();
			bmpBlurred= null;
		}
		
		if (bmpNormal != null) {
			bmpNormal.recycle();
			bmpNormal = null;
		}
		
		img_bg_normal.setImageBitmap(null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		((XMainViewController) ((XMainActivity) getActivity()).view_main).removeDFPBannerAdsListener(bannerAdsListener);
		
		//Recycle the bitmaps once the fragment is gone
		if (bmpBlurred != null) {
			bmpBlurred.recycle();
			bmpBlurred= null;
		}

		if (bmpNormal != null) {
			bmpNormal.recycle();
			bmpNormal = null;
		}
		
		img_bg_normal.setImageBitmap(null);
	}
	
	/**
	 * Returns true only when a pushed view was popped. With a single child, which is the list, it
	 * only resets hasChild and returns false. With no flipper, nothing changes.
	 */
	public boolean toggleFlipState() {
		boolean flipped = false;
		XMainActivity mainActivity = (XMainActivity)getActivity();
		XMainViewController mainView = (XMainViewController)mainActivity.view_main;	
		
		if(viewFlipper != null) {
			if (viewFlipper.getChildCount() == 1) {
				hasChild = false;
			} else if(viewFlipper.getChildCount() > 1) {
			   	viewFlipper.setInAnimation(mainActivity, R.anim.in_from_left);
				viewFlipper.setOutAnimation(mainActivity, R.anim.out_to_right);
				
				// Taken before showPrevious, because afterwards getCurrentView returns the view
				// being revealed. The old view is removed only after the flip so its exit
				// animation has a view to run on.
				View currentView = viewFlipper.getCurrentView();
				viewFlipper.showPrevious();
				viewFlipper.removeView(currentView);
				
				// Back at the root list, paging and the menu button are unlocked again. Deeper
				// stacks stay locked.
				if(viewFlipper.getChildCount() == 1) {
					mainView.viewPager.setPagingEnabled(true);			
			        mainView.setMenuButtonClickable(true);  
			        hasChild = false;
				} else {
					hasChild = true;
				}
				
				flipped = true;
			}
		}
		return flipped;
	}
	
	public boolean hasChild() {
		return hasChild;
	}
	
	public ViewFlipper getViewFlipper() {
		return viewFlipper;
	}
	
	public void updateHeaderView() {
		// A non-null headerView means onActivityCreated ran, so getAdapter() is set by then.
		if (getListView() != null && headerView != null) {
			getListView().removeHeaderView(headerView); //re-added below so the header height is recalculated
			
			// Gives the header a new height from getTopHeight(), so the fade ratio in onScroll
			// uses the updated value too.
			headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getTopHeight()));
	        
			getListView().addHeaderView(headerView);
			getAdapter().notifyDataSetChanged();
		}
	}
	
	
}
