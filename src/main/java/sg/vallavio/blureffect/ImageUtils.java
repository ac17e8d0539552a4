package sg.vallavio.blureffect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * Width of the activity's display in pixels.
	 */
	public static int getScreenWidth(Activity activity) {
		final DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * Writes bmp to file as PNG. Callers take an existing file as done, so a failed write deletes
	 * what was written. Returns false on failure.
	 */
	public static boolean storeImage(Bitmap bmp, File file) {
		FileOutputStream fos = null;
		boolean ok = false;
		try {
			fos = new FileOutputStream(file);
			ok = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (IOException e) {
			Log.e("ImageUtils", "Error writing " + file + ": " + e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					ok = false;
				}
			}
			if (!ok)
				file.delete();
		}
		return ok;
	}
}
