/*
 * Wraps one shareable thing (a song, a station or a content item) and builds the texts used to
 * share it. The constructor resolves the station through RadioactivePrefs, settles itemType and
 * then derives song from it, so every later call reads fixed final fields. Each text method turns
 * itemType into a theme key, fetches the text through getResString and fills its placeholders in
 * getShareMessage. title, analyticsId and the image methods read the same fields directly, casting
 * item according to itemType.
 */
package sg.vallavio.app.sharing;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.config.AstrologyItem;
import sg.vallavio.config.EventItem;
import sg.vallavio.config.GalleryItem;
import sg.vallavio.config.PodcastItem;
import sg.vallavio.config.ProgramItem;
import sg.vallavio.config.SongItem;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

public class SharedItem {
	
	/**
	 * Type codes. NONE makes the four-argument constructor work the type out, and every lookup
	 * below falls to its default branch for it.
	 */
	public static final int SHARED_ITEM_TYPE_NONE 			= 0;
	public static final int SHARED_ITEM_TYPE_SONG 			= 10;
	public static final int SHARED_ITEM_TYPE_PROGRAM 		= 20;
	public static final int SHARED_ITEM_TYPE_EVENT 			= 30;
	public static final int SHARED_ITEM_TYPE_GALLERY 		= 40;
	public static final int SHARED_ITEM_TYPE_PODCAST 		= 50;
	public static final int SHARED_ITEM_TYPE_ASTROLOGY 		= 60;
	
	/**
	 * Null for a station-only share (item null, type SONG), when a SongItem cannot be turned into
	 * a Song, or when nothing is playing. For non-song types it is the audio status's current
	 * metadata at construction time.
	 */
	public final Song song;
	public final String stationId;
	/**
	 * Resolved through getStationOrDefault, so a null argument still yields the default station
	 * when one exists; stationId then falls back to getDefaultStationId(true) when this is null.
	 */
	public final Station station;
	public final String status;
	public final Object item;
	/**
	 * NONE only when no type was given and none could be guessed; the casts in the methods below
	 * assume item's class agrees with this code.
	 */
	public final int itemType;
	public SharedItem(Station _station, Object _item) {
		this(null, _station, _item);
	}
	public SharedItem(Station _station, Object _item, int itemType) {
		this(null, _station, _item, itemType);
	}
	public SharedItem(String _status, Station _station, Object _item) {
		this(_status, _station, _item, SHARED_ITEM_TYPE_NONE);
	}
	public SharedItem(String _status, Station _station, Object _item, int _itemType) {
		this.status = _status;
		// The station argument only supplies an id; the stored Station is the one RadioactivePrefs
		// returns for that id.
		this.station = RadioactivePrefs.shared().getStationOrDefault(_station != null ? _station.id : null);
		this.stationId = (this.station == null) ? RadioactivePrefs.shared().getDefaultStationId(true) : this.station.id;
		this.item = _item;
		// An explicit type wins. Otherwise no item plus a station means the station itself,
		// treated as SONG, and anything else is classified by class. With both arguments null,
		// guessItemTypeFromObject(null) fails every instanceof and gives NONE.
		this.itemType = (_itemType == SHARED_ITEM_TYPE_NONE) 
				? ((_item == null && _station != null) ? SHARED_ITEM_TYPE_SONG : guessItemTypeFromObject(_item))
				: _itemType;
		// Must run last: guessSongFromItem reads itemType and item, which are only set above.
		this.song = guessSongFromItem();
	}
	
