/*
 * Static client for the listener API: song voting, per-station favorites, live charts, last played
 * songs and social profile registration. Each public overload fills in defaults and calls one full
 * method. That method resolves the station with RadioactivePrefs.getStationOrDefault, builds an
 * https URL on API_ENDPOINT with the URL-encoded device id and type, and runs it through a
 * RadioactiveAPIExecutor. Usually this is a local subclass whose postExecute updates shared
 * in-memory state on HTTP 200: the votedSongs vector or one of three maps keyed by station id.
 * Read calls answer from those containers with a synthetic 200 response unless forced or the
 * container reports shouldReload. Without a listener the request runs on the caller's thread; with
 * one it runs on a new thread.
 */
package sg.vallavio.api;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.config.ChartItemsContainer;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.config.FavoriteSongItemsContainer;
import sg.vallavio.config.LastPlayedSongItemsContainer;
import sg.vallavio.config.SongItem;
import sg.vallavio.utils.StringUtils;

public final class RadioactiveAPI
{
    /**
     * Host for every request; it is read each time a URL is built, so assigning it affects only
     * calls made afterwards.
     */
    public static String API_ENDPOINT = "apps.vallavio.sg";

    /**
     * Successful votes in the order they were recorded; voteForSong appends on HTTP 200 and
     * nothing in this class removes entries, so the same key can appear more than once.
     */
    final static Vector<VotedSong> votedSongs = new Vector<VotedSong>();

    /**
     * All members are static, so instances are not allowed.
     */
    private RadioactiveAPI() {}

    /**
     * Treats null, "" and the literal "0" as no song; for example "0" gives true and "12" gives
     * false.
     */
    public static boolean isEmptySong(final String songId) 
    {
        return (StringUtils.IsNullOrEmpty(songId) || "0".equals(songId));
    }

    /* Voted Songs */
    public static VotedSong[] getVotedSongs() 
    {
        // Returns an array snapshot, so votes added later do not show up in an array already
        // handed out.
        return votedSongs.toArray(new VotedSong[0]);
    }

    /**
     * Returns the latest recorded vote whose key, built by VotedSong.MakeKeyForSong from station
     * and song id, matches; returns null when there is none.
     */
    public static VotedSong getVotedSong(final String stationId, final String songId) 
    {
        final String votedSongKey = VotedSong.MakeKeyForSong(stationId, songId);

        VotedSong vs;
        // Vector only locks single calls, so the iteration holds the vector's own lock to keep an
        // add from a background postExecute from interleaving with the walk.
        synchronized (votedSongs) 
        {
            // Walks from the end so that, when a song has been voted more than once, the newest
            // vote decides.
            final ListIterator<VotedSong> it = votedSongs.listIterator(votedSongs.size());
            while (it.hasPrevious()) 
            {
                vs = it.previous();
                if (vs.votedSongKey.equals(votedSongKey)) 
                    return vs;
            }
        }

        return null;
    }

    /**
     * The overloads without a station id pass null, which getStationOrDefault turns into the
     * default station.
     */
    public static boolean canVoteForSong(final String songId) 
    {
        return __canVoteForSong(songId, null);
    }

    public static boolean canVoteForSong(final Song song) 
    {
        return __canVoteForSong(song, null);
    }

    public static boolean canVoteForSong(final String songId, final String stationId) 
    {
        return __canVoteForSong(songId, stationId);
    }

    public static boolean canVoteForSong(final Song song, final String stationId) 
    {
        return __canVoteForSong(song, stationId);
    }

    /**
     * Allows a vote only when the id is not empty, a station resolves, there is no recorded vote
     * or that vote's canVote() allows another, and the id differs from station.metaDefaultId
     * ignoring case. For example, with metaDefaultId "abc", songId "ABC" gives false and "42"
     * gives true.
     */
    private static boolean __canVoteForSong(final String songId, final String givenStationId) 
    {
        boolean canVote = false;
        String stationId = givenStationId;

        if (!isEmptySong(songId)) 
        {
            Station station = RadioactivePrefs.shared().getStationOrDefault(stationId);
            if (station != null) 
            {
                stationId = station.id;

                // Looks up by the resolved station.id, so a vote recorded for the default station
                // is found even when the caller passed a null station id.
                VotedSong votedSong = getVotedSong(station.id, songId);
                if ((votedSong == null) || votedSong.canVote()) 
                {
                    // A station with no metaDefaultId accepts any non-empty song id.
                    if (station.metaDefaultId != null) 
                    {
                        if (!station.metaDefaultId.equalsIgnoreCase(songId)) 
                            canVote = true;
                    } 
                    else 
                        canVote = true;
                }
            }
        }

        return canVote;
    }

