/*
 * Parses a podcast list JSON object into a title, a thumbnail URL and a list of PodcastItem
 * entries, and can serialize itself back to JSON; toString returns that serialized form.
 */
package views.podcasts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class PodcastsList implements IJSONifyableObject {
  private List<PodcastItem> podcastsListItem = null;
  private String podcastsListTitle;
  private String podcastsListThumbnailUrl;

  public PodcastsList(final JSONObject json) {
    if (json != null) {
      podcastsListTitle = json.optString("title");
      podcastsListThumbnailUrl = json.optString("thumbnail");

      // The item list stays null when "items" is absent or not an array, is empty for an empty
      // array, and skips entries that are not objects; [{...}, 5, {...}] gives two items.
      final JSONArray json_items = json.optJSONArray("items");
      if (json_items != null) {
        podcastsListItem = new ArrayList<PodcastItem>();
        final int json_len = json_items.length();
        for (int i = 0; i < json_len; i++) {
          final JSONObject json_item = json_items.optJSONObject(i);
          if (json_item != null) {
            final PodcastItem podcast = new PodcastItem(json_item);
            podcastsListItem.add(podcast);
          }
        }
      }
    }
  }

  public String getPodcastsListTitle() {
    return podcastsListTitle;
  }

  public String getPodcastsListThumbnailUrl() {
    return podcastsListThumbnailUrl;
  }

  public List<PodcastItem> getPodcastsListItem() {
    return podcastsListItem;
  }

  @Override
  public String toString() {
    return this.toJSON().toString();
  }

  // ----------------------------------
  // JSON Object
  // ----------------------------------
  @Override
  public JSONObject toJSON() {
    final JSONObject json = new JSONObject();
    try {
      // The output keys differ from the input keys ("podcastsListTitle" versus "title"), so
      // passing this JSON back to the constructor does not restore the fields. JSON errors are
      // swallowed.
      json.put("podcastsListTitle", JSONUtils.toJSON(podcastsListTitle));
      json.put("podcastsListThumbnailUrl", JSONUtils.toJSON(podcastsListThumbnailUrl));
      json.put("podcastsListItem", JSONUtils.toJSON(podcastsListItem));
    } catch (final JSONException e) {
    }

    return json;
  }
}
