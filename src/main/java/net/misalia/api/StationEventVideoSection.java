/*
 * Builds a named group of videos from JSON, with the name and image defaulting to empty strings.
 * Each object in the "content" array becomes a StationEventVideo, and only those with a link are
 * kept. A section counts as valid only if at least one video survived that filter, and its
 * thumbnail is resized to 305 by 152 when read.
 */
package net.misalia.api;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.ThumbikUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

// Video Section

public class StationEventVideoSection implements IJSONifyableObject
{
    private String sectionTitle = null;

    private String sectionThumbnailUrl = null;

    private final ArrayList<StationEventVideo> listOfVideos = new ArrayList<StationEventVideo>();

    public StationEventVideoSection (JSONObject json)
    {
        // Unlike the other classes here, missing values default to an empty string rather than
        // null.
        sectionTitle = !json.isNull("name") ? json.optString("name") : "";
        sectionThumbnailUrl = !json.isNull("image") ? json.optString("image") : "";
        if (!json.isNull("content"))
        {
        	for (int i = 0; i < json.optJSONArray("content").length(); i++) {
        		JSONObject json_item = json.optJSONArray("content").optJSONObject(i);
        		// Slots that are not objects are skipped, since StationEventVideo dereferences its
        		// argument and would throw on null.
        		if (json_item == null)
        			continue;
        		StationEventVideo videos = new StationEventVideo(json_item);

        		// Videos without a link are dropped, so listOfVideos holds only valid entries.
        		if (videos.isValid()) {
        			listOfVideos.add(videos);
        		}
        	}
        }

    }

    public boolean isValid()
    {
        // A section with no valid videos is invalid even when it has a title.
        return (!listOfVideos.isEmpty());
    }

    /**
     * @return the sectionTitle
     */
    public String getSectionTitle()
    {
        return sectionTitle;
    }

    /**
     * @return the resized section thumbnail URL
     */
    public String getSectionThumbnailUrl()
    {
        return ThumbikUtils.imageUrl(sectionThumbnailUrl, 305, 152);
    }

    /**
     * @return the listOfVideos
     */
    public ArrayList<StationEventVideo> getListOfVideos()
    {
        // Returns the live list, so changes made by the caller alter what isValid and toJSON see.
        return listOfVideos;
    }

    @Override
    public String toString()
    {
        return toJSON().toString();
    }


  
    @Override
    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("sectionTitle", JSONUtils.toJSON(sectionTitle));
            json.put("sectionThumbnailUrl", JSONUtils.toJSON(sectionThumbnailUrl));
            // The thumbnail is written unresized, as stored, unlike the value from
            // getSectionThumbnailUrl.
            json.put("listOfVideos", JSONUtils.toJSON(listOfVideos));
        }
        catch (JSONException e) { }
        return json;
    }

}
