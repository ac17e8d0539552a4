/*
 * Builds the photos screen as a list fragment: a title row, one row per stored photo section, and
 * a native ad row added near the top if an ad request succeeds. Thumbnails and background images
 * missing from the file cache are requested from the activity's service. The fragment registers as
 * a service listener so that finished downloads refresh the list or feed the background rotation.
 * The first available background is shown directly; once two or more are available, an inner timer
 * cycles them every thirty seconds. Clicking a section slides in an albums list in the view
 * flipper and locks paging and the menu button.
 */
package views.photos;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;
import com.lotame.android.CrowdControl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.misalia.R;
import net.misalia.XApplication;
import net.misalia.XMainActivity;
import net.misalia.XMainViewController;
import net.misalia.XPrefs;
import net.misalia.api.InMobiNativeAdObj;
import net.misalia.api.PhotoSection;
import net.misalia.gtm.GTMTags;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.utils.StringUtils;

import views.BlurEffectListFragment;
import views.InMobiAdFeedItem;
import views.listeners.DFPBannerAdsListener;
import views.listeners.PhotoSectionItemListener;
import views.listview.CommonTitle;
import views.listview.ListViewItem;

public class PhotosViewController extends BlurEffectListFragment{
	/**
	 * Set through newInstance or setMainActivity before onCreate runs; the lifecycle methods
	 * dereference it and cast it to XMainActivity.
	 */
	private RadioactiveActivity mainActivity;
	
	/**
	 * Rows handed to the adapter by getListItem, in the order title, then sections, with any ad
	 * inserted at index 1 or 2; cleared when the view or the fragment is destroyed.
	 */
	private final List<ListViewItem> viewsList = new ArrayList<ListViewItem>();
	private ArrayList<PhotoSection> listOfPhotoSections = new ArrayList<PhotoSection>();
	
	private ChangeBackgroundImageScheduler changeBackgroundImageScheduler = null;
	
	/**
	 * Last URL picked by the rotation timer.
	 */
	private String backgroundImageUrl = null;
	
	/**
	 * Background URLs whose files are cached, without duplicates, in the order they became
	 * available; the timer cycles through this list.
	 */
	private final List<String> backgroundImageUrlsForRotation = new ArrayList<String>();
	/**
	 * Background URLs requested for download, so a completed download can be told apart from a
	 * thumbnail.
	 */
	private final HashSet<String> downloadingBackgroundImageUrls = new HashSet<String>();
	
	/**
	 * True while the rotation timer runs, so a later image does not restart it.
	 */
	private boolean schedulerStarted = false;
	
	/**
	 * Section and ad thumbnail URLs whose completed download should trigger an adapter refresh.
	 */
	private final HashSet<String> downloadingThumbnailUrls = new HashSet<String>();
	
	private PhotoSectionAlbumsListViewController albumsListView = null;
	
	/**
	 * True between onCreateView and onDestroyView; it guards header updates and starting rotation
	 * from the download callback.
	 */
	private boolean contentViewCreated = false;
	
	/**
	 * Theme image name used unless a stored background is already cached.
	 */
	private String initialBackgroundImage = "common__bg_photo";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		contentViewCreated = true;
		
		// Only the first stored background is considered, and only if its file is already cached,
		// so the initial image never waits on a download.
		if(!XPrefs.sharedXPrefs().getAllPhotosBackgrounds().isEmpty()) {
			String newInitialBackgroundImage = XPrefs.sharedXPrefs().getAllPhotosBackgrounds().get(0);
			if(!StringUtils.IsNullOrEmpty(newInitialBackgroundImage)) {
				if(RadioactiveCacheManager.IsFileExistFromUrl(newInitialBackgroundImage)) {
					initialBackgroundImage = newInitialBackgroundImage;
				}
			}
		}
		
		return(super.onCreateView(inflater, container, savedInstanceState));
		
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((XMainActivity)this.mainActivity).mDatalayer.push(GTMTags.createOpenScreenTags("Photos"));
		((XMainActivity)this.mainActivity).getKruxTracker().trackPageView("Photos", GTMTags.createOpenScreenBundles("Photos"), null);
		((XMainActivity)this.mainActivity).pushAdobeTag(GTMTags.createOpenScreenTags_Adobe("Photos"));
		
		// Segment data is sent only when the activity provides a client.
		CrowdControl ccHttp = ((XMainActivity)this.mainActivity).getLotameHTTP();
		if(ccHttp != null) {
			ccHttp.add("seg", GTMTags.triggerOpenScreenTags_Lotame("Photos"));
			ccHttp.bcpAsync();
		}
		
