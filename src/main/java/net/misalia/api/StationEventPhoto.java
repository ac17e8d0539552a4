/*
 * Holds a photo's title, full image URL and thumbnail URL. It is filled either from feed JSON
 * ("title", "image", "thumbnail") or by deserializeStationEventPhoto, which reads the keys that
 * toJSON writes, so that pair round-trips. Both URL getters turn a leading "~/getmedia" into an
 * absolute URL on the content host, and the thumbnail getter also passes the result through the
 * 100 by 100 resize helper.
 */
package net.misalia.api;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.ThumbikUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class StationEventPhoto implements IJSONifyableObject{

    private String photoTitle = null;
    
    private String photoImageUrl = null;
    
    private String photoThumbnailUrl = null;
    
    public StationEventPhoto()
    {

    }

    /**
     * Keys that are absent or JSON null leave the field null.
     */
    public StationEventPhoto(JSONObject json)
    {
            photoTitle = !json.isNull("title") ? json.optString("title") : null;
            photoImageUrl = !json.isNull("image") ? json.optString("image") : null;
            photoThumbnailUrl = !json.isNull("thumbnail") ? json.optString("thumbnail") : null;
    }
    
    public boolean isValid()
    {
            // Valid only when a non-empty full image URL is present; the title and thumbnail are
            // not required.
            return (!StringUtils.IsNullOrEmpty(photoImageUrl));
    }
    
    // expand a relative media path into a full URL
    
    public String getPhotoImageUrl() {
        
        // String.replace substitutes every occurrence of the prefix, not just the leading one.
        if (photoImageUrl.startsWith("~/getmedia")) {
            return photoImageUrl.replace("~/getmedia", "http://content.station.example/getmedia");
        }
        return photoImageUrl;
    }

    public String getPhotoTitle() {
        return photoTitle;
    }
    
    // URL of a resized 100x100 thumbnail

    public String getPhotoThumbnailUrl() {

        if (photoThumbnailUrl.startsWith("~/getmedia")) {
            return prepareSmallerThumbnail(photoThumbnailUrl.replace("~/getmedia", "http://content.station.example/getmedia"));
        }
        // Absolute thumbnail URLs are resized too, so this getter always goes through
        // prepareSmallerThumbnail.
        return prepareSmallerThumbnail(photoThumbnailUrl);
    }
    
    private String prepareSmallerThumbnail(String imageUrl) {
        return ThumbikUtils.imageUrl(imageUrl, 100, 100);
    }
    
    /**
     * A null argument leaves the object unchanged. If getString throws, the stack trace is printed
     * and any fields already assigned keep their new values.
     */
    public void deserializeStationEventPhoto(JSONObject objectPhotoitem) {
        if (objectPhotoitem != null) {
            try {
                photoTitle = (!objectPhotoitem.isNull("photoTitle")) ? objectPhotoitem.getString("photoTitle") : null;
                photoImageUrl = (!objectPhotoitem.isNull("photoImageUrl")) ? objectPhotoitem.getString("photoImageUrl") : null;
                photoThumbnailUrl = (!objectPhotoitem.isNull("photoThumbnailUrl")) ? objectPhotoitem.getString("photoThumbnailUrl") : null;
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }
    
    
    @Override
    public JSONObject toJSON() {

        JSONObject json = new JSONObject();

        try {
            // These key names match what deserializeStationEventPhoto reads back.
            json.put("photoImageUrl", JSONUtils.toJSON(photoImageUrl));
            json.put("photoTitle", JSONUtils.toJSON(photoTitle));
            json.put("photoThumbnailUrl", JSONUtils.toJSON(photoThumbnailUrl));

        } catch (JSONException e) {
        }
        return json;

    }

    
}