    /**
     * Rejects a null song, or one whose artist and title StringUtils.IsNullOrEmpty reports as
     * empty, before checking the song's id.
     */
    private static boolean __canVoteForSong(final Song song, final String stationId) 
    {
        return (((song == null) || StringUtils.IsNullOrEmpty(song.artist, song.title)) ? false : __canVoteForSong(song.songId, stationId));
    }

    public static RadioactiveAPIResponse voteForSong(final String songId, final int rating)
    {
        return voteForSong(songId, rating, null, null);
    }

    public static RadioactiveAPIResponse voteForSong(final String songId, final int rating, RadioactiveAPIResponseListener listener)
    {
        return voteForSong(songId, rating, null, listener);
    }

    public static RadioactiveAPIResponse voteForSong(final String songId, final int rating, final String stationId)
    {
        return voteForSong(songId, rating, stationId, null);
    }

    /**
     * Full vote call. The early exits hand a null response to returnResponse, so the caller gets
     * null and any listener is called with null.
     */
    public static RadioactiveAPIResponse voteForSong(final String songId, final int rating, final String stationId, RadioactiveAPIResponseListener listener)
    {
        final Station station = RadioactivePrefs.shared().getStationOrDefault(stationId);
        if (station == null)
            return RadioactiveAPIExecutor.returnResponse(null,listener);

        // Passes the caller's stationId, not station.id; it resolves to the same station again
        // inside the check.
        if (!__canVoteForSong(songId, stationId))
            return RadioactiveAPIExecutor.returnResponse(null,listener);

        // The local executor captures station, songId and rating, which must be final for use in
        // postExecute.
        class APILocal extends RadioactiveAPIExecutor 
        {
            APILocal(String apiUrl, RadioactiveAPIResponseListener listener) 
            {
                super(apiUrl, listener, true);
            }

            /**
             * Runs on the executor's thread before the listener is notified, so the listener
             * already sees the VotedSong as payload and later canVoteForSong calls see the vote.
             */
            @Override public void postExecute() 
            {
                if (response.status == 200) 
                {
                    VotedSong vs = new VotedSong(station.id, songId, rating);
                    // The vote is recorded under the resolved station id, which keeps it
                    // consistent with the key getVotedSong builds.
                    votedSongs.add(vs);
                    response.payload = vs;
                }
            }
        }

        // Song and station ids are URL-encoded here, while rating is appended as a plain int. For
        // example, songId "42" on station "s1" with rating 5 ends in
        // ...&songId=42&stationId=s1&rating=5.
        StringBuilder apiUrl = new StringBuilder("https://").append(API_ENDPOINT) // server with API
                                                           .append("/listeners.php?a=vote&deviceId=")
                                                           .append(urlDeviceId())
                                                           .append("&deviceType=").append(urlDeviceType())
                                                           .append("&songId=").append(StringUtils.URLEncode(songId))
                                                           .append("&stationId=").append(StringUtils.URLEncode(station.id))
                                                           .append("&rating=").append(rating);

        // The request blocks when listener is null; otherwise the caller receives a placeholder
        // response.
        return new APILocal(apiUrl.toString(), listener).execute();
    }

    /* Favorites */
    static final ConcurrentHashMap<String,FavoriteSongItemsContainer> favoritedSongsByStation = new ConcurrentHashMap<String,FavoriteSongItemsContainer>();

    /**
     * Never returns null. With no station at all it returns a new empty container that is not
     * stored in the map; otherwise it returns the station's stored container, creating an empty
     * one on first use.
     */
    public static FavoriteSongItemsContainer getFavoritesCached(Station givenStation) {
        Station station = givenStation;

        if (station == null) 
        {
            station = RadioactivePrefs.shared().getStationOrDefault(null);
            if (station == null) 
            {
                //return empty container
                return new FavoriteSongItemsContainer(new JSONObject());
            }
        }

        //return container on station
        FavoriteSongItemsContainer favs = favoritedSongsByStation.get(station.id);
        if (favs == null) 
        {
            //create empty container
            favs = new FavoriteSongItemsContainer(new JSONObject());
            favoritedSongsByStation.put(station.id, favs);
        }

        return favs;
    }

