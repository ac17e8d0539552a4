/*
 * Builds a gallery container whose entries are PodcastItem, from a JSON object or from a bare
 * array wrapped under "items". Nested blocks are created as this same class. loadFromJSON returns
 * null unless the input is non-empty and the built container passes isValid.
 */
package sg.vallavio.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.utils.json.JSONUtils;

public class PodcastItemsContainer extends GalleryItemsContainer {

	private static final long serialVersionUID = 1826423875158147672L;

	public PodcastItemsContainer(JSONObject _json) {
		super(_json);
	}

	public PodcastItemsContainer(JSONArray _json) {
		this(JSONUtils.createJSONObject("items", _json));
	}

	public PodcastItemsContainer(PodcastItemsContainer ref) {
		super(ref);
	}

	public PodcastItemsContainer(PodcastItemsContainer ref, boolean bCopyItems) {
		super(ref, bCopyItems);
	}

	@Override
	public ConfigItem parseItemFromJSON(JSONObject _json) {
		// This builds PodcastItem, so entries keep the podcast type. Null or empty objects give
		// null.
		return (_json != null && _json.length() > 0) ? new PodcastItem(_json) : null;
	}

	@Override
	public ConfigItemsContainer parseItemsContainerFromJSON(JSONObject _json) {
		return (_json != null && _json.length() > 0) ? new PodcastItemsContainer(_json) : null;
	}

	@Override
	public Object getChildrenObjectFromJSON(JSONObject _json) {
		// This calls this class's static method. The inherited GalleryItemsContainer version would
		// leave out the "podcasts" tag.
		return GetChildrenObjectFromJSON(_json);
	}

	public static Object GetChildrenObjectFromJSON(JSONObject _json) {
		return GetChildrenObjectFromJSON(_json, GetChildrenTags());
	}

	/**
	 * Null, unsupported types, empty input, or a result that fails isValid all give null.
	 */
	public static ConfigItemsContainer loadFromJSON(Object json) {
		ConfigItemsContainer c = null;

		if (json != null) {
			if (json instanceof JSONObject) {
				if (((JSONObject) json).length() > 0) {
					c = new PodcastItemsContainer((JSONObject) json);
					if (!c.isValid()) {
						c = null;
					}
				}
			} else if (json instanceof JSONArray) {
				if (((JSONArray) json).length() > 0) {
					c = new PodcastItemsContainer((JSONArray) json);
					if (!c.isValid()) {
						c = null;
					}
				}
			}
		}

		return c;
	}

	public static ArrayList<String> GetChildrenTags() {
		ArrayList<String> tags = GalleryItemsContainer.GetChildrenTags();
		// The resulting order is "podcasts", "gallery", "galleries", then the base
		// ConfigItemsContainer tags.
		tags.add(0, "podcasts");
		return tags;
	}
}
