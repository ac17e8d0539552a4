/*
 * Reads an astrology entry's text fields and image links from JSON, trying several key names for
 * each image, and writes them back under one fixed key each. Without an "id" or "guid", the id is
 * made from title and date.
 */
package sg.vallavio.config;

import org.json.JSONObject;

import sg.vallavio.utils.json.JSONUtils;

public class AstrologyItem extends ConfigItem {
    private static final long serialVersionUID = -1226732880157149063L;

    public String title;
    public String subtitle;
    public String description;
    public String date;
    public String thumbnail;
    public String poster;

    public AstrologyItem(JSONObject _json) {
        super(_json);

        title = optString("title");
        subtitle = optString("subtitle");
        description = optString("description");
        date = optString("date");
        thumbnail = optString("thumbnail", "thumb");
        // The poster falls back through the image keys and finally to the thumbnail keys, so an
        // entry with only "thumb" gets the same value in both fields.
        poster = optString("poster", "image", "photo", "thumbnail", "thumb");
        if (itemId == null)
            itemId = makeId(title, date);
    }

    public AstrologyItem(AstrologyItem ref) {
        super(ref);

        title = ref.title;
        subtitle = ref.subtitle;
        description = ref.description;
        date = ref.date;
        thumbnail = ref.thumbnail;
        poster = ref.poster;
    }


    @Override
    public JSONObject toJSON() {
        // Each key written here is the first alternative the constructor reads, so the output
        // parses back into the same fields.
        JSONObject _json = super.toJSON();
        try {
            _json.put("title", JSONUtils.toJSON(title));
            _json.put("subtitle", JSONUtils.toJSON(subtitle));
            _json.put("description", JSONUtils.toJSON(description));
            _json.put("date", JSONUtils.toJSON(date));
            _json.put("thumbnail", JSONUtils.toJSON(thumbnail));
            _json.put("poster", JSONUtils.toJSON(poster));
        } catch (Throwable ignored) {
        }
        return _json;
    }
}
