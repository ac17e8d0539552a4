/*
 * Describes one link entry with a title, url, thumbnail and tag, read from JSON, copied, and
 * written back. It is valid only when both title and url are non-empty.
 */
package sg.vallavio.config;

import org.json.JSONObject;

import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.JSONUtils;

public class MoreItem extends ConfigItem {

	private static final long serialVersionUID = 1403934601978148037L;

	public MoreItem(JSONObject _json) {
		super(_json);

		title = optString("title");
		url = optString("url");
		// Four key names are passed, so thumbnail can also come from "img", "thumb" or "image".
		thumbnail = optString("thumbnail", "img", "thumb", "image");
		tag = optString("tag");

		if (itemId == null) {
			// The id is made from title, url and tag, so two links with the same values get the
			// same id.
			itemId = makeId(title, url, tag);
		}
	}

	public MoreItem(MoreItem ref) {
		super(ref);

		title = ref.title;
		url = ref.url;
		thumbnail = ref.thumbnail;
		tag = ref.tag;
	}

	@Override
	public boolean isValid() {
		// This adds a required title and url to the base rule.
		return super.isValid() && !StringUtils.IsNullOrEmpty(title, url);
	}

	@Override
	public JSONObject toJSON() {
		JSONObject _json = super.toJSON();

		try {
			_json.put("title", JSONUtils.toJSON(title));
			_json.put("url", JSONUtils.toJSON(url));
			_json.put("thumbnail", JSONUtils.toJSON(thumbnail));
			_json.put("tag", JSONUtils.toJSON(tag));
		} catch (Throwable e) {
		}

		return _json;
	}

	public String title;
	public String url;
	public String thumbnail;
	public String tag;
}
