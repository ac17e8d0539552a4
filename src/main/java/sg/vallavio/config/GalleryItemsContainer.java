/*
 * Builds a container of GalleryItem entries from a JSON object or a bare array, and wraps the
 * array under "items" first. The parse hooks turn non-empty objects into items or nested
 * GalleryItemsContainer instances. loadFromJSON returns one only when the input is non-empty and
 * passes isValid.
 */
package sg.vallavio.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.utils.json.JSONUtils;

public class GalleryItemsContainer extends ConfigItemsContainer {

	private static final long serialVersionUID = -7511372987360560300L;

	public GalleryItemsContainer(JSONObject _json) {
		super(_json);
	}

	public GalleryItemsContainer(JSONArray _json) {
		this(JSONUtils.createJSONObject("items", _json));
	}

	public GalleryItemsContainer(GalleryItemsContainer ref) {
		super(ref);
	}

	public GalleryItemsContainer(GalleryItemsContainer ref, boolean bCopyItems) {
		super(ref, bCopyItems);
	}

	@Override
	public ConfigItem parseItemFromJSON(JSONObject _json) {
		// Returns null for null or empty objects, so no item is built from them.
		return (_json != null && _json.length() > 0) ? new GalleryItem(_json) : null;
	}

	@Override
	public ConfigItemsContainer parseItemsContainerFromJSON(JSONObject _json) {
		return (_json != null && _json.length() > 0) ? new GalleryItemsContainer(_json) : null;
	}

	@Override
	public Object getChildrenObjectFromJSON(JSONObject _json) {
		// This routes to this class's static method, which brings in the gallery tags.
		return GetChildrenObjectFromJSON(_json);
	}

	public static Object GetChildrenObjectFromJSON(JSONObject _json) {
		return GetChildrenObjectFromJSON(_json, GetChildrenTags());
	}

	/**
	 * Returns null for null, for unsupported types, for empty input, or when isValid fails on the
	 * built container.
	 */
	public static ConfigItemsContainer loadFromJSON(Object json) {
		ConfigItemsContainer c = null;

		if (json != null) {
			if (json instanceof JSONObject) {
				if (((JSONObject) json).length() > 0) {
					c = new GalleryItemsContainer((JSONObject) json);
					if (!c.isValid()) {
						c = null;
					}
				}
			} else if (json instanceof JSONArray) {
				if (((JSONArray) json).length() > 0) {
					c = new GalleryItemsContainer((JSONArray) json);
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
		// Each insert goes to the front, so the last one wins first place. The resulting order is
		// "gallery", "galleries", then the inherited tags.
		tags.add(0, "galleries");
		tags.add(0, "gallery");
		return tags;
	}
}
