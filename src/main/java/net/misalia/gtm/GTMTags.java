/*
 * Builds analytics event payloads as small sets of string key-value pairs, each describing either
 * a screen view (event openScreen) or a user action (event userAction). Every event kind is
 * produced in four shapes that carry identical keys and values: a Map<Object, Object>, an Android
 * Bundle, a Map<String, Object>, and a JSONObject serialized to a String. Each builder is static,
 * allocates a fresh container per call and reads only constant fields, so the builders share no
 * mutable state and can be called in any order from any thread. Screen views carry only the event
 * and screenName pair, while user actions add eventCategory, eventAction and eventLabel, with the
 * caller usually supplying just the label.
 */
package net.misalia.gtm;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state, since every member is static, so callers use the builders directly
 * without creating an instance.
 */
public class GTMTags {

    // {'openScreen' tags}
    public static final String GTM_TAGS_SCREEN_NAME = "screenName";

    /**
     * Values for the screenName key. The open-screen builders accept any string, and these
     * constants are the ready-made choices for them, while each user-action builder hard-codes the
     * one value that matches its event, such as Stations for station selection.
     */
    public static final String GTM_TAGS_SCREEN_NAME_NOW_TRENDING = "Now Trending";
    public static final String GTM_TAGS_SCREEN_NAME_ENTERTAINMENT_NEWS = "Entertainment News";
    public static final String GTM_TAGS_SCREEN_NAME_STATIONS = "Stations";
    public static final String GTM_TAGS_SCREEN_NAME_ON_AIR = "On-Air";
    public static final String GTM_TAGS_SCREEN_NAME_SHOWS = "Shows";
    public static final String GTM_TAGS_SCREEN_NAME_FAVOURITES = "Favourites";
    public static final String GTM_TAGS_SCREEN_NAME_PODCASTS = "Podcasts";
    public static final String GTM_TAGS_SCREEN_NAME_CONTESTS = "Contests";
    public static final String GTM_TAGS_SCREEN_NAME_VIDEOS = "Videos";
    public static final String GTM_TAGS_SCREEN_NAME_PHOTOS = "Photos";
    public static final String GTM_TAGS_SCREEN_NAME_TWITTER = "Twitter Chat";
    public static final String GTM_TAGS_SCREEN_NAME_LOGIN = "Login Page";
    /**
     * Fixed screen name written by all four navigation-menu builders, whatever label the caller
     * passes.
     */
    public static final String GTM_TAGS_SCREEN_NAME_NAVIGATION = "Main Navigation Menu";
    /**
     * Fixed screen name written by all four play/stop builders, so a play or stop event reports
     * Sections even if the user started playback elsewhere.
     */
    public static final String GTM_TAGS_SCREEN_NAME_SECTIONS = "Sections";
    public static final String GTM_TAGS_SCREEN_NAME_LIVE_EVENTS = "Live Events";
    /**
     * Used only as a value a caller may pass to the open-screen builders, since no user-action
     * builder here writes it.
     */
    public static final String GTM_TAGS_SCREEN_NAME_MISSED_OBLENO = "What You Have Missed";

    // {'userAction' tags}
    private static final String GTM_TAGS_EVENT_ACTION = "eventAction";
    /**
     * Values for eventAction. The eventAction key itself is private, so outside code reaches these
     * values only through the builders, each of which chooses the action for its event kind.
     */
    public static final String GTM_TAGS_EVENT_ACTION_PLAY = "Play";
    public static final String GTM_TAGS_EVENT_ACTION_STOP = "Stop";
    public static final String GTM_TAGS_EVENT_ACTION_READ_SHOW = "Read Show";
    /**
     * Action written by the navigation-menu builders, where the label holds the chosen section.
     */
    public static final String GTM_TAGS_EVENT_ACTION_CHOOSE_SECTION = "Choose Section";

