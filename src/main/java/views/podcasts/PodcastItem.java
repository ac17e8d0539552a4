/*
 * Holds one podcast episode as twelve string fields read from a JSON object and written back to
 * JSON under the same twelve keys. The JSON constructor reads each key with optString, so a
 * missing key becomes an empty string, while the no-argument constructor leaves every field null.
 * The detail screen passes toJSON output to the player as the audio file's metadata and later
 * rebuilds an item from that metadata to compare titles, so the keys read and the keys written
 * must stay in step.
 */
package views.podcasts;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class PodcastItem implements IJSONifyableObject {
  private String podcastTitle;
  private String podcastGuid;
  private String podcastDate;
  private String podcastAuthor;
  private String podcastDuration;
  private String podcastMedia;
  private String podcastType;
  private String podcastDescription;
  private String podcastSubtitle;
  private String podcastSummary;
  private String podcastThumbnailUrl;
  private String podcastLinkUrl;

  public PodcastItem() {}

  /**
   * A null json leaves every field null, the same as the no-argument constructor.
   */
  public PodcastItem(final JSONObject json) {
    if (json != null) {
      // Keys here match those written by toJSON; the thumbnail URL uses "thumbnail" and the link
      // URL uses "link", not the getter names.
      podcastTitle = json.optString("title");
      podcastGuid = json.optString("guid");
      podcastDate = json.optString("date");
      podcastAuthor = json.optString("author");
      podcastDuration = json.optString("duration");
      podcastMedia = json.optString("media");
      podcastType = json.optString("type");
      podcastDescription = json.optString("description");
      podcastSubtitle = json.optString("subtitle");
      podcastSummary = json.optString("summary");
      podcastThumbnailUrl = json.optString("thumbnail");
      podcastLinkUrl = json.optString("link");
    }
  }

  public String getPodcastTitle() {
    return podcastTitle;
  }

  public String getPodcastGUID() {
    return podcastGuid;
  }

  public String getPodcastDate() {
    return podcastDate;
  }

  public String getPodcastAuthor() {
    return podcastAuthor;
  }

  public String getPodcastDuration() {
    return podcastDuration;
  }

  public String getPodcastMediaUrl() {
    return podcastMedia;
  }

  public String getPodcastType() {
    return podcastType;
  }

  public String getPodcastDesc() {
    return podcastDescription;
  }

  public String getPodcastSubtitle() {
    return podcastSubtitle;
  }

  public String getPodcastSummary() {
    return podcastSummary;
  }

  public String getPodcastThumbnailUrl() {
    return podcastThumbnailUrl;
  }

  public String getPodcastLinkUrl() {
    return podcastLinkUrl;
  }
  
  public void createPodcastFromAudioFileInformation(final JSONObject mResultAudio) {
  }

  @Override
  public JSONObject toJSON() {
    // A JSONException from put is swallowed, so the caller gets whatever keys were added before
    // the failure instead of an exception.
    final JSONObject json = new JSONObject();
    try {
      json.put("title", JSONUtils.toJSON(podcastTitle));
      json.put("guid", JSONUtils.toJSON(podcastGuid));
      json.put("date", JSONUtils.toJSON(podcastDate));
      json.put("author", JSONUtils.toJSON(podcastAuthor));
      json.put("duration", JSONUtils.toJSON(podcastDuration));
      json.put("media", JSONUtils.toJSON(podcastMedia));
      json.put("type", JSONUtils.toJSON(podcastType));
      json.put("description", JSONUtils.toJSON(podcastDescription));
      json.put("subtitle", JSONUtils.toJSON(podcastSubtitle));
      json.put("summary", JSONUtils.toJSON(podcastSummary));
      json.put("thumbnail", JSONUtils.toJSON(podcastThumbnailUrl));
      json.put("link", JSONUtils.toJSON(podcastLinkUrl));
    } catch (final JSONException e) {
    }

    return json;
  }
}
