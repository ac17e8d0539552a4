/*
 * Song container whose leaves are ChartItem entries, with "chart" and "charts" keys checked before
 * the song keys. After parsing from JSON and after each updateItems call, items without a positive
 * position get consecutive numbers in list order.
 */
package sg.vallavio.config;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.utils.json.JSONUtils;

public class ChartItemsContainer extends SongItemsContainer {
    private static final long serialVersionUID = -6731605893125203390L;

    public ChartItemsContainer(JSONObject _json) {
        super(_json);
        updateItemsPosition();
    }

    public ChartItemsContainer(JSONArray _json) {
        this(JSONUtils.createJSONObject("items", _json));
    }

    /**
     * Numbers only items whose position is 0 or negative, counting from 1 among those items alone,
     * so positions [3, 0, -1] become [3, 1, 2]. The cast throws if the list holds anything other
     * than ChartItem; items built by parseItemFromJSON always pass.
     */
    protected void updateItemsPosition() {
        Iterator<ConfigItem> it;
        it = itemsList.iterator();

        int pos = 1;
        while (it.hasNext()) {
            ChartItem item = (ChartItem) it.next();

            if (item.position <= 0) {
                item.position = pos;
                ++pos;
            }
        }
    }

    public ChartItemsContainer(ChartItemsContainer ref) {
        super(ref);
    }

    public ChartItemsContainer(ChartItemsContainer ref, boolean bCopyItems) {
        super(ref, bCopyItems);
    }

    @Override
    public ConfigItem parseItemFromJSON(JSONObject _json) {
        return (_json != null && _json.length() > 0) ? new ChartItem(_json) : null;
    }

    @Override
    public ConfigItemsContainer parseItemsContainerFromJSON(JSONObject _json) {
        return (_json != null && _json.length() > 0) ? new ChartItemsContainer(_json) : null;
    }

    @Override
    public Object getChildrenObjectFromJSON(JSONObject _json) {
        return GetChildrenObjectFromJSON(_json);
    }

    public static Object GetChildrenObjectFromJSON(JSONObject _json) {
        return GetChildrenObjectFromJSON(_json, GetChildrenTags());
    }

    public static ConfigItemsContainer loadFromJSON(Object json) {
        ConfigItemsContainer c = null;
        if (json != null) {
            if (json instanceof JSONObject && ((JSONObject) json).length() > 0) {
                c = new ChartItemsContainer((JSONObject) json);
                if (!c.isValid())
                    c = null;
            } else if (json instanceof JSONArray && ((JSONArray) json).length() > 0) {
                c = new ChartItemsContainer((JSONArray) json);
                if (!c.isValid())
                    c = null;
            }
        }
        return c;
    }

    @Override
    public void updateItems(JSONArray json_array) {
        super.updateItems(json_array);
        // The base updateItems rebuilds the list from scratch, so numbering has to run again
        // afterwards.
        updateItemsPosition();
    }

    public static ArrayList<String> GetChildrenTags() {
        ArrayList<String> tags = SongItemsContainer.GetChildrenTags();

        // "chart" is inserted after "charts" at index 0, so it ends up first and wins when both
        // keys exist.
        tags.add(0, "charts");
        tags.add(0, "chart");
        return tags;
    }
}
