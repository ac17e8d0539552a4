/*
 * Builds a song container whose entries are LastPlayedSongItem, so each one keeps its play time.
 * Input can be a JSON object or a bare array wrapped under "items". Nested blocks come back as
 * this same class. loadFromJSON drops empty input and any result that fails isValid, and returns
 * null in those cases.
 */
package sg.vallavio.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.utils.json.JSONUtils;

public class LastPlayedSongItemsContainer extends SongItemsContainer {

	private static final long serialVersionUID = 7740851378627790981L;

	public LastPlayedSongItemsContainer(JSONObject _json) {
		super(_json);
	}

	public LastPlayedSongItemsContainer(JSONArray _json) {
		this(JSONUtils.createJSONObject("items", _json));
	}

	public LastPlayedSongItemsContainer(LastPlayedSongItemsContainer ref) {
		super(ref);
	}

	public LastPlayedSongItemsContainer(LastPlayedSongItemsContainer ref, boolean bCopyItems) {
		super(ref, bCopyItems);
	}

	@Override
	public ConfigItem parseItemFromJSON(JSONObject _json) {
		// This builds LastPlayedSongItem rather than SongItem, so "playedtime" is read for each
		// entry. Null or empty input gives null.
		return (_json != null && _json.length() > 0) ? new LastPlayedSongItem(_json) : null;
	}

	@Override
	public ConfigItemsContainer parseItemsContainerFromJSON(JSONObject _json) {
		return (_json != null && _json.length() > 0) ? new LastPlayedSongItemsContainer(_json) : null;
	}

	@Override
	public Object getChildrenObjectFromJSON(JSONObject _json) {
		// This uses the static method of this class so that "last_played_songs" is among the tags
		// used.
		return GetChildrenObjectFromJSON(_json);
	}

	public static Object GetChildrenObjectFromJSON(JSONObject _json) {
		return GetChildrenObjectFromJSON(_json, GetChildrenTags());
	}

	/**
	 * Gives null for null, for unsupported types, for empty input, or for a container that fails
	 * isValid.
	 */
	public static ConfigItemsContainer loadFromJSON(Object json) {
		ConfigItemsContainer c = null;

		if (json != null) {
			if (json instanceof JSONObject) {
				if (((JSONObject) json).length() > 0) {
					c = new LastPlayedSongItemsContainer((JSONObject) json);
					if (!c.isValid()) {
						c = null;
					}
				}
			} else if (json instanceof JSONArray) {
				if (((JSONArray) json).length() > 0) {
					c = new LastPlayedSongItemsContainer((JSONArray) json);
					if (!c.isValid()) {
						c = null;
					}
				}
			}
		}

		return c;
	}

	public static ArrayList<String> GetChildrenTags() {
		ArrayList<String> tags = SongItemsContainer.GetChildrenTags();
		// Going in at index 0 puts "last_played_songs" before the tags inherited from
		// SongItemsContainer.
		tags.add(0, "last_played_songs");
		return tags;
	}
}
