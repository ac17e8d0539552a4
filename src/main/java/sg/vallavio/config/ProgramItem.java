/*
 * Holds one radio program read from JSON: its text fields, logos, weekly showtimes and optional
 * nested sections such as charts, podcasts, events, galleries and astrology. The JSON constructor
 * fills fields through alias keys and fills missing logos and the item id from what was found.
 * Schedule queries go through getShow, which the isPlaying and "now" variants all call with a time
 * and day of week. convertToSong turns the program into a Song for display, and toJSON writes the
 * fields back under their primary keys.
 */
package sg.vallavio.config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.audio.Song;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.JSONUtils;

public class ProgramItem extends ConfigItem {

	private static final long serialVersionUID = -6000779314675333317L;

	
	
	public String songId;
	public String name;
	public String description;
	public String subtitle;
	/**
	 * Each parsed entry has passed ProgramShowtime.isValid, so day is at least 1 and both times
	 * are non-negative.
	 */
	public List<ProgramShowtime> showtimes;
	public String logo;
	public String logo_small;
	public String logo_meta;
	public String program_template;
	public String extra_info;
	public ChartItemsContainer charts;
	public PodcastItemsContainer podcasts;
	public EventItemsContainer events;
	public GalleryItemsContainer galleries;
	public AstrologyItemsContainer astrology;

	public ProgramItem(JSONObject _json) {
		super(_json);

		// create empty array
		showtimes = Collections.synchronizedList(new ArrayList<ProgramShowtime>());

		// get program info
		songId = optString("songId", "song-id", "song_id", "songid");
		// "id" is one of the alias keys for the name, so a program given only an id still gets a
		// name and can pass isValid.
		name = optString("name", "id", "title");
		description = optString("description");
		subtitle = optString("subtitle");
		logo = optString("logo");
		logo_small = optString("logo-small", "thumbnail");
		// When only "thumbnail" is present, logo_small takes it, and the next fallback then makes
		// logo_meta the same value because logo is null.
		if(logo_small == null) logo_small = logo;
		logo_meta = optString("logo-meta");
		// Fallback order for logo_meta is logo first, then logo_small, so logo_meta stays null
		// only when no logo field is present at all.
		if(logo_meta == null) logo_meta = logo != null ? logo : logo_small;
		program_template = optString("program_template", "template");
		extra_info = optString("extra-info", "extra");

		// This runs after name is read, because the generated id is derived from the name.
		if(itemId == null) itemId = makeId(name);

		// parse showtime
		final JSONArray json_showtimes = optJSONArray("showtimes", "times");
		if(json_showtimes != null && json_showtimes.length() > 0) {
			final int num = json_showtimes.length();
			for(int i=0;i<num;i++) {
				final JSONObject json_showtime = json_showtimes.optJSONObject(i);
				// Array entries that are not objects are skipped without error.
				if(json_showtime == null) continue;

				// parse single showtime
				ProgramShowtime showtime = new ProgramShowtime(json_showtime);
				// Showtimes with day below 1 or a negative start or end time are dropped here, so
				// they never match in getShow.
				if(showtime.isValid()) showtimes.add(showtime);
			}
		}

		// parse content sections
		charts = (ChartItemsContainer) ChartItemsContainer.loadFromJSON(ChartItemsContainer.GetChildrenObjectFromJSON(json));
		podcasts = (PodcastItemsContainer) PodcastItemsContainer.loadFromJSON(PodcastItemsContainer.GetChildrenObjectFromJSON(json));
		events = (EventItemsContainer) EventItemsContainer.loadFromJSON(EventItemsContainer.GetChildrenObjectFromJSON(json));
		galleries = (GalleryItemsContainer) GalleryItemsContainer.loadFromJSON(GalleryItemsContainer.GetChildrenObjectFromJSON(json));
		astrology = (AstrologyItemsContainer) AstrologyItemsContainer.loadFromJSON(AstrologyItemsContainer.GetChildrenObjectFromJSON(json));
	}

	public ProgramItem(ProgramItem ref) {
		super(ref);

		// create empty shows array
		showtimes = Collections.synchronizedList(new ArrayList<ProgramShowtime>());

		// set data
		name = ref.name;
		description = ref.description;
		subtitle = ref.subtitle;
		logo = ref.logo;
		logo_small = ref.logo_small;
		logo_meta = ref.logo_meta;
		program_template = ref.program_template;
		extra_info = ref.extra_info;

		// set info
		showtimes.addAll(ref.showtimes);

		// clone children items containers
		charts = ref.charts != null ? new ChartItemsContainer(ref.charts) : null;
		podcasts = ref.podcasts != null ? new PodcastItemsContainer(ref.podcasts) : null;
		events = ref.events != null ? new EventItemsContainer(ref.events) : null;
		galleries = ref.galleries != null ? new GalleryItemsContainer(ref.galleries) : null;
		astrology = ref.astrology != null ? new AstrologyItemsContainer(ref.astrology) : null;
	}

