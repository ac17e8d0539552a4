/*
 * Reports analytics by building one measurement URL per event and passing it to doPingUrl, serving
 * as an Analytics delegate. The constructor bakes the URL-encoded ci and cg values into a fixed
 * prefix that ends with the si parameter. Each report flattens its data into a category, action,
 * label and value. trackEvent then encodes these as the si value and hands the full URL to the
 * launching activity's service. The activity is held weakly from launch on, and events that arrive
 * while it is absent are dropped.
 */
package sg.vallavio.analytics;

import java.lang.ref.WeakReference;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.sharing.SharedItem;
import sg.vallavio.utils.StringUtils;

public class NetRatings implements Analytics.Delegate {

	/**
	 * The raw ci and cg are kept here, while the endpoint holds encoded copies.
	 */
	public final String CI_VALUE;
	public final String CG_VALUE;
	
	public final String API_ENDPOINT;	

	public static final String kParamMethod = "method";
	public static final String kParamAd = "ad";
	public static final String kParamStation = "station";
	public static final String kParamTime = "time";
	public static final String kParamView = "view";	
	public static final String kParamArtist = "artist";
	public static final String kParamSong ="song";	
	public static final String kParamTitle ="title";
	
	private WeakReference<RadioactiveActivity>activityRef;
	
	public NetRatings(String ci, String cg) {
		CI_VALUE = ci;
		CG_VALUE = cg;
		// Encoding keeps characters such as & or = in ci or cg from breaking the query; the prefix
		// ends in si= so trackEvent only has to append the payload.
		API_ENDPOINT = "http://secure-sg.imrworldwide.com/priv-bin/m?id=DEVICEID&ci=" + StringUtils.URLEncode(ci) + "&cg=" + StringUtils.URLEncode(cg) + "&si=";
		activityRef = new WeakReference<RadioactiveActivity>(null);
	}

	public void Analytics__reportAppLaunch(RadioactiveActivity activity) {
		// The reference must be set before the launch event, because trackEvent drops events when
		// no activity is held.
		activityRef = new WeakReference<RadioactiveActivity>(activity);
		trackEvent("AppLaunched", "", "", 0);
	}

	public void Analytics__reportTimeSpentOnApp(long timeSpentInMilisec) {
		trackEvent("AppTimeSpent", "", kParamTime, (int) (timeSpentInMilisec / 1000));
	}

	public void Analytics__reportAdDisplayed(String campaignId) {
		trackEvent("Ad.Displayed", kParamAd, campaignId, 0);
	}

	public void Analytics__reportAdClicked(String campaignId) {
		trackEvent("Ad.Clicked", kParamAd, campaignId, 0);
	}

	public void Analytics__reportSharedItem(String method, SharedItem item) {
		if (method != null && item != null) {
			
			StringBuilder params = new StringBuilder();

			// The label is a comma list of key:value pairs. A song item gives
			// "method:m,station:s,artist:a,song:t", and one without a song gives
			// "method:sms,station:,title:News" when stationId is null.
			params.append(kParamMethod).append(":").append(method);
			params.append(",").append(kParamStation).append(":").append(StringUtils.EmptyIfNull(item.stationId));
			
			if (item.song != null) {
				
				params.append(",").append(kParamArtist).append(":").append(StringUtils.EmptyIfNull(item.song.artist));
				params.append(",").append(kParamSong).append(":").append(StringUtils.EmptyIfNull(item.song.title));
			}
			else {
				params.append(",").append(kParamTitle).append(":").append(StringUtils.EmptyIfNull(item.title()));
			}
			
			// item type 10 is reported as "Metas"
			trackEvent(item.itemType == 10 ? "Metas" : item.getItemTypeName(), "Share", params.toString(), 0);
		}
	}

	public void Analytics__reportStationContact(String stationId, String method) {
		// The method and station are packed into the label, e.g. "method:call,station:s1".
		trackEvent("Station.Contact", kParamStation, "method:"+method+",station:"+StringUtils.EmptyIfNull(stationId), 0);
	}

	public void Analytics__reportStationPlaybackStart(String station) {
		trackEvent("Station.PlaybackStart", kParamStation, station, 0);
	}

	public void Analytics__reportStationPlaybackStop(String station, int timeInSeconds) {
		trackEvent("Station.PlaybackStop", kParamStation, station, timeInSeconds);
	}

	public void Analytics__reportStationAudioStreamStart(String station) {
		trackEvent("Station.BackgroundPlaybackStart", kParamStation, station, 0);
	}

	public void Analytics__reportStationAudioStreamStop(String station, int timeInSeconds) {
		trackEvent("Station.BackgroundPlaybackStop", kParamStation, station, timeInSeconds);
	}

	public void Analytics__reportViewOpened(String view) {
		trackEvent("OpenView", kParamView, view, 0);
	}

	public void Analytics__reportViewOpenedWithMeta(String view, String station, String artist, String title) {
		StringBuilder params = new StringBuilder();
		// Artist and title are optional independently of each other, so a title alone gives
		// "view:v,station:s,song:t".
		params.append(kParamView).append(":").append(view);
		params.append(",").append(kParamStation).append(":").append(station);		
		if (artist != null) {
			params.append(",").append(kParamArtist).append(":").append(artist);
		}
		if (title != null) {
			params.append(",").append(kParamSong).append(":").append(title);
		}
		trackEvent("View.OpenWithMeta", "OpenWithMeta", params.toString(), 0);
	}
	
	// ================================================================================
	// Helpers
	
	protected void trackEvent(String category, String action, String label, int value) {
		
		// With no activity, either before launch or after collection, the event is silently
		// skipped.
		RadioactiveActivity activity = activityRef.get();
		if (activity != null) {
			// The label has no key prefix, e.g. ("Station.PlaybackStop", "station", "s1", 42)
			// gives "category:Station.PlaybackStop|action:station|s1|value:42".
			final String siValue = 
					"category:"+ StringUtils.EmptyIfNull(category) + 
					"|action:" + StringUtils.EmptyIfNull(action) + 
					"|" + StringUtils.EmptyIfNull(label) + 
					"|value:" + value;
			
			// Only the si payload is encoded here, since the prefix was already encoded at
			// construction.
			final String apiUrl = API_ENDPOINT + StringUtils.URLEncode(siValue);
			
			activity.service.doPingUrl(apiUrl);
		}
	}
}
