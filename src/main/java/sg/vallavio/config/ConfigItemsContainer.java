/*
 * Holds a tree of config entries parsed from JSON. Leaf items go into itemsList and itemsById, and
 * nested containers into itemsContainerList and itemsContainerById, with each list and map pair
 * kept in step. The constructor finds the children under the tag list ("items", then "children");
 * they may be an object keyed by id or an array, and each child object goes to parseItemJSON. That
 * method uses the overridable factories to build a nested container when the child has its own
 * children tag, and a leaf otherwise. Subclasses override the factories, getChildrenObjectFromJSON
 * and GetChildrenTags to choose item types and extra tags.
 */
package sg.vallavio.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.DataUtils;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.JSONUtils;

public class ConfigItemsContainer extends ConfigItem {
    private static final long serialVersionUID = -2387052194449485604L;

    /**
     * The lists keep JSON order for iteration and the maps give lookup by id. With duplicate ids,
     * the list keeps every entry but the map keeps only the last one.
     */
    public final ConcurrentHashMap<String, ConfigItem> itemsById = new ConcurrentHashMap<String, ConfigItem>();
    public final List<ConfigItem> itemsList = Collections
            .<ConfigItem>synchronizedList(new ArrayList<ConfigItem>());

    public final ConcurrentHashMap<String, ConfigItemsContainer> itemsContainerById = new ConcurrentHashMap<String, ConfigItemsContainer>();
    public final List<ConfigItemsContainer> itemsContainerList = Collections
            .<ConfigItemsContainer>synchronizedList(new ArrayList<ConfigItemsContainer>());

    public String title;
    public String description;
    public String thumbnail;
    /**
     * updateItems sets this to wall-clock milliseconds; it stays 0 until the first update.
     */
    protected long lastUpdateTime = 0;