	/**
	 * Create a song object from this Show Item
	 */
	public Song convertToSong() {
		final JSONObject m_json = new JSONObject();

		try {
			// A non-empty songId wins; otherwise the program name becomes the song id.
			m_json.put("id", !StringUtils.IsNullOrEmpty(songId) ? songId : name);
		} catch(JSONException e) {}

		// The Song is built from m_json, so it takes the id put above.
		final Song m_song = new Song(m_json);

		m_song.artist = name;
		m_song.title = subtitle;
		m_song.lyrics = description;
		// With description "A" and extra_info "B" the lyrics become "A\nB"; with only one present
		// that one is used, and with neither they stay null.
		if(description == null) {
			m_song.lyrics = extra_info;
		} else if(extra_info != null) {
			m_song.lyrics += "\n" + extra_info;
		}

		// These steps run in order, so a later one overrides an earlier one: when logo is null the
		// cover becomes logo_small even if logo_meta was set.
		m_song.cover_url = logo_meta;
		if(logo_meta == null) m_song.cover_url = logo;
		if(logo == null) m_song.cover_url = logo_small;

		return m_song;
	}

	@Override
	public boolean isValid() {
		return super.isValid() && !StringUtils.IsNullOrEmpty(name);
	}

	/**
	 * Times use the same integer encoding as ProgramShowtime, hours times 100 plus minutes, and
	 * the first showtime in list order that contains the moment is returned. For a showtime on day
	 * 5 from 2200 to 200, a check at 130 on day 6 matches.
	 */
	public ProgramShowtime getShow(int timeToCheck, int dayToCheck) {
		// if empty, return empty
		if(showtimes.isEmpty()) return null;
		for(ProgramShowtime s : showtimes) {
			// if contains time, return
			if(s.containsTime(timeToCheck, dayToCheck)) return s;
		}
		// showtime not found
		return null;
	}
	/**
	 * The Calendar is turned into a time and day of week by ProgramDayTime, then the lookup is the
	 * same as getShow.
	 */
	public ProgramShowtime getShowNow(Calendar calNow) {
		final ProgramDayTime dt = ProgramDayTime.now(calNow);
		return getShow(dt.time, dt.dayOfWeek);
	}
	public ProgramShowtime getShowNow() {
		final ProgramDayTime dt = ProgramDayTime.now();
		return getShow(dt.time, dt.dayOfWeek);
	}

	/**
	 * True exactly when getShow finds a matching showtime.
	 */
	public boolean isPlaying(int timeToCheck, int dayToCheck) {
		return getShow(timeToCheck, dayToCheck) != null;
	}
	public boolean isPlayingNow(Calendar calNow) {
		final ProgramDayTime dt = ProgramDayTime.now(calNow);
		return isPlaying(dt.time, dt.dayOfWeek);
	}
	public boolean isPlayingNow() {
		final ProgramDayTime dt = ProgramDayTime.now();
		return isPlaying(dt.time, dt.dayOfWeek);
	}

	@Override
	public JSONObject toJSON() {
		// The base fields come first. If any put throws, the error is swallowed and the object
		// filled so far is returned.
		final JSONObject _json = super.toJSON();
		try {
			_json.put("name", JSONUtils.toJSON(name));
			_json.put("description", JSONUtils.toJSON(description));
			_json.put("subtitle", JSONUtils.toJSON(subtitle));
			_json.put("logo", JSONUtils.toJSON(logo));
			_json.put("logo-small", JSONUtils.toJSON(logo_small));
			_json.put("logo-meta", JSONUtils.toJSON(logo_meta));
			_json.put("program_template", JSONUtils.toJSON(program_template));
			_json.put("extra-info", JSONUtils.toJSON(extra_info));
			_json.put("showtimes", JSONUtils.toJSON(showtimes));

			// Sections are written only when present, so a null section leaves its key out of the
			// JSON.
			if(charts != null) _json.put("charts", JSONUtils.toJSON(charts));
			if(podcasts != null) _json.put("podcasts", JSONUtils.toJSON(podcasts));
			if(events != null) _json.put("events", JSONUtils.toJSON(events));
			if(galleries != null) _json.put("galleries", JSONUtils.toJSON(galleries));
			if(astrology != null) _json.put("astrology", JSONUtils.toJSON(astrology));

		} catch(Throwable e) {}

		return _json;
	}
}
