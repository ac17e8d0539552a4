/*
 * Shows an info view whose banner image is fetched through the service cache: the constructor asks
 * the service to download the image url and registers as a listener, and the download-completed
 * callback shows the banner once that same url has arrived without error.
 */
package sg.vallavio.views.controllers.obleno;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;

@SuppressLint("NewApi")
public class ObleNoViewController extends RadioactiveViewController 
{	
	protected OblenoParserResult obleNoInfo;
	
	final ImageView img_banner;
	final WebView   webView;
	
	/**
	 * _obleNoInfo must not be null; its image url is read right away.
	 */
	public ObleNoViewController(RadioactiveActivity activity, View _controllerView, OblenoParserResult _obleNoInfo)
	{
		super("obleno", activity, _controllerView, null);
						
		obleNoInfo = _obleNoInfo;
		
		img_banner = findImageButtonByName("player__img_banner"); 
		webView = findWebViewByName("webview");
			
		// Starts fetching the banner image into the cache; the download-completed callback shows it.
		if (obleNoInfo.getImageUrlString() != null)
			mainActivity.service.doDownloadAndStoreToCache(obleNoInfo.getImageUrlString(), true);
				
		// Registers with the service, whose download-completed callback this class overrides
		// below.
		mainActivity.service.registerListener(this);
	}	
	
	@Override
	public void applyTheme()
	{
		super.applyTheme();		
	}
	
	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) 
	{
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);		

		// the banner shows once its image is in the cache
		if (!bCompletedWithError && img_banner != null && fileUrl.equals(obleNoInfo.getImageUrlString())) {
			// The image is read back from the cache file derived from the url; a null drawable
			// leaves the banner as it was.
			final Drawable img = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(fileUrl), true);
			if (img != null) {
				img_banner.setImageDrawable(img);
				img_banner.setVisibility(View.VISIBLE);
			}
		}
	}	
}
