/*
 * Builds the screen for one podcast list: a banner with the list's album art and title, and one
 * clickable item view for each podcast. Clicking an item pushes a new details view onto the view
 * flipper, then copies that podcast's title and thumbnail into the banner. The banner art comes
 * from the cache file for its URL when that file exists. Otherwise a download is requested and the
 * URL is recorded, so that the service's completion callback can swap the image in later. The
 * constructor registers this controller with the service, and applyTheme fills the banner.
 */
package views.podcasts;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.HashSet;

import net.misalia.R;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

public class PodcastsListViewController extends RadioactiveViewController{
	private ViewFlipper podcasts_list_viewFlipper = null;
	/**
	 * URLs of banner images this controller asked the service to download; the completion callback
	 * ignores any URL not in this set.
	 */
	private final HashSet<String> downloadingThumbnails = new HashSet<String>();
	//items
	private final PodcastsList listOfPodcasts;
	//ui_control
	private final ScrollView scrollView;
	private final ImageView img_banner_albumArt ;
	private final ImageView img_banner_background;
	private final TextView lbl_banner_title ;
	private final TextView lbl_banner_desc ;
	//images
	private Drawable defaultImage = null;
	
	public PodcastsListViewController(RadioactiveActivity _mainActivity, PodcastsList item){
		// The podcasts_list_layout layout is inflated and handed to the base class, and the
		// findViewByName lookups below search inside it.
		super("PodcastCagetory", _mainActivity, ((LayoutInflater.from(_mainActivity)).inflate(RadioactiveApp.shared.getLayoutIdForName("podcasts_list_layout"), null)), null);
		// set list 
		this.listOfPodcasts = item;
		downloadingThumbnails.clear();
		//get UI fields
		scrollView = (ScrollView)findViewByName("podcasts_list__scrollview");
		img_banner_albumArt = findImageViewByName("podcast_banner__img_albumart");
		img_banner_background = findImageViewByName("podcast_banner__img_background");
		lbl_banner_title = findTextViewByName("podcast_banner__lbl_title");
		lbl_banner_desc = findTextViewByName("podcast_banner__lbl_description");
		this.podcasts_list_viewFlipper      = (ViewFlipper)findViewByName("podcasts_list__view_flipper");
		// Item views are appended to this view, so the layout must declare it as a ViewGroup or
		// the cast below fails.
		final View view = findViewByName("podcasts_list__item_layout");
		//create items
		
		if (listOfPodcasts.getPodcastsListItem() != null) for (PodcastItem podcast : listOfPodcasts.getPodcastsListItem()) {
			final PodcastItemViewController podcastItemView = new PodcastItemViewController(mainActivity, podcast);
			podcastItemView.controllerView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The work is posted to the activity's handler, so the flipper and banner
					// change in a later step after the click handler returns.
					mainActivity.mHandler.post(new Runnable(){
						@Override
						public void run() {
							
							// Scrolling to the top first makes the details view start at its
							// beginning, with the banner in sight.
							scrollView.scrollTo(0, 0);
							final PodcastItemDetailsViewController itemDetailsView = new PodcastItemDetailsViewController(mainActivity, podcast);
							// Each click appends a new details view, and showNext moves to it with
							// a slide in from the right.
							podcasts_list_viewFlipper.addView(itemDetailsView.controllerView);
							podcasts_list_viewFlipper.setInAnimation(mainActivity, R.anim.in_from_right);
							podcasts_list_viewFlipper.setOutAnimation(mainActivity, R.anim.out_to_left);
							podcasts_list_viewFlipper.showNext();
							
							// The banner text and image are replaced only when the podcast
							// supplies a non-empty value; otherwise the previous ones stay.
							if(!StringUtils.IsNullOrEmpty(podcast.getPodcastTitle())){
								setDescription(podcast.getPodcastTitle());
							}
			                if(!StringUtils.IsNullOrEmpty(podcast.getPodcastThumbnailUrl())){
			                	setImage(podcast.getPodcastThumbnailUrl());
			                }
						}
						
					});
					
				}
				
			});
			((ViewGroup) view).addView(podcastItemView.controllerView);
		}
		mainActivity.service.registerListener(this);
	}
	
	/**
	 * Album art rules: with no URL, the default image is shown; if a cached file exists, it is
	 * decoded, with the default image used if decoding fails; if there is no cached file, a
	 * download is requested and the view keeps its current image until the callback runs.
	 */
	public void applyTheme(){
		super.applyTheme();
		final ThemesManager themesManager = mainActivity.themesManager;
		defaultImage = themesManager.getImageDrawable("default__img_shows_610px");
		final String albumArtUrl = listOfPodcasts.getPodcastsListThumbnailUrl();
		if(!StringUtils.IsNullOrEmpty(albumArtUrl)){
			final String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(albumArtUrl);
			File imageFile = new File(fileName);
			if(imageFile.exists()){
				Drawable img = RadioactiveCacheManager.GetFileDrawable(fileName, true);
				if(img != null){
					img_banner_albumArt.setImageDrawable(img);
				}else{
					img_banner_albumArt.setImageDrawable(defaultImage);
				}
			}else{
				mainActivity.service.doDownloadAndStoreToCache(albumArtUrl, true);
				downloadingThumbnails.add(albumArtUrl);
			}
		}else{
			img_banner_albumArt.setImageDrawable(defaultImage);
		}
		img_banner_background.setImageDrawable(themesManager.getImageDrawable("podcast__shade"));
		lbl_banner_title.setText(listOfPodcasts.getPodcastsListTitle());
		themesManager.themeTextLabel(lbl_banner_title, "lbl_common_text_white");
	}
	
	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
		if((!bCompletedWithError)&&(downloadingThumbnails.contains(fileUrl))){
			Drawable img = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(fileUrl), true);
			if(img != null){
				img_banner_albumArt.setImageDrawable(img);
			}else{
				img_banner_albumArt.setImageDrawable(defaultImage);
			}
		}
		
	}
	
	public ViewFlipper getPodcastsListViewFlipper(){
		return this.podcasts_list_viewFlipper;
	}
	
	public void setDescription(String string)
	{
		lbl_banner_desc.setText(string);
        mainActivity.themesManager.themeTextLabel(lbl_banner_desc, "lbl_common_text_white");
	}
	
	/**
	 * A null argument falls back to the list's own thumbnail URL. If the cached file does not
	 * decode, the current image is kept. This method requests no download, so it only shows images
	 * that are already in the cache.
	 */
	public void setImage(String string)
	{                         
	    if (string == null)
	    {
	        String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(this.listOfPodcasts.getPodcastsListThumbnailUrl());
	        Drawable img = RadioactiveCacheManager.GetFileDrawable(fileName, true);
	        if (img != null)
	        {
	            img_banner_albumArt.setImageDrawable(img);
	        }
	    }
	    else
	    {
	        String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(string);
	        Drawable img = RadioactiveCacheManager.GetFileDrawable(fileName, true);
	        if (img != null)
	        {
	        	img_banner_albumArt.setImageDrawable(img);
	        }  
	    }
	}
	 	
}
