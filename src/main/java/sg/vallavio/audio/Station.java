/*
 * Holds one radio station's details: identity, contact and social links, logo, one or more
 * streams, theme and extra JSON, plus optional content containers. LoadFromJSON builds a Station
 * through the validating constructor. It then fills each container from the top-level object or,
 * failing that, from the extra object, flattening some when the app asks for it, and returns null
 * on any exception. toJSON writes the scalar fields under the same keys LoadFromJSON reads and
 * adds each container that is set. The copy constructor duplicates the streams and containers but
 * shares the theme and extra objects.
 */
package sg.vallavio.audio;

import java.io.Serializable;

import org.json.JSONObject;

import sg.vallavio.obleno.Obleno;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.config.AstrologyItemsContainer;
import sg.vallavio.config.ChartItemsContainer;
import sg.vallavio.config.ConfigItemsContainer;
import sg.vallavio.config.CouponsPrefsItem;
import sg.vallavio.config.EventItemsContainer;
import sg.vallavio.config.GalleryItemsContainer;
import sg.vallavio.config.MoreItemsContainer;
import sg.vallavio.config.PodcastItemsContainer;
import sg.vallavio.config.ProgramItemsContainer;
import sg.vallavio.utils.RadioactiveIllegalArgumentException;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

/**
 * A container for Station Info.
 * The main constructor validates that Station ID and Name are not NULL or empty.
 */
public class Station implements Serializable, IJSONifyableObject {
	private static final long serialVersionUID = 1L;
	
	public final String id;
	public final String name;
	public final String websiteUrl;
	public final Stream[] streams;
	public final String description;
	public final String email;
	public final String tel;
	public final String sms;
	public final String logoUrl;
	public final String logoFileName;
	public final String facebookUrl;
	public final String twitterUrl;
	/**
	 * theme, extra and every container below are transient, so Java serialization keeps only the
	 * strings, the streams and the selected index; after deserialization these fields are null.
	 */
	public final transient JSONObject theme;
	public final String metaDefaultId;
	public final transient JSONObject extra;
		
	// Non-final fields
	private int selectedStream = 0;
	public String logoRectangleUrl = "";
	
	// More items
	public transient MoreItemsContainer more = null;
	
	// Charts
	public transient ChartItemsContainer charts = null;
	
	// Podcasts
	public transient PodcastItemsContainer podcasts = null;
	
	// Events
	public transient EventItemsContainer events = null;
	
	// Galleries
	public transient GalleryItemsContainer galleries = null;
	
	// Horoscopes
	public transient AstrologyItemsContainer astrology = null;
	
	// Radio/TV Programs
	public transient ProgramItemsContainer programs = null;
	
	// Coupons
	public transient CouponsPrefsItem couponsPrefs = null;
	
	// Obleno Ad Params
	public transient Obleno oblenoParams = null;
	
	// For providing simple method to copy a Station Object
	public Station(Station ref){
		// Builds a copy whose streams and containers can be changed without touching ref: each
		// Stream and each non-null container gets a new instance, while the strings, theme and
		// extra are shared references. ref and ref.streams must be non-null, since the array
		// length is read.
		this.id = ref.id;
		this.name = ref.name;
		this.streams = new Stream[ref.streams.length];
		for (int i=0;i<ref.streams.length;i++){
			Stream stream = ref.streams[i];
			this.streams[i] = new Stream(stream);
		}
		// The index is copied as-is, so the copy starts on the same stream as ref; this is valid
		// because the new array has the same length.
		this.selectedStream = ref.selectedStream;
		this.tel = ref.tel;
		this.sms = ref.sms;
		this.email = ref.email;
		this.description = ref.description;
		this.logoUrl = ref.logoUrl;
		this.logoFileName = ref.logoFileName;
		this.logoRectangleUrl = ref.logoRectangleUrl;
		this.metaDefaultId = ref.metaDefaultId;
		this.facebookUrl = ref.facebookUrl;
		this.twitterUrl = ref.twitterUrl;
		this.websiteUrl = ref.websiteUrl;
		this.theme = ref.theme;
		this.extra = ref.extra;
		// A null container in ref stays null in the copy instead of being created empty.
		this.more = (ref.more != null) ? new MoreItemsContainer(ref.more) : null;
		this.charts = (ref.charts != null) ? new ChartItemsContainer(ref.charts) : null;
		this.podcasts = (ref.podcasts != null) ? new PodcastItemsContainer(ref.podcasts) : null;
		this.events = (ref.events != null) ? new EventItemsContainer(ref.events) : null;
		this.galleries = (ref.galleries != null) ? new GalleryItemsContainer(ref.galleries) : null;
		this.astrology = (ref.astrology != null) ? new AstrologyItemsContainer(ref.astrology) : null;
		this.programs = (ref.programs != null) ? new ProgramItemsContainer(ref.programs) : null;
		this.couponsPrefs = (ref.couponsPrefs != null) ? new CouponsPrefsItem(ref.couponsPrefs) : null;
		this.oblenoParams = (ref.oblenoParams != null) ? new Obleno(ref.oblenoParams) : null;
	}
	
