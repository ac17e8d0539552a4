package sg.vallavio.themes;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.service.RadioactiveServiceConnection;
import sg.vallavio.utils.FileUtils;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.ZipUtils;

/**
 * Holds the built-in theme "_" and the station themes named in the app config, and answers the
 * texts, images, buttons and label styles of the current theme, falling back to the built-in one.
 *
 * Strings (assets strings.common.json + strings.json for "_", strings.json at the root of a
 * station theme zip) are sections: "texts" maps a key to its text, "styles" maps a label key to
 * {"color":"#RRGGBB","size":<sp>,"bold":true|false}.
 * Images: for "_" the drawable resource named after the key; for a station theme the file
 * "<key>.png" at the root of its zip. A button also uses "<key>_pressed" when there is one.
 * Config: each station's "theme" object is {"theme":"<name>","url":"<zip url>"}; the zip is
 * downloaded through the service and unzipped into Theme.getThemePath(name).
 */
public class ThemesManager implements RadioactiveServiceConnection.Listener {

	public static interface IThemeListener {
		public void ThemesManager__onThemeUpdated(Theme theme);
		public void ThemesManager__onThemeDownloaded(Theme theme);
		public void ThemesManager__onThemeUnzipped(Theme theme);
	}

	public static final String kJSON_SECTION_TEXTS = "texts";
	public static final String kJSON_SECTION_STYLES = "styles";

	public static final String kJSON_STATION_THEME_NAME = "theme";
	public static final String kJSON_STATION_THEME_URL = "url";

	public static final String kSTYLE_COLOR = "color";
	public static final String kSTYLE_SIZE = "size";
	public static final String kSTYLE_BOLD = "bold";

	public static final String IMAGE_FILE_EXT = ".png";
	public static final String PRESSED_SUFFIX = "_pressed";

	/**
	 * Set by the activity from its font asset; applied to every themed label.
	 */
	public Typeface customApplicationFont = null;

	private final Theme defaultTheme;
	private Theme currentTheme;
	private final Map<String, Theme> themes = new HashMap<String, Theme>();

	private RadioactiveServiceConnection service = null;

	/**
	 * Weak like the service listeners: a controller that never unregisters is dropped with it.
	 */
	private final Map<IThemeListener, Boolean> listeners = Collections.synchronizedMap(new WeakHashMap<IThemeListener, Boolean>());

	protected ThemesManager() {
		this.defaultTheme = Theme.createDefaultTheme();
		this.currentTheme = this.defaultTheme;
		this.themes.put(this.defaultTheme.getName(), this.defaultTheme);
	}

	/**
	 * Never null. The saved object is not read: every caller passes null.
	 */
	public static ThemesManager load(JSONObject saved, RadioactiveServiceConnection _service) {
		ThemesManager manager = new ThemesManager();

		manager.setService(_service);

		return manager;
	}

	private void setService(RadioactiveServiceConnection _service) {
		if (_service != null && _service != this.service) {
			this.service = _service;
			this.service.registerListener(this);
		}
	}

	public void registerListener(IThemeListener listener) {
		if (listener != null) {
			this.listeners.put(listener, Boolean.TRUE);
		}
	}

	private ArrayList<IThemeListener> copyListeners() {
		synchronized (this.listeners) {
			return new ArrayList<IThemeListener>(this.listeners.keySet());
		}
	}

	// ------------------------------------------------------------------------------------------
	// Themes

	public String getCurrentThemeName() {
		return this.currentTheme.getName();
	}

	/**
	 * Null for an unknown name.
	 */
	public Theme getTheme(String name) {
		return (name == null) ? null : this.themes.get(name);
	}

	/**
	 * Adds the theme, or replaces it when its url changed. A theme whose unzipped folder does not
	 * come from the zip of this url (the zip is kept in the cache) is unpacked again.
	 */
	private Theme addTheme(String name, String url) {
		if (StringUtils.IsNullOrEmpty(name, url) || Theme.DEFAULT_THEME_ID.equals(name)) {
			return null;
		}

		Theme theme = this.themes.get(name);
		if (theme != null && !url.equals(theme.getUrl_resource())) {
			theme.deleteZipFile();
			theme = null;
		}

		if (theme == null) {
			if (!RadioactiveCacheManager.IsFileExistFromUrl(url)) {
				FileUtils.deleteDir(new File(Theme.getThemePath(name)));
			}
			theme = new Theme(name, url);
			theme.initStringResourceFile();
			this.themes.put(name, theme);

			if (this.currentTheme.getName().equals(name)) {
				this.currentTheme = theme;
			}
		}

		return theme;
	}

	/**
	 * Station theme object {"theme":"<name>","url":"<zip url>"}.
	 */
	private Theme addTheme(JSONObject stationTheme) {
		return (stationTheme == null)
				? null
				: addTheme(stationTheme.optString(kJSON_STATION_THEME_NAME, null), stationTheme.optString(kJSON_STATION_THEME_URL, null));
	}

