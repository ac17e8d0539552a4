/*
 * A song entry that also records when it was played. The time is read with optDate as a long, and
 * toJSON writes it as an SQL time string.
 */
package sg.vallavio.config;

import org.json.JSONObject;

import sg.vallavio.utils.DateUtils;

public class LastPlayedSongItem extends SongItem {

	private static final long serialVersionUID = -2166159599395158351L;

	public LastPlayedSongItem(JSONObject _json) {
		super(_json);

		playedtime = optDate("playedtime");
	}

	public LastPlayedSongItem(LastPlayedSongItem ref) {
		super(ref);

		playedtime = ref.playedtime;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject _json = super.toJSON();

		try {
			// A playedtime of zero or less is written as the number 0, not as a date string.
			_json.put("playedtime", playedtime > 0 ? DateUtils.MakeSQLTime(playedtime) : 0);
		} catch (Throwable e) {
		}

		return _json;
	}

	public long playedtime;
}
