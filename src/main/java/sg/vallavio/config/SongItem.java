/*
 * Describes one song entry with id, artist, track and thumbnail, optionally backed by a full Song
 * object. It can be built from a Song, from JSON, or by copying another item. When built from
 * JSON, the song is read from a nested "song" object, or else from the same JSON. Fields the item
 * does not set itself are then filled from that song.
 */
package sg.vallavio.config;

import org.json.JSONObject;

import sg.vallavio.audio.Song;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.JSONUtils;

public class SongItem extends ConfigItem {

	private static final long serialVersionUID = -1859427403636960880L;
	
	
	
	public String songId;
	public String artist;
	public String track;
	public String thumbnail;

	public Song song;

	public SongItem(Song _song) {
		super(new JSONObject());
		song = _song;
		// The song must be non-null here, since its fields are read right away.
		songId = song.songId;
		artist = song.artist;
		track = song.title;
		thumbnail = song.cover_url;
	}

	public SongItem(JSONObject _json) {
		super(_json);
		// get song info
		songId = optString("id", "songId");
		artist = optString("artist");
		track = optString("track", "title");
		thumbnail = optString("thumbnail", "coverUrl", "thumb", "image", "img");

		// get actual song
		final JSONObject json_song = optJSONObject("song");
		// A nested song that StringUtils reports as empty in artist, title or id is discarded, and
		// the whole item JSON is then tried as a Song instead.
		song = json_song != null ? new Song(json_song) : null;
		// check if valid song
		if(song != null && StringUtils.IsNullOrEmpty(song.artist, song.title, song.songId)) song = null;
		// try to parse as song from current json
		if(song == null) {
			song = new Song(json);
			// check if valid again, if not, set null
			if(StringUtils.IsNullOrEmpty(song.artist, song.title, song.songId)) song = null;
		}

		// if has actual song, copy information
		if(song != null) {
			// Values given directly on the item win; the song fills only the fields still null.
			if(songId == null) songId = song.songId;
			if(artist == null) artist = song.artist;
			if(track == null) track = song.title;
			if(thumbnail == null) thumbnail = song.cover_url;
		}

		// make item id
		if(itemId == null) itemId = song != null ? song.songId : makeId(artist, track);
	}

	public SongItem(SongItem ref) {
		super(ref);
		songId = ref.songId;
		artist = ref.artist;
		track = ref.track;
		thumbnail = ref.thumbnail;
		// The Song object is shared with ref, not copied.
		song = ref.song;
	}

	@Override
	public boolean isValid() {
		// An item needs both artist and track to be valid, so a Song without them cannot yield a
		// valid item.
		return super.isValid() && !StringUtils.IsNullOrEmpty(artist, track);
	}

	@Override
	public JSONObject toJSON() {
		final JSONObject _json = super.toJSON();
		try {
			_json.put("songId", JSONUtils.toJSON(songId));
			_json.put("artist", JSONUtils.toJSON(artist));
			_json.put("track", JSONUtils.toJSON(track));
			_json.put("thumbnail", JSONUtils.toJSON(thumbnail));
			_json.put("song", JSONUtils.toJSON(song));
		} catch(Throwable e) {}
		return _json;
	}
}
