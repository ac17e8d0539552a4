/*
 * Models a theme: a name, a resource URL, flags for whether its archive is downloaded and
 * unzipped, and a JSON table of strings. The constructor derives both flags from the cache, and
 * the default theme "_" always counts as downloaded and unzipped. initStringResourceFile loads the
 * table, from bundled assets for the default theme or from strings.json in the theme's cache
 * folder otherwise. getStrings returns null until that method runs, and createDefaultTheme calls
 * it.
 */
package sg.vallavio.themes;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.utils.FileUtils;
import sg.vallavio.utils.ResourceFile;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

/**
 * A theme is identified by its name for both equality and hashing, so two equal themes hash
 * alike.
 */
public class Theme implements IJSONifyableObject {
	public static final String STRING_RES_FILE="strings.json";

	public static Theme createDefaultTheme() {
		Theme theme = new Theme(DEFAULT_THEME_ID,DEFAULT_THEME_ID);

		theme.initStringResourceFile();

		return theme;
	}

	private String name;

	public final boolean isDefaultTheme;
	private final String url_resource;
	private ResourceFile file;

	private boolean downloaded;
	private boolean unzipped;

	public Theme(String id, String url_resource) {
		this.name = id;

		this.isDefaultTheme = DEFAULT_THEME_ID.equals(this.name);

		this.url_resource = url_resource;

		this.file = new ResourceFile(url_resource, true);

		if (this.isDefaultTheme) {
			this.downloaded = true;
			this.unzipped = true;
		} else {
			// Unzipped means the theme folder under the cache directory already exists; downloaded
			// also holds when only the archive for this URL is cached.
			this.unzipped = FileUtils.checkFileExists(getThemePath(this.name));
			this.downloaded = this.unzipped || RadioactiveCacheManager.IsFileExistFromUrl(url_resource);
		}
	}

	public static final String DEFAULT_THEME_ID="_";

	/**
	 * Returns an empty string for a null or empty name, else the cache directory plus the name and
	 * a trailing slash.
	 */
	public static String getThemePath(final String name) {
		return !StringUtils.IsNullOrEmpty(name) ?
			RadioactiveCacheManager.CACHE_DIRECTORY + name + "/"
				: ""
				;
	}

	/**
	 * Takes the reference's name and, when its file differs, deletes this theme's file before
	 * adopting the other one; url_resource and both flags stay as they were.
	 */
	public void updateFromReference(Theme ref) {
		this.name = ref.name;

		if (!this.file.equals(ref.file)) {
			this.file.delete();
			this.file = ref.file;
		}
	}

	public boolean isDownloaded() {
		return this.downloaded;
	}

	public boolean isUnzipped() {
		return this.unzipped;
	}

	@Override
	public JSONObject toJSON() {
		// Adds one entry mapping the name to the URL on top of what JSONUtils builds; a
		// JSONException is printed and the object is returned without that entry.
		JSONObject obj = JSONUtils.createJSONObject(this);

		try {
			obj.put(this.name, this.url_resource);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	public boolean deleteZipFile() {
		return this.file.delete();
	}

	public String toString() {
		return toJSON().toString();
	}

	/**
	 * Hashes only the name, matching equals, with 0 for a null name.
	 */
	public int hashCode() {
		return this.name == null ? 0 : this.name.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if ((other == null) || !(other instanceof Theme)) {
			return false;
		}

		return getName().equals(((Theme)other).getName());
	}

	public String getName() {
		return this.name;
	}

	public String getUrl_resource() {
		return this.url_resource;
	}

	public ResourceFile getFile() {
		return this.file;
	}

	public JSONObject getStrings() {
		return this.strings;
	}

	public void setDownloaded(boolean download) {
		this.downloaded = download;
	}

	public void setUnzipped(boolean _unzipped) {
		this.unzipped = _unzipped;
	}

	public static String getIdFromUrl(String url) {
		return RadioactiveCacheManager.GetFilenameFromUrl(url);
	}

	private JSONObject strings;

	public void initStringResourceFile() {
		// Cleared first so a failed load ends with the empty object set at the end rather than
		// with stale strings.
		this.strings = null;

		if (this.isDefaultTheme) {
			Resources res = RadioactiveApp.shared.getResources();
			AssetManager mgr = res.getAssets();

			/* DEFAULT THEME */
			InputStream is = null;

			/** Load default common strings **/
			try {
				is = mgr.open("strings.common.json");
				this.strings = new JSONObject(FileUtils.toString(is));
			} catch (Exception e) {
			} finally {
				if (is != null) {
					try { is.close(); } catch (Exception e) {}
					is = null;
				}
			}

			if (this.strings == null) {
				this.strings = new JSONObject();
			}

			/** Load default complete strings and merge them into the common ones **/
			JSONObject default_strings = null;

			try {
				is = mgr.open("strings.json");
				default_strings = new JSONObject(FileUtils.toString(is));

				// Each top-level object in strings.json is added whole if the common set lacks it;
				// otherwise its entries are copied in, overriding common values. For example,
				// common {"menu":{"a":"x","b":"y"}} merged with {"menu":{"b":"z"}} gives
				// {"menu":{"a":"x","b":"z"}}. Non-object top-level values are skipped. Any
				// exception stops the merge silently and keeps what was merged so far, as when an
				// empty strings.json makes names() return null.
				JSONArray names = default_strings.names();
				int num_names = names.length();
				for (int i = 0; i < num_names; i++) {
					String field_name = names.optString(i);

					if (field_name == null) {
					} else {
						final JSONObject field_value = default_strings.optJSONObject(field_name);
						final JSONObject common_field_value = this.strings.optJSONObject(field_name);

						if (field_value != null) {
							if (common_field_value == null) {
								this.strings.put(field_name, field_value);
							} else {
								JSONArray field_names = field_value.names();
								int num_field_names = field_names.length();
								for (int j = 0; j < num_field_names; j++) {
									String m_field_name = field_names.getString(j);
									Object m_field_value = field_value.opt(m_field_name);
									if (m_field_value != null) {
										common_field_value.put(m_field_name,m_field_value);
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
			} finally {
				if (is != null) {
					try { is.close(); } catch (Exception e) {}
				}
			}
		} else {
			String fullStringResourceFilePath = this.getThemePath(this.name) + STRING_RES_FILE;

			// Read only when unzipped and the file exists; a JSON error is logged and leaves
			// strings null.
			if (this.unzipped) {
				/* get the resource file full path */
				File resourceFile = new File(fullStringResourceFilePath);

				if (resourceFile.exists()) {
					try {
						strings = new JSONObject(FileUtils.toString(resourceFile));
					} catch ( JSONException e) {
						Log.e(RadioactiveApp.LOG_TAG,"Error Loading Resource File",e);
					}
				}
			}
		}

		// Guarantees getStrings never returns null once this method has run.
		if (this.strings == null) {
			this.strings = new JSONObject();
		}
	}
}
