package sg.vallavio.app.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.http.HttpUtils;

/**
 * Disk cache of downloaded files. A URL is stored under CACHE_DIRECTORY with the MD5 hex of the
 * whole URL as file name (no extension), so the same URL always maps to the same file. Decoded
 * images are kept in RadioactiveDrawableCacheManager.
 */
public class RadioactiveCacheManager {

	/**
	 * Absolute path of the cache directory, ending with "/". Set by Init.
	 */
	public static String CACHE_DIRECTORY = null;

	private static Context context = null;

	public static void Init(File cacheDir, Context ctx) {
		cacheDir.mkdirs();
		CACHE_DIRECTORY = cacheDir.getAbsolutePath() + "/";
		context = ctx;
	}

	/**
	 * MD5 hex of the URL; "" for a null or empty URL.
	 */
	public static String GetFilenameFromUrl(String url) {
		return StringUtils.IsNullOrEmpty(url) ? "" : StringUtils.MD5Hash(url);
	}

	/**
	 * CACHE_DIRECTORY + GetFilenameFromUrl(url); "" for a null or empty URL, a path that never
	 * exists.
	 */
	public static String GetAbsoluteFilenameFromUrl(String url) {
		return StringUtils.IsNullOrEmpty(url) ? "" : CACHE_DIRECTORY + GetFilenameFromUrl(url);
	}

	/**
	 * Lower-case extension of the last path segment, without query or fragment, e.g. "mp4" for
	 * "http://h/a/Clip.MP4?x=1". Null when there is none.
	 */
	public static String GetFileExtFromUrl(String url) {
		if (StringUtils.IsNullOrEmpty(url))
			return null;
		String path = url;
		int pos = path.indexOf('#');
		if (pos >= 0)
			path = path.substring(0, pos);
		pos = path.indexOf('?');
		if (pos >= 0)
			path = path.substring(0, pos);
		// the host is not a path segment: "http://h.com" has no extension
		pos = path.indexOf("://");
		if (pos >= 0)
			path = (path.indexOf('/', pos + 3) >= 0) ? path.substring(path.indexOf('/', pos + 3)) : "";
		final String name = path.substring(path.lastIndexOf('/') + 1);
		pos = name.lastIndexOf('.');
		if (pos <= 0 || pos == name.length() - 1)
			return null;
		return name.substring(pos + 1).toLowerCase().trim();
	}

	public static boolean IsFileExistFromUrl(String url) {
		return !StringUtils.IsNullOrEmpty(url) && new File(GetAbsoluteFilenameFromUrl(url)).exists();
	}

	/**
	 * Decodes the image file at absPath, once: later calls get it from the drawable cache until
	 * the file changes or is deleted. Null when the file is missing or is not an image;
	 * in the second case the file is deleted when bDeleteIfInvalid is set, so that it can be
	 * downloaded again.
	 */
	public static Drawable GetFileDrawable(String absPath, boolean bDeleteIfInvalid) {
		if (StringUtils.IsNullOrEmpty(absPath))
			return null;
		final File file = new File(absPath);
		if (!file.isFile()) {
			RadioactiveDrawableCacheManager.remove(absPath);
			return null;
		}
		final Resources res = getResources();
		final String stamp = file.lastModified() + ":" + file.length();
		Drawable drawable = RadioactiveDrawableCacheManager.get(absPath, stamp, res);
		if (drawable == null) {
			final Bitmap bmp = BitmapFactory.decodeFile(absPath);
			if (bmp == null) {
				if (bDeleteIfInvalid)
					file.delete();
				return null;
			}
			drawable = new BitmapDrawable(res, bmp);
			RadioactiveDrawableCacheManager.put(absPath, stamp, drawable);
		}
		return drawable;
	}

	/**
	 * Null for resId 0 (the "not found" of getIdentifier).
	 */
	public static Drawable GetResourceDrawable(int resId) {
		if (resId == 0)
			return null;
		final String key = "res:" + resId;
		final Resources res = getResources();
		Drawable drawable = RadioactiveDrawableCacheManager.get(key, "", res);
		if (drawable == null) {
			drawable = res.getDrawable(resId);
			RadioactiveDrawableCacheManager.put(key, "", drawable);
		}
		return drawable;
	}

	/**
	 * Blocking; called on the service's worker thread. With bUseCache an already cached file is
	 * not downloaded again. Returns 1 when the file is in the cache afterwards, 0 when the
	 * download failed (an existing cached file is then left as it was).
	 */
	public static int DownloadFile(String url, boolean bUseCache) {
		if (StringUtils.IsNullOrEmpty(url))
			return 0;
		if (bUseCache && IsFileExistFromUrl(url))
			return 1;
		final String fileName = GetAbsoluteFilenameFromUrl(url);
		final int error = HttpUtils.GET2File(fileName, url);
		if (error != 0)
			return 0;
		// the file has new content: drop the image decoded from the old one
		RadioactiveDrawableCacheManager.remove(fileName);
		return 1;
	}

	private static Resources getResources() {
		return ((context != null) ? context : RadioactiveApp.shared).getResources();
	}
}