    /**
     * Checks only the local cache and makes no request. Empty ids and a missing station give
     * false, while "0" is not treated specially here and is simply looked up.
     */
    public static boolean isFavoriteCached(String songId, Station givenStation) {
        boolean isFavorite = false;
        Station station = givenStation;

        if (!StringUtils.IsNullOrEmpty(songId)) 
        {
            if (station == null) 
            {
                station = RadioactivePrefs.shared().getStationOrDefault(null);
                if (station == null) {
                    return isFavorite;
                }
            }

            FavoriteSongItemsContainer favs = getFavoritesCached(station);
            if ((favs != null) && favs.hasSong(songId)) {
                isFavorite = true;
            }
        }

        return isFavorite;
    }

    /**
     * Each code is sent as the a= query value of listeners.php.
     */
    private static enum FavoritesAction 
    {
        add("favadd"), del("favdel"), get("favget");

        public final String code;

        FavoritesAction(String givenCode)
        {
            this.code = givenCode;
        }
    }

    /**
     * Every add and remove overload ends in the private method below. Adds pass the Song so
     * postExecute can build an item locally; removes pass only the id.
     */
    public static RadioactiveAPIResponse addSongToFavorites(Song song) 
    {
        return addSongToFavorites((song == null ? null : song.songId), song, null, FavoritesAction.add, null);
    }

    public static RadioactiveAPIResponse removeSongFromFavorites(String songId) 
    {
        return addSongToFavorites(songId, null, null, FavoritesAction.del, null);
    }

    public static RadioactiveAPIResponse addSongToFavorites(Song song, String stationId) 
    {
        return addSongToFavorites((song == null ? null : song.songId), song, stationId, FavoritesAction.add, null);
    }

    public static RadioactiveAPIResponse removeSongFromFavorites(String songId, String stationId) 
    {
        return addSongToFavorites(songId, null, stationId, FavoritesAction.del, null);
    }

    public static RadioactiveAPIResponse addSongToFavorites(Song song, RadioactiveAPIResponseListener listener) 
    {
        return addSongToFavorites((song == null ? null : song.songId), song, null, FavoritesAction.add, listener);
    }

    public static RadioactiveAPIResponse removeSongFromFavorites(String songId, RadioactiveAPIResponseListener listener) 
    {
        return addSongToFavorites(songId, null, null, FavoritesAction.del, listener);
    }

    public static RadioactiveAPIResponse addSongToFavorites(Song song, String stationId, RadioactiveAPIResponseListener listener) 
    {
        return addSongToFavorites((song == null ? null : song.songId), song, stationId, FavoritesAction.add, listener);
    }

    public static RadioactiveAPIResponse removeSongFromFavorites(String songId, String stationId, RadioactiveAPIResponseListener listener) 
    {
        return addSongToFavorites(songId, null, stationId, FavoritesAction.del, listener);
    }