	/**
	 * Registers the themes of the config's stations ("station" and "stations", an array or an
	 * object by id) and fetches the ones not unpacked yet.
	 */
	public void updateFromConfig(JSONObject appConfig, RadioactiveServiceConnection _service) {
		setService(_service);

		if (appConfig == null) {
			return;
		}

		ArrayList<JSONObject> stations = new ArrayList<JSONObject>();
		if (appConfig.optJSONObject("station") != null) {
			stations.add(appConfig.optJSONObject("station"));
		}
		Object json_stations = appConfig.opt("stations");
		if (json_stations instanceof JSONArray) {
			JSONArray array = (JSONArray) json_stations;
			for (int i = 0; i < array.length(); i++) {
				if (array.optJSONObject(i) != null) {
					stations.add(array.optJSONObject(i));
				}
			}
		} else if (json_stations instanceof JSONObject) {
			JSONObject object = (JSONObject) json_stations;
			Iterator<?> ids = object.keys();
			while (ids.hasNext()) {
				JSONObject station = object.optJSONObject((String) ids.next());
				if (station != null) {
					stations.add(station);
				}
			}
		}

		for (JSONObject station : stations) {
			Theme theme = addTheme(station.optJSONObject("theme"));
			if (theme != null && !theme.isUnzipped() && this.service != null) {
				// With the cache allowed, a zip already there is reported at once and unpacked.
				this.service.doDownloadAndStoreToCache(theme.getUrl_resource(), true);
			}
		}
	}

	/**
	 * Makes the station's theme current; a station without one uses the built-in theme.
	 */
	public void setCurrentThemesWithJSON(JSONObject stationTheme) {
		Theme theme = addTheme(stationTheme);
		if (theme == null) {
			theme = this.defaultTheme;
		}

		if (theme != this.currentTheme) {
			this.currentTheme = theme;
			for (IThemeListener listener : copyListeners()) {
				listener.ThemesManager__onThemeUpdated(theme);
			}
		}
	}

