package views.podcasts;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;

import net.misalia.api.StationPodcastCategoryItem;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

/**
 * One controller per category item shows a thumbnail and title. Each instance registers with the
 * service itself so that it can pick up its own thumbnail download.
 */
public class PodcastCategoryItemViewController extends RadioactiveViewController {

	private 	final StationPodcastCategoryItem item;

	private final 		ImageView		img_albumArt;
	private final 		TextView   lbl_title;
	private final 		View    view_gap;
	private Drawable 	defaultImage;  
	private HashSet<String> 		downloadingThumbnailUrls 	= new HashSet<String>();

	public PodcastCategoryItemViewController( RadioactiveActivity 		_mainActivity, 
			StationPodcastCategoryItem item) 
	{

		super("PodcastCagetory", 
				_mainActivity,   
				LayoutInflater.from(_mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("podcast_category_item"), null),
				null); 

		this.item = item;

		img_albumArt    = findImageViewByName("podcast_category_item__img_albumArt");
		lbl_title    = findTextViewByName("podcast_category_item__lbl_title");
		view_gap = findViewByName("gap");
		view_gap.setVisibility(View.VISIBLE);

		mainActivity.service.registerListener(this);
	}


	@Override
	public void applyTheme() {
		super.applyTheme();
		// The pending set is reset on each theme pass, so only the download started by this pass
		// updates the image.
		downloadingThumbnailUrls.clear();
		ThemesManager themesManager = mainActivity.themesManager;
		defaultImage = themesManager.getImageDrawable("default__podcast_img_140px");

		// Find the thumbnail and set the image
		String thumbnailUrl = this.item.getItemThumbnailUrl();
		if (!StringUtils.IsNullOrEmpty(thumbnailUrl))
		{
			// Check if the thumbnailUrl is exist 
			String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(thumbnailUrl);
			// If the cache gives no filename, nothing is set and the image view keeps its previous
			// drawable, not the default.
			if (!StringUtils.IsNullOrEmpty(fileName))
			{
				Drawable img = RadioactiveCacheManager.GetFileDrawable(fileName, true);
				if (img != null) {
					img_albumArt.setImageDrawable(img);
				}
				else {
					// Download the thumbnailUrl
					mainActivity.service.doDownloadAndStoreToCache(thumbnailUrl, true);
					// Put this in a holding set
					// When the service is returned the downloaded image we can check for this url 
					// to determine whether to update the artwork picture.
					downloadingThumbnailUrls.add(thumbnailUrl);
				}
			}
		}
		else {
			img_albumArt.setImageDrawable(defaultImage);
		}
		lbl_title.setText(item.getItemTitle());
		themesManager.themeTextLabel(lbl_title, "lbl_common_text_white");
	}


	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String URL, boolean bCompletedWithError) {
		// Other controllers' downloads are reported here too, so only URLs this item requested are
		// acted on. If a download completes but cannot be decoded, the default image is shown.
		if (!bCompletedWithError && this.downloadingThumbnailUrls.contains(URL)) {
			// If the downloaded picture url is in one of the item's image, just set the image again
			Drawable img = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(URL), true);
			if (img != null) {
				img_albumArt.setImageDrawable(img);
			}
			else {
				img_albumArt.setImageDrawable(defaultImage);
			}
		}
	}




}
