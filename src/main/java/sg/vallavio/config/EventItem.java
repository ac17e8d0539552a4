/*
 * Holds one event read from a JSON object. The constructor reads each text field through the
 * inherited optString lookups, the copy constructor copies those same fields, and toJSON writes
 * them back on top of the base object's JSON. An id is made only when the base class left itemId
 * null.
 */
package sg.vallavio.config;

import org.json.JSONObject;

import sg.vallavio.utils.DataUtils;
import sg.vallavio.utils.json.JSONUtils;

public class EventItem extends ConfigItem {

	private static final long serialVersionUID = 5198292991692549832L;

	public EventItem(JSONObject _json) {
		super(_json);

		title = optString("title");
		subtitle = optString("subtitle");
		description = optString("description");
		date = optString("date");
		location = optString("location");
		thumbnail = optString("thumbnail", "thumb");
		// Several key names are passed, so a poster can also come from an image, photo or
		// thumbnail field.
		poster = optString("poster", "image", "photo", "thumbnail", "thumb");

		// This runs after the fields are read because title and date go into the id. The
		// DataUtils.randomLong part keeps two events with the same title and date apart.
		if (itemId == null) {
			itemId = makeId(title, date, DataUtils.randomLong());
		}
	}

	public EventItem(EventItem ref) {
		super(ref);

		title = ref.title;
		subtitle = ref.subtitle;
		description = ref.description;
		date = ref.date;
		location = ref.location;
		thumbnail = ref.thumbnail;
		poster = ref.poster;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject _json = super.toJSON();

		// The catch is empty, so a failing put skips every later field without notice, and the
		// partly filled object is still returned.
		try {
			_json.put("title", JSONUtils.toJSON(title));
			_json.put("subtitle", JSONUtils.toJSON(subtitle));
			_json.put("description", JSONUtils.toJSON(description));
			_json.put("date", JSONUtils.toJSON(date));
			_json.put("location", JSONUtils.toJSON(location));
			_json.put("thumbnail", JSONUtils.toJSON(thumbnail));
			_json.put("poster", JSONUtils.toJSON(poster));
		} catch (Throwable e) {
		}

		return _json;
	}

	public String title;
	public String subtitle;
	public String description;
	public String date;
	public String location;
	public String thumbnail;
	public String poster;
}
