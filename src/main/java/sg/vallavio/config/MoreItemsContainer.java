/*
 * Builds a container of MoreItem entries from a JSON object or from a bare array wrapped under
 * "items". Parse hooks create an item or a nested MoreItemsContainer for each non-empty object.
 * loadFromJSON returns the container only for non-empty input that passes isValid.
 */
package sg.vallavio.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.utils.json.JSONUtils;

public class MoreItemsContainer extends ConfigItemsContainer {

	private static final long serialVersionUID = -5571374618674963650L;

	public MoreItemsContainer(JSONObject _json) {
		super(_json);
	}

	public MoreItemsContainer(JSONArray _json) {
		this(JSONUtils.createJSONObject("items", _json));
	}

	public MoreItemsContainer(MoreItemsContainer ref) {
		super(ref);
	}

	public MoreItemsContainer(MoreItemsContainer ref, boolean bCopyItems) {
		super(ref, bCopyItems);
	}

	@Override
	public ConfigItem parseItemFromJSON(JSONObject _json) {
		// A null or empty object gives null.
		return (_json != null && _json.length() > 0) ? new MoreItem(_json) : null;
	}

	@Override
	public ConfigItemsContainer parseItemsContainerFromJSON(JSONObject _json) {
		return (_json != null && _json.length() > 0) ? new MoreItemsContainer(_json) : null;
	}

	@Override
	public Object getChildrenObjectFromJSON(JSONObject _json) {
		// This delegates to this class's static method, so the lookup uses the "sections" and
		// "more" tags.
		return GetChildrenObjectFromJSON(_json);
	}

	public static Object GetChildrenObjectFromJSON(JSONObject _json) {
		return GetChildrenObjectFromJSON(_json, GetChildrenTags());
	}

	/**
	 * Returns null for null, for a type other than JSONObject or JSONArray, for empty input, or
	 * when the result fails isValid.
	 */
	public static ConfigItemsContainer loadFromJSON(Object json) {
		ConfigItemsContainer c = null;

		if (json != null) {
			if (json instanceof JSONObject) {
				if (((JSONObject) json).length() > 0) {
					c = new MoreItemsContainer((JSONObject) json);
					if (!c.isValid()) {
						c = null;
					}
				}
			} else if (json instanceof JSONArray) {
				if (((JSONArray) json).length() > 0) {
					c = new MoreItemsContainer((JSONArray) json);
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
		tags.add(0, "more");
		// Because both inserts go to the front, the final order is "sections", "more", then the
		// inherited tags.
		tags.add(0, "sections");
		return tags;
	}
}
