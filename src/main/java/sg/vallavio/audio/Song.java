package sg.vallavio.audio;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.utils.DataUtils;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.http.HttpResponse;
import sg.vallavio.utils.http.HttpUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public final class Song implements Serializable, IJSONifyableObject {

	private static final long serialVersionUID = 1L;

	private transient JSONObject values = new JSONObject();

	public final String songId;
	public String artist;
	public String title;
	public String cover_url;
	public String clip_url;
	public long duration;
	public String album;
	public String lyrics;

	public Song(JSONObject json) {
		values = json;
		songId = StringUtils.EmptyIfNull(json.optString("id"));
		artist = StringUtils.EmptyIfNull(json.optString("artist"));
		title = StringUtils.EmptyIfNull(json.optString("track"));
		cover_url = StringUtils.EmptyIfNull(json.optString("coverUrl"));
		clip_url = StringUtils.EmptyIfNull(json.optString("clipUrl"));
		duration = DataUtils.getLongValue(json.optString("duration"));
		album = StringUtils.EmptyIfNull(json.optString("album"));
		lyrics = StringUtils.EmptyIfNull(json.optString("lyrics"));
	}

	public Object getExtra(String key) {
		return values.opt(key);
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		oos.writeObject(values != null ? values.toString() : "{}");
	}

	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		ois.defaultReadObject();
		try {
			values = new JSONObject(DataUtils.getStringValue(ois.readObject()));
		} catch (Throwable e) {
			values = new JSONObject();
		}
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}

	@Override
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		long l = 0L;
		try {
			json.put("id", JSONUtils.toJSON(songId));
			json.put("artist", JSONUtils.toJSON(artist));
			json.put("track", JSONUtils.toJSON(title));
			json.put("coverUrl", JSONUtils.toJSON(cover_url));
			json.put("clipUrl", JSONUtils.toJSON(clip_url));
			json.put("duration", duration >= 0 ? duration : l);
			json.put("album", JSONUtils.toJSON(album));
			json.put("lyrics", JSONUtils.toJSON(lyrics));
			json.put("extra", values != null ? values : new JSONObject());
		} catch (Throwable e) {
		}
		return json;
	}

	@SuppressWarnings("hiding")
	public static Song FetchFromURL(String metaURL) {
		Song meta = null;
		if (!StringUtils.IsNullOrEmpty(metaURL)) {
			HttpResponse response = HttpUtils.GET(metaURL, false);
			if (response != null && response.isValid()) {
				JSONObject json = response.contentToJSONObject();
				if (json != null) {
					meta = new Song(json);
					if (StringUtils.IsNullOrEmpty(meta.artist) || StringUtils.IsNullOrEmpty(meta.title)) {
						meta = null;
					}
				}
			}
		}
		return meta;
	}

	// equals methods
	@Override
	public boolean equals(Object obj) {
		boolean z = false;
		if (obj != null) {
			if (this == obj) {
				z = true;
			} else if (obj instanceof Song) {
				Song m = (Song) obj;
				if (artist != null && title != null && artist.equals(m.artist) && title.equals(m.title) && (cover_url == null || cover_url.equals(m.cover_url))) {
					z = true;
				}
			}
		}
		return z;
	}

	@Override
	public int hashCode() {
		int i = 1;
		final int prime = 31;
		i = prime * i + (artist == null ? 0 : artist.hashCode());
		i = prime * i + (title == null ? 0 : title.hashCode());
		i = prime * i + (cover_url != null ? cover_url.hashCode() : 0);
		return i;
	}

	public static ArrayList<Song> fromArray(JSONArray json) {
		ArrayList<Song> metas = new ArrayList<Song>();
		int size = json.length();
		for (int i = 0; i < size; i++) {
			metas.add(new Song(json.optJSONObject(i)));
		}
		return metas;
	}
}
