/*
 * Holds the title, thumbnail URL and guid of one podcast category entry, read from JSON and
 * written back under item-prefixed keys by toJSON. It has no validity check, and its fields never
 * go through the null test the other classes use.
 */
package net.misalia.api;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

// Little things that bridge to the podcast objects
public class StationPodcastCategoryItem implements IJSONifyableObject
{
    private String itemTitle = null;
    private String itemThumbnailUrl = null;
    private String itemGUID = null;

    public StationPodcastCategoryItem (JSONObject json)
    {
        // The plain optString call turns a missing key into an empty string rather than null.
        itemTitle = json.optString("title");
        itemThumbnailUrl = json.optString("thumbnail");
        itemGUID = json.optString("guid");
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getItemThumbnailUrl() {
        return itemThumbnailUrl;
    }

    public String getItemGUID() {
        return itemGUID;
    }


    @Override
    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("itemTitle", JSONUtils.toJSON(itemTitle));
            json.put("itemThumbnailUrl", JSONUtils.toJSON(itemThumbnailUrl));
            json.put("itemGUID", JSONUtils.toJSON(itemGUID));

        }
        catch (JSONException e) {}
        return json;
    }
}
