/*
 * Detail view for one radio show: fills an image and two labels from the show and loads the banner
 * from the cache, downloading it first when the file is missing. The constructor registers the
 * controller with the service; applyTheme starts any download and records its URL, so the
 * download-completed callback reacts only to that banner. Title and description are set only when
 * non-empty.
 */
package views.showsanddjs;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;

import net.misalia.api.RadioShow;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

public class StationShowFeedItemDetails extends RadioactiveViewController{
	private final RadioShow show;
	private final ImageView img_albumArt;
	private final TextView lbl_title;
	private final TextView lbl_desc;
	/**
	 * Banner URLs that this controller started downloading; reset on each applyTheme.
	 */
	private HashSet<String> downloadingImageUrls = new HashSet<String>();
	
	public StationShowFeedItemDetails(RadioactiveActivity _mainActivity, View _viewController, RadioShow show){
		super("station_feed", _mainActivity, _viewController, null);
		this.show = show;
		img_albumArt = findImageViewByName("station_feed__img_albumArt");
		lbl_title = findTextViewByName("station_feed__item_title");
		lbl_desc = findTextViewByName("station_feed__lbl_description");
		
		// Registering here lets the service's download-completed callbacks reach this controller.
		mainActivity.service.registerListener(this);
	}
	
	@Override
	public void applyTheme(){
		super.applyTheme();
        // Cleared first so that a download started by an earlier theming no longer updates the
        // image.
        downloadingImageUrls.clear();

        final ThemesManager themesManager = mainActivity.themesManager;

		/* Image */
        String thumbnailUrl = show.getBannerUrl();

        if(!StringUtils.IsNullOrEmpty(thumbnailUrl)){
			String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(thumbnailUrl);
			final File imageFile = new File(fileName);
			// A missing file starts a download and leaves the image unchanged until the callback;
			// an existing file that fails to decode falls back to the default image.
			if(!imageFile.exists()){
				downloadingImageUrls.add(thumbnailUrl);
				mainActivity.service.doDownloadAndStoreToCache(thumbnailUrl, true);
			}else{
				Drawable feedImage = RadioactiveCacheManager.GetFileDrawable(fileName, true);
				if(feedImage!=null){
                    img_albumArt.setImageDrawable(feedImage);
                } else {
                    img_albumArt.setImageDrawable(themesManager.getImageDrawable("default__img_shows"));
                }
			}
        } else {
            img_albumArt.setImageDrawable(themesManager.getImageDrawable("default__img_shows"));
        }

		/* Title */
		if(!StringUtils.IsNullOrEmpty(show.getTitle())){
			lbl_title.setText(show.getTitle());
			themesManager.themeTextLabel(lbl_title, "lbl_common_text_white");
		}

		/* Description */
		if(!StringUtils.IsNullOrEmpty(show.getDescription())){
			lbl_desc.setText(show.getDescription());
			themesManager.themeTextLabel(lbl_desc, "lbl_common_text_white");
		}
	}
	
	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(
			String fileUrl, boolean bCompletedWithError) {
		if(!bCompletedWithError){
			// Only URLs started by this controller update the image; if a completed download fails
			// to decode, the default image is shown.
			if(downloadingImageUrls.contains(fileUrl)){
				Drawable feedImage = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(fileUrl), true);
				if(feedImage!=null) {
					img_albumArt.setImageDrawable(feedImage);
				}
				else
				{
					final ThemesManager themesManager = mainActivity.themesManager;
					Drawable defaultImage = themesManager.getImageDrawable("default__img_shows");
					img_albumArt.setImageDrawable(defaultImage);
				}
			}
		}
	}
}
