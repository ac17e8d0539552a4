/*
 * Builds a container of EventItem entries from JSON given as an object or as a bare array. A bare
 * array is wrapped under the key "items" and handed to the object constructor. The parse hooks
 * turn each non-empty JSON object into an EventItem or a nested EventItemsContainer. loadFromJSON
 * returns a container only when the input is non-empty and the result passes isValid.
 */
package sg.vallavio.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.utils.json.JSONUtils;

public class EventItemsContainer extends ConfigItemsContainer {

	private static final long serialVersionUID = -8311727182669352376L;

	public EventItemsContainer(JSONObject _json) {
		super(_json);
	}

	public EventItemsContainer(JSONArray _json) {
		this(JSONUtils.createJSONObject("items", _json));
	}

	public EventItemsContainer(EventItemsContainer ref) {
		super(ref);
	}

	public EventItemsContainer(EventItemsContainer ref, boolean bCopyItems) {
		super(ref, bCopyItems);
	}

	@Override
	public ConfigItem parseItemFromJSON(JSONObject _json) {
		// A null or empty object gives null instead of an item.
		return (_json != null && _json.length() > 0) ? new EventItem(_json) : null;
	}

	@Override
	public ConfigItemsContainer parseItemsContainerFromJSON(JSONObject _json) {
		return (_json != null && _json.length() > 0) ? new EventItemsContainer(_json) : null;
	}

	@Override
	public Object getChildrenObjectFromJSON(JSONObject _json) {
		// This calls the static method of this class, so the child lookup uses the event tag list
		// and not an inherited one.
		return GetChildrenObjectFromJSON(_json);
	}

	public static Object GetChildrenObjectFromJSON(JSONObject _json) {
		return GetChildrenObjectFromJSON(_json, GetChildrenTags());
	}

	/**
	 * Returns null for null input, for any type other than JSONObject or JSONArray, for an empty
	 * object or array, and for a container that fails isValid.
	 */
	public static ConfigItemsContainer loadFromJSON(Object json) {
		ConfigItemsContainer c = null;

		if (json != null) {
			if (json instanceof JSONObject) {
				if (((JSONObject) json).length() > 0) {
					c = new EventItemsContainer((JSONObject) json);
					if (!c.isValid()) {
						c = null;
					}
				}
			} else if (json instanceof JSONArray) {
				if (((JSONArray) json).length() > 0) {
					c = new EventItemsContainer((JSONArray) json);
					if (!c.isValid()) {
						c = null;
					}
				}
			}
		}

		return c;
	}

	public static ArrayList<String> GetChildrenTags() {
		ArrayList<String> tags = ConfigItemsContainer.GetChildrenTags();
		// Inserting at index 0 puts "events" ahead of every tag inherited from
		// ConfigItemsContainer.
		tags.add(0, "events");
		return tags;
	}
}
