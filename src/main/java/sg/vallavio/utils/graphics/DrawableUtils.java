/*
 * Creates Drawables from a URL, a byte array or a file path, each decoding through
 * Drawable.createFromStream. Null or empty input and caught failures give null.
 */
package sg.vallavio.utils.graphics;

import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.utils.StringUtils;

public class DrawableUtils {
	public static Drawable FetchImage(String image_url) {
		Drawable image = null;
		if (!StringUtils.IsNullOrEmpty(image_url)) 
		{
			InputStream image_stream = null;
			try {
				// The URL is first passed through RadioactiveApp.shared.prepareUrl, so the fetched
				// address can differ from image_url. If the result is malformed, the exception is
				// printed and the method returns null.
				URL url = new URL(RadioactiveApp.shared.prepareUrl(image_url));
				image_stream = (InputStream) url.getContent();
				image = Drawable.createFromStream(image_stream, "src");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (image_stream != null) {
					try {
						image_stream.close();
					} catch (IOException e) {
						// Ignore
					}
				}
			}
		}
		return image;
	}
	
	public static Drawable BuildFromBytes(byte[] bytes) {
		// The stream is held in memory, so nothing needs closing.
		return (bytes == null)?
				  null
				: Drawable.createFromStream(new ByteArrayInputStream(bytes), "src");
	}
	
	public static Drawable BuildFromFile(String filename)
	{
		Drawable image = null;
		if (!StringUtils.IsNullOrEmpty(filename)) 
		{
			FileInputStream fis = null;
			try {
				// A missing file is ignored silently and gives null, unlike FetchImage, which
				// prints its failures.
				fis = new FileInputStream(filename);
				image = Drawable.createFromStream(fis, "src");				
			} catch (FileNotFoundException e) {
				// Ignore
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						// Ignore
					}
				}				
			}
		}
		return image;		
	}
}