	/**
	 * Use this Constructor if valid values are guaranteed for the parameters.
	 * @param _streams MUST have at least one streaming URL specified. Bearing that in mind, this parameter, despite being an Array, will have a minimum of one item.
	 */
	public Station(
			String _id,
			String _name,
			Stream[] _streams,
			String _logoUrl,
			String _logoRectangleUrl,
			String _description,
			String _tel,
			String _sms,
			String _email,
			String _websiteUrl,
			String _facebookUrl,
			String _twitterUrl,
			String _metaDefaultId,
			JSONObject _theme,
			JSONObject other_extra) throws
				RadioactiveIllegalArgumentException {
		// _streams must be non-null because its length is read by the check below; when the check
		// fails, the exception means no Station is produced.
		this.id = _id;
		this.name = _name;
		this.websiteUrl = _websiteUrl;
		this.streams = _streams;
		
		// Rejects a null or empty id or name and an empty streams array, so index 0 used by
		// getStream always exists.
		if ( StringUtils.IsNullOrEmpty(this.id) ||
				StringUtils.IsNullOrEmpty(this.name) ||
				this.streams.length == 0 )
			throw new RadioactiveIllegalArgumentException();
		
		if ( this.streams.length > 0 )
			this.selectedStream = 0;
		
		this.description = _description;
		this.email = _email;
		this.tel = _tel;
		this.sms = _sms;
		this.logoUrl = _logoUrl;
		// RadioactiveCacheManager derives the cache file name from the logo URL; an empty result
		// is stored as null, so callers need to test only for null.
		this.logoFileName = StringUtils.NullIfEmpty( RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(_logoUrl) );
		this.logoRectangleUrl = _logoRectangleUrl;
		this.facebookUrl = _facebookUrl;
		this.twitterUrl = _twitterUrl;
		this.theme = _theme;
		this.metaDefaultId = _metaDefaultId;
		// Stations built here never hold a null extra, which keeps the later lookups in extra from
		// needing a null check on this field.
		this.extra = (other_extra == null ? new JSONObject() : other_extra);
	}
	
	/**
	 * Returns the stream at the current index, which starts at 0 and only changes through
	 * nextStream.
	 */
	public Stream getStream() {
		return streams[this.selectedStream];
	}
	/**
	 * Advances to the next stream and wraps past the end: with 3 streams the index goes 0, 1, 2,
	 * 0, and with one stream it stays 0.
	 */
	public void nextStream() {
		int next_stream_index = this.selectedStream+1;
		if (next_stream_index >= this.streams.length) {
			next_stream_index = 0;
		}
		this.selectedStream = next_stream_index;
	}
	
	@Override
	public String toString() {
		// Uses the JSON form, so the text carries every key that toJSON writes.
		return this.toJSON().toString();
	}
	
