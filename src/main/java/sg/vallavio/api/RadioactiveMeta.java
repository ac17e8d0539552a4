/*
 * Holds one current song plus lists of upcoming and earlier songs, stamped with its creation time
 * so callers can treat it as stale after ten seconds. toJSON writes only the parts that are set.
 */
package sg.vallavio.api;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.audio.Song;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class RadioactiveMeta implements IJSONifyableObject {
  public static final long EXPIRY_MILLISECONDS = 1000L * 10L; // Consider a meta expired after 10 seconds
  
  public final long creationTime = System.currentTimeMillis();
  
  public Song currentSong = null;
  public final ArrayList<Song> nextSongs = new ArrayList<Song>();
  public final ArrayList<Song> previousSongs = new ArrayList<Song>();

  public RadioactiveMeta(Song _currentSong) {
    this.currentSong = _currentSong;
  }

  public RadioactiveMeta() {
    this((Song) null);
  }

  // Expiry check
  public boolean hasExpired() {
    // Age is measured from construction. For example, if it was created at t=1000 ms, then at
    // t=11001 the difference of 10001 exceeds 10000 and it has expired; a difference of exactly
    // 10000 is not yet expired.
    return ((System.currentTimeMillis() - this.creationTime) > EXPIRY_MILLISECONDS);
  }

  @Override
  public String toString() {
    return this.toJSON().toString();
  }

  @Override
  public JSONObject toJSON() {
    JSONObject json = new JSONObject();

    try {
      // Keys are left out rather than written as null or as empty arrays, so a meta with nothing
      // set yields {}.
      if (this.currentSong != null) json.put("current", JSONUtils.toJSON(this.currentSong));
      if (!this.nextSongs.isEmpty()) json.put("next", JSONUtils.toJSON(this.nextSongs));
      if (!this.previousSongs.isEmpty()) json.put("previous", JSONUtils.toJSON(this.previousSongs));
    } catch (JSONException e) { /* Ignored */ }

    return json;
  }
}
