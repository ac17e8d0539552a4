/*
 * Container that builds AstrologyItem leaves and nested containers of its own type, and checks an
 * "astrology" key before the inherited child keys. loadFromJSON takes a JSONObject or a bare
 * JSONArray and returns null for null, empty or other input, or for an invalid result.
 */
package sg.vallavio.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.utils.json.JSONUtils;

public class AstrologyItemsContainer extends ConfigItemsContainer {
    private static final long serialVersionUID = 1771175735383449724L;

    public AstrologyItemsContainer(JSONObject _json) {
        super(_json);
    }

    public AstrologyItemsContainer(JSONArray _json) {
        this(JSONUtils.createJSONObject("items", _json));
    }

    public AstrologyItemsContainer(AstrologyItemsContainer ref) {
        super(ref);
    }

    public AstrologyItemsContainer(AstrologyItemsContainer ref, boolean bCopyItems) {
        super(ref, bCopyItems);
    }


    @Override
    public ConfigItem parseItemFromJSON(JSONObject _json) {
        // Called through parseItemJSON for each leaf child; empty or null JSON gives null.
        return (_json != null && _json.length() > 0) ? new AstrologyItem(_json) : null;
    }

    @Override
    public ConfigItemsContainer parseItemsContainerFromJSON(JSONObject _json) {
        return (_json != null && _json.length() > 0) ? new AstrologyItemsContainer(_json) : null;
    }

    @Override
    public Object getChildrenObjectFromJSON(JSONObject _json) {
        // The base constructor looks up children through this override, so "astrology" is tried
        // before "items" and "children".
        return GetChildrenObjectFromJSON(_json);
    }

    public static Object GetChildrenObjectFromJSON(JSONObject _json) {
        return GetChildrenObjectFromJSON(_json, GetChildrenTags());
    }

    public static ConfigItemsContainer loadFromJSON(Object json) {
        ConfigItemsContainer c = null;
        if (json != null) {
            if (json instanceof JSONObject && ((JSONObject) json).length() > 0) {
                c = new AstrologyItemsContainer((JSONObject) json);
                if (!c.isValid())
                    c = null;
            } else if (json instanceof JSONArray && ((JSONArray) json).length() > 0) {
                c = new AstrologyItemsContainer((JSONArray) json);
                if (!c.isValid())
                    c = null;
            }
        }
        return c;
    }

    public static ArrayList<String> GetChildrenTags() {
        ArrayList<String> tags = ConfigItemsContainer.GetChildrenTags();

        // Index 0 puts "astrology" first, so an object with both "astrology" and "items" uses
        // "astrology"; the base method builds a new list on each call, so the insert stays local.
        tags.add(0, "astrology");
        return tags;
    }
}