	/**
	 * For SONG it takes the Song straight from item, from SongItem.song, or builds one from the
	 * SongItem's id, artist, track and thumbnail; any other type borrows whatever is playing now.
	 */
	protected Song guessSongFromItem() {
		Song _song = null;
		if (this.itemType == SHARED_ITEM_TYPE_SONG) {
			if (this.item != null) {
				if (this.item instanceof Song) {
					_song = (Song)this.item;
				}
				else if (this.item instanceof SongItem) {
					SongItem mItem = (SongItem)this.item;
					if (mItem.song != null) {
						_song = mItem.song;
					}
					else {
						try {
							// The Song is built from a JSON object carrying only the id, then its
							// remaining public fields are copied over by hand.
							_song = new Song(new JSONObject().put("id", mItem.songId));
							_song.artist = mItem.artist;
							_song.title = mItem.track;
							_song.cover_url = mItem.thumbnail;
						}
						catch (JSONException e) {
							// A JSON failure leaves _song null, so the item is shared without song
							// metadata.
							;
						}
					}
				}
			}
		}
		else {
			// Event, program and other shares still get ARTIST and TRACK filled from the current
			// stream metadata, and getResString skips the _nometa texts while this is non-null.
			_song = RadioactiveAudioStatus.shared.currentMeta;
		}
		
		return _song;
	}
	
	/**
	 * Infix for the theme keys built by the text methods; SONG's empty value is never used there
	 * because those methods pick separate song keys.
	 */
	protected String getItemTypeShareMessageId() {
		switch (this.itemType) {
		case SHARED_ITEM_TYPE_SONG:
			return "";
		case SHARED_ITEM_TYPE_EVENT:
			return "event";
		case SHARED_ITEM_TYPE_GALLERY:
			return "galleryitem";
		case SHARED_ITEM_TYPE_PODCAST:
			return "podcast";
		case SHARED_ITEM_TYPE_PROGRAM:
			return "show";
		case SHARED_ITEM_TYPE_ASTROLOGY:
			return "astrology";
		default:
			return null;
		}
	}
	
	/**
	 * Class-style name for the item type, null for NONE or any unknown code.
	 */
	public String getItemTypeName() {
		switch (this.itemType) {
		case SHARED_ITEM_TYPE_ASTROLOGY:
			return "AstrologyItem";
		case SHARED_ITEM_TYPE_EVENT:
			return "EventItem";
		case SHARED_ITEM_TYPE_GALLERY:
			return "GalleryItem";
		case SHARED_ITEM_TYPE_PODCAST:
			return "PodcastItem";
		case SHARED_ITEM_TYPE_PROGRAM:
			return "ProgramItem";
		case SHARED_ITEM_TYPE_SONG:
			return "Song";
		default:
			return null;
		}
	}
	
	/**
	 * Checks run in this order and stop at the first match; null or an unknown class yields NONE.
	 */
	protected int guessItemTypeFromObject(Object o) {
		if ((o instanceof Song) || (o instanceof SongItem))
			return SHARED_ITEM_TYPE_SONG;
		if (o instanceof ProgramItem) 
			return SHARED_ITEM_TYPE_PROGRAM;
		if (o instanceof EventItem) 
			return SHARED_ITEM_TYPE_EVENT;
		if (o instanceof PodcastItem) 
			return SHARED_ITEM_TYPE_PODCAST;
		if (o instanceof AstrologyItem) 
			return SHARED_ITEM_TYPE_ASTROLOGY;
		if (o instanceof GalleryItem) 
			return SHARED_ITEM_TYPE_GALLERY;
 		return SHARED_ITEM_TYPE_NONE;
	}
	
	/**
	 * Returns the theme text for resId, never null: a missing text becomes the empty string.
	 * NullIfEmpty makes an empty _nometa text count as absent, so with no song,
	 * share_fb_status_nometa is tried first and an empty value falls through to share_fb_status.
	 */
	protected String getResString(ThemesManager themesManager, String resId) {
		String res = null;
		// without song metadata, prefer the "_nometa" variant of the text if the theme has one
		if (this.song == null) {
			res = StringUtils.NullIfEmpty(themesManager.getText(resId + "_nometa"));
		}
		if (res == null) {
			res = themesManager.getText(resId);
		}
		
		return StringUtils.EmptyIfNull(res);
	}
	