    /**
     * Action for entertainment news selection, paired with the Read category.
     */
    public static final String GTM_TAGS_EVENT_ACTION_READ_NEWS = "Read News";
    public static final String GTM_TAGS_EVENT_ACTION_READ_CONTESTS = "Read Contests";
    /**
     * Shared by the video and photo builders, which are then told apart only by their screenName
     * values, Videos and Photos.
     */
    public static final String GTM_TAGS_EVENT_ACTION_VIEW = "View";
    /**
     * Carries the value Login, which the chat builders always send as eventAction together with
     * the fixed Read Timeline label.
     */
    public static final String GTM_TAGS_EVENT_ACTION_TWITTER_CHAT = "Login";
    public static final String GTM_TAGS_EVENT_ACTION_READ_EVENTS = "Read Events";

    /**
     * Key for the free-text part of a user action, filled from the caller's argument in every
     * user-action builder except the chat builders.
     */
    private static final String GTM_TAGS_EVENT_LABEL = "eventLabel";
    /**
     * Fixed label for the chat builders, which take no parameters, so every chat event is
     * identical.
     */
    public static final String GTM_TAGS_EVENT_LABEL_READ_TIMELINE = "Read Timeline";

    /**
     * Key for the event category. Media is written by the play/stop, station, podcast, video and
     * photo builders, Navigation only by the menu builders, and Read by the show, news, contest,
     * chat and live-event builders.
     */
    private static final String GTM_TAGS_EVENT_CATEGORY = "eventCategory";
    private static final String GTM_TAGS_EVENT_CATEGORY_MEDIA = "Media";
    private static final String GTM_TAGS_EVENT_CATEGORY_NAVIGATION = "Navigation";
    private static final String GTM_TAGS_EVENT_CATEGORY_READ = "Read";

    /**
     * Key naming the event type. Every builder writes it first, with either openScreen or
     * userAction as its value.
     */
    private static final String GTM_TAGS_EVENT = "event";

    /**
     * Event type for screen views, whose payloads hold only this value and the screen name.
     */
    private static final String GTM_TAGS_EVENT_OPEN_SCREEN = "openScreen";
    /**
     * Event type for every payload that carries category, action and label entries.
     */
    private static final String GTM_TAGS_EVENT_USER_ACTION = "userAction";

