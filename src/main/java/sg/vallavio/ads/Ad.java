/*
 * Models one ad read from a JSON config and decides whether it may play right now. fromJSON builds
 * an ad, dropping any that has already expired, and toJSON writes it back in the same shape, so an
 * ad survives a save and reload. canPlayForStation runs the station check, then
 * canPlayForAnyStation checks the file exists, and finally canPlayNow checks expiry, start date,
 * daily window and play spacing. set_played records each play and, when an owning manager is set,
 * reports it; identity comes from the id built in the constructor.
 */
package sg.vallavio.ads;

import android.util.Log;

import com.crittercism.app.Crittercism;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.utils.DateUtils;
import sg.vallavio.utils.ResourceFile;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class Ad implements IJSONifyableObject {
	//// Constants ////
	public static final int DEFAULT_SPLASH_AD_DURATION_SECONDS = 10;

	
	public static final String kJSON_type="type";
	public static final String kJSON_stationId="stationId";
	public static final String kJSON_reportUrl="reportUrl";
	public static final String kJSON_clickthruUrl="clickthruUrl";
	public static final String kJSON_file="file";
	public static final String kJSON_dateLastPlayed="dateLastPlayed";
	public static final String kJSON_numTimePlayed="numTimePlayed";
	public static final String kJSON_frequencySeconds="frequencySeconds";
	public static final String kJSON_durationSeconds="durationSeconds";
	public static final String kJSON_expiryDate="expiryDate";
	public static final String kJSON_startDate="startDate";
	public static final String kJSON_startTime="startTime";
	public static final String kJSON_endTime="endTime";
	public static final String kJSON_priority="priority";
	

	private AdType type;
	private String stationId = null;
	private String reportUrl;
	private String clickthruUrl;
	private ResourceFile file;
	
	/**
	 * Set by the manager when the ad is registered and cleared when it is deleted; set_played only
	 * reports while manager is non-null.
	 */
	public String managerKey = null;
	public AdsManager manager = null;
	
	
	/**
	 * Null means never played, which canPlayNow treats as always playable and timeLastPlayed turns
	 * into 0.
	 */
	private Date dateLastPlayed = null;
	private long numTimePlayed = 0;
	
	private int frequencySeconds;
	private int durationSeconds;
	
	private Date expiryDate;
	private Date startDate;
	
	// hour in minutes start. e.g. 10:30 AM would be hh*60 + mm = 630. -1 means ignore
	private int startTime;
	// hour in minutes end. e.g. 10:30 PM would be hh*60 + mm = 1350. -1 means ignore
	private int endTime;
	
	private int priority;
	
	//// Instance vars ////
	public final transient String id;
	
	
	/**
	 * Copies scheduling and targeting from a freshly parsed copy, but keeps dateLastPlayed and
	 * numTimePlayed so play history survives a config refresh. The old file is deleted only when
	 * the new one differs, so an unchanged file is not re-fetched.
	 */
	public void updateFromReference(Ad ref) {
		type = ref.type;
		expiryDate = ref.expiryDate;
		startDate = ref.startDate;
		startTime = ref.startTime;
		endTime = ref.endTime;
		priority = ref.priority;
		stationId = ref.stationId;
		reportUrl = ref.reportUrl;
		clickthruUrl = ref.clickthruUrl;
		if ( ! file.equals(ref.file)) {
			file.delete();
			file = ref.file;
		}
		frequencySeconds = ref.frequencySeconds;
		durationSeconds = ref.durationSeconds;
	}
	public AdType type() { return type; }
	public String stationId() { return stationId; }
	public String reportUrl() { return reportUrl; }
	public String clickthruUrl() { return clickthruUrl; }
	public ResourceFile file() { return file; }
	public int duration() { return durationSeconds; }
	public int frequencySeconds() { return frequencySeconds; }
	public boolean deleteFile() { return file.delete(); }
	
	public Date dateLastPlayed() { return dateLastPlayed; }
	public long timeLastPlayed() { return dateLastPlayed == null ? 0 :dateLastPlayed.getTime(); }
	public long numTimePlayed() { return numTimePlayed; }
	public void resetNumTimePlayed() { numTimePlayed =0; }
	
	public int priority() { return priority; }
	
	public void set_played() {
		// With no earlier play, the gap stays at Long.MAX_VALUE and so always exceeds the duration
		// check below.
		long timeElapsedSinceLastPlayed = Long.MAX_VALUE;	// a first play is always reported
		Date	currentDateTime = new Date();
		if ( dateLastPlayed() != null )
			timeElapsedSinceLastPlayed = currentDateTime.getTime() - dateLastPlayed().getTime();
		numTimePlayed ++;
		dateLastPlayed = currentDateTime;
		
		// if its elapsed long enough to report then report it
		if ( manager != null && timeElapsedSinceLastPlayed > durationSeconds * 1000 ) 
			manager.report_played(this);
	}
	
	/**
	 * Check if the ad has expired 
	 * @return true if expired date is valid and is before current date
	 */
	public boolean hasExpired() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// An expiry equal to the current instant already counts as expired, because the test is <=
		// 0.
		return ( expiryDate != null && (expiryDate.getTime() - c.getTimeInMillis() <= 0));
	}
	
	/**
	 * Convenience method to check if ad can be played at that moment in time
	 * @return true if it can be played false if it can't be
	 */
	protected boolean canPlayNow() {
		boolean canPlay = false;
		
		// 1 - Make sure ads not expired
		if ( hasExpired() ) {
			if ( DEBUG ) Log.d(RadioactiveApp.LOG_TAG, "NO - Ad Expired");
		}
		else {
			// 2 - Make sure we're in range of start date
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			// A start date still in the future blocks play; a null start date does not.
			if ( startDate != null && c.getTimeInMillis() - startDate.getTime() < 0) {
				if ( DEBUG ) Log.d(RadioactiveApp.LOG_TAG, "NO - Ad cannot be started");
			}
			else {			
				// 3a - Make sure if we're in range of start & end times
				long nowMinutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
				// Each bound is skipped when it is negative, which is how fromJSON marks a missing
				// startTime or endTime.
				if ( startTime >= 0 && startTime > nowMinutes ) {
					if ( DEBUG ) Log.d(RadioactiveApp.LOG_TAG, "NO - before start Time");
				}
				else if ( endTime >= 0 && endTime < nowMinutes ) {
					if ( DEBUG ) Log.d(RadioactiveApp.LOG_TAG, "NO - after end Time");
				}
				
				// 3b - check last time played and frequency
				else if ( dateLastPlayed == null ) {
					if ( DEBUG ) Log.d(RadioactiveApp.LOG_TAG, "YES - Never been played");
					canPlay = true;
				}
				else if (		(System.currentTimeMillis() - dateLastPlayed.getTime()) > ((frequencySeconds+durationSeconds) * 1000)	) {
					if ( DEBUG ) Log.d(RadioactiveApp.LOG_TAG, "YES - Havent been played in a while");
					canPlay = true;
				}
				else if ( DEBUG ) Log.d(RadioactiveApp.LOG_TAG, "NO - have been played too recently");
			}
		}
		
		return canPlay;
	}
	
	/**
	 * Check if the ad can play now for the given station. Ads without a station id play for any station.
	 */
	public boolean canPlayForStation(String stationIdOrNull) {
		boolean canPlay = false;
		
		if ( DEBUG ) Log.d(RadioactiveApp.LOG_TAG, "Can Play For Station? "+stationIdOrNull+" - Ad:"+this);
		
		// A null or empty stationId matches every station, including a null stationIdOrNull.
		if ( StringUtils.IsNullOrEmpty(stationId) || stationId.equals(stationIdOrNull))
			canPlay = canPlayForAnyStation();
		else {
			if( DEBUG ) Log.d(RadioactiveApp.LOG_TAG, "NO - Station Ids do not match");
		}
		
		return canPlay;
	}
	
	/**
	 * Check if the ad's file exists and the ad can play now, ignoring the station
	 */
	public boolean canPlayForAnyStation() {
		if ( DEBUG ) Log.d(RadioactiveApp.LOG_TAG, "Can Play For Any Station? Ad:"+this);
		boolean canPlay = false;
		
		if ( ! file.exists()) {
			if ( DEBUG )Log.d(RadioactiveApp.LOG_TAG, "NO - file doesn't exist");
		}
		else {
			canPlay = canPlayNow();
		}
		return canPlay;
	}
	
	/**
	 * Turns an hhmm integer into minutes since midnight. For example, 1030 gives hh 10 and mm 30,
	 * so 630. A value of -1 gives hh 0 and mm -1, so it stays -1.
	 */
	private static int getAdTime(int hhmm) {
		int hh = hhmm/100;
		int mm = hhmm-hh*100;
		return hh*60+mm;
	}
	public enum AdType { audio, video, image }
	/**
	 * Returns null both for an already expired ad and for any parse failure, so callers must skip
	 * null results.
	 */
	public static Ad fromJSON(JSONObject json) {
		Ad ad = null;
		
		try {
			// 1 - Parse Ad expiry date
			Date expiryDate = DateUtils.ParseSQLTime(json.optString(Ad.kJSON_expiryDate));
			
			// 2 - If its not expired then we create an ad and return it otherwise return null
			 if ( ( expiryDate == null || (expiryDate.getTime() - Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() > 0) ) ) {
				 // convert JSON
				 Date startDate = DateUtils.ParseSQLTime(json.optString(Ad.kJSON_startDate));
				 // A missing key becomes -1, meaning no bound; a present key is read as hhmm and
				 // stored as minutes.
				 int startTime = json.has(Ad.kJSON_startTime) ?Ad.getAdTime(json.getInt(Ad.kJSON_startTime)) : -1;
				 int endTime = json.has(Ad.kJSON_endTime) ? Ad.getAdTime(json.getInt(Ad.kJSON_endTime)) : -1;
				 
				 // create ad
				ad = new Ad(AdType.valueOf(json.getString(Ad.kJSON_type)),
								json.optString(Ad.kJSON_stationId),
								json.optString(Ad.kJSON_reportUrl),
								json.optString(Ad.kJSON_clickthruUrl),
								ResourceFile.fromJSON(json.getJSONObject(Ad.kJSON_file)),
								json.optInt(Ad.kJSON_frequencySeconds),
								expiryDate,
								startDate,
								startTime,
								endTime,
								json.optInt(Ad.kJSON_durationSeconds),
								json.optInt(Ad.kJSON_priority)										
													);
				// Play history is read after construction because the constructor takes no history
				// arguments; a missing count defaults to 0.
				ad.dateLastPlayed = DateUtils.ParseSQLTime(json.optString(Ad.kJSON_dateLastPlayed));
				ad.numTimePlayed =json.optLong(Ad.kJSON_numTimePlayed);
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
			if(RadioactiveApp.hasCrittercism) Crittercism.logHandledException(e);
			return null;
		}
		return ad;
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject obj = JSONUtils.createJSONObject(this);
		try {
		
		obj.put(Ad.kJSON_type, type);
		obj.put(Ad.kJSON_stationId, stationId);
		obj.put(Ad.kJSON_reportUrl, reportUrl);
		obj.put(Ad.kJSON_clickthruUrl, clickthruUrl);
		obj.put(Ad.kJSON_file, file.toJSON());
		obj.put(Ad.kJSON_dateLastPlayed, JSONUtils.toJSON(dateLastPlayed));
		obj.put(Ad.kJSON_numTimePlayed, numTimePlayed);
		obj.put(Ad.kJSON_frequencySeconds, frequencySeconds);
		obj.put(Ad.kJSON_durationSeconds, durationSeconds);
		obj.put(Ad.kJSON_expiryDate, JSONUtils.toJSON(expiryDate));
		obj.put(Ad.kJSON_startDate, JSONUtils.toJSON(startDate));
		// startTime and endTime are held in minutes and written back as hhmm, the form fromJSON reads.
		obj.put(Ad.kJSON_startTime, startTime / 60 * 100 + startTime % 60);
		obj.put(Ad.kJSON_endTime, endTime / 60 * 100 + endTime % 60);
		obj.put(Ad.kJSON_priority, JSONUtils.toJSON(priority));
		
		}catch(JSONException e) { e.printStackTrace(); }
		return obj;
	}
	
	@Override
	public String toString() {
		return toJSON().toString();
	}
	
	@Override
	public int hashCode() { return file.hashCode(); }
	
	@Override
	public boolean equals(Object o) {
		if ( o == null || !(o instanceof Ad)) return false;
		Ad theirAd = (Ad)o;
		// Equality rests only on the id, so two ads with the same station and file compare equal
		// even if their schedules differ.
		return this.id.equals(theirAd.id);
	}
	
	public static boolean DEBUG = false;
	public Ad(
			AdType _type,
			String _stationId,
			String _reportUrl,
			String _clickthruUrl,
			ResourceFile _file,
			int _frequencySeconds,
			Date _expiryDateOrNull,
			Date _startDateOrNull,
			int _startTime,
			int _endTime,
			int _durationSeconds,
			int _priority
			) {
		
		type = _type;
		// An empty station id is stored as null, so both forms mean any station.
		stationId = StringUtils.NullIfEmpty(_stationId);
		// Both URLs go through the shared app's prepareUrl, so RadioactiveApp.shared must be set
		// before any ad is built.
		this.clickthruUrl = RadioactiveApp.shared.prepareUrl(_clickthruUrl);
		this.reportUrl = RadioactiveApp.shared.prepareUrl(_reportUrl);
		this.file = _file;
		this.frequencySeconds = _frequencySeconds;
		this.durationSeconds = _durationSeconds;
		this.expiryDate = _expiryDateOrNull;
		this.startDate = _startDateOrNull;
		this.startTime = _startTime;
		this.endTime = _endTime;
		this.priority = _priority;
				
		// The id joins a kind prefix, the station id, or nothing when it is null, and the file's
		// resource id with its extension or else its path. For example, no station, resource id 42
		// and extension mp3 give "RES::42.mp3". The manager uses this id to match ads across
		// config updates.
		if ( this.file.resourceId != null )
			id = "RES:"+StringUtils.EmptyIfNull(this.stationId)+":"+this.file.resourceId + "."+StringUtils.EmptyIfNull(this.file.fileExtension);
		else
			id = "FILE:" + StringUtils.EmptyIfNull(this.stationId) + ":" + this.file.getFilePath();
	}
}