	@Override
	public JSONObject toJSON() {
		// Keys match those LoadFromJSON reads, so the output can be loaded back into an equal
		// station; containers are written only when set.
		JSONObject result = new JSONObject();
		// An error on any put stops the remaining puts but is swallowed, so the caller gets the
		// object filled up to the failing key.
		try {
			result.put( "id", JSONUtils.toJSON(this.id) );
			result.put( "name", JSONUtils.toJSON(this.name) );
			result.put( "streams" , JSONUtils.toJSON(this.streams) );
			result.put( "logo.url" , JSONUtils.toJSON(this.logoUrl) );
			result.put( "logo_rectangle" , JSONUtils.toJSON(this.logoRectangleUrl) );
			result.put( "description", JSONUtils.toJSON(this.description) );
			result.put( "tel", JSONUtils.toJSON(this.tel) );
			result.put( "sms", JSONUtils.toJSON(this.sms) );
			result.put( "email", JSONUtils.toJSON(this.email) );
			result.put( "website" , JSONUtils.toJSON(this.websiteUrl) );
			result.put( "facebook",JSONUtils.toJSON(this.facebookUrl) );
			result.put( "twitter" , JSONUtils.toJSON(this.twitterUrl) );
			result.put( "default_meta_id" , JSONUtils.toJSON(this.metaDefaultId) );
			// theme and extra are written as empty objects when null, which happens after Java
			// deserialization because both fields are transient.
			result.put( "theme" , (this.theme == null ? new JSONObject() : this.theme) );
			result.put( "extra", (this.extra == null ? new JSONObject() : this.extra) );
			// Serialized More items
			if (this.more != null)
				result.put( "more" , JSONUtils.toJSON(this.more) );
			// Serialized Charts
			if (this.charts != null)
				result.put( "charts" , JSONUtils.toJSON(this.charts) );
			// Serialized Podcasts
			if (this.podcasts != null)
				result.put( "podcasts" , JSONUtils.toJSON(this.podcasts) );
			// Serialized Events
			if (this.events != null)
				result.put( "events" , JSONUtils.toJSON(this.events) );
			// Serialized Galleries
			if (this.galleries != null)
				result.put( "galleries" , JSONUtils.toJSON(this.galleries) );
			// Serialized Astrology
			if (this.astrology != null)
				result.put( "astrology" , JSONUtils.toJSON(this.astrology) );
			// Serialized TV/Radio Programs
			if (this.programs != null)
				result.put( "programs" , JSONUtils.toJSON(this.programs) );
			// Get a serialized JSON of Coupons Prefs
			if (this.couponsPrefs != null)
				result.put( "coupons" , JSONUtils.toJSON(this.couponsPrefs) );
			// Get Obleno (Ad) Params
			if (this.oblenoParams != null)
				result.put( "obleno" , JSONUtils.toJSON(this.oblenoParams) );
		} catch (Throwable e) {
			/* No action here */
		}
		return result;
	}

