/*
 * Holds SongItem entries, with lookup by song id through the base container's itemsById map.
 * loadFromJSON accepts an object or a bare array and gives null for empty or invalid input.
 * shouldReload limits how often the list is refreshed to once every MAX_RELOAD_FREQUENCY_SECONDS.
 */
package sg.vallavio.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.audio.Song;
import sg.vallavio.utils.json.JSONUtils;

public class SongItemsContainer extends ConfigItemsContainer {

	public static final int MAX_RELOAD_FREQUENCY_SECONDS = 60;

	private static final long serialVersionUID = 2079263948950576588L;
	

	public SongItemsContainer(JSONObject json) {
		super(json);
	}

	public SongItemsContainer(JSONArray json) {
		// A bare array becomes the "items" member of a new object, so both constructors share one
		// parsing path.
		this(JSONUtils.createJSONObject("items", json));
	}

	public SongItemsContainer(SongItemsContainer ref) {
		super(ref);
	}

	public SongItemsContainer(SongItemsContainer ref, boolean bCopyItems) {
		super(ref, bCopyItems);
	}

	public boolean hasSong(String songId) {
		// Keys are the item ids, which for a SongItem with a parsed song equal the song's id.
		return itemsById.containsKey(songId);
	}

	public Song getSong(String songId) {
		// The cast relies on parseItemFromJSON creating only SongItem objects in this container.
		final SongItem item = (SongItem) itemsById.get(songId);
		// Returns null both for an unknown id and for an item that has no Song attached.
		return item != null && item.song != null ? item.song : null;
	}

	@Override
	public ConfigItem parseItemFromJSON(JSONObject json) {
		return json != null && json.length() > 0 ? new SongItem(json) : null;
	}

	@Override
	public ConfigItemsContainer parseItemsContainerFromJSON(JSONObject json) {
		return json != null && json.length() > 0 ? new SongItemsContainer(json) : null;
	}

	@Override
	public Object getChildrenObjectFromJSON(JSONObject json) { return SongItemsContainer.GetChildrenObjectFromJSON(json); }

	public static Object GetChildrenObjectFromJSON(JSONObject json) {
		return SongItemsContainer.GetChildrenObjectFromJSON(json, GetChildrenTags());
	}

	public static ConfigItemsContainer loadFromJSON(Object json) {
		ConfigItemsContainer c = null;
		if(json != null) {
			// Only non-empty objects or arrays are parsed, and a container failing isValid is
			// returned as null.
			if(json instanceof JSONObject && ((JSONObject) json).length() > 0) {
				c = new SongItemsContainer((JSONObject) json);
				if(!c.isValid()) c = null;
			} else if(json instanceof JSONArray && ((JSONArray) json).length() > 0) {
				c = new SongItemsContainer((JSONArray) json);
				if(!c.isValid()) c = null;
			}
		}
		return c;
	}

	public static ArrayList<String> GetChildrenTags() {
		final ArrayList<String> tags = ConfigItemsContainer.GetChildrenTags();
		// "songs" goes at index 0, ahead of the base tags.
		tags.add(0, "songs");
		return tags;
	}

	public boolean shouldReload() {
		// The limit is 60 * 1000L = 60000 ms, computed as a long. With lastUpdateTime 60000 ms in
		// the past, the method returns true.
		return System.currentTimeMillis() - lastUpdateTime >= MAX_RELOAD_FREQUENCY_SECONDS * 1000L;
	}
}