    public ConfigItemsContainer(JSONObject _json) {
        super(_json);

        title = optString("title");
        description = optString("desc", "description");
        thumbnail = optString("thumbnail");

        // Without an id, a random number is added so two untitled containers still get different
        // ids.
        if (itemId == null)
            itemId = makeId(title, DataUtils.randomLong());

        // This virtual call runs before any subclass constructor body, so overrides may use only
        // their argument, as the static tag lookups do.
        Object children = getChildrenObjectFromJSON(json);
        if (children != null) {
            if (children instanceof JSONObject) {
                JSONObject json_children = (JSONObject) children;

                JSONArray names = json_children.names();
                if (names != null) {
                    int num = names.length();
                    String mItemId;
                    JSONObject json_child;
                    for (int i = 0; i < num; ++i) {
                        // For an object of children, each key becomes that child's id and replaces
                        // any id inside the child.
                        mItemId = names.optString(i);
                        if (mItemId != null) {
                            json_child = json_children.optJSONObject(mItemId);
                            if (json_child != null)
                                parseItemJSON(json_child, mItemId);
                        }
                    }
                }
            } else if (children instanceof JSONArray) {
                JSONArray json_children = (JSONArray) children;
                int num = json_children.length();
                JSONObject json_child;
                for (int i = 0; i < num; ++i) {
                    // Array elements that are not objects are skipped; the others keep their own
                    // id or get a generated one.
                    json_child = json_children.optJSONObject(i);
                    if (json_child != null)
                        parseItemJSON(json_child, null);
                }
            }
        } else {
            // no children tag: every non-empty object/array at the top level becomes an item or container
            JSONArray names = json.names();
            if (names != null) {
                int num = names.length();
                JSONObject containerJson;
                Object itemJson;
                String mItemId;
                for (int i = 0; i < num; ++i) {
                    mItemId = names.optString(i);
                    if (mItemId != null) {

                        itemJson = json.opt(mItemId);

                        if (itemJson != null) {
                            if (itemJson instanceof JSONObject) {
                                if (((JSONObject)itemJson).length() != 0) {
                                    parseItemJSON((JSONObject) itemJson, mItemId);
                                }
                            } else if (itemJson instanceof JSONArray) {
                                if (((JSONArray)itemJson).length() != 0) {
                                    // For example, {"news": [...]} becomes a nested container with
                                    // id and title "news" and those elements as its items, because
                                    // the "items" key makes parseItemJSON treat it as a container.
                                    containerJson = new JSONObject();
                                    try {
                                        containerJson.put("id", mItemId);
                                        containerJson.put("title", mItemId);
                                        containerJson.put("items", ((JSONArray)itemJson));
                                        parseItemJSON(containerJson, mItemId);
                                    } catch (JSONException ignored) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With bCopyItems false the result is an empty container with the same id, texts and shared
     * JSON. With true, it copies references to the children, not the children themselves;
     * lastUpdateTime starts again at 0.
     */
    public ConfigItemsContainer(ConfigItemsContainer ref, boolean bCopyItems) {
        super(ref);

        title = ref.title;
        description = ref.description;
        thumbnail = ref.thumbnail;

        if (bCopyItems) {
            itemsById.putAll(ref.itemsById);
            itemsList.addAll(ref.itemsList);

            itemsContainerById.putAll(ref.itemsContainerById);
            itemsContainerList.addAll(ref.itemsContainerList);
        }
    }

    public ConfigItemsContainer(JSONArray _json) {
        // Wraps a bare array as {"items": array} so the object constructor treats it as the
        // children list.
        this(JSONUtils.createJSONObject("items", _json));
    }

    public ConfigItemsContainer(ConfigItemsContainer ref) {
        this(ref, true);
    }

    /**
     * A non-empty knownItemId replaces whatever id the child parsed; an invalid result goes into
     * neither collection.
     */
    public void parseItemJSON(JSONObject json_item, String knownItemId) {
        if (json_item != null && json_item.length() > 0) {
            // Having a children tag is the only thing that decides container versus leaf, so an
            // entry that holds an "items" key is parsed as a container.
            if (getChildrenObjectFromJSON(json_item) != null) {
                ConfigItemsContainer itemsContainer = parseItemsContainerFromJSON(json_item);
                if (!StringUtils.IsNullOrEmpty(knownItemId)) {
                    itemsContainer.itemId = knownItemId;
                }
                if (itemsContainer.isValid()) {
                    itemsContainerList.add(itemsContainer);
                    itemsContainerById.put(itemsContainer.itemId, itemsContainer);
                }
            } else {
                ConfigItem item = parseItemFromJSON(json_item);
                if (!StringUtils.IsNullOrEmpty(knownItemId)) {
                    item.itemId = knownItemId;
                }
                if (item.isValid()) {
                    itemsList.add(item);
                    itemsById.put(item.itemId, item);
                }
            }
        }
    }

    /**
     * Empties all four collections; title, description, thumbnail and lastUpdateTime are kept.
     */
    public void clear() {
        itemsList.clear();
        itemsById.clear();
        itemsContainerList.clear();
        itemsContainerById.clear();
    }

    public boolean isEmpty() {
        return !hasItems() && !hasContainerItems();
    }

    public boolean hasItems() {
        return !itemsList.isEmpty();
    }

    public boolean hasContainerItems() {
        return !itemsContainerList.isEmpty();
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    public ConfigItem parseItemFromJSON(JSONObject _json) {
        return (_json != null && _json.length() > 0) ? new ConfigItem(_json) : null;
    }

    public ConfigItemsContainer parseItemsContainerFromJSON(JSONObject _json) {
        return (_json != null && _json.length() > 0) ? new ConfigItemsContainer(_json) : null;
    }

    public Object getChildrenObjectFromJSON(JSONObject _json) {
        return (_json != null && _json.length() > 0) ? GetChildrenObjectFromJSON(_json) : null;
    }

    public static Object GetChildrenObjectFromJSON(JSONObject _json) {
        return (_json != null && _json.length() > 0) ? GetChildrenObjectFromJSON(_json, GetChildrenTags()) : null;
    }

    /**
     * Returns the value of the first tag present, whatever its type. If "items" holds a string,
     * the search stops there, and the constructor then finds neither object nor array children.
     */
    public static Object GetChildrenObjectFromJSON(JSONObject _json, ArrayList<String> tags) {
        if (_json != null && _json.length() > 0) {
            Object children;
            for (String childName : tags) {
                children = _json.opt(childName);
                if (children != null)
                    return children;
            }
        }
        return null;
    }

    public static ConfigItemsContainer loadFromJSON(Object json) {
        ConfigItemsContainer c = null;
        if (json != null) {
            if (json instanceof JSONObject && ((JSONObject) json).length() > 0) {
                c = new ConfigItemsContainer((JSONObject) json);
                if (!c.isValid())
                    c = null;
            } else if (json instanceof JSONArray && ((JSONArray) json).length() > 0) {
                c = new ConfigItemsContainer((JSONArray) json);
                if (!c.isValid())
                    c = null;
            }
        }
        return c;
    }

    /**
     * JSON tags to be cycled through to find the next JSON branch that contains items
     */
    public static ArrayList<String> GetChildrenTags() {
        ArrayList<String> children = new ArrayList<String>();
        children.add("items");
        children.add("children");
        return children;
    }

    /**
     * Copies every leaf of in and of its nested containers, depth first, into the list and map of
     * out; the containers themselves are not added. A leaf reachable twice is listed twice.
     */
    public static void flattenItemsContainer(ConfigItemsContainer in, ConfigItemsContainer out) {
        if (in != null && !in.itemsList.isEmpty()) {
            for (ConfigItem item : in.itemsList) {
                out.itemsList.add(item);
                out.itemsById.put(item.itemId, item);
            }
        }
        if (in != null && !in.itemsContainerList.isEmpty()) {
            for (ConfigItemsContainer container : in.itemsContainerList) {
                flattenItemsContainer(container, out);
            }
        }
    }

    public void updateItems(JSONArray json_array) {
        // Replaces all children with leaves parsed from the array; nested containers are dropped
        // and not rebuilt here, even for elements that carry a children tag.
        itemsList.clear();
        itemsById.clear();
        itemsContainerList.clear();
        itemsContainerById.clear();
        int size = json_array.length();
        ConfigItem item;
        for (int i = 0; i < size; ++i) {
            // optJSONObject gives null for an element that is not an object; parseItemFromJSON
            // then returns null and the element is skipped.
            item = parseItemFromJSON(json_array.optJSONObject(i));
            if (item != null && item.isValid()) {
                itemsList.add(item);
                itemsById.put(item.itemId, item);
            }
        }
        try {
            // Storing the array under "items" keeps the held JSON in line with the new list.
            json.put("items", json_array);
        } catch (JSONException ignored) {
        }
        lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public JSONObject toJSON() {
        JSONObject _json = super.toJSON();
        try {
            _json.put("title", JSONUtils.toJSON(title));
            _json.put("description", JSONUtils.toJSON(description));
            _json.put("thumbnail", JSONUtils.toJSON(thumbnail));
            // Leaves take precedence: when a container has both, only its items are written and
            // the nested containers are left out. The check reads the maps, but the output comes
            // from the lists.
            if (!itemsById.isEmpty()) {
                _json.put("items", JSONUtils.toJSON(itemsList));
            } else if (!itemsContainerById.isEmpty()) {
                _json.put("items", JSONUtils.toJSON(itemsContainerList));
            }
        } catch (Throwable ignored) {
        }
        return _json;
    }

}
