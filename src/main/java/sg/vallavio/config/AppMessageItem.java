/*
 * Parses a message entry with a title, body text and posted date from JSON and writes the same
 * fields back out. When the JSON has no "id" or "guid", the id is built from all three values, and
 * the date is written as SQL time text, or as 0 when it is unset.
 */
package sg.vallavio.config;

import org.json.JSONObject;

import sg.vallavio.utils.DateUtils;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.JSONUtils;

public class AppMessageItem extends ConfigItem {
    private static final long serialVersionUID = -6152455590917154076L;

    public String title;
    public String text;
    public long datePosted;

    public AppMessageItem(JSONObject _json) {
        super(_json);

        title = optString("title");
        text = optString("text");
        datePosted = optDate("datePosted");
        if (itemId == null)
            itemId = makeId(title, text, datePosted);
    }

    public AppMessageItem(AppMessageItem ref) {
        super(ref);

        title = ref.title;
        text = ref.text;
        datePosted = ref.datePosted;
    }

    @Override
    public boolean isValid() {
        // Valid only when the id is set and at least one of title or text is non-empty.
        return super.isValid() && (!StringUtils.IsNullOrEmpty(title) || !StringUtils.IsNullOrEmpty(text));
    }

    @Override
    public JSONObject toJSON() {
        JSONObject _json = super.toJSON();
        try {
            _json.put("title", JSONUtils.toJSON(title));
            _json.put("text", JSONUtils.toJSON(text));
            _json.put("datePosted", datePosted > 0 ? DateUtils.MakeSQLTime(datePosted) : 0);
        } catch (Throwable ignored) {
        }
        return _json;
    }
}