    // {'openScreen' tags}
    public static Map<Object, Object> createOpenScreenTags(String screenName) {
        // Each call returns a new two-entry HashMap, so callers may change it freely. For example,
        // passing Podcasts gives event=openScreen and screenName=Podcasts, and a null argument is
        // kept as a null value because HashMap allows it.
        Map<Object, Object> map = new HashMap<>();
        map.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_OPEN_SCREEN);
        map.put(GTM_TAGS_SCREEN_NAME, screenName);
        return map;
    }

    /**
     * Stores the same two pairs with putString, so whoever reads the Bundle must use getString
     * with the same key names to get them back.
     */
    public static Bundle createOpenScreenBundles(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(GTM_TAGS_EVENT, GTM_TAGS_EVENT_OPEN_SCREEN);
        bundle.putString(GTM_TAGS_SCREEN_NAME, screenName);
        return bundle;
    }

    // Adobe related
    public static Map<String, Object> createOpenScreenTags_Adobe(String screenName) {
        // Same entries as createOpenScreenTags, but typed with String keys for consumers that need
        // a Map<String, Object>.
        Map<String, Object> contextData = new HashMap<>();
        contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_OPEN_SCREEN);
        contextData.put(GTM_TAGS_SCREEN_NAME, screenName);
        return contextData;
    }

    /**
     * Returns text rather than an object, so callers receive a finished JSON string holding the
     * event and screenName pairs. With org.json, putting a null value removes the key, so a null
     * screenName yields JSON without a screenName entry, unlike the map and Bundle variants.
     */
    public static String triggerOpenScreenTags_Lotame(String screenName) {
        JSONObject contextData = new JSONObject();
        try {
            contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_OPEN_SCREEN);
            contextData.put(GTM_TAGS_SCREEN_NAME, screenName);
        } catch (JSONException e) {
            // The checked exception from put is only logged, so the method never throws and
            // serializes whatever entries were added before the failure.
            e.printStackTrace();
        }
        return contextData.toString();
    }


    // {'userAction' tags}
    public static Map<Object, Object> createNavigationMenuTags(String eventLabel) {
        // Screen, category and action are fixed to the navigation values, and only the label comes
        // from the caller. For example, a label of Podcasts gives event=userAction,
        // screenName=Main Navigation Menu, eventCategory=Navigation, eventAction=Choose Section
        // and eventLabel=Podcasts.
        Map<Object, Object> map = new HashMap<>();
        map.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        map.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_NAVIGATION);
        map.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_NAVIGATION);
        map.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_CHOOSE_SECTION);
        map.put(GTM_TAGS_EVENT_LABEL, eventLabel);
        return map;
    }

    /**
     * Bundle form of the navigation payload, holding five string entries with the same keys and
     * values as the map form.
     */
    public static Bundle createNavigationMenuBundles(String eventLabel) {
        Bundle bundle = new Bundle();
        bundle.putString(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        bundle.putString(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_NAVIGATION);
        bundle.putString(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_NAVIGATION);
        bundle.putString(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_CHOOSE_SECTION);
        bundle.putString(GTM_TAGS_EVENT_LABEL, eventLabel);
        return bundle;
    }

    public static Map<String, Object> createNavigationMenuTags_Abobe(String eventLabel) {
        // String-keyed map form of the navigation payload, built with the same five puts in the
        // same order.
        Map<String, Object> contextData = new HashMap<>();
        contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_NAVIGATION);
        contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_NAVIGATION);
        contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_CHOOSE_SECTION);
        contextData.put(GTM_TAGS_EVENT_LABEL, eventLabel);
        return contextData;
    }

    /**
     * JSON-string form of the navigation payload. A null label drops the eventLabel key rather
     * than storing null, and a failed put is logged while the partial object is still returned.
     */
    public static String triggerNavigationMenuTags_Lotame(String eventLabel) {
        JSONObject contextData = new JSONObject();
        try {
            contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
            contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_NAVIGATION);
            contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_NAVIGATION);
            contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_CHOOSE_SECTION);
            contextData.put(GTM_TAGS_EVENT_LABEL, eventLabel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contextData.toString();
    }


    // {'userAction' tags}
    public static Map<Object, Object> createPlayStopTags(boolean isPlay, String showName) {
        // One builder covers both playback directions, with the boolean choosing only the action
        // while screen, category and label stay the same. For example, true with a show name of
        // Morning gives eventAction=Play, and false with the same name gives eventAction=Stop.
        Map<Object, Object> map = new HashMap<>();
        map.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        map.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_SECTIONS);
        map.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
        // Ternary choice: isPlay true writes Play, false writes Stop, and there is no third
        // outcome.
        map.put(GTM_TAGS_EVENT_ACTION, isPlay ? GTM_TAGS_EVENT_ACTION_PLAY : GTM_TAGS_EVENT_ACTION_STOP);
        map.put(GTM_TAGS_EVENT_LABEL, showName);
        return map;
    }

    /**
     * Bundle form of the play/stop payload, choosing the action with the same ternary.
     */
    public static Bundle createPlayStopBundles(boolean isPlay, String showName) {
        Bundle bundle = new Bundle();
        bundle.putString(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        bundle.putString(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_SECTIONS);
        bundle.putString(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
        bundle.putString(GTM_TAGS_EVENT_ACTION, isPlay ? GTM_TAGS_EVENT_ACTION_PLAY : GTM_TAGS_EVENT_ACTION_STOP);
        bundle.putString(GTM_TAGS_EVENT_LABEL, showName);
        return bundle;
    }

    // Adobe related

    public static Map<String, Object> createPlayStopTags_Adobe(boolean isPlay, String showName) {
        // String-keyed map form of the play/stop payload, identical in content to
        // createPlayStopTags for the same arguments.
        Map<String, Object> contextData = new HashMap<>();
        contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_SECTIONS);
        contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
        contextData.put(GTM_TAGS_EVENT_ACTION, isPlay ? GTM_TAGS_EVENT_ACTION_PLAY : GTM_TAGS_EVENT_ACTION_STOP);
        contextData.put(GTM_TAGS_EVENT_LABEL, showName);
        return contextData;
    }

    /**
     * JSON-string form of the play/stop payload. A null showName leaves out the label key, and an
     * exception during the puts is logged instead of rethrown.
     */
    public static String triggerPlayStopTags_Lotame(boolean isPlay, String showName) {
        JSONObject contextData = new JSONObject();
        try {
            contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
            contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_SECTIONS);
            contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
            contextData.put(GTM_TAGS_EVENT_ACTION, isPlay ? GTM_TAGS_EVENT_ACTION_PLAY : GTM_TAGS_EVENT_ACTION_STOP);
            contextData.put(GTM_TAGS_EVENT_LABEL, showName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contextData.toString();
    }


    // {'userAction' tags}
    public static Map<Object, Object> createStationSelectTags(String stationName) {
        // The action is always Play with category Media, and the label carries the station name.
        // The same category and action appear in the podcast builders, so only screenName,
        // Stations here, separates the two in reports.
        Map<Object, Object> map = new HashMap<>();
        map.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        map.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_STATIONS);
        map.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
        map.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_PLAY);
        map.put(GTM_TAGS_EVENT_LABEL, stationName);
        return map;
    }

    /**
     * Bundle form of the station payload with the same five entries.
     */
    public static Bundle createStationSelectBundles(String stationName) {
        Bundle bundle = new Bundle();
        bundle.putString(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        bundle.putString(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_STATIONS);
        bundle.putString(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
        bundle.putString(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_PLAY);
        bundle.putString(GTM_TAGS_EVENT_LABEL, stationName);
        return bundle;
    }

    // Adobe related
    public static Map<String, Object> createStationSelectTags_Adobe(String stationName) {
        // String-keyed map form of the station payload.
        Map<String, Object> contextData = new HashMap<>();
        contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_STATIONS);
        contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
        contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_PLAY);
        contextData.put(GTM_TAGS_EVENT_LABEL, stationName);
        return contextData;
    }

    /**
     * JSON-string form of the station payload. It returns serialized text, and a null stationName
     * leaves out the label key.
     */
    public static String triggerStationSelectTags_Lotame(String stationName) {
        JSONObject contextData = new JSONObject();
        try {
            contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
            contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_STATIONS);
            contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
            contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_PLAY);
            contextData.put(GTM_TAGS_EVENT_LABEL, stationName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contextData.toString();
    }


    // {'userAction' tags}
    public static Map<Object, Object> createShowSelectTags(String showName) {
        // Show selection counts as reading rather than media playback: category Read, action Read
        // Show, screen Shows, with the caller's show name as the label.
        Map<Object, Object> map = new HashMap<>();
        map.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        map.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_SHOWS);
        map.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
        map.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_READ_SHOW);
        map.put(GTM_TAGS_EVENT_LABEL, showName);
        return map;
    }

    /**
     * Bundle form of the show-selection payload.
     */
    public static Bundle createShowSelectBundles(String showName) {
        Bundle bundle = new Bundle();
        bundle.putString(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        bundle.putString(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_SHOWS);
        bundle.putString(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
        bundle.putString(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_READ_SHOW);
        bundle.putString(GTM_TAGS_EVENT_LABEL, showName);
        return bundle;
    }

    // Adobe related
    public static Map<String, Object> createShowSelectTags_Adobe(String showName) {
        // String-keyed map form of the show-selection payload.
        Map<String, Object> contextData = new HashMap<>();
        contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_SHOWS);
        contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
        contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_READ_SHOW);
        contextData.put(GTM_TAGS_EVENT_LABEL, showName);
        return contextData;
    }

    /**
     * JSON-string form of the show-selection payload, in which put failures are logged and the
     * partial object is still serialized.
     */
    public static String triggerShowSelectTags_Lotame(String showName) {
        JSONObject contextData = new JSONObject();
        try {
            contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
            contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_SHOWS);
            contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
            contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_READ_SHOW);
            contextData.put(GTM_TAGS_EVENT_LABEL, showName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contextData.toString();
    }


    // {'userAction' tags}
    public static Map<Object, Object> createPodcastSelectTags(String podcastName) {
        // Same category and action as the station builders, Media and Play, with screen Podcasts.
        // A podcast titled Weekly therefore differs from a station named Weekly only in the
        // screenName entry.
        Map<Object, Object> map = new HashMap<>();
        map.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        map.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_PODCASTS);
        map.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
        map.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_PLAY);
        map.put(GTM_TAGS_EVENT_LABEL, podcastName);
        return map;
    }

    /**
     * Bundle form of the podcast payload.
     */
    public static Bundle createPodcastSelectBundles(String podcastName) {
        Bundle bundle = new Bundle();
        bundle.putString(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        bundle.putString(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_PODCASTS);
        bundle.putString(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
        bundle.putString(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_PLAY);
        bundle.putString(GTM_TAGS_EVENT_LABEL, podcastName);
        return bundle;
    }

    // Adobe related
    public static Map<String, Object> createPodcastSelectTags_Adobe(String podcastName) {
        // String-keyed map form of the podcast payload.
        Map<String, Object> contextData = new HashMap<>();
        contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_PODCASTS);
        contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
        contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_PLAY);
        contextData.put(GTM_TAGS_EVENT_LABEL, podcastName);
        return contextData;
    }

    /**
     * JSON-string form of the podcast payload. A null podcastName leaves out the label key.
     */
    public static String triggerPodcastSelectTags_Lotame(String podcastName) {
        JSONObject contextData = new JSONObject();
        try {
            contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
            contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_PODCASTS);
            contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
            contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_PLAY);
            contextData.put(GTM_TAGS_EVENT_LABEL, podcastName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contextData.toString();
    }


    // {'userAction' tags}
    public static Map<Object, Object> createEntertainmentNewsSelectTags(String newsTitle) {
        // News selection uses category Read and action Read News on screen Entertainment News,
        // with the article title as the label.
        Map<Object, Object> map = new HashMap<>();
        map.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        map.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_ENTERTAINMENT_NEWS);
        map.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
        map.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_READ_NEWS);
        map.put(GTM_TAGS_EVENT_LABEL, newsTitle);
        return map;
    }

    /**
     * Bundle form of the news payload, holding five string entries.
     */
    public static Bundle createEntertainmentNewsSelectBundles(String newsTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        bundle.putString(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_ENTERTAINMENT_NEWS);
        bundle.putString(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
        bundle.putString(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_READ_NEWS);
        bundle.putString(GTM_TAGS_EVENT_LABEL, newsTitle);
        return bundle;
    }

    // Adobe related
    public static Map<String, Object> createEntertainmentNewsSelectTags_Adobe(String newsTitle) {
        // String-keyed map form of the news payload.
        Map<String, Object> contextData = new HashMap<>();
        contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_ENTERTAINMENT_NEWS);
        contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
        contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_READ_NEWS);
        contextData.put(GTM_TAGS_EVENT_LABEL, newsTitle);
        return contextData;
    }

    /**
     * JSON-string form of the news payload, returned as text even when a put throws, because the
     * exception is only logged.
     */
    public static String triggerEntertainmentNewsSelectTags_Lotame(String newsTitle) {
        JSONObject contextData = new JSONObject();
        try {
            contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
            contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_ENTERTAINMENT_NEWS);
            contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
            contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_READ_NEWS);
            contextData.put(GTM_TAGS_EVENT_LABEL, newsTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contextData.toString();
    }

    // {'userAction' tags}
    public static Map<Object, Object> createContestSelectTags(String contestTitle) {
        // Contest selection uses category Read and action Read Contests on screen Contests, with
        // the contest title as the label.
        Map<Object, Object> map = new HashMap<>();
        map.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        map.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_CONTESTS);
        map.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
        map.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_READ_CONTESTS);
        map.put(GTM_TAGS_EVENT_LABEL, contestTitle);
        return map;
    }

    /**
     * Bundle form of the contest payload.
     */
    public static Bundle createContestSelectBundles(String contestTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        bundle.putString(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_CONTESTS);
        bundle.putString(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
        bundle.putString(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_READ_CONTESTS);
        bundle.putString(GTM_TAGS_EVENT_LABEL, contestTitle);
        return bundle;
    }

    // Adobe related
    public static Map<String, Object> createContestSelectTags_Adobe(String contestTitle) {
        // String-keyed map form of the contest payload.
        Map<String, Object> contextData = new HashMap<>();
        contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_CONTESTS);
        contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
        contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_READ_CONTESTS);
        contextData.put(GTM_TAGS_EVENT_LABEL, contestTitle);
        return contextData;
    }

    /**
     * JSON-string form of the contest payload. A null contestTitle leaves out the label key.
     */
    public static String triggerContestSelectTags_Lotame(String contestTitle) {
        JSONObject contextData = new JSONObject();
        try {
            contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
            contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_CONTESTS);
            contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
            contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_READ_CONTESTS);
            contextData.put(GTM_TAGS_EVENT_LABEL, contestTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contextData.toString();
    }


    // {'userAction' tags}
    public static Map<Object, Object> createVideoSelectTags(String videoTitle) {
        // Video selection uses category Media and action View on screen Videos. The photo builders
        // write the same category and action, so screenName is the only entry that distinguishes
        // the two.
        Map<Object, Object> map = new HashMap<>();
        map.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        map.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_VIDEOS);
        map.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
        map.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_VIEW);
        map.put(GTM_TAGS_EVENT_LABEL, videoTitle);
        return map;
    }

    /**
     * Bundle form of the video payload.
     */
    public static Bundle createVideoSelectBundles(String videoTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        bundle.putString(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_VIDEOS);
        bundle.putString(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
        bundle.putString(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_VIEW);
        bundle.putString(GTM_TAGS_EVENT_LABEL, videoTitle);
        return bundle;
    }

    // Adobe related
    public static Map<String, Object> createVideoSelectTags_Adobe(String videoTitle) {
        // String-keyed map form of the video payload.
        Map<String, Object> contextData = new HashMap<>();
        contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_VIDEOS);
        contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
        contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_VIEW);
        contextData.put(GTM_TAGS_EVENT_LABEL, videoTitle);
        return contextData;
    }

    /**
     * JSON-string form of the video payload, serialized after the five puts.
     */
    public static String triggerVideoSelectTags_Lotame(String videoTitle) {
        JSONObject contextData = new JSONObject();
        try {
            contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
            contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_VIDEOS);
            contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
            contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_VIEW);
            contextData.put(GTM_TAGS_EVENT_LABEL, videoTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contextData.toString();
    }


    // {'userAction' tags}
    public static Map<Object, Object> createPhotoSelectTags(String photoTitle) {
        // Photo selection uses category Media and action View on screen Photos, with the caller's
        // photo title as the label.
        Map<Object, Object> map = new HashMap<>();
        map.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        map.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_PHOTOS);
        map.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
        map.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_VIEW);
        map.put(GTM_TAGS_EVENT_LABEL, photoTitle);
        return map;
    }

    /**
     * Bundle form of the photo payload.
     */
    public static Bundle createPhotoSelectBundles(String photoTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        bundle.putString(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_PHOTOS);
        bundle.putString(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
        bundle.putString(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_VIEW);
        bundle.putString(GTM_TAGS_EVENT_LABEL, photoTitle);
        return bundle;
    }

    // Adobe related
    public static Map<String, Object> createPhotoSelectTags_Adobe(String photoTitle) {
        // String-keyed map form of the photo payload.
        Map<String, Object> contextData = new HashMap<>();
        contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_PHOTOS);
        contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
        contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_VIEW);
        contextData.put(GTM_TAGS_EVENT_LABEL, photoTitle);
        return contextData;
    }

    /**
     * JSON-string form of the photo payload. A null photoTitle leaves out the label key.
     */
    public static String triggerPhotoSelectTags_Lotame(String photoTitle) {
        JSONObject contextData = new JSONObject();
        try {
            contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
            contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_PHOTOS);
            contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_MEDIA);
            contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_VIEW);
            contextData.put(GTM_TAGS_EVENT_LABEL, photoTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contextData.toString();
    }


    // {'userAction' tags}
    public static Map<Object, Object> createTwitterChatTags() {
        // Takes no arguments, so every call produces the same five entries: userAction, Twitter
        // Chat, Read, Login and Read Timeline.
        Map<Object, Object> map = new HashMap<>();
        map.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        map.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_TWITTER);
        map.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
        map.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_TWITTER_CHAT);
        map.put(GTM_TAGS_EVENT_LABEL, GTM_TAGS_EVENT_LABEL_READ_TIMELINE);
        return map;
    }

    /**
     * Bundle form of the fixed chat payload, whose content never varies between calls.
     */
    public static Bundle createTwitterChatBundles() {
        Bundle bundle = new Bundle();
        bundle.putString(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        bundle.putString(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_TWITTER);
        bundle.putString(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
        bundle.putString(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_TWITTER_CHAT);
        bundle.putString(GTM_TAGS_EVENT_LABEL, GTM_TAGS_EVENT_LABEL_READ_TIMELINE);
        return bundle;
    }

    // Adobe related
    public static Map<String, Object> createTwitterChatTags_Adobe() {
        // String-keyed map form of the fixed chat payload.
        Map<String, Object> contextData = new HashMap<>();
        contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_TWITTER);
        contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
        contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_TWITTER_CHAT);
        contextData.put(GTM_TAGS_EVENT_LABEL, GTM_TAGS_EVENT_LABEL_READ_TIMELINE);
        return contextData;
    }

    /**
     * JSON-string form of the fixed chat payload. Since every value is a non-null constant, no key
     * is ever dropped from the result.
     */
    public static String triggerTwitterChatTags_Lotame() {
        JSONObject contextData = new JSONObject();
        try {
            contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
            contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_TWITTER);
            contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
            contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_TWITTER_CHAT);
            contextData.put(GTM_TAGS_EVENT_LABEL, GTM_TAGS_EVENT_LABEL_READ_TIMELINE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contextData.toString();
    }


    // {'userAction' tags}
    public static Map<Object, Object> createLiveEventSelecTags(String liveEvent) {
        // Live-event selection uses category Read and action Read Events on screen Live Events,
        // with the event name as the label. The four live-event builders are spelled differently
        // from one another, so each must be called by its exact name.
        Map<Object, Object> map = new HashMap<>();
        map.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        map.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_LIVE_EVENTS);
        map.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
        map.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_READ_EVENTS);
        map.put(GTM_TAGS_EVENT_LABEL, liveEvent);
        return map;
    }

    /**
     * Bundle form of the live-event payload.
     */
    public static Bundle createLiveEventSelectBundles(String liveEvent) {
        Bundle bundle = new Bundle();
        bundle.putString(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        bundle.putString(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_LIVE_EVENTS);
        bundle.putString(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
        bundle.putString(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_READ_EVENTS);
        bundle.putString(GTM_TAGS_EVENT_LABEL, liveEvent);
        return bundle;
    }

    // Adobe related
    public static Map<String, Object> createLiveEventSelecTags_Adobe(String liveEvent) {
        // String-keyed map form of the live-event payload.
        Map<String, Object> contextData = new HashMap<>();
        contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
        contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_LIVE_EVENTS);
        contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
        contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_READ_EVENTS);
        contextData.put(GTM_TAGS_EVENT_LABEL, liveEvent);
        return contextData;
    }

    /**
     * JSON-string form of the live-event payload. A null liveEvent leaves out the label key, and a
     * put failure is logged before the partial object is serialized.
     */
    public static String triggerLiveEventsSelectTags_Lotame(String liveEvent) {
        JSONObject contextData = new JSONObject();
        try {
            contextData.put(GTM_TAGS_EVENT, GTM_TAGS_EVENT_USER_ACTION);
            contextData.put(GTM_TAGS_SCREEN_NAME, GTM_TAGS_SCREEN_NAME_LIVE_EVENTS);
            contextData.put(GTM_TAGS_EVENT_CATEGORY, GTM_TAGS_EVENT_CATEGORY_READ);
            contextData.put(GTM_TAGS_EVENT_ACTION, GTM_TAGS_EVENT_ACTION_READ_EVENTS);
            contextData.put(GTM_TAGS_EVENT_LABEL, liveEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contextData.toString();
    }
}
