/*
 * Shows one gallery photo with its title, description and a share button, under a title bar. The
 * constructor binds the views by name, registers with the activity's service and asks it to
 * download the photo into the cache. applyTheme styles the widgets, fills the texts from the item
 * and shows either the cached picture or a themed placeholder. When the service reports a
 * successful download of this item's media URL, only the picture is reloaded from the cache, so
 * the photo replaces the placeholder without theming again. Share clicks go to the listener only
 * when it is a GalleryItemViewListener.
 */
package sg.vallavio.views.controllers.gallery;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.config.GalleryItem;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class PhotoViewController extends TitleViewController
{	
	public final ImageView lbl_title_bg, img;
	public final TextView lbl_title, lbl_description;

	public final ImageButton btn_share;
	
	public final GalleryItem item;
	
	public PhotoViewController(RadioactiveActivity activity, View _controllerView, IRadioactiveViewListener _listener, TitleBar _title, GalleryItem _item)
	{
		super("photo", activity, _controllerView, _listener, _title);
		item = _item;
		
		img = findImageViewByName("img_gallery");
		img_bg = findImageViewByName("photo__layout");
		
		lbl_title = findTextViewByName("lbl_gallery_title");
		// A TextView must be selected for marquee ellipsizing to scroll, so a long title can move
		// if the layout enables it.
		if (lbl_title != null) lbl_title.setSelected(true);
		lbl_title_bg = findImageViewByName("img_gallery_title_bg");
		lbl_description = findTextViewByName("lbl_gallery_description");

		btn_share = findImageButtonByName("gallery__btn_share");
		if (btn_share != null) setOnClickListener(btn_share);

		// Registration comes before the download request, so the completion callback for this
		// item's media can reach this controller.
		mainActivity.service.registerListener(this);
		mainActivity.service.doDownloadAndStoreToCache(item.media, true);
		
	}

	@Override
	public void applyTheme()
	{
		super.applyTheme();

		ThemesManager themesManager = mainActivity.themesManager;

		if (btn_share != null) btn_share.setImageDrawable(themesManager.getButtonDrawable("gallery__btn_share"));

		updateItemPicture();

		if (lbl_title_bg != null) lbl_title_bg.setImageDrawable(mainActivity.themesManager.getImageDrawable("photo__title_bg"));
			
		themesManager.themeTextLabel(lbl_title, "lbl_gallery_title");
		if (lbl_title != null && item != null)
			lbl_title.setText(StringUtils.EmptyIfNull(item.title));
			

		themesManager.themeTextLabel(lbl_description, "lbl_gallery_description");
		if (lbl_description != null && item != null)
			lbl_description.setText(StringUtils.EmptyIfNull(item.description));
		
		updateItemPicture();
	}
	
	public void updateItemPicture()
	{
		// The media URL maps to its cache file path; a null drawable from the cache sends the view
		// to the placeholder branch below.
		String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(item.media);
		
		Drawable d = RadioactiveCacheManager.GetFileDrawable(fileName, true);
		
		if (img != null)
		{
			if (d != null)
			{
				img.setImageDrawable(d);
			}	
			else
			{
				// fall back to a themed placeholder until the photo is cached
				Drawable defaultImage = mainActivity.themesManager.getImageDrawable("photo__defaultbanner");
				// Placeholder order is the theme's banner image, then its thumbnail; if the theme
				// has neither, the view gets a null drawable and shows no image.
				if (defaultImage == null) defaultImage = mainActivity.themesManager.getImageDrawable("photo__defaultthumbnail");
				img.setImageDrawable(defaultImage);
			}
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		GalleryItemViewListener l = null;
		IRadioactiveViewListener m_listener = listener.get();
		// listener.get() may yield null, and share clicks are forwarded only to a listener that
		// implements GalleryItemViewListener.
		if (m_listener != null && m_listener instanceof GalleryItemViewListener) l = (GalleryItemViewListener) m_listener;
		
		if (v == btn_share && l != null)
			l.GalleryItem__onBtnClickedShare(item, this);
	}
	
	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) 
	{
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);
		// Only a download that succeeded for exactly this item's media URL triggers a reload; a
		// failed download or another file leaves the current picture as it is.
		if (!bCompletedWithError && fileUrl.equals(item.media))
		{
			updateItemPicture();
		}
	}
}