		((XMainViewController) this.mainActivity.view_main).addDFPBannerAdsListener(bannerAdsListener = new DFPBannerAdsListener() {
			@Override
			public void View__viewClicked(RadioactiveViewController sender, View v) {
			}
					
			@Override
			public void View__closeChild(RadioactiveViewController sender) {
			}		
					
			@Override
			public void DFPBannerAdsListener__onBannerAdAvailable(boolean bAdAvailable) {
				// The header is rebuilt only when an ad is available and there is a view to
				// update.
				if(bAdAvailable && PhotosViewController.this.contentViewCreated) {
					PhotosViewController.this.updateHeaderView();
				}
			}
		});
		
		this.listOfPhotoSections.clear();
		// The field is replaced by whatever the prefs return; the loop below checks it for null
		// before iterating.
		this.listOfPhotoSections = XPrefs.sharedXPrefs().getAllPhotos();
	
		this.downloadingThumbnailUrls.clear();
		
		CommonTitle view_title = new CommonTitle(this.mainActivity, this.mainActivity.themesManager.getText("lbl_title_photos"));
		viewsList.add(view_title);
		
		// The native ad is requested only when an ad id is configured; without one, the list holds
		// just the title and the sections.
		String inmobi_id = XApplication.shared.getString("inmobi_ads_id");
		if(!StringUtils.IsNullOrEmpty(inmobi_id)) {
			InMobi.initialize(getActivity(), inmobi_id);
			IMNative inMobiNativeAd = new IMNative(new IMNativeListener() {
				@Override
				public void onNativeRequestSucceeded(IMNative ad)  {
					if(ad != null && !StringUtils.IsNullOrEmpty(ad.getContent())) {
						try {
							JSONObject adObj = new JSONObject(ad.getContent());
							InMobiNativeAdObj adItem = new InMobiNativeAdObj(adObj);
							if(adItem.isValid()) {
								final String adImageUrl = adItem.getAdsImageUrl();
								// Tracked so that the completion callback refreshes the row once
								// the ad image is cached.
								downloadingThumbnailUrls.add(adImageUrl);
								mainActivity.service.doDownloadAndStoreToCache(adImageUrl, true);
								
								InMobiAdFeedItem view_ad = new InMobiAdFeedItem(mainActivity, adItem);
								
								// The ad goes after the title and the first section when sections
								// exist, and otherwise right after the title. Math.min clamps the
								// index to the end of a shorter list; for example, with only the
								// title present (size 1), the ad lands at index 1 either way.
								if(PhotosViewController.this.listOfPhotoSections != null && PhotosViewController.this.listOfPhotoSections.size() > 0) {
									viewsList.add(Math.min(2, viewsList.size()), view_ad);
								} else {
									viewsList.add(Math.min(1, viewsList.size()), view_ad);
								}
								PhotosViewController.this.getAdapter().notifyDataSetChanged();
							}
						} catch (JSONException e) {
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
		
		if(this.listOfPhotoSections != null) {
			for (final PhotoSection photoSection : this.listOfPhotoSections) {
				if (!StringUtils.IsNullOrEmpty(photoSection.getPhotoSectionThumbnailUrl())) {
					// check if thumbnail exists, else add to download list
					File thumbnail = new File(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(photoSection.getPhotoSectionThumbnailUrl()));
					// Only missing thumbnails are requested; cached ones are drawn directly by the
					// rows.
					if(!thumbnail.exists()) {
						this.mainActivity.service.doDownloadAndStoreToCache(photoSection.getPhotoSectionThumbnailUrl(), true);
						this.downloadingThumbnailUrls.add(photoSection.getPhotoSectionThumbnailUrl());
					} 
				}
				
				PhotoSectionItem header = new PhotoSectionItem(mainActivity, photoSection);
				header.addPhotoSectionItemListener(new PhotoSectionItemListener() {
					
					@Override
					public void View__viewClicked(RadioactiveViewController sender, View v) {
					}
					
					@Override
					public void View__closeChild(RadioactiveViewController sender) {
					}
					
					@Override
					public void PhotoSectionItem__onItemClicked(PhotoSection photoSection) {
						if(photoSection != null) {
							// Each click builds a new albums controller from the clicked section,
							// pushes its view onto the flipper and slides it in from the right.
							albumsListView = new PhotoSectionAlbumsListViewController(mainActivity, photoSection.getListOfAlbums());
							getViewFlipper().addView(albumsListView.controllerView);
							getViewFlipper().setInAnimation(PhotosViewController.this.getActivity(),
									R.anim.in_from_right);
							getViewFlipper().setOutAnimation(PhotosViewController.this.getActivity(),
									R.anim.out_to_left);
							
							getViewFlipper().showNext();
							// Marks that a child view is open; paging and the menu button are
							// disabled while it is shown.
							hasChild = true;
							((XMainViewController)mainActivity.view_main).viewPager.setPagingEnabled(false);
							((XMainViewController)mainActivity.view_main).navbarViewController.setMenuButtonClickable(false);
						}
					}
				});
				viewsList.add(header);
			}
		}
		
		// Registered after the rows exist so that download completions can refresh them;
		// unregistered in onDestroy.
		this.mainActivity.service.registerListener(this);
		
		// Must exist before downloadImage runs below, because cached backgrounds may start
		// rotation immediately.
		if (this.changeBackgroundImageScheduler == null) {
			changeBackgroundImageScheduler = new ChangeBackgroundImageScheduler();
		}
		
		// Posted to the handler so that the background lookups run after onCreate returns.
		this.mainActivity.mHandler.post(new Runnable() {

			@Override
			public void run() {
				if(!XPrefs.sharedXPrefs().getAllPhotosBackgrounds().isEmpty()) {
					for (String backgroundUrl : XPrefs.sharedXPrefs().getAllPhotosBackgrounds()) {
						downloadImage(backgroundUrl);
					}
				}
			}
		});
	}
	
	public static final PhotosViewController newInstance(RadioactiveActivity mainActivity) {
		PhotosViewController vc = new PhotosViewController();
		vc.setMainActivity(mainActivity);
		return(vc);
	}
   
	public void setMainActivity(RadioactiveActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	/**
	 * albumsListView is assigned only when a section is clicked, so call this after that.
	 */
	public ViewFlipper getPhotoAlbumsViewFlipper() {
		return albumsListView.getAlbumsListViewFlipper();
	}
	
	@Override
	public void RadioactiveService__onServiceConnected() {
	}

	@Override
	public void RadioactiveService__onServiceDisconnected() {
	}

	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
		// Failed downloads are ignored: there is no refresh, and the URL never joins the rotation.
		if (!bCompletedWithError) {
			if(this.downloadingThumbnailUrls.contains(fileUrl)) {
				this.getAdapter().notifyDataSetChanged();
			}
			if(this.downloadingBackgroundImageUrls.contains(fileUrl)) {
				if(!this.backgroundImageUrlsForRotation.contains(fileUrl))this.backgroundImageUrlsForRotation.add(fileUrl);
				// Rotation starts only with two or more images and a live view; with exactly one
				// image, it is set directly. For example, the first completed background is shown
				// at once, and the second starts the timer.
				if(this.backgroundImageUrlsForRotation.size() > 1 && !this.schedulerStarted && contentViewCreated) {
					this.changeBackgroundImageScheduler.startBackgroundChangingScheduler();
				} else if(this.backgroundImageUrlsForRotation.size() == 1){
					this.setBackgroundImage(fileUrl);
				}
			}
		}
	}

	@Override
	public void RadioactiveService__onStationChanged(Station musicStation) {
	}
	
	@Override
	public void RadioactiveService__onStartPlayback(Station musicStation) {
	}

	@Override
	public void RadioactiveService__onStartPlayback(AudioFileInformation af) {
	}

	@Override
	public void RadioactiveService__onStopPlayback() {
	}

	@Override
	public void RadioactiveService__onStopAudioFilePlayback() {
	}

	@Override
	public void RadioactiveService__onPauseAudioFilePlayback() {
	}

	@Override
	public void RadioactiveService__onResumeAudioFilePlayback() {
	}

	@Override
	public void RadioactiveService__onAudioStreamStart(boolean bStreamSeekedOldEvent, Station station) {
	}

	@Override
	public void RadioactiveService__onAudioStreamStop(boolean bStreamSeekedOldEvent, Station station, int nStreamLengthInSeconds) {
	}
	
	@Override
	public void RadioactiveService__onStopTimerActivated() {
	}

	@Override
	public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult adParseResult) {
	}

	@Override
	public void RadioactiveService__onSongUpdate(Song sd) {
	}

	@Override
	public void RadioactiveService__onMusicStatusUpdate(int resourceIdOfStatus, String optionalString) {
	}

	@Override
	public void RadioactiveService__onMusicBufferStatusUpdate(int percentFilled) {
	}
	
	@Override
	public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(int currentPositionInMilliseconds) {
	}			
	
	@Override
	public void RadioactiveService__onMusicTotalDurationUpdate(int totalDurationInMilliseconds) {
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.contentViewCreated = false;
		if(this.changeBackgroundImageScheduler != null) {
			// Stops the rotation together with the view so that no background changes are posted
			// while it is gone.
			this.changeBackgroundImageScheduler.stopBackgroundChangingScheduler();
		}
		viewsList.clear();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerListener call in onCreate.
		mainActivity.service.unregisterListener(this);
		if(this.changeBackgroundImageScheduler != null) {
			this.changeBackgroundImageScheduler.stopBackgroundChangingScheduler();
		}
		viewsList.clear();
	}
	
	/**
	 * Cycles backgroundImageUrlsForRotation on a java.util.Timer and posts each change to the
	 * activity's handler, because timer tasks run on the timer's own thread.
	 */
	private class ChangeBackgroundImageScheduler {
		private Timer changeTimer;
		/**
		 * Index of the next image; it is kept across restarts and wrapped to 0 when it reaches the
		 * list size.
		 */
		private int currentIndex = 0;
		
		public ChangeBackgroundImageScheduler() {
		}
		
		public void startBackgroundChangingScheduler() {
			// Stopping first keeps at most one timer running; a cancelled Timer cannot be reused,
			// so a new one is created.
			stopBackgroundChangingScheduler();
			schedulerStarted = true;
			
			changeTimer = new Timer();
			TimerTask changeImageProcess = new TimerTask() {
				@Override
				public void run() {
					mainActivity.mHandler.post(new Runnable() {
						@Override
						public void run() {
							// With three URLs, the ticks show indices 0, 1 and 2; then
							// currentIndex 3 is reset to 0 and the cycle repeats.
							if(currentIndex < backgroundImageUrlsForRotation.size()) {
								backgroundImageUrl = backgroundImageUrlsForRotation.get(currentIndex);
							} else {
								currentIndex = 0;
								backgroundImageUrl = backgroundImageUrlsForRotation.get(currentIndex);
							}
							setBackgroundImage(backgroundImageUrl);
							currentIndex++;
						}
					});
				}
			};
			// The first change comes after 30 seconds, then one every 30 seconds.
			changeTimer.scheduleAtFixedRate(changeImageProcess, 30*1000, 30*1000);
		}
		
		public void stopBackgroundChangingScheduler() {
			if(changeTimer != null) {
				changeTimer.cancel();
				changeTimer.purge();
				// The flag is cleared only when a timer existed, which lets the next qualifying
				// image start rotation again.
				PhotosViewController.this.schedulerStarted = false;
			}
		}
	}
						
	/**
	 * Cached images go straight into the rotation under the same one-or-many rule as the download
	 * callback; missing ones are requested and tracked so that the callback handles them later.
	 */
	public void downloadImage(String image_url) {
		if (!StringUtils.IsNullOrEmpty(image_url)) {
			String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(image_url);
			File f = new File(fileName);
			if (!f.exists()) {
				this.mainActivity.service.doDownloadAndStoreToCache(image_url, true);
				this.downloadingBackgroundImageUrls.add(image_url);
			} else {
				if(!this.backgroundImageUrlsForRotation.contains(image_url))this.backgroundImageUrlsForRotation.add(image_url);
				if(this.backgroundImageUrlsForRotation.size() > 1 && !this.schedulerStarted) {
					this.changeBackgroundImageScheduler.startBackgroundChangingScheduler();
				} else if(this.backgroundImageUrlsForRotation.size() == 1){
					this.setBackgroundImage(image_url);
				}
			}
		}
	}

	@Override
	protected int getTopHeight() {
		WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
				
		// The top area is 80% of the display height, or 70% when a banner ad is shown; for
		// example, a 1920 px display gives 1536, or 1344 with a banner.
		double heightModifier = 0.8;
				
		if(((XMainViewController) this.mainActivity.view_main).hasBannerAd()) {
			heightModifier -= 0.1;
		}
		
		int height = (int)(display.getHeight()*heightModifier);
		return height;
	}

	@Override
	protected List<ListViewItem> getListItem() {
		return viewsList;
	}

	@Override
	protected String getInitialBackgroundImageName() {
		return initialBackgroundImage;
	}
}
