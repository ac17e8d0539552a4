package sg.vallavio.app.common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * In-memory cache of the drawables decoded by RadioactiveCacheManager, keyed by file path or
 * resource. Each entry carries a stamp (for files: the file's time and size), and a get with
 * another stamp misses, so a file written again, even by the service's process, is decoded again.
 * Each get returns a new Drawable built from the shared state (the bitmap is shared, bounds and
 * callbacks are not), so one cached image can sit in several views at once.
 */
public class RadioactiveDrawableCacheManager {

	private static class Entry {
		final String stamp;
		final Drawable.ConstantState state;

		Entry(String stamp, Drawable.ConstantState state) {
			this.stamp = stamp;
			this.state = state;
		}
	}

	private static final HashMap<String, Entry> cache = new HashMap<String, Entry>();

	static synchronized Drawable get(String key, String stamp, Resources res) {
		final Entry entry = cache.get(key);
		if (entry == null)
			return null;
		if (!entry.stamp.equals(stamp)) {
			cache.remove(key);
			return null;
		}
		return entry.state.newDrawable(res);
	}

	/**
	 * A drawable without a constant state can't be shared and is not cached.
	 */
	static synchronized void put(String key, String stamp, Drawable drawable) {
		final Drawable.ConstantState state = (drawable == null) ? null : drawable.getConstantState();
		if (state != null)
			cache.put(key, new Entry(stamp, state));
	}

	static synchronized void remove(String key) {
		cache.remove(key);
	}

	/**
	 * Frees every cached drawable; later gets decode again.
	 */
	public static synchronized void clearCache() {
		cache.clear();
	}
}
