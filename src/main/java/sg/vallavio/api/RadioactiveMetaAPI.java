/*
 * Fetches song metadata for a station from the meta service and keeps each parsed result in a
 * process-wide map keyed by request URL. getMeta resolves the station id, falling back to the
 * station from RadioactivePrefs when it is null. It then either answers from a fresh cache entry
 * as a synthetic successful response, or runs an executor whose postExecute turns the JSON object
 * payload into a RadioactiveMeta, puts it in response.payload and caches it. getMetaCached and
 * isMetaCached only read the cache, evicting entries that are too old or belong to a different
 * song.
 */
package sg.vallavio.api;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.utils.StringUtils;

public final class RadioactiveMetaAPI {
  /**
   * Not final, so the host used by every later makeAPIUrl call can be changed at runtime.
   */
  public static String API_ENDPOINT  = "meta.vallavio.sg";

  /**
   * Keyed by the full URL, so the same station with different next/previous counts is cached as
   * separate entries.
   */
  static final ConcurrentHashMap<String, RadioactiveMeta> cachedMetaByApiUrl = new ConcurrentHashMap<String, RadioactiveMeta>();

  private RadioactiveMetaAPI() {
    /* Utility class - make constructor private */
  }

  /**
   * Counts of zero or less leave their parameter out; for example, station "abc" with next 2 and
   * previous 0 ends in "&m=abc&next=2". Only the station id is URL-encoded here.
   */
  public static String makeAPIUrl(String stationId, int next, int previous) {
    StringBuilder sb = new StringBuilder("http://")
      .append(RadioactiveMetaAPI.API_ENDPOINT).append("/index.php?format=json")
      .append("&deviceType=").append(RadioactiveAPI.urlDeviceType())
      .append("&deviceId=").append(RadioactiveAPI.urlDeviceId())
      .append("&m=").append(StringUtils.URLEncode(stationId));
    if (next > 0) sb.append("&next=").append(next);
    if (previous > 0) sb.append("&previous=").append(previous);
    return sb.toString();
  }

  /**
   * A null id falls back to the station from RadioactivePrefs; the result is null only when that
   * lookup also yields no station.
   */
  private static String getValidStationId(String _stationId) {
    String stationId = _stationId;
    if (stationId == null) {
      Station station = RadioactivePrefs.shared().getStationOrDefault(null);
      if (station == null) return null;
      stationId = station.id;
    }
    return stationId;
  }

  public static RadioactiveMeta getMetaCached(String _stationId, String refSongId, int next, int previous) {

    RadioactiveMeta meta = null;

    String stationId = getValidStationId(_stationId);
    if (stationId == null) {
      return null;
    }

    String apiUrl = makeAPIUrl(stationId, next, previous);
    meta = RadioactiveMetaAPI.cachedMetaByApiUrl.get(apiUrl);
    if (meta != null) {
      // An entry is dropped when it is older than the expiry, or when the caller names a song and
      // the cached current song has a different id. A null refSongId or a null cached current song
      // skips the song check.
      if (meta.hasExpired() || (refSongId != null && meta.currentSong != null && !refSongId.equals(meta.currentSong.songId))) {
        meta = null;
        // Removing the entry makes the next getMeta for this URL go to the network instead of
        // finding the stale entry again.
        cachedMetaByApiUrl.remove(apiUrl);
      }
    }

    return meta;
  }

  /**
   * Has a side effect: calling it evicts an expired or mismatched entry, just as getMetaCached
   * does.
   */
  public static boolean isMetaCached(String _stationId, String refSongId, int next, int previous) {
    return getMetaCached(_stationId, refSongId, next, previous) != null;
  }

  public static RadioactiveAPIResponse getMeta(boolean bForceReload, String _stationId, String refSongId, int next, int previous) {
    return getMeta(bForceReload, _stationId, refSongId, next, previous, null);
  }

  public static RadioactiveAPIResponse getMeta(boolean bForceReload, String _stationId, String refSongId, int next, int previous, RadioactiveAPIResponseListener listener) {
    String stationId = getValidStationId(_stationId);
    // No request is made when no station id resolves; returnResponse receives null instead.
    if (stationId == null) return RadioactiveAPIExecutor.returnResponse(null, listener);

    RadioactiveMeta meta = null;
    // A forced reload skips the cache read, but the fresh result still replaces the entry in
    // postExecute.
    if (!bForceReload) {
      meta = getMetaCached(stationId, refSongId, next, previous);
    }

    // Built from the resolved id with the same arguments, so it equals the key getMetaCached
    // looked up.
    String apiUrl = makeAPIUrl(stationId, next, previous);
    if (meta != null) {
      // A cache hit is wrapped as a status-200, no-error response whose payload is the
      // RadioactiveMeta itself, the same payload type as after a fetch. objectPayload stays null,
      // so hasValidObjectResponse is false for it.
      RadioactiveAPIResponse cachedResponse = new RadioactiveAPIResponse(apiUrl);
      cachedResponse.status = RadioactiveAPIResponse.STATUS_NO_ERROR;
      cachedResponse.error = RadioactiveAPIResponse.ERROR_NO;
      cachedResponse.payload = meta;
      return RadioactiveAPIExecutor.returnResponse(cachedResponse, listener);
    } else {
      // On a cache miss, the executor for the URL overrides postExecute to convert the payload and
      // cache it.
      return new RadioactiveAPIExecutor(apiUrl, listener, false) {
        @Override
        public void postExecute() {
          // Only a status-200 response with an object payload is converted. Any other response
          // keeps its raw payload and nothing is cached.
          if (this.response.status == RadioactiveAPIResponse.STATUS_NO_ERROR && this.response.hasValidObjectResponse()) {
            // Convert payload to meta data
            RadioactiveMeta m_meta = new RadioactiveMeta();
            JSONObject current = this.response.objectPayload.optJSONObject("current");
            // With a "current" object, the payload is the wrapper form holding current, next and
            // previous; entries in next or previous that are not objects are skipped.
            if (current != null) {
              m_meta.currentSong = new Song(current);
              JSONArray nextSongs = this.response.objectPayload.optJSONArray("next");
              if (nextSongs != null) {
                int len = nextSongs.length();
                for (int i = 0; i < len; i++) {
                  JSONObject jsonSong = nextSongs.optJSONObject(i);
                  if (jsonSong != null) m_meta.nextSongs.add(new Song(jsonSong));
                }
              }
              JSONArray previousSongs = this.response.objectPayload.optJSONArray("previous");
              if (previousSongs != null) {
                int len = previousSongs.length();
                for (int i = 0; i < len; i++) {
                  JSONObject jsonSong = previousSongs.optJSONObject(i);
                  if (jsonSong != null) m_meta.previousSongs.add(new Song(jsonSong));
                }
              }
            } else {
              // Without "current", the whole object is read as a single song and both lists stay
              // empty.
              m_meta.currentSong = new Song(this.response.objectPayload);
            }
            this.response.payload = m_meta;
            // Stored under the executor's apiUrl; a later getMetaCached finds it only while that
            // string equals makeAPIUrl's output for the same arguments.
            RadioactiveMetaAPI.cachedMetaByApiUrl.put(this.apiUrl, m_meta);
          }
        }
      }.execute();
    }
  }
}