	/**
	 * Unpacks a downloaded zip into the theme folder and reloads its strings. A zip that can't be
	 * unpacked is deleted with the folder, so the next config load fetches it again.
	 */
	private void unzipTheme(Theme theme) {
		final String path = Theme.getThemePath(theme.getName());
		final File dir = new File(path);

		FileUtils.deleteDir(dir);
		dir.mkdirs();

		if (ZipUtils.unzipToPath(theme.getFile().getFilePath(), path)) {
			theme.setUnzipped(true);
			theme.initStringResourceFile();

			for (IThemeListener listener : copyListeners()) {
				listener.ThemesManager__onThemeUnzipped(theme);
			}
			for (IThemeListener listener : copyListeners()) {
				listener.ThemesManager__onThemeUpdated(theme);
			}
		} else {
			Log.e(RadioactiveApp.LOG_TAG, "Theme " + theme.getName() + ": can't unzip " + theme.getUrl_resource());
			FileUtils.deleteDir(dir);
			theme.deleteZipFile();
			theme.setDownloaded(false);
			theme.setUnzipped(false);
		}
	}

	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String url, boolean bCompletedWithError) {
		if (url == null) {
			return;
		}

		for (Theme theme : new ArrayList<Theme>(this.themes.values())) {
			if (!theme.isDefaultTheme && url.equals(theme.getUrl_resource()) && !theme.isUnzipped()) {
				if (bCompletedWithError) {
					Log.e(RadioactiveApp.LOG_TAG, "Theme " + theme.getName() + ": download failed " + url);
				} else {
					theme.setDownloaded(true);
					for (IThemeListener listener : copyListeners()) {
						listener.ThemesManager__onThemeDownloaded(theme);
					}
					unzipTheme(theme);
				}
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// Texts and styles

	private static Object findInSection(Theme theme, String section, String key) {
		JSONObject strings = theme.getStrings();
		JSONObject values = (strings == null) ? null : strings.optJSONObject(section);
		return (values == null || values.isNull(key)) ? null : values.opt(key);
	}

	/**
	 * The current theme, then the built-in one.
	 */
	private Object findInThemes(String section, String key) {
		Object value = null;
		if (key != null) {
			if (this.currentTheme != this.defaultTheme) {
				value = findInSection(this.currentTheme, section, key);
			}
			if (value == null) {
				value = findInSection(this.defaultTheme, section, key);
			}
		}
		return value;
	}

	/**
	 * The themes' text, then the app's string resource of that name; null when neither has it.
	 */
	private String findText(String key) {
		Object text = findInThemes(kJSON_SECTION_TEXTS, key);
		if (text != null) {
			return text.toString();
		}
		if (key != null && RadioactiveApp.shared.getStringIdForName(key) != 0) {
			return RadioactiveApp.shared.getString(key);
		}
		return null;
	}

	/**
	 * Never null: "" when no theme and no string resource has the key.
	 */
	public String getText(String key) {
		return StringUtils.EmptyIfNull(findText(key));
	}

	/**
	 * Applies the style of the key (colour, size in sp, bold), the application font, and the
	 * key's text when the theme has one; a label without a themed text keeps its own.
	 */
	public void themeTextLabel(TextView v, String key) {
		if (v == null || key == null) {
			return;
		}

		Object styleObj = findInThemes(kJSON_SECTION_STYLES, key);
		JSONObject style = (styleObj instanceof JSONObject) ? (JSONObject) styleObj : null;

		String color = (style == null) ? null : StringUtils.NullIfEmpty(style.optString(kSTYLE_COLOR, null));
		if (color != null) {
			try {
				v.setTextColor(Color.parseColor(color));
			} catch (IllegalArgumentException e) {
				Log.e(RadioactiveApp.LOG_TAG, "Theme style " + key + ": bad color " + color);
			}
		} else {
			int colorId = RadioactiveApp.shared.getColorIdForName(key);
			if (colorId != 0) {
				v.setTextColor(RadioactiveApp.shared.getResources().getColor(colorId));
			}
		}

		if (style != null && style.optDouble(kSTYLE_SIZE, 0) > 0) {
			v.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) style.optDouble(kSTYLE_SIZE));
		}

		if (style != null && style.has(kSTYLE_BOLD)) {
			v.setTypeface(this.customApplicationFont, style.optBoolean(kSTYLE_BOLD) ? Typeface.BOLD : Typeface.NORMAL);
		} else if (this.customApplicationFont != null) {
			Typeface current = v.getTypeface();
			v.setTypeface(this.customApplicationFont, (current == null) ? Typeface.NORMAL : current.getStyle());
		}

		String text = findText(key);
		if (text != null) {
			v.setText(text);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Images

	/**
	 * The current station theme's "<name>.png" once unpacked, else the app drawable of that name;
	 * null when neither exists.
	 */
	public Drawable getImageDrawable(String name) {
		if (StringUtils.IsNullOrEmpty(name)) {
			return null;
		}

		Drawable img = null;

		if (!this.currentTheme.isDefaultTheme && this.currentTheme.isUnzipped()) {
			String fileName = Theme.getThemePath(this.currentTheme.getName()) + name + IMAGE_FILE_EXT;
			if (new File(fileName).exists()) {
				img = RadioactiveCacheManager.GetFileDrawable(fileName, false);
			}
		}

		if (img == null) {
			int resId = RadioactiveApp.shared.getDrawableIdForName(name);
			if (resId != 0) {
				img = RadioactiveApp.shared.app__getDrawable(resId);
			}
		}

		return img;
	}

	/**
	 * The image of the name, shown as "<name>_pressed" while pressed or selected when that image
	 * exists; null when there is no image of the name.
	 */
	public Drawable getButtonDrawable(String name) {
		Drawable normal = getImageDrawable(name);
		if (normal == null) {
			return null;
		}

		Drawable pressed = getImageDrawable(name + PRESSED_SUFFIX);
		if (pressed == null) {
			return normal;
		}

		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] { android.R.attr.state_selected }, getImageDrawable(name + PRESSED_SUFFIX));
		states.addState(new int[] {}, normal);
		return states;
	}

	// ------------------------------------------------------------------------------------------
	// RadioactiveServiceConnection.Listener: only file downloads concern the themes

	@Override
	public void RadioactiveService__onServiceConnected() {
	}

	@Override
	public void RadioactiveService__onServiceDisconnected() {
	}

	@Override
	public void RadioactiveService__onSongUpdate(Song songMetadata) {
	}

	@Override
	public void RadioactiveService__onStationChanged(Station newStation) {
	}

	@Override
	public void RadioactiveService__onStartPlayback(AudioFileInformation audioFile) {
	}

	@Override
	public void RadioactiveService__onStartPlayback(Station station) {
	}

	@Override
	public void RadioactiveService__onStopPlayback() {
	}

	@Override
	public void RadioactiveService__onStopAudioFilePlayback() {
	}

	@Override
	public void RadioactiveService__onPauseAudioFilePlayback() {
	}

	@Override
	public void RadioactiveService__onResumeAudioFilePlayback() {
	}

	@Override
	public void RadioactiveService__onStopTimerActivated() {
	}

	@Override
	public void RadioactiveService__onMusicStatusUpdate(int statusStringResId, String parameterCanBeNull) {
	}

	@Override
	public void RadioactiveService__onMusicBufferStatusUpdate(int percentFilled) {
	}

	@Override
	public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(int currentPosition) {
	}

	@Override
	public void RadioactiveService__onMusicTotalDurationUpdate(int totalDuration) {
	}

	@Override
	public void RadioactiveService__onAudioStreamStart(boolean oldEvent, Station station) {
	}

	@Override
	public void RadioactiveService__onAudioStreamStop(boolean oldEvent, Station station, int streamDurationSeconds) {
	}

	@Override
	public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult parserResult) {
	}
}
