/*
 * Records one rating given to a song on a station, with its time, and uses canVote to enforce a
 * minimum gap before voting again. MakeKeyForSong builds a station:song key, so each station-song
 * pair maps to one key.
 */
package sg.vallavio.api;

import org.json.JSONObject;

import sg.vallavio.utils.DateUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public final class VotedSong implements IJSONifyableObject {
  public static final int MAX_VOTE_FREQUENCY_SECONDS = 60*3;  // Only allow voting once every 3 minutes
  
  public final String songId;
  public final String stationId; 
  public final long voteTime;
  public final String votedSongKey;
  public final int rating;
  
  public VotedSong(String _stationId, String _songId, int _rating) {
    this(_stationId, _songId, 0L, _rating);
  }
  
  public VotedSong(String _stationId, String _songId, long _voteTime, int _rating) {
    this.stationId = _stationId;
    this.songId = _songId;
    // A time of zero or less means now, so the three-argument constructor always stamps the
    // current time.
    this.voteTime = (_voteTime <= 0L ? System.currentTimeMillis() : _voteTime);
    this.votedSongKey = MakeKeyForSong(this.stationId, this.songId);
    this.rating = _rating;
  }

  @Override
  public String toString() {
    return this.toJSON().toString();
  }

  @Override
  public JSONObject toJSON() {
    JSONObject json = new JSONObject();

    try {
      json.put("stationId", JSONUtils.toJSON(this.stationId));
      json.put("songId", JSONUtils.toJSON(this.songId));
      json.put("voteTime", DateUtils.MakeSQLTime(this.voteTime));
      json.put("rating", this.rating);
    } catch (Throwable t) { /* Ignored */ }

    return json;
  }
  
  public boolean canVote() {
    // Inclusive bound: for a vote at time t, canVote becomes true at exactly t + 180000 ms.
    return (System.currentTimeMillis() - this.voteTime >= 1000L * MAX_VOTE_FREQUENCY_SECONDS);
  }
  
  public static String MakeKeyForSong(String stationId, String songId) {
    // String.valueOf and append both write null as "null". For example, ("s1", "42") gives
    // "s1:42", and a null station gives "null:42".
    return new StringBuilder(String.valueOf(stationId)).append(":").append(songId).toString();
  }
}
