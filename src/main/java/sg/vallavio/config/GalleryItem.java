/*
 * Describes one media entry: video, audio, photo or image. It is read from JSON, copied, and
 * written back. setType lowercases the type string and sets the three kind flags from it, and
 * isValid needs both media and type. The date string is also parsed into i_date. The id is the
 * guid when one is present, and otherwise it is made from title, media and type.
 */
package sg.vallavio.config;

import java.util.Date;

import org.json.JSONObject;

import sg.vallavio.utils.DateUtils;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.JSONUtils;

public class GalleryItem extends ConfigItem {

	private static final long serialVersionUID = 1100945287128673145L;

	public GalleryItem(JSONObject _json) {
		super(_json);

		guid = optString("guid");
		title = optString("title");
		subtitle = optString("subtitle");
		description = optString("description");
		summary = optString("summary");
		date = optString("date");
		author = optString("author");
		duration = optString("duration");
		thumbnail = optString("thumbnail", "thumb");
		media = optString("media");
		// This must run before the id is made, because makeId below reads the lowercased type.
		setType(optString("type"));

		i_date = null;
		// i_date stays null when there is no date. Otherwise it holds what DateUtils.ParseSQLTime
		// returns for the string.
		if (date != null) {
			i_date = DateUtils.ParseSQLTime(date);
		}

		if (itemId == null) {
			// An empty guid counts as missing. For example, a guid of "" falls through to
			// makeId(title, media, type).
			itemId = !StringUtils.IsNullOrEmpty(guid) ? guid : makeId(title, media, type);
		}
	}

	public GalleryItem(GalleryItem ref) {
		super(ref);

		guid = ref.guid;
		title = ref.title;
		subtitle = ref.subtitle;
		description = ref.description;
		summary = ref.summary;
		date = ref.date;
		// Only the Date reference is copied, so both items share one mutable Date object.
		i_date = ref.i_date;
		author = ref.author;
		duration = ref.duration;
		thumbnail = ref.thumbnail;
		media = ref.media;
		// This goes through setType, so the kind flags are computed again and not copied.
		setType(ref.type);
	}

	public void setType(String _type) {
		// Null becomes "" so that toLowerCase cannot fail, and an empty result is stored as null.
		// For example, "VIDEO" becomes "video", and null or "" becomes null.
		type = StringUtils.NullIfEmpty(StringUtils.EmptyIfNull(_type).toLowerCase());

		Type safeType = Type.safeValueOf(type);
		// Each check excludes the kind before it, so at most one flag is true. For example,
		// "photo" sets only isImage.
		isVideo = safeType == Type.video;
		isAudio = !isVideo && safeType == Type.audio;
		isImage = !isAudio && (safeType == Type.photo || safeType == Type.image);
	}

	@Override
	public boolean isValid() {
		// Besides the base rule, media and type go through the StringUtils.IsNullOrEmpty check. An
		// item with no recognised type string is therefore not valid.
		return super.isValid() && !StringUtils.IsNullOrEmpty(media, type);
	}

	@Override
	public JSONObject toJSON() {
		JSONObject _json = super.toJSON();

		// A failure here silently drops the remaining fields from the output.
		try {
			_json.put("guid", JSONUtils.toJSON(guid));
			_json.put("title", JSONUtils.toJSON(title));
			_json.put("subtitle", JSONUtils.toJSON(subtitle));
			_json.put("description", JSONUtils.toJSON(description));
			_json.put("summary", JSONUtils.toJSON(summary));
			_json.put("date", JSONUtils.toJSON(date));
			_json.put("author", JSONUtils.toJSON(author));
			_json.put("duration", JSONUtils.toJSON(duration));
			_json.put("thumbnail", JSONUtils.toJSON(thumbnail));
			_json.put("media", JSONUtils.toJSON(media));
			_json.put("type", JSONUtils.toJSON(type));
		} catch (Throwable e) {
		}

		return _json;
	}

	public String guid;
	public String title;
	public String subtitle;
	public String description;
	public String summary;
	public String date;
	public String author;
	public String duration;
	public String thumbnail;
	public String media;
	public boolean isVideo;
	public boolean isAudio;
	public boolean isImage;

	public String type;
	public Date i_date;
}
