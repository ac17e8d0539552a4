/*
 * Holds one video's title, description, link, cover image and duration, read from feed JSON. It
 * counts as valid only when it has a link. The cover image getter rewrites a relative "~/" path to
 * the content host and resizes only that case to 100 by 100. toJSON uses its own key names, such
 * as videoLink and videoCoverImageUrl.
 */
package net.misalia.api;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.ThumbikUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class StationEventVideo implements IJSONifyableObject
{
    private String videoUrl = null;

    private String videoDescription = null;

    private String videoImageUrl = null;

    private String videoTitle = null;

    private String videoDuration = null;

    public StationEventVideo() {
        // creating a constructer without inputing any parameters
    }

    /**
     * Every field comes from its own key and stays null when the key is absent or JSON null; the
     * duration is kept as a string.
     */
    public StationEventVideo(JSONObject json)
    {
        videoTitle = !json.isNull("title") ? json.optString("title") : null;
        videoDescription = !json.isNull("description") ? json.optString("description") : null;
        videoUrl = !json.isNull("url") ? json.optString("url") : null;
        videoImageUrl = !json.isNull("image") ? json.optString("image") : null;
        videoDuration = !json.isNull("duration") ? json.optString("duration") : null;
    }

    public boolean isValid()
    {
        return (!StringUtils.IsNullOrEmpty(videoUrl));
    }

    public String getVideoLink() {
        return videoUrl;
    }

    public String getVideoDescription() {
        return videoDescription;
    }

    public String getVideoImageUrl() {

        // The replace swaps every "~" in the string, so "~/a.jpg" becomes the host followed by
        // "/a.jpg". Absolute URLs are returned as they are, without resizing.
        if (videoImageUrl.startsWith("~/")) {
            return prepareSmallerThumbnail(videoImageUrl.replace("~", "http://content.station.example"));
        }

        return videoImageUrl;
    }

    private String prepareSmallerThumbnail(String imageUrl) {
        return ThumbikUtils.imageUrl(imageUrl, 100, 100);
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoDuration() {
        return videoDuration;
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
            json.put("videoTitle", JSONUtils.toJSON(videoTitle));
            json.put("videoDescription", JSONUtils.toJSON(videoDescription));
            // The link is written under "videoLink" and the cover image under
            // "videoCoverImageUrl", which differ from the "url" and "image" keys the constructor
            // reads.
            json.put("videoLink", JSONUtils.toJSON(videoUrl));
            json.put("videoCoverImageUrl", JSONUtils.toJSON(videoImageUrl));
            json.put("videoDuration", JSONUtils.toJSON(videoDuration));
        }
        catch (JSONException e) {}
        return json;
    }
}