	/**
	 * Every text method below follows one pattern: SONG uses a fixed share_* key and other types
	 * insert the item infix (an event gives share_event_statusDlg_title), then the text goes
	 * through getShareMessage.
	 */
	public String statusDlg_title(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_statusDlg_title" : ("share_" + getItemTypeShareMessageId() + "_statusDlg_title");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	public String statusDlg_msg(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_statusDlg_msg" : ("share_" + getItemTypeShareMessageId() + "_statusDlg_msg");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	/**
	 * The song key here is share_msg_songPosted, not the share_*_msg_posted form used for other
	 * types.
	 */
	public String msg_posted(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_msg_songPosted" : ("share_" + getItemTypeShareMessageId() + "_msg_posted");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	public String email_subject(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_email_subject" : ("share_" + getItemTypeShareMessageId() + "_email_subject");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	public String email_body(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_email_body" : ("share_" + getItemTypeShareMessageId() + "_email_body");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	public String weibo_status(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_weibo_status" : ("share_" + getItemTypeShareMessageId() + "_weibo_status");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	public String renren_status(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_renren_status" : ("share_" + getItemTypeShareMessageId() + "_renren_status");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	public String fb_title(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_fb_title" : ("share_" + getItemTypeShareMessageId() + "_fb_title");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	public String fb_status(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_fb_status" : ("share_" + getItemTypeShareMessageId() + "_fb_status");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	public String fb_description(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_fb_description" : ("share_" + getItemTypeShareMessageId() + "_fb_description");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	public String fb_caption(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_fb_caption" : ("share_" + getItemTypeShareMessageId() + "_fb_caption");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	public String fb_homepage(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_fb_homepage" : ("share_" + getItemTypeShareMessageId() + "_fb_homepage");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	public String fb_homepage_url(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_fb_homepage_url" : ("share_" + getItemTypeShareMessageId() + "_fb_homepage_url");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	public String twitter_status(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_twitter_status" : ("share_" + getItemTypeShareMessageId() + "_twitter_status");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	/**
	 * Uses the same keys as twitter_status, so both return the same text.
	 */
	public String twitter_alternate_status(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_twitter_status" : ("share_" + getItemTypeShareMessageId() + "_twitter_status");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	public String renren_name(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_renren_name" : ("share_" + getItemTypeShareMessageId() + "_renren_name");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	public String renren_description(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_renren_description" : ("share_" + getItemTypeShareMessageId() + "_renren_description");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	/**
	 * The keys end in renren_homepage_url, not renren_url.
	 */
	public String renren_url(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_renren_homepage_url" : ("share_" + getItemTypeShareMessageId() + "_renren_homepage_url");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	public String renren_caption(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_renren_caption" : ("share_" + getItemTypeShareMessageId() + "_renren_caption");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	public String renren_actionName(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_renren_action_name" : ("share_" + getItemTypeShareMessageId() + "_renren_action_name");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	public String renren_actionLink(ThemesManager themesManager) {
		String itemTypeId = (this.itemType == SHARED_ITEM_TYPE_SONG) ? "share_renren_action_link" : ("share_" + getItemTypeShareMessageId() + "_renren_action_link");
		return getShareMessage(getResString(themesManager, itemTypeId), themesManager);
	}
	
	/**
	 * Identifier for analytics. It is the station id when there is no item, and otherwise the
	 * item's title (name for programs). For SONG or NONE it is the song id, or the station id
	 * without a song.
	 */
	public String analyticsId() {
		String res = null;
		if (this.item == null) {
			res = stationId;
		}
		else {
			// The casts require item to be an instance of the class its itemType names, or they
			// throw ClassCastException.
			switch (itemType) {
			case SHARED_ITEM_TYPE_ASTROLOGY:
				res = ((AstrologyItem)item).title;
				break;
			case SHARED_ITEM_TYPE_EVENT:
				res = ((EventItem)item).title;
				break;
			case SHARED_ITEM_TYPE_GALLERY:
				res = ((GalleryItem)item).title;
				break;
			case SHARED_ITEM_TYPE_PODCAST:
				res = ((PodcastItem)item).title;
				break;
			case SHARED_ITEM_TYPE_PROGRAM:
				res = ((ProgramItem)item).name;
				break;
			default:
				res = (song != null) ? song.songId : stationId;
			}
		}
		
		return res;
	}
	
	/**
	 * Unlike analyticsId, a share with no item returns null rather than the station.
	 */
	public String title() {
		String msg = null;
		if (this.item == null) {
			msg = null;
		}
		else {
			switch (itemType) {
			case SHARED_ITEM_TYPE_ASTROLOGY:
				msg = ((AstrologyItem)item).title;
				break;
			case SHARED_ITEM_TYPE_EVENT:
				msg = ((EventItem)item).title;
				break;
			case SHARED_ITEM_TYPE_GALLERY:
				msg = ((GalleryItem)item).title;
				break;
			case SHARED_ITEM_TYPE_PODCAST:
				msg = ((PodcastItem)item).title;
				break;
			case SHARED_ITEM_TYPE_PROGRAM:
				msg = ((ProgramItem)item).name;
				break;
			default:
				// Song shares read as artist - title with missing parts blank, so artist Foo and
				// no title gives "Foo - ". Without a song the station name is used, or stationId
				// when no station was resolved.
				msg = (song != null) 
						? (StringUtils.EmptyIfNull(song.artist) + " - " + StringUtils.EmptyIfNull(song.title))
						: ((station == null) ? stationId : station.name);
			}
		}
		
		return msg;
	}
	
	/**
	 * Image for the shared post. It is null with no item; programs use logo_meta, other items
	 * their thumbnail, and songs the cover URL or else the station logo.
	 */
	public String shared_img_url() {
		String img_url = null;
		if (this.item != null) {
			switch (itemType) {
			case SHARED_ITEM_TYPE_ASTROLOGY:
				img_url = ((AstrologyItem)item).thumbnail;
				break;
			case SHARED_ITEM_TYPE_EVENT:
				img_url = ((EventItem)item).thumbnail;
				break;
			case SHARED_ITEM_TYPE_GALLERY:
				img_url = ((GalleryItem)item).thumbnail;
				break;
			case SHARED_ITEM_TYPE_PODCAST:
				img_url = ((PodcastItem)item).thumbnail;
				break;
			case SHARED_ITEM_TYPE_PROGRAM:
				img_url = ((ProgramItem)item).logo_meta;
				break;
			default:
				img_url = (song != null) 
						? song.cover_url
						: ((station == null) ? null : station.logoUrl);
			}
		}
		
		return img_url;
	}
	
	/**
	 * Link for the image: the station website whatever the item type, or null without a station.
	 */
	public String shared_img_href() {
		String img_href = null;
		img_href = (station != null) ? station.websiteUrl : null;
		return img_href;
	}
	
	/**
	 * Picks the per-service status text; each branch is the matching theme-driven method above.
	 */
	public String getShareStatus(ThemesManager themesManager, ShareAPI api) {
		switch (api) {
		case TWITTER:
			return twitter_status(themesManager);
		case FACEBOOK:
			return fb_status(themesManager);
		case RENREN:
			return renren_status(themesManager);
		case WEIBO:
			return weibo_status(themesManager);
		default:
			return "";
		}
	}
	
	// Fills the station, song and item placeholders of a themed share text.
	public String getShareMessage(String _msg, ThemesManager themesManager) {
		// A null or empty template gives the empty string, so a missing theme text never reaches
		// the replacements.
		if (StringUtils.IsNullOrEmpty(_msg))
			return "";
		
		String msg = _msg;
		// Order matters twice. The braced form goes before the bare one, else {STATION} would
		// become {name}. Longer tokens go before their prefixes, else STATIONID would become the
		// station name followed by ID. Missing station fields become empty text.
		msg = msg
				.replace("{STATIONID}", 			(station != null) ? station.id : "")
				.replace("STATIONID", 				(station != null) ? station.id : "")
				.replace("{STATION_DESCRIPTION}", 	(station != null) ? StringUtils.EmptyIfNull(station.description) : "")
				.replace("STATION_DESCRIPTION", 	(station != null) ? StringUtils.EmptyIfNull(station.description) : "")
				.replace("{STATION_WEB}", 			(station != null) ? StringUtils.EmptyIfNull(station.websiteUrl) : "")
				.replace("STATION_WEB", 			(station != null) ? StringUtils.EmptyIfNull(station.websiteUrl) : "")
				.replace("{STATION}", 				(station != null) ? station.name : "")
				.replace("STATION", 				(station != null) ? station.name : "")
				;
		// The download link text is looked up per station (shared_dl_link_ followed by the station
		// id), or as plain shared_dl_link without a station.
		String resid = "shared_dl_link";
		if (station != null) {
			 resid += ("_" + station.id);
		}
		msg = msg.replace("DOWNLOAD_LINK", themesManager.getText(resid));
    	// ARTIST and TRACK are filled for every item type from song, which for non-song types is
    	// the current stream metadata.
    	msg = msg
	    		.replace("{ARTIST}", 				(song != null) ? StringUtils.EmptyIfNull(song.artist) : "")
				.replace("ARTIST", 					(song != null) ? StringUtils.EmptyIfNull(song.artist) : "")
				.replace("{TRACK}", 				(song != null) ? StringUtils.EmptyIfNull(song.title) : "")
				.replace("TRACK", 					(song != null) ? StringUtils.EmptyIfNull(song.title) : "")
				;

		// Replacement is plain substring text applied in sequence, so a value inserted earlier
		// that contains a later token is replaced as well.
		switch (itemType) {
		case SHARED_ITEM_TYPE_SONG:
	    	// For songs DESCRIPTION and WEB repeat the station values; STATION_WEB and
	    	// STATION_DESCRIPTION were already replaced above, so these shorter tokens no longer
	    	// match inside them.
	    	msg = msg
				.replace("{DESCRIPTION}", 			(station != null) ? StringUtils.EmptyIfNull(station.description) : "")
				.replace("DESCRIPTION", 			(station != null) ? StringUtils.EmptyIfNull(station.description) : "")
				.replace("{WEB}", 					(station != null) ? StringUtils.EmptyIfNull(station.websiteUrl) : "")
				.replace("WEB", 					(station != null) ? StringUtils.EmptyIfNull(station.websiteUrl) : "")
				;
			break;
		case SHARED_ITEM_TYPE_PROGRAM:
	    	// These casts assume item is non-null and of the class itemType names; an explicit
	    	// itemType with a null item fails here.
	    	ProgramItem m_item = (ProgramItem) item;
	    	// SUBTITLE runs before TITLE, and LOGO_SMALL and LOGO_META run before LOGO, because
	    	// the shorter token is part of the longer one. TITLE and NAME both give the program
	    	// name.
	    	msg = msg
				.replace("{SUBTITLE}", 				StringUtils.EmptyIfNull(m_item.subtitle))
				.replace("SUBTITLE", 				StringUtils.EmptyIfNull(m_item.subtitle))
	    		.replace("{TITLE}", 				StringUtils.EmptyIfNull(m_item.name))
				.replace("TITLE", 					StringUtils.EmptyIfNull(m_item.name))
				.replace("{NAME}", 					StringUtils.EmptyIfNull(m_item.name))
				.replace("NAME", 					StringUtils.EmptyIfNull(m_item.name))
				.replace("{EXTRA_INFO}", 			StringUtils.EmptyIfNull(m_item.extra_info))
				.replace("EXTRA_INFO", 				StringUtils.EmptyIfNull(m_item.extra_info))
				.replace("{LOGO_SMALL}", 			StringUtils.EmptyIfNull(m_item.logo_small))
				.replace("LOGO_SMALL", 				StringUtils.EmptyIfNull(m_item.logo_small))
				.replace("{LOGO_META}", 			StringUtils.EmptyIfNull(m_item.logo_meta))
				.replace("LOGO_META", 				StringUtils.EmptyIfNull(m_item.logo_meta))
				.replace("{LOGO}", 					StringUtils.EmptyIfNull(m_item.logo))
				.replace("LOGO", 					StringUtils.EmptyIfNull(m_item.logo))
				.replace("{DESCRIPTION}", 			StringUtils.EmptyIfNull(m_item.description))
				.replace("DESCRIPTION", 			StringUtils.EmptyIfNull(m_item.description))
				;
			break;
		case SHARED_ITEM_TYPE_EVENT:
	    	EventItem event_item = (EventItem) item;
	    	// Event tokens; as in every branch, SUBTITLE is replaced before TITLE so the subtitle
	    	// is not cut into by the title value.
	    	msg = msg
				.replace("{SUBTITLE}", 				StringUtils.EmptyIfNull(event_item.subtitle))
				.replace("SUBTITLE", 				StringUtils.EmptyIfNull(event_item.subtitle))
	    		.replace("{TITLE}", 				StringUtils.EmptyIfNull(event_item.title))
				.replace("TITLE", 					StringUtils.EmptyIfNull(event_item.title))
				.replace("{POSTER}", 				StringUtils.EmptyIfNull(event_item.poster))
				.replace("POSTER", 					StringUtils.EmptyIfNull(event_item.poster))
				.replace("{THUMBNAIL}", 			StringUtils.EmptyIfNull(event_item.thumbnail))
				.replace("THUMBNAIL", 				StringUtils.EmptyIfNull(event_item.thumbnail))
				.replace("{DESCRIPTION}", 			StringUtils.EmptyIfNull(event_item.description))
				.replace("DESCRIPTION", 			StringUtils.EmptyIfNull(event_item.description))
				.replace("{DATE}", 					StringUtils.EmptyIfNull(event_item.date))
				.replace("DATE", 					StringUtils.EmptyIfNull(event_item.date))
				.replace("{LOCATION}", 				StringUtils.EmptyIfNull(event_item.location))
				.replace("LOCATION", 				StringUtils.EmptyIfNull(event_item.location))
				;
			break;
		case SHARED_ITEM_TYPE_GALLERY:
	    	GalleryItem gallery_item = (GalleryItem) item;
	    	// Gallery and podcast items expose the same token set, each read from its own fields.
	    	msg = msg
				.replace("{SUBTITLE}", 				StringUtils.EmptyIfNull(gallery_item.subtitle))
				.replace("SUBTITLE", 				StringUtils.EmptyIfNull(gallery_item.subtitle))
	    		.replace("{TITLE}", 				StringUtils.EmptyIfNull(gallery_item.title))
				.replace("TITLE", 					StringUtils.EmptyIfNull(gallery_item.title))
				.replace("{THUMBNAIL}", 			StringUtils.EmptyIfNull(gallery_item.thumbnail))
				.replace("THUMBNAIL", 				StringUtils.EmptyIfNull(gallery_item.thumbnail))
				.replace("{DESCRIPTION}", 			StringUtils.EmptyIfNull(gallery_item.description))
				.replace("DESCRIPTION", 			StringUtils.EmptyIfNull(gallery_item.description))
				.replace("{SUMMARY}", 				StringUtils.EmptyIfNull(gallery_item.summary))
				.replace("SUMMARY", 				StringUtils.EmptyIfNull(gallery_item.summary))
				.replace("{DATE}", 					StringUtils.EmptyIfNull(gallery_item.date))
				.replace("DATE", 					StringUtils.EmptyIfNull(gallery_item.date))
				.replace("{AUTHOR}", 				StringUtils.EmptyIfNull(gallery_item.author))
				.replace("AUTHOR", 					StringUtils.EmptyIfNull(gallery_item.author))
				.replace("{DURATION}", 				StringUtils.EmptyIfNull(gallery_item.duration))
				.replace("DURATION", 				StringUtils.EmptyIfNull(gallery_item.duration))
				.replace("{MEDIA}", 				StringUtils.EmptyIfNull(gallery_item.media))
				.replace("MEDIA", 					StringUtils.EmptyIfNull(gallery_item.media))
				;
			break;
		case SHARED_ITEM_TYPE_PODCAST:
			PodcastItem podcast_item = (PodcastItem) item;
	    	msg = msg
				.replace("{SUBTITLE}", 				StringUtils.EmptyIfNull(podcast_item.subtitle))
				.replace("SUBTITLE", 				StringUtils.EmptyIfNull(podcast_item.subtitle))
	    		.replace("{TITLE}", 				StringUtils.EmptyIfNull(podcast_item.title))
				.replace("TITLE", 					StringUtils.EmptyIfNull(podcast_item.title))
				.replace("{THUMBNAIL}", 			StringUtils.EmptyIfNull(podcast_item.thumbnail))
				.replace("THUMBNAIL", 				StringUtils.EmptyIfNull(podcast_item.thumbnail))
				.replace("{DESCRIPTION}", 			StringUtils.EmptyIfNull(podcast_item.description))
				.replace("DESCRIPTION", 			StringUtils.EmptyIfNull(podcast_item.description))
				.replace("{SUMMARY}", 				StringUtils.EmptyIfNull(podcast_item.summary))
				.replace("SUMMARY", 				StringUtils.EmptyIfNull(podcast_item.summary))
				.replace("{DATE}", 					StringUtils.EmptyIfNull(podcast_item.date))
				.replace("DATE", 					StringUtils.EmptyIfNull(podcast_item.date))
				.replace("{AUTHOR}", 				StringUtils.EmptyIfNull(podcast_item.author))
				.replace("AUTHOR", 					StringUtils.EmptyIfNull(podcast_item.author))
				.replace("{DURATION}", 				StringUtils.EmptyIfNull(podcast_item.duration))
				.replace("DURATION", 				StringUtils.EmptyIfNull(podcast_item.duration))
				.replace("{MEDIA}", 				StringUtils.EmptyIfNull(podcast_item.media))
				.replace("MEDIA", 					StringUtils.EmptyIfNull(podcast_item.media))
				;
			break;
		case SHARED_ITEM_TYPE_ASTROLOGY:
	    	AstrologyItem astrology_item = (AstrologyItem) item;
	    	// Astrology items use the event token set minus LOCATION.
	    	msg = msg
				.replace("{SUBTITLE}", 				StringUtils.EmptyIfNull(astrology_item.subtitle))
				.replace("SUBTITLE", 				StringUtils.EmptyIfNull(astrology_item.subtitle))
	    		.replace("{TITLE}", 				StringUtils.EmptyIfNull(astrology_item.title))
				.replace("TITLE", 					StringUtils.EmptyIfNull(astrology_item.title))
				.replace("{POSTER}", 				StringUtils.EmptyIfNull(astrology_item.poster))
				.replace("POSTER", 					StringUtils.EmptyIfNull(astrology_item.poster))
				.replace("{THUMBNAIL}", 			StringUtils.EmptyIfNull(astrology_item.thumbnail))
				.replace("THUMBNAIL", 				StringUtils.EmptyIfNull(astrology_item.thumbnail))
				.replace("{DESCRIPTION}", 			StringUtils.EmptyIfNull(astrology_item.description))
				.replace("DESCRIPTION", 			StringUtils.EmptyIfNull(astrology_item.description))
				.replace("{DATE}", 					StringUtils.EmptyIfNull(astrology_item.date))
				.replace("DATE", 					StringUtils.EmptyIfNull(astrology_item.date))
				;
			break;
		// NONE leaves only the station, download link, artist and track tokens filled.
		default:
			break;
		}

		
		return msg;
	}
}