    /**
     * Handles both add and remove, chosen by action. An empty song id, a null action or an
     * unresolved station returns a null response without a request.
     */
    private static RadioactiveAPIResponse addSongToFavorites(final String songId, final Song song, final String stationId, final FavoritesAction action, RadioactiveAPIResponseListener listener) 
    {
        if ((isEmptySong(songId)) || (action == null)) {
            return RadioactiveAPIExecutor.returnResponse(null, listener);
        }

        final Station station = RadioactivePrefs.shared().getStationOrDefault(stationId);
        if (station == null) {
            return RadioactiveAPIExecutor.returnResponse(null, listener);
        }

        class APILocal extends RadioactiveAPIExecutor 
        {
            APILocal(String apiUrl, RadioactiveAPIResponseListener listener) 
            {
                super(apiUrl, listener, true);
            }

            /**
             * On HTTP 200 the payload becomes the station's cached container. A full list from the
             * server replaces its items; otherwise the single change is applied locally.
             */
            @Override public void postExecute() 
            {
                if (response.status == 200) {

                    // Passing the resolved station returns the mapped container, so
                    // isFavoriteCached sees the change at once.
                    final FavoriteSongItemsContainer favs = getFavoritesCached(station);
                    response.payload = favs;

                    if (response.hasValidArrayResponse()) 
                    {
                        //API returned the full favs list
                        favs.updateItems(response.arrayPayload);
                    } 
                    else 
                    {
                        //no list returned, update the cached favs locally
                        if (action == FavoritesAction.add) 
                        {
                            // The container keeps items both by id and as an ordered list, so an
                            // add updates both.
                            if (song != null) {
                                final SongItem item = new SongItem(song);
                                favs.itemsById.put(song.songId, item);
                                favs.itemsList.add(item);
                            }
                        } 
                        else if (action == FavoritesAction.del) 
                        {
                            // A remove takes the id out of the map and then the first list entry
                            // with that id. The cast assumes the list holds SongItem entries, and
                            // the break stops after one match.
                            favs.itemsById.remove(songId);
                            for (Iterator<ConfigItem> it = favs.itemsList.iterator(); it.hasNext(); ) {
                                final SongItem item = (SongItem)it.next();
                                if (item.songId.equals(songId)) {
                                    it.remove();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Same shape as the vote URL, but a= carries the action code, for example favadd or
        // favdel, and there is no rating.
        StringBuilder apiUrl = new StringBuilder("https://").append(API_ENDPOINT) // server with API
                                                           .append("/listeners.php?a=").append(action.code)
                                                           .append("&deviceId=")
                                                           .append(urlDeviceId())
                                                           .append("&deviceType=").append(urlDeviceType())
                                                           .append("&songId=").append(StringUtils.URLEncode(songId))
                                                           .append("&stationId=").append(StringUtils.URLEncode(station.id));

        return new APILocal(apiUrl.toString(), listener).execute();
    }

    /**
     * The short overloads default to no forced reload, the default station and no listener.
     */
    public static RadioactiveAPIResponse getFavorites() 
    {
        return getFavorites(false, null, null);
    }

    public static RadioactiveAPIResponse getFavorites(boolean bForceReload) 
    {
        return getFavorites(bForceReload, null, null);
    }

    public static RadioactiveAPIResponse getFavorites(RadioactiveAPIResponseListener listener) 
    {
        return getFavorites(false, null, listener);
    }

    public static RadioactiveAPIResponse getFavorites(boolean bForceReload, RadioactiveAPIResponseListener listener) 
    {
        return getFavorites(bForceReload, null, listener);
    }

    public static RadioactiveAPIResponse getFavorites(String stationId) 
    {
        return getFavorites(false, stationId, null);
    }

    public static RadioactiveAPIResponse getFavorites(boolean bForceReload, String stationId) 
    {
        return getFavorites(bForceReload, stationId, null);
    }

    public static RadioactiveAPIResponse getFavorites(String stationId, RadioactiveAPIResponseListener listener) 
    {
        return getFavorites(false, stationId, listener);
    }

    /**
     * Full favorites read. The container is fetched first because it decides whether a network
     * call is needed.
     */
    public static RadioactiveAPIResponse getFavorites(boolean bForceReload, final String stationId, RadioactiveAPIResponseListener listener) 
    {
        final Station station = RadioactivePrefs.shared().getStationOrDefault(stationId);
        if (station == null) 
        {
            return RadioactiveAPIExecutor.returnResponse(null, listener);
        }

        final FavoriteSongItemsContainer favs = getFavoritesCached(station);

        // The URL is built before the cache check because the cached response also carries it.
        StringBuilder apiUrl = new StringBuilder("https://").append(API_ENDPOINT) // server with API
                                                           .append("/listeners.php?a=favget&full=1")
                                                           .append("&deviceId=")
                                                           .append(urlDeviceId())
                                                           .append("&deviceType=").append(urlDeviceType())
                                                           .append("&stationId=").append(StringUtils.URLEncode(station.id));

        // On a cache hit it builds a response by hand with status 200, error 0 and the container
        // as payload, and still passes it through returnResponse so a listener is called.
        if (!bForceReload && !favs.shouldReload()) 
        {
            RadioactiveAPIResponse cachedResponse = new RadioactiveAPIResponse(apiUrl.toString());
            cachedResponse.status = 200;
            cachedResponse.error = 0;
            cachedResponse.payload = favs;
            return RadioactiveAPIExecutor.returnResponse(cachedResponse, listener);
        }

        class APILocal extends RadioactiveAPIExecutor 
        {
            APILocal(String apiUrl, RadioactiveAPIResponseListener listener) 
            {
                super(apiUrl, listener, true);
            }

            @Override public void postExecute() 
            {
                // A 200 reply without a valid array leaves the cache untouched and the payload as
                // the executor set it.
                if (response.status == 200) 
                {
                    if (response.hasValidArrayResponse())
                    {
                        // Fetches the station's container again from the map at completion time
                        // rather than using the one captured earlier.
                        final FavoriteSongItemsContainer m_favs = getFavoritesCached(station);
                        m_favs.updateItems(response.arrayPayload);
                        response.payload = m_favs;
                    }
                }
            }
        }

        return new APILocal(apiUrl.toString(), listener).execute();
    }

    /* Charts */
    static final ConcurrentHashMap<String,ChartItemsContainer> songChartsByStation = new ConcurrentHashMap<String,ChartItemsContainer>();

    /**
     * Unlike getFavoritesCached, this returns null when no station can be resolved; otherwise it
     * lazily creates and stores an empty container per station id.
     */
    public static ChartItemsContainer getLiveChartsCached(Station givenStation) {
        ChartItemsContainer songCharts = null;
        Station station = givenStation;

        if (station == null) {
            station = RadioactivePrefs.shared().getStationOrDefault(null);
            if (station == null) {
                return songCharts;
            }
        }

        songCharts = songChartsByStation.get(station.id);
        if (songCharts == null) {
            songCharts = new ChartItemsContainer(new JSONObject());
            songChartsByStation.put(station.id, songCharts);
        }

        return songCharts;
    }

    /**
     * The short overloads default to no forced reload, the default station and no listener.
     */
    public static RadioactiveAPIResponse getLiveCharts() 
    {
        return getLiveCharts(false, null, null);
    }

    public static RadioactiveAPIResponse getLiveCharts(boolean bForceReload) 
    {
        return getLiveCharts(bForceReload, null, null);
    }

    public static RadioactiveAPIResponse getLiveCharts(RadioactiveAPIResponseListener listener) 
    {
        return getLiveCharts(false, null, listener);
    }

    public static RadioactiveAPIResponse getLiveCharts(boolean bForceReload, RadioactiveAPIResponseListener listener) 
    {
        return getLiveCharts(bForceReload, null, listener);
    }

    public static RadioactiveAPIResponse getLiveCharts(String stationId) 
    {
        return getLiveCharts(false, stationId, null);
    }

    public static RadioactiveAPIResponse getLiveCharts(boolean bForceReload, final String stationId) 
    {
        return getLiveCharts(bForceReload, stationId, null);
    }

    /**
     * Same cache-or-fetch flow as getFavorites, but charts.php is called with only the station id
     * and no device parameters.
     */
    public static RadioactiveAPIResponse getLiveCharts(boolean bForceReload, final String stationId, RadioactiveAPIResponseListener listener) 
    {
        final Station station = RadioactivePrefs.shared().getStationOrDefault(stationId);
        if (station == null) 
        {
            return RadioactiveAPIExecutor.returnResponse(null, listener);
        }

        final ChartItemsContainer songCharts = getLiveChartsCached(station);

        StringBuilder apiUrl = new StringBuilder("https://").append(API_ENDPOINT) // server with API
                                                           .append("/charts.php?full=1")
                                                           .append("&stationId=").append(StringUtils.URLEncode(station.id));

        // Serves the cached charts unless forced or the container says it needs a reload.
        if (!bForceReload && !songCharts.shouldReload()) {
            RadioactiveAPIResponse cachedResponse = new RadioactiveAPIResponse(apiUrl.toString());
            cachedResponse.status = 200;
            cachedResponse.error = 0;
            cachedResponse.payload = songCharts;
            return RadioactiveAPIExecutor.returnResponse(cachedResponse, listener);
        }

        class APILocal extends RadioactiveAPIExecutor 
        {
            APILocal(String apiUrl, RadioactiveAPIResponseListener listener) 
            {
                super(apiUrl, listener, true);
            }

            @Override public void postExecute() 
            {
                if (response.status == 200) 
                {
                    if (response.hasValidArrayResponse())
                    {
                        // A valid array replaces the station's chart items and becomes the
                        // payload; any other 200 reply leaves the cache as it was.
                        final ChartItemsContainer m_songCharts = getLiveChartsCached(station);
                        m_songCharts.updateItems(response.arrayPayload);
                        response.payload = m_songCharts;
                    }
                }
            }
        }

        return new APILocal(apiUrl.toString(), listener).execute();
    }

    /* LastPlayedSongs */
    static final ConcurrentHashMap<String,LastPlayedSongItemsContainer> lastPlayedSongsByStation = new ConcurrentHashMap<String,LastPlayedSongItemsContainer>();

    /**
     * Returns null when no station resolves; otherwise it returns the station's container,
     * creating an empty one on first use.
     */
    public static LastPlayedSongItemsContainer getLastPlayedSongsCached(Station givenStation) {
        LastPlayedSongItemsContainer lastPlayed = null;
        Station station = givenStation;

        if (station == null) {
            station = RadioactivePrefs.shared().getStationOrDefault(null);
            if (station == null) {
                return lastPlayed;
            }
        }

        lastPlayed = lastPlayedSongsByStation.get(station.id);
        if (lastPlayed == null) {
            lastPlayed = new LastPlayedSongItemsContainer(new JSONObject());
            lastPlayedSongsByStation.put(station.id, lastPlayed);
        }

        return lastPlayed;
    }

    /**
     * The short overloads default to no forced reload, the default station and no listener.
     */
    public static RadioactiveAPIResponse getLastPlayedSongs() 
    {
        return getLastPlayedSongs(false, null, null);
    }

    public static RadioactiveAPIResponse getLastPlayedSongs(boolean bForceReload) 
    {
        return getLastPlayedSongs(bForceReload, null, null);
    }

    public static RadioactiveAPIResponse getLastPlayedSongs(RadioactiveAPIResponseListener listener) 
    {
        return getLastPlayedSongs(false, null, listener);
    }

    public static RadioactiveAPIResponse getLastPlayedSongs(boolean bForceReload, RadioactiveAPIResponseListener listener) 
    {
        return getLastPlayedSongs(bForceReload, null, listener);
    }

    public static RadioactiveAPIResponse getLastPlayedSongs(String stationId) 
    {
        return getLastPlayedSongs(false, stationId, null);
    }

    public static RadioactiveAPIResponse getLastPlayedSongs(boolean bForceReload, String stationId) 
    {
        return getLastPlayedSongs(bForceReload, stationId, null);
    }

    public static RadioactiveAPIResponse getLastPlayedSongs(String stationId, RadioactiveAPIResponseListener listener) 
    {
        return getLastPlayedSongs(false, stationId, listener);
    }

    /**
     * Same cache-or-fetch flow as the charts, against lastsongsplayed.php with only the station
     * id.
     */
    public static RadioactiveAPIResponse getLastPlayedSongs(boolean bForceReload, final String stationId, RadioactiveAPIResponseListener listener) 
    {
        final Station station = RadioactivePrefs.shared().getStationOrDefault(stationId);
        if (station == null) 
        {
            return RadioactiveAPIExecutor.returnResponse(null, listener);
        }

        final LastPlayedSongItemsContainer lastPlayed = getLastPlayedSongsCached(station);

        StringBuilder apiUrl = new StringBuilder("https://").append(API_ENDPOINT) // server with API
                                                           .append("/lastsongsplayed.php?full=1")
                                                           .append("&stationId=")
                                                           .append(StringUtils.URLEncode(station.id));

        // Returns the cached list as a synthetic 200 response unless a reload is forced or due.
        if (!bForceReload && !lastPlayed.shouldReload()) {
            RadioactiveAPIResponse cachedResponse = new RadioactiveAPIResponse(apiUrl.toString());
            cachedResponse.status = 200;
            cachedResponse.error = 0;
            cachedResponse.payload = lastPlayed;
            return RadioactiveAPIExecutor.returnResponse(cachedResponse, listener);
        }

        class APILocal extends RadioactiveAPIExecutor 
        {
            APILocal(String apiUrl, RadioactiveAPIResponseListener listener) 
            {
                super(apiUrl, listener, true);
            }

            @Override public void postExecute() 
            {
                if (response.status == 200) 
                {
                    if (response.hasValidArrayResponse())
                    {
                        // Only a valid array from the server replaces the cached items.
                        final LastPlayedSongItemsContainer m_lastPlayed = getLastPlayedSongsCached(station);
                        m_lastPlayed.updateItems(response.arrayPayload);
                        response.payload = m_lastPlayed;
                    }
                }
            }
        }

        return new APILocal(apiUrl.toString(), listener).execute();
    }

    public static RadioactiveAPIResponse updateFacebookProfile(final SocialProfileFacebook profile) 
    {
        return updateFacebookProfile(profile, null);
    }

    /**
     * Registers the Facebook profile with a=new, adding the app name and client id. It uses the
     * plain executor, so no cache changes, and a null profile returns a null response.
     */
    public static RadioactiveAPIResponse updateFacebookProfile(final SocialProfileFacebook profile, RadioactiveAPIResponseListener listener) 
    {
        if (profile == null) {
            return RadioactiveAPIExecutor.returnResponse(null, listener);
        }

        StringBuilder apiUrl = new StringBuilder("https://").append(API_ENDPOINT) // server with API
                                                           .append("/listeners.php?a=new&deviceId=")
                                                           .append(urlDeviceId())
                                                           .append("&deviceType=").append(urlDeviceType())
                                                           .append("&f_fbId=").append(StringUtils.URLEncode(profile.id))
                                                           .append("&app=").append(StringUtils.URLEncode(RadioactiveApp.shared.getAppName()))
                                                           .append("&client=").append(StringUtils.URLEncode(RadioactiveApp.shared.getAppClientId()));

        // Optional fields are sent only when present, so the server never receives empty
        // parameters for them.
        if (profile.email != null) 
            apiUrl.append("&f_email=").append(StringUtils.URLEncode(profile.email));
        if (profile.first_name != null) 
            apiUrl.append("&f_first_name=").append(StringUtils.URLEncode(profile.first_name));
        if (profile.last_name != null) 
            apiUrl.append("&f_last_name=").append(StringUtils.URLEncode(profile.last_name));
        // Gender is left out when it equals SocialProfile.GENDER_UNKNOWN.
        if (profile.gender != SocialProfile.GENDER_UNKNOWN) 
            apiUrl.append("&f_gender=").append(profile.gender);

        // The verified flag is always sent and is appended without URL encoding.
        apiUrl.append("&f_fb_verified=").append(profile.verified);

        return new RadioactiveAPIExecutor(apiUrl.toString(), listener).execute();
    }

    public static RadioactiveAPIResponse updateWeiboProfile(final SocialProfileWeibo profile) 
    {
        return updateWeiboProfile(profile, null);
    }

    /**
     * Weibo registration: same a=new call, but with Weibo id, name and screen name, and without
     * the app or client parameters.
     */
    public static RadioactiveAPIResponse updateWeiboProfile(final SocialProfileWeibo profile, RadioactiveAPIResponseListener listener) 
    {
        if (profile == null) {
            return RadioactiveAPIExecutor.returnResponse(null, listener);
        }

        StringBuilder apiUrl = new StringBuilder("https://").append(API_ENDPOINT) // server with API
                                                           .append("/listeners.php?a=new&deviceId=")
                                                           .append(urlDeviceId())
                                                           .append("&deviceType=").append(urlDeviceType())
                                                           .append("&f_weiboId=").append(StringUtils.URLEncode(profile.id));
        if (profile.name != null) 
            apiUrl.append("&f_weibo_name=").append(StringUtils.URLEncode(profile.name));
        if (profile.screen_name != null) 
            apiUrl.append("&f_weibo_screen_name=").append(StringUtils.URLEncode(profile.screen_name));
        if (profile.gender != SocialProfile.GENDER_UNKNOWN) 
            apiUrl.append("&f_gender=").append(profile.gender);

        apiUrl.append("&f_weibo_verified=").append(profile.verified);

        return new RadioactiveAPIExecutor(apiUrl.toString(), listener).execute();
    }

    /**
     * Hold the URL-encoded device id and type after first use; later changes to the source values
     * are not picked up.
     */
    private static String cachedDeviceId = null;
    private static String cachedDeviceType = null;

    /**
     * Returns the already-encoded value, so callers append it to the query without encoding it
     * again.
     */
    public static String urlDeviceId() 
    {
        if (cachedDeviceId == null) {
            cachedDeviceId = StringUtils.URLEncode(RadioactiveApp.DEVICE_ID);
        }
        return cachedDeviceId;
    }

    /**
     * Encodes the device type on the first call and reuses the cached value afterwards.
     */
    public static String urlDeviceType() 
    {
        if (cachedDeviceType == null) {
            cachedDeviceType = StringUtils.URLEncode(RadioactiveApp.shared.getDeviceType());
        }
        return cachedDeviceType;
    }
}
