/*
 * Builds a song container for favourite songs from a JSON object, or from a bare array wrapped
 * under "items". Each entry is parsed as a plain SongItem. Nested containers come back as
 * FavoriteSongItemsContainer, so nesting keeps this type. loadFromJSON keeps the result only if
 * the input is non-empty and the built container passes isValid.
 */
package sg.vallavio.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.utils.json.JSONUtils;

public class FavoriteSongItemsContainer extends SongItemsContainer {

	private static final long serialVersionUID = -333880362784811031L;

	public FavoriteSongItemsContainer(JSONObject _json) {
		super(_json);
	}

	public FavoriteSongItemsContainer(JSONArray _json) {
		this(JSONUtils.createJSONObject("items", _json));
	}

	public FavoriteSongItemsContainer(FavoriteSongItemsContainer ref) {
		super(ref);
	}

	public FavoriteSongItemsContainer(FavoriteSongItemsContainer ref, boolean bCopyItems) {
		super(ref, bCopyItems);
	}

	@Override
	public ConfigItem parseItemFromJSON(JSONObject _json) {
		// Entries stay SongItem because favourites add no fields. A null or empty object gives
		// null.
		return (_json != null && _json.length() > 0) ? new SongItem(_json) : null;
	}

	@Override
	public ConfigItemsContainer parseItemsContainerFromJSON(JSONObject _json) {
		// A nested block is built as this class, so it uses the favourite tag list.
		return (_json != null && _json.length() > 0) ? new FavoriteSongItemsContainer(_json) : null;
	}

	@Override
	public Object getChildrenObjectFromJSON(JSONObject _json) {
		// This goes to the static method of this class. Calling the one-argument static in
		// SongItemsContainer instead would use the tags without "favorite_songs".
		return GetChildrenObjectFromJSON(_json);
	}

	public static Object GetChildrenObjectFromJSON(JSONObject _json) {
		return GetChildrenObjectFromJSON(_json, GetChildrenTags());
	}

	/**
	 * Any other input type, an empty input or an invalid result gives null. The caller has to
	 * handle that null.
	 */
	public static ConfigItemsContainer loadFromJSON(Object json) {
		ConfigItemsContainer c = null;

		if (json != null) {
			if (json instanceof JSONObject) {
				if (((JSONObject) json).length() > 0) {
					c = new FavoriteSongItemsContainer((JSONObject) json);
					if (!c.isValid()) {
						c = null;
					}
				}
			} else if (json instanceof JSONArray) {
				if (((JSONArray) json).length() > 0) {
					c = new FavoriteSongItemsContainer((JSONArray) json);
					if (!c.isValid()) {
						c = null;
					}
				}
			}
		}

		return c;
	}

	public static ArrayList<String> GetChildrenTags() {
		// The base method's returned list is changed in place here and then returned.
		ArrayList<String> tags = SongItemsContainer.GetChildrenTags();
		// Inserted at index 0 so it comes before the inherited tags.
		tags.add(0, "favorite_songs");
		return tags;
	}
}
