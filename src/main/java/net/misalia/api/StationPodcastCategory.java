/*
 * Holds a podcast category title and its items, read from a JSON object. Each object in the
 * "items" array becomes a StationPodcastCategoryItem. A missing or non-array "items" value, or
 * non-object entries, simply yield fewer items, so the list is never null. toJSON writes the title
 * and the items through each item's own toJSON.
 */
package net.misalia.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class StationPodcastCategory implements IJSONifyableObject
{
    private String categoryTitle = null;

    private List<StationPodcastCategoryItem> categoryItems = null;

    public StationPodcastCategory(JSONObject json)
    {
        this.categoryItems = new ArrayList<StationPodcastCategoryItem>();

        categoryTitle = !json.isNull("title") ? json.optString("title") : null;

        // optJSONArray gives null both when the key is missing and when it is not an array, and
        // either case leaves the list empty.
        JSONArray json_items = json.optJSONArray("items");
        if (json_items != null)
        {
            int json_len = json_items.length();
            for (int i = 0; i < json_len; i++)
            {
                JSONObject json_item = json_items.optJSONObject(i);
                if (json_item != null)
                {
                    StationPodcastCategoryItem item = new StationPodcastCategoryItem(json_item);
                    categoryItems.add(item);
                }
            }
        }
    }

    public String getCategoryTitle()
    {
        return categoryTitle;
    }

    public List<StationPodcastCategoryItem> getCategoryItems()
    {
        // Returns the live list, so changes made by the caller affect toJSON.
        return categoryItems;
    }


    @Override
    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("categoryTitle", JSONUtils.toJSON(categoryTitle));
            json.put("categoryItems", JSONUtils.toJSON(categoryItems));
        }
        catch (JSONException e) {}
        return json;
    }
}
