/*
 * Saves a full-page screenshot of a WebView as a JPEG in the app's cache when a page finishes
 * loading. onPageFinished names and checks the cache file by the URL last passed to
 * setCurrentLoadingUrl, not by its own url argument, so that call has to come before the load.
 * Until it supplies a non-empty URL, finished loads save nothing. A URL that already has a cached
 * file is captured only once, except that URLs containing "artist" or "track" are recaptured on
 * every finished load. MissedOblenoItem and MissedOblenoItemDetailsViewController read these files
 * back through the same GetAbsoluteFilenameFromUrl mapping.
 */
package views.obleno;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;

import sg.vallavio.obleno.OblenoViewWebClient;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.utils.StringUtils;

public class AMPOblenoViewWebClient extends OblenoViewWebClient
{
	/**
	 * Starts empty, so onPageFinished skips all caching until setCurrentLoadingUrl sets a URL.
	 */
	private String currentLoadedUrl = "";
	
	public AMPOblenoViewWebClient(Context context) 
	{
		super(context);
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		
		if(!StringUtils.IsNullOrEmpty(currentLoadedUrl))
		{
			if(!RadioactiveCacheManager.IsFileExistFromUrl(currentLoadedUrl))
			{
				// capturePicture records the whole page content, and the bitmap is sized to that
				// picture, so the JPEG holds the full page rather than only the visible area.
				Picture oblenoScreenshot = view.capturePicture();
				final Bitmap  adsBitmap = Bitmap.createBitmap(oblenoScreenshot.getWidth(),oblenoScreenshot.getHeight(), Bitmap.Config.ARGB_8888);  
				Canvas canvas = new Canvas(adsBitmap);  
				oblenoScreenshot.draw(canvas);
				
				String screenshotFileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(currentLoadedUrl);
				
				try 
				{
					FileOutputStream fos = new FileOutputStream(screenshotFileName);
					
			        if (fos != null) {
			        	// Quality 100 is the highest JPEG setting. The file goes to the path the
			        	// cache manager derives from currentLoadedUrl.
			        	adsBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			            fos.close();
			        }
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			else if(currentLoadedUrl.contains("artist") || currentLoadedUrl.contains("track"))
			{
				String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(currentLoadedUrl);
				File existingAdsImage = new File(fileName);
				if(existingAdsImage.exists())
				{
					existingAdsImage.delete();
				}
				
				Picture oblenoScreenshot = view.capturePicture();
				final Bitmap  adsBitmap = Bitmap.createBitmap(oblenoScreenshot.getWidth(),oblenoScreenshot.getHeight(), Bitmap.Config.ARGB_8888);  
				Canvas canvas = new Canvas(adsBitmap);  
				oblenoScreenshot.draw(canvas);
				
				String screenshotFileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(currentLoadedUrl);
				
				try 
				{
					FileOutputStream fos = new FileOutputStream(screenshotFileName);
					
			        if (fos != null) {
			        	adsBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			            fos.close();
			        }
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Only stores the URL; nothing is captured until the next onPageFinished reads it.
	 */
	public void setCurrentLoadingUrl(String url)
	{
		currentLoadedUrl = url;
	}
}
