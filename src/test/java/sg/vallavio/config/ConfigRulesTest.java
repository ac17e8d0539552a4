package sg.vallavio.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.vallavio.audio.Station;
import sg.vallavio.obleno.Obleno;

/**
 * The rules the config lists rest on: StringUtils' any-empty rule that drops incomplete songs from a chart,
 * ProgramDayTime's week numbering (Monday = 1, hhmm times) that picks the show on air, the favourites' own entry
 * beside the last-played one, and a station's ad parameters through its JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

	@Test
	public void aChartSongMissingItsArtistOrItsTrackIsLeftOut() throws Exception {
		ChartItemsContainer chart = new ChartItemsContainer(new JSONArray("["
				+ "{\"id\":\"s1\",\"artist\":\"Low Orbit\",\"track\":\"Satellite Hearts\"},"
				+ "{\"id\":\"s2\",\"artist\":\"Mira Sol\",\"track\":\"\"},"
				+ "{\"id\":\"s3\",\"track\":\"Lanterns\"},"
				+ "{\"id\":\"s4\",\"artist\":\"The Harbour Lights\",\"track\":\"Neon Tide\"}]"));

		List<String> ids = new ArrayList<String>();
		for (ConfigItem item : chart.itemsList) {
			ids.add(item.itemId);
		}
		assertEquals("[s1, s4]", ids.toString());
	}

	@Test
	public void theShowOnAirFollowsTheDayOfTheWeekAndTheTime() throws Exception {
		ProgramItemsContainer programs = new ProgramItemsContainer(new JSONArray("["
				+ "{\"name\":\"Morning Drive\",\"showtimes\":["
				+ "{\"day\":1,\"start-time\":600,\"end-time\":1000},{\"day\":5,\"start-time\":600,\"end-time\":1000}]},"
				+ "{\"name\":\"Late Night\",\"showtimes\":[{\"day\":7,\"start-time\":2330,\"end-time\":200}]}]"));

		// 1 January 2024 is a Monday
		assertEquals("[Morning Drive]", onAir(programs, 1, 6, 0));
		assertEquals("[Morning Drive]", onAir(programs, 1, 9, 59));
		assertEquals("[]", onAir(programs, 1, 10, 0));
		assertEquals("[Morning Drive]", onAir(programs, 5, 7, 30));
		assertEquals("[]", onAir(programs, 2, 7, 30));
		// Sunday is the last day of the week, not the first
		assertEquals("[]", onAir(programs, 0, 7, 30));
		assertEquals("[Late Night]", onAir(programs, 7, 23, 45));
		assertEquals("[Late Night]", onAir(programs, 8, 1, 59));
		assertEquals("[]", onAir(programs, 8, 2, 0));
	}

	@Test
	public void favouritesAndLastPlayedSongsInOneObjectEachReadTheirOwn() throws Exception {
		JSONObject json = new JSONObject("{\"last_played_songs\":[{\"id\":\"s1\",\"artist\":\"Low Orbit\",\"track\":\"Satellite Hearts\"}],"
				+ "\"favorite_songs\":[{\"id\":\"s4\",\"artist\":\"The Harbour Lights\",\"track\":\"Neon Tide\"}]}");

		assertEquals("s4", new FavoriteSongItemsContainer(json).itemsList.get(0).itemId);
		assertEquals("s1", new LastPlayedSongItemsContainer(json).itemsList.get(0).itemId);
	}

	/** The app's ad parameters, handed to a station without them, stay with it when it is written and read back. */
	@Test
	public void aStationKeepsItsAdParametersThroughItsJSON() throws Exception {
		Station station = Station.LoadFromJSON(new JSONObject("{\"id\":\"stn1\",\"name\":\"Radio One\","
				+ "\"streams\":[{\"url\":\"http://127.0.0.1/stream/stn1\",\"format\":\"NATIVE_HTTP\"}]}"));
		station.oblenoParams = new Obleno(new JSONObject("{\"frame_url\":\"http://127.0.0.1/afr.php?zoneid=\","
				+ "\"zoneId\":{\"right_banner\":{\"preroll\":1101,\"midroll\":1103}}}"));

		assertNotNull(Station.LoadFromJSON(station.toJSON()).oblenoParams);
	}

	private static String onAir(ProgramItemsContainer programs, int dayOfMonth, int hour, int minute) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(2024, Calendar.JANUARY, dayOfMonth, hour, minute);
		List<String> names = new ArrayList<String>();
		for (ProgramItem program : programs.getProgramsPlayingNow(cal)) {
			names.add(program.name);
		}
		return names.toString();
	}
}