	/**
	 * Two stations match when the id, name, website, sms, email, description, both logo URLs and
	 * the default meta id agree, and their streams are equal pairwise in the same order. tel,
	 * facebook, twitter, theme, extra, the selected stream and the containers are not compared.
	 */
	@Override
	public boolean equals(Object o) {
		// INVALID
		if (o==null || !(o instanceof Station))
			return false;
		Station station_o = (Station)o;
		
		// Each string check fails when this value is null or empty but the other is not, or when
		// this value is non-null and differs. For example, this.sms null and other.sms empty
		// passes both tests.
		if (
				// Station ID Mandatory
				(StringUtils.IsNullOrEmpty(this.id) && !StringUtils.IsNullOrEmpty(station_o.id) ) ||
				((this.id != null && !this.id.equals(station_o.id)))
			)
			return false;
		
		if (
				// Station Name Mandatory
				(StringUtils.IsNullOrEmpty(this.name) && !StringUtils.IsNullOrEmpty(station_o.name) ) ||
				((this.name != null && !this.name.equals(station_o.name)))
			)
			return false;

		if (
				(StringUtils.IsNullOrEmpty(this.websiteUrl) && !StringUtils.IsNullOrEmpty(station_o.websiteUrl) ) ||
				((this.websiteUrl != null && !this.websiteUrl.equals(station_o.websiteUrl)))
			)
			return false;
		
		if (
				(StringUtils.IsNullOrEmpty(this.sms) && !StringUtils.IsNullOrEmpty(station_o.sms) ) ||
				((this.sms != null && !this.sms.equals(station_o.sms)))
			)
			return false;
		
		if (
				(StringUtils.IsNullOrEmpty(this.email) && !StringUtils.IsNullOrEmpty(station_o.email) ) ||
				((this.email != null && !this.email.equals(station_o.email)))
			)
			return false;
		
		if (
				(StringUtils.IsNullOrEmpty(this.description) && !StringUtils.IsNullOrEmpty(station_o.description) ) ||
				((this.description != null && !this.description.equals(station_o.description)))
			)
			return false;
		
		if (
				(StringUtils.IsNullOrEmpty(this.logoUrl) && !StringUtils.IsNullOrEmpty(station_o.logoUrl) ) ||
				((this.logoUrl != null && !this.logoUrl.equals(station_o.logoUrl)))
			)
			return false;
		
		if (
				(StringUtils.IsNullOrEmpty(this.logoRectangleUrl) && !StringUtils.IsNullOrEmpty(station_o.logoRectangleUrl) ) ||
				((this.logoRectangleUrl != null && !this.logoRectangleUrl.equals(station_o.logoRectangleUrl)))
			)
			return false;
		
		if (
				(StringUtils.IsNullOrEmpty(this.metaDefaultId) && !StringUtils.IsNullOrEmpty(station_o.metaDefaultId) ) ||
				((this.metaDefaultId != null && !this.metaDefaultId.equals(station_o.metaDefaultId)))
			)
			return false;
		
		// Lengths are compared first so the indexed loop below never reads past the end of the
		// other array.
		if (this.streams.length != station_o.streams.length)
			return false;
		
		// Streams Comparison
		for (int i=0;i<this.streams.length;i++) {
			Stream stream = this.streams[i];
			if (!stream.equals(station_o.streams[i])) {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public int hashCode() {
		// Based on the station ID, which equals always requires to match, so equal stations share
		// a hash code.
		return (this.id == null) ? 0 : this.id.hashCode();
	}
	
	/**
	 * Never throws. A missing id, name or streams key, a rejection by the constructor, or any
	 * later failure is caught and printed, and the method returns null. Absent optional strings
	 * arrive as empty strings from optString. If no stream entry parses, the streams array is
	 * empty and the constructor rejects it, so the result is also null.
	 */
	public static Station LoadFromJSON(JSONObject _jsonObject) {
		Station result = null;
		try {
			// The key is optional. Each container below, and obleno, is read first from the top level
			// and then from extra.
			JSONObject extra = _jsonObject.optJSONObject("extra");
			
			// Load Station Object from JSON
			result = new Station(
				_jsonObject.getString("id"),
				_jsonObject.getString("name"),
				Stream.LoadAllFromJSON( _jsonObject.getJSONArray("streams") ),
				_jsonObject.optString("logo.url"),
				_jsonObject.optString("logo_rectangle"),
				_jsonObject.optString("description"),
				_jsonObject.optString("tel"),
				_jsonObject.optString("sms"),
				_jsonObject.optString("email"),
				_jsonObject.optString("website"),
				_jsonObject.optString("facebook"),
				_jsonObject.optString("twitter"),
				_jsonObject.optString("default_meta_id"),
				_jsonObject.optJSONObject("theme") /* theme */,
				extra /* other extras */
			);
			
			// CHARTS
			// We check for the default container first, then we check the extra container if it does not exist in the default
			result.charts = (ChartItemsContainer) ChartItemsContainer.loadFromJSON(
				ChartItemsContainer.GetChildrenObjectFromJSON(_jsonObject)
			);
			// extra is searched only when the top level gave no charts, so a container found at
			// the top level wins even if extra also has one.
			if (result.charts == null && extra != null)
				result.charts = (ChartItemsContainer) ChartItemsContainer.loadFromJSON(
					ChartItemsContainer.GetChildrenObjectFromJSON(extra)
				);
			
			// PODCASTS
			result.podcasts = (PodcastItemsContainer) PodcastItemsContainer.loadFromJSON(
				PodcastItemsContainer.GetChildrenObjectFromJSON(_jsonObject)
			);
			if (result.podcasts == null && extra != null)
				result.podcasts = (PodcastItemsContainer) PodcastItemsContainer.loadFromJSON(
					PodcastItemsContainer.GetChildrenObjectFromJSON(extra)
				);
			// When the app setting asks for it, a new container built from the loaded one with
			// false is filled by flattenItemsContainer and replaces it. The unflattened container
			// is then dropped.
			if (result.podcasts != null && RadioactiveApp.shared.flattenConfigItemsPodcasts()) {
				PodcastItemsContainer flattenedPodcasts = new PodcastItemsContainer(result.podcasts, false);
				ConfigItemsContainer.flattenItemsContainer(result.podcasts, flattenedPodcasts);
				result.podcasts = flattenedPodcasts;
			}
			
			// EVENTS
			result.events = (EventItemsContainer) EventItemsContainer.loadFromJSON(
				EventItemsContainer.GetChildrenObjectFromJSON(_jsonObject)
			);
			if (result.events == null && extra != null) {
				result.events = (EventItemsContainer) EventItemsContainer.loadFromJSON(
					EventItemsContainer.GetChildrenObjectFromJSON(extra)
				);
			}
			if (result.events != null && RadioactiveApp.shared.flattenConfigItemsEvents()) {
				EventItemsContainer flattenedEvents = new EventItemsContainer(result.events, false);
				ConfigItemsContainer.flattenItemsContainer(result.events, flattenedEvents);
				result.events = flattenedEvents;
			}
			
			// GALLERIES
			result.galleries = (GalleryItemsContainer) GalleryItemsContainer.loadFromJSON(
				GalleryItemsContainer.GetChildrenObjectFromJSON(_jsonObject)
			);
			if (result.galleries == null && extra != null) {
				result.galleries = (GalleryItemsContainer) GalleryItemsContainer.loadFromJSON(
					GalleryItemsContainer.GetChildrenObjectFromJSON(extra)
				);
			}
			if (result.galleries != null && RadioactiveApp.shared.flattenConfigItemsGalleries()) {
				GalleryItemsContainer flattenedGalleries = new GalleryItemsContainer(result.galleries, false);
				ConfigItemsContainer.flattenItemsContainer(result.galleries, flattenedGalleries);
				result.galleries = flattenedGalleries;
			}
			
			// ASTROLOGY
			result.astrology = (AstrologyItemsContainer) AstrologyItemsContainer.loadFromJSON(
				AstrologyItemsContainer.GetChildrenObjectFromJSON(_jsonObject)
			);
			// Astrology and programs get no flattening step and are kept as loaded.
			if (result.astrology == null && extra != null) {
				result.astrology = (AstrologyItemsContainer) AstrologyItemsContainer.loadFromJSON(
					AstrologyItemsContainer.GetChildrenObjectFromJSON(extra)
				);
			}
			
			// TV/RADIO PROGRAMS
			result.programs = (ProgramItemsContainer) ProgramItemsContainer.loadFromJSON(
				ProgramItemsContainer.GetChildrenObjectFromJSON(_jsonObject)
			);
			if (result.programs == null && extra != null) {
				result.programs = (ProgramItemsContainer) ProgramItemsContainer.loadFromJSON(
					ProgramItemsContainer.GetChildrenObjectFromJSON(extra)
				);
			}
			
			// MORE
			result.more = (MoreItemsContainer) MoreItemsContainer.loadFromJSON(
				MoreItemsContainer.GetChildrenObjectFromJSON(_jsonObject)
			);
			if (result.more == null && extra != null) {
				result.more = (MoreItemsContainer) MoreItemsContainer.loadFromJSON(
					MoreItemsContainer.GetChildrenObjectFromJSON(extra)
				);
			}
			if (result.more != null && RadioactiveApp.shared.flattenConfigItemsEvents()) {
				MoreItemsContainer flattenedMore = new MoreItemsContainer(result.more, false);
				ConfigItemsContainer.flattenItemsContainer(result.more, flattenedMore);
				result.more = flattenedMore;
			}
			
			// COUPONS
			JSONObject jObjCoupons = _jsonObject.optJSONObject("coupons");
			// A missing coupons object becomes an empty one so CouponsPrefsItem always gets a
			// non-null source. Coupons are read only from the top level, never from extra.
			if (jObjCoupons == null) {
				jObjCoupons = new JSONObject();
			}
			result.couponsPrefs = new CouponsPrefsItem(jObjCoupons);
			// Discard invalid coupon prefs
			if (!result.couponsPrefs.isValid()) {
				// Prefs that fail isValid are dropped, so toJSON omits the coupons key for this
				// station.
				result.couponsPrefs = null;
			}
			
			// Check if Obleno Parameters exist/are specified?
			if (_jsonObject.has("obleno")) {
				result.oblenoParams = new Obleno(_jsonObject.optJSONObject("obleno"));
			} else if (extra != null && extra.has("obleno")) {
				result.oblenoParams = new Obleno(
					extra.optJSONObject("obleno")
				);
			}
			
		} catch (Exception e) {
			// Any partly built station is discarded, so callers see either a fully loaded station
			// or null.
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
