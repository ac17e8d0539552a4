/*
 * Base for config entries backed by JSON. It keeps the source JSONObject and an id read from "id"
 * or "guid", and gives subclasses opt* readers that try several key names in order and return the
 * first usable value. Subclasses read their own fields after this constructor runs, then override
 * isValid and toJSON, calling the super version first.
 */
package sg.vallavio.config;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.utils.DateUtils;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class ConfigItem implements IJSONifyableObject, Serializable {
    private static final long serialVersionUID = 774664893443267461L;

    public enum Type {
        photo(),
        image(),
        video(),
        audio();

        /**
         * Returns null instead of throwing, both for null and for a name that does not exactly
         * match a constant, case included.
         */
        public static Type safeValueOf(String type) {
            Type type1 = null;
            if (type != null)
                try {
                    type1 = valueOf(type);
                } catch (Throwable ignored) {
                }
            return type1;
        }
    }

    public JSONObject json;
    public String itemId;

    public ConfigItem(JSONObject object) {
        // A null argument becomes an empty object, so the opt* readers never see a null json.
        json = (object == null) ? new JSONObject() : object;
        itemId = optString("id", "guid");
    }

    public ConfigItem(ConfigItem ref) {
        json = ref.json;
        itemId = ref.itemId;
    }

    public String makeId(Object... params) {
        // For example, makeId("a", 5) on an AppMessageItem gives "AppMessageItem>:a:5"; a null
        // param shows as "null".
        StringBuilder id = new StringBuilder(getClass().getSimpleName() + ">");
        for (Object p : params) {
            id.append(":").append(p);
        }
        return id.toString();
    }

    /**
     * Stops at the first name present as a key, even if its value is not numeric, in which case
     * the result is 0. Also returns 0 when no name is present.
     */
    public int optInt(String... alternative_names) {
        int i = 0;

        for (String name : alternative_names) {
            if (json.has(name)) {
                i = json.optInt(name);
                break;
            }
        }
        return i;
    }

    /**
     * Skips names whose value is empty or does not parse as SQL time, and moves on to the next
     * name; 0 means no usable date was found.
     */
    public long optDate(String... alternative_names) {
        for (String name : alternative_names) {
            String val = StringUtils.NullIfEmpty(json.optString(name));
            if (val != null) {
                Date d = DateUtils.ParseSQLTime(val);
                if (d != null)
                    return d.getTime();
            }
        }
        return 0;
    }

    public String optString(String... alternative_names) {
        for (String name : alternative_names) {
            String val = StringUtils.NullIfEmpty(json.optString(name));
            if (val != null)
                return val;
        }
        return null;
    }

    public JSONArray optJSONArray(String... alternative_names) {
        for (String name : alternative_names) {
            JSONArray v = json.optJSONArray(name);
            if (v != null)
                return v;
        }
        return null;
    }

    public JSONObject optJSONObject(String... alternative_names) {
        for (String name : alternative_names) {
            JSONObject v = json.optJSONObject(name);
            if (v != null)
                return v;
        }
        return null;
    }

    public Object optObject(String... alternative_names) {
        Object o;

        for (String name : alternative_names) {
            // Unlike optString, a key that is present ends the search even when its value is empty
            // or JSON null.
            if (json.has(name)) {
                o = json.opt(name);
                return o;
            }
        }
        o = null;

        return o;
    }

    public boolean isValid() {
        return !StringUtils.IsNullOrEmpty(itemId);
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

    @Override
    public JSONObject toJSON() {
        JSONObject _json = new JSONObject();
        try {
            _json.put("id", JSONUtils.toJSON(itemId));
        } catch (Throwable ignored) {
        }
        return _json;
    }
}
