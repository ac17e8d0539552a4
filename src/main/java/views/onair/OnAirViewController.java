/*
 * Builds the On-Air screen as one list of items and keeps it current from service callbacks.
 * onCreate adds the first four items at once. It then starts an optional native ad load that
 * inserts at index 4, and a chain that appends the rest: createPreviousSongs, then a meta request
 * whose callback appends more sections, then createNowTrending, whose chart callback appends the
 * last items. Image download URLs are kept in sets, so onFileDownloadOperationCompleted knows when
 * to refresh the list. Cached background images are collected into a rotation list that a timer
 * cycles through, and onDestroyView/onDestroy stop the timer and empty the list.
 */
package views.onair;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;
import com.lotame.android.CrowdControl;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import net.misalia.XApplication;
import net.misalia.XMainActivity;
import net.misalia.XMainViewController;
import net.misalia.XPrefs;
import net.misalia.api.InMobiNativeAdObj;
import net.misalia.api.RadioShow;
import net.misalia.api.RadioShowtime;
import net.misalia.gtm.GTMTags;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.api.RadioactiveAPIResponse;
import sg.vallavio.api.RadioactiveMeta;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.config.ChartItem;
import sg.vallavio.config.ChartItemsContainer;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.utils.StringUtils;

import views.BlurEffectListFragment;
import views.InMobiAdFeedItem;
import views.listeners.DFPBannerAdsListener;
import views.listview.CommonSectionTitle;
import views.listview.ListViewItem;

/*
 * ON AIR screen.
 * From upper:
 * - song playing info
 * - song info with voting
 * - current show banner
 * - latest songs
 * - banner contact
 * - station contact details
 * - banner Facebook posting
 * - Facebook posting
 * - banner freq find
 * - frequency finder
 * - banner Now trending
 * - trending songs item
 */

public class OnAirViewController extends BlurEffectListFragment {

	/**
	 * Time zone for the calendar that onCreate builds to compare "now" against the programme
	 * schedule, so showtimes are matched as UTC clock times.
	 */
	public static final String TIMEZONE = "UTC";

	/**
	 * Backing list handed to the adapter by getListItem; screen order is the order of appends,
	 * except the ad inserted at index 4.
	 */
	private final List<ListViewItem> viewsList = new ArrayList<ListViewItem>();

	private RadioactiveActivity mainActivity;

	/**
	 * URLs whose finished download should refresh the list: the current show banner, chart album
	 * art and the ad image, one set each.
	 */
	private final HashSet<String> currentProgramBannerDownloadingUrls = new HashSet<String>();
	private final HashSet<String> chartsAlbumArtDownloadingUrls = new HashSet<String>();
	private final HashSet<String> downloadingImageUrls = new HashSet<String>();

	private MetaInfo metaInfoViewController = null;
	private MetaInfoWithVoting metaInfoWithVotingViewController = null;
	private LastFiveSongsViewController previousSongsViewController = null;

	/**
	 * Background image URLs already in the cache, in the order they became available; the
	 * scheduler's index walks this list.
	 */
	private final List<String> backgroundImageUrlsForRotation = new ArrayList<String>();
	private final HashSet<String> downloadingBackgroundImageUrls = new HashSet<String>();
	/**
	 * True between a scheduler start and the next stop that finds a timer, so a cached image
	 * doesn't restart a running rotation.
	 */
	private boolean schedulerStarted = false;

	private String backgroundImageUrl = null;
	private ChangeBackgroundImageScheduler changeBackgroundImageScheduler = null;

	private RadioShow currentProgramOnAir = null;

	private FacebookPosting facebookPosting = null;

	private boolean contentViewCreated = false;

	/**
	 * Resource-style name used until onCreateView finds the first configured on-air background
	 * already cached.
	 */
	private String initialBackgroundImage = "common__bg_onair";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View finalView = super.onCreateView(inflater, container, savedInstanceState);
		// Lets the banner listener and download callbacks know a view exists before touching it;
		// onDestroyView resets it.
		contentViewCreated = true;

		if (!XPrefs.shared_2().getAllOnairBackgrounds().isEmpty()) {
			// Pre-loaded image
			String newInitialBackgroundImage = XPrefs.shared_2().getAllOnairBackgrounds().get(0);

			// The first background is used only if its file is already cached, so the screen never
			// opens on an image still downloading.
			if (!StringUtils.IsNullOrEmpty(newInitialBackgroundImage) && RadioactiveCacheManager.IsFileExistFromUrl(newInitialBackgroundImage))
				initialBackgroundImage = newInitialBackgroundImage;
		}

		// Runs after initialBackgroundImage is settled, so getInitialBackgroundImageName returns
		// the chosen name from here on.
		finalView = super.onCreateView(inflater, container, savedInstanceState);
		return finalView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mainActivity must already be set through newInstance or setMainActivity, and must be an
		// XMainActivity, because the lines below cast and dereference it.
		super.onCreate(savedInstanceState);

		((XMainActivity) mainActivity).mDatalayer.push(GTMTags.createOpenScreenTags("On-Air"));
		((XMainActivity) mainActivity).getKruxTracker().trackPageView("On-Air", GTMTags.createOpenScreenBundles("On-Air"), null);

		((XMainActivity) mainActivity).pushAdobeTag(GTMTags.createOpenScreenTags_Adobe("On-Air"));

		// Lotame
		CrowdControl ccHttp = ((XMainActivity) mainActivity).getLotameHTTP();
		if (ccHttp != null) {
			ccHttp.add("seg", GTMTags.triggerOpenScreenTags_Lotame("On-Air"));
			ccHttp.bcpAsync();
		}

		((XMainViewController) this.mainActivity.view_main).addDFPBannerAdsListener(bannerAdsListener = new DFPBannerAdsListener() {
			@Override
			public void View__viewClicked(RadioactiveViewController vc, View clickedView) {
			}

			@Override
			public void View__closeChild(RadioactiveViewController vc) {
			}

			@Override
			public void DFPBannerAdsListener__onBannerAdAvailable(boolean isShowing) {
				// Header layout depends on the banner, so it is redone only when a banner is
				// showing and the view exists.
				if (isShowing && contentViewCreated)
					updateHeaderView();
			}
		});

		// Get current time to current program
		final Calendar calNow = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE));
		ArrayList<RadioShow> allProgramItems = XPrefs.shared_2().getAllProgramItems();

		// A null result means no show is on now; the meta item then gets null and the current show
		// item a null banner URL.
		currentProgramOnAir = this.getNowPlaying(calNow, allProgramItems);

		if (currentProgramOnAir != null) {
			// The set is emptied before adding, so only this show's banner triggers a list refresh
			// when its download ends.
			currentProgramBannerDownloadingUrls.clear();

			String showBannerUrl = currentProgramOnAir.getBannerUrl();
			if (!StringUtils.IsNullOrEmpty(showBannerUrl)) {
				this.mainActivity.service.doDownloadAndStoreToCache(showBannerUrl, true);
				currentProgramBannerDownloadingUrls.add(showBannerUrl);
			}
		}

		this.metaInfoViewController = new MetaInfo(this.mainActivity, currentProgramOnAir != null ? currentProgramOnAir : null);
		this.viewsList.add(this.metaInfoViewController);

		this.metaInfoWithVotingViewController = new MetaInfoWithVoting(this.mainActivity);
		this.viewsList.add(this.metaInfoWithVotingViewController);

		CommonSectionTitle currentShowTitle = new CommonSectionTitle(this.mainActivity, "mid__banner_currentshow");
		this.viewsList.add(currentShowTitle);

		CurrentShow currentShow = new CurrentShow(this.mainActivity, currentProgramOnAir != null ? currentProgramOnAir.getBannerUrl() : null);
		this.viewsList.add(currentShow);

		// The ad is requested only when an ad id is configured; with none, the list keeps its
		// sections without an ad.
		final String inmobi_id = XApplication.shared.getString("inmobi_ads_id");
		if (!StringUtils.IsNullOrEmpty(inmobi_id)) {
			this.mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					InMobi.initialize(OnAirViewController.this.getActivity(), inmobi_id);
					IMNative inMobiNativeAd = new IMNative(new IMNativeListener() {
						@Override
						public void onNativeRequestSucceeded(IMNative iMNativeAdResponse) {
							if (iMNativeAdResponse != null && !StringUtils.IsNullOrEmpty(iMNativeAdResponse.getContent())) {
								try {
									JSONObject adObj = new JSONObject(iMNativeAdResponse.getContent());
									InMobiNativeAdObj adItem = new InMobiNativeAdObj(adObj);

									if (adItem.isValid()) {
										String adImageUrl = adItem.getAdsImageUrl();
										// Recording the URL before starting the download makes
										// onFileDownloadOperationCompleted refresh the list when
										// the image arrives.
										downloadingImageUrls.add(adImageUrl);
										mainActivity.service.doDownloadAndStoreToCache(adImageUrl, true);

										InMobiAdFeedItem view_ad = new InMobiAdFeedItem(mainActivity, adItem);
										// Index 4 puts the ad right after the four items added
										// synchronously in onCreate (meta info, meta with voting,
										// current show title, current show). The list is cleared
										// when the fragment is destroyed, so the ad is added only
										// while those four are present.
										if (viewsList.size() >= 4) {
											viewsList.add(4, view_ad);
											getAdapter().notifyDataSetChanged();
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onNativeRequestFailed(IMErrorCode errorCode) {
						}
					});

					inMobiNativeAd.loadAd();
				}
			});
		}

		this.mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Starts the chain that appends every section after the current show.
				createPreviousSongs();
			}
		});

		// Registration is what delivers song, station and download events to the callbacks below;
		// onDestroy unregisters it.
		this.mainActivity.service.registerListener(this);
		// Created once per instance, so later stops and starts reuse the same timer holder.
		if (this.changeBackgroundImageScheduler == null)
			this.changeBackgroundImageScheduler = new ChangeBackgroundImageScheduler();

		this.mainActivity.mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!XPrefs.shared_2().getAllOnairBackgrounds().isEmpty()) {
					// Download all URLs
					Iterator<String> iterator = XPrefs.shared_2().getAllOnairBackgrounds().iterator();
					// Each URL either starts a download or, if cached, joins the rotation at once.
					while (iterator.hasNext())
						downloadImage(iterator.next());
				}
			}
		});
	}

	public RadioShow getNowPlaying(Calendar calNow, ArrayList<RadioShow> allProgramItems) {
		// Time is encoded as HHMM, e.g. 14:35 gives 1435, the same scale as the showtime start and
		// end values it is compared with.
		int currentTime = calNow.get(Calendar.HOUR_OF_DAY) * 100 + calNow.get(Calendar.MINUTE);
		int currentDay = this.convertDayNumbering(calNow.get(Calendar.DAY_OF_WEEK));

		RadioShow item;
		Iterator<RadioShow> iterator = allProgramItems.iterator();
		while (iterator.hasNext()) {
			item = iterator.next();

			// Shows are tried in list order and the first matching showtime wins; both bounds are
			// inclusive.
			for (RadioShowtime showtime : item.getShowtimes()) {
				if (this.isOnSameDay(currentDay, showtime)) {
					// A show spanning midnight runs from its start on its listed day and up to
					// its end on the day after.
					if (this.showSpansMidnight(showtime)) {
						// For day 7, 2300–0200: Sunday 2330 gives 2330 >= 2300, a match. Monday
						// 0130 gives 130 <= 200, also a match. Sunday 0100 fails the start test,
						// so the early hours on the listed day belong to the previous day's
						// showtime instead.
						if ((currentDay == showtime.getDay()) ? (currentTime >= showtime.getStartTime()) : (currentTime <= showtime.getEndTime()))
							return item; // we found a match!
					} else if ((currentTime >= showtime.getStartTime()) && (currentTime <= showtime.getEndTime()))
						return item; // we found a match!
				}
			}
		}

		item = null;

		return item;
	}

	private boolean showSpansMidnight(RadioShowtime showtime) {
		// Equal start and end count as not spanning midnight, so such a showtime matches only at
		// that exact minute.
		return showtime.getEndTime() < showtime.getStartTime();
	}

	public int convertDayNumbering(int dayNumber) {
		// Maps Calendar's Sunday=1…Saturday=7 to Monday=1…Sunday=7: Sunday 1 becomes 7, Monday 2
		// becomes 1, Saturday 7 becomes 6.
		return ((dayNumber == 1) ? 7 : dayNumber - 1);
	}

	public boolean isOnSameDay(int currentDay, RadioShowtime showtime) {
		boolean sameDay = true;
		// A show whose end is earlier than its start runs past midnight: it is on its listed day
		// and on the following one. A Sunday (7) show from 2300 to 0200 gives (7 % 7) + 1 = 1, so
		// it is also checked on Monday.
		if (this.showSpansMidnight(showtime)) {
			// days are numbered 1..7, so the day after 7 is 1
			if (showtime.getDay() != currentDay && ((showtime.getDay() % 7) + 1) != currentDay)
				sameDay = false;
		} else {
			if (showtime.getDay() != currentDay)
				sameDay = false;
		}

		return sameDay;
	}

	/**
	 * Factory that sets mainActivity before the fragment is attached, which onCreate relies on.
	 */
	public static final OnAirViewController newInstance(RadioactiveActivity mainActivity) {
		OnAirViewController vc = new OnAirViewController();
		vc.setMainActivity(mainActivity);

		return vc;
	}

	public void setMainActivity(RadioactiveActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public void downloadImage(String imageUrl) {
		if (!StringUtils.IsNullOrEmpty(imageUrl)) {
			// Checks the cache file directly, so a URL cached in an earlier session skips the
			// download.
			String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(imageUrl);
			File imageFile = new File(fileName);

			if (!imageFile.exists()) {
				this.mainActivity.service.doDownloadAndStoreToCache(imageUrl, true);
				this.downloadingBackgroundImageUrls.add(imageUrl);
			} else {
				// File is already downloaded: add it to the list
				if (!this.backgroundImageUrlsForRotation.contains(imageUrl))
					this.backgroundImageUrlsForRotation.add(imageUrl);

				// Two or more cached images start the timer if it is idle. The first image is
				// shown at once. With two or more and the timer already running, nothing changes
				// until its next tick.
				if (this.backgroundImageUrlsForRotation.size() > 1 && !this.schedulerStarted)
					this.changeBackgroundImageScheduler.startBackgroundChangingScheduler();
				else if (this.backgroundImageUrlsForRotation.size() == 1)
					this.setBackgroundImage(imageUrl);
			}
		}
	}

	private void createPreviousSongs() {
		final CommonSectionTitle previousSongTitle = new CommonSectionTitle(this.mainActivity, "mid__banner_5songs");
		// This title is appended before the request, so it stays even when no station is found and
		// the later sections never load.
		this.viewsList.add(previousSongTitle);

		String stationId = XApplication.shared.getDefaultStationId();
		Station currentStation = RadioactivePrefs.shared().getStationOrDefault(stationId);
		if (currentStation != null) {
			RadioactivePrefs.shared().API__getMeta(currentStation, null, 0, 5, true, null, new RadioactivePrefs.APIResponseListener() {
				@Override
				public void onAPIResponse(Object response, RadioactiveAPIResponse apiResponse) {
					// Only the last-five-songs item depends on a valid meta response; the sections
					// after it are appended either way, and createNowTrending runs in this
					// callback.
					if (response != null && response instanceof RadioactiveMeta) {
						RadioactiveMeta m_meta = (RadioactiveMeta) response;
						previousSongsViewController = new LastFiveSongsViewController(mainActivity, m_meta.previousSongs);
						viewsList.add(previousSongsViewController);
					}

					CommonSectionTitle stationContactTitle = new CommonSectionTitle(mainActivity, "mid__banner_contact");
					viewsList.add(stationContactTitle);

					StationContact contact = new StationContact(mainActivity);
					viewsList.add(contact);

					final CommonSectionTitle facebookPostingTitle = new CommonSectionTitle(mainActivity, "mid__banner_facebookpost");
					viewsList.add(facebookPostingTitle);

					facebookPosting = new FacebookPosting(mainActivity);
					viewsList.add(facebookPosting);

					final CommonSectionTitle locateFrequencyTitle = new CommonSectionTitle(mainActivity, "mid__banner_frequency");
					viewsList.add(locateFrequencyTitle);

					FrequencyLocatorListViewItem locateFrequency = new FrequencyLocatorListViewItem(mainActivity);
					viewsList.add(locateFrequency);

					// Nothing in this callback notifies the adapter; the chart callback in
					// createNowTrending calls notifyDataSetChanged after appending its items.
					createNowTrending();
				}
			});
		}
	}

	private void createNowTrending() {
		final CommonSectionTitle nowTrendingTitle = new CommonSectionTitle(this.mainActivity, "mid__banner_trending");
		this.viewsList.add(nowTrendingTitle);

		// Trending charts use the last played station id from shared prefs, while
		// createPreviousSongs uses the app's default station id.
		String stationId = ((XMainActivity) this.mainActivity).readFromSharedPrefs("last.played.station.id");
		Station currentStation = RadioactivePrefs.shared().getStationOrDefault(stationId);

		if (currentStation != null) {
			RadioactivePrefs.shared().API__loadCharts(currentStation, true, null, new RadioactivePrefs.APIResponseListener() {
				@Override
				public void onAPIResponse(Object response, RadioactiveAPIResponse apiResponse) {
					if (response != null && response instanceof ChartItemsContainer) {
						// Cleared per response so only the current chart's art triggers refreshes.
						chartsAlbumArtDownloadingUrls.clear();
						ChartItemsContainer chartItems = (ChartItemsContainer) response;
						for (ConfigItem mItem : chartItems.itemsList) {
							ChartItem item = (ChartItem) mItem;

							// Only position-1 entries produce a trending item, each followed by
							// the footer; a chart without one still ends in a notify with no new
							// items.
							if (item.position == 1) {
								// download album art
								String coverUrl = item.song.cover_url;
								if (coverUrl != null) { // cover url, download
									chartsAlbumArtDownloadingUrls.add(coverUrl);
									mainActivity.service.doDownloadAndStoreToCache(coverUrl, true);
								}

								NowTrendingItem trendingItem = new NowTrendingItem(mainActivity, item);
								viewsList.add(trendingItem);

								final CommonListViewItemWithText onairFooter = new CommonListViewItemWithText(mainActivity, mainActivity.themesManager.getText("lbl_on_air_footer"));
								viewsList.add(onairFooter);
							}
						}
						// One notify covers the items appended here and in the meta callback
						// before it.
						getAdapter().notifyDataSetChanged();
					}
				}
			});
		}
	}

	public MetaInfoWithVoting getMetaInfoWithVotingController() {
		return this.metaInfoWithVotingViewController;
	}

	public FacebookPosting getFacebookPostingController() {
		return this.facebookPosting;
	}

	@Override
	protected int getTopHeight() {
		WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// The header takes 72% of the display height, or 62% with a banner ad: on a 1920-pixel
		// display that is 1382, or 1190 with a banner.
		double heightModifier = 0.72;
		if (((XMainViewController) this.mainActivity.view_main).hasBannerAd())
			heightModifier -= 0.1;

		int height = (int) (display.getHeight() * heightModifier);
		return height;
	}

	@Override
	protected List<ListViewItem> getListItem() {
		return this.viewsList;
	}

	@Override
	protected String getInitialBackgroundImageName() {
		return initialBackgroundImage;
	}

	@Override
	public void RadioactiveService__onServiceConnected() {

	}

	@Override
	public void RadioactiveService__onServiceDisconnected() {

	}

	@Override
	public void RadioactiveService__onStartPlayback(AudioFileInformation audioFileInfo) {

	}

	@Override
	public void RadioactiveService__onStopPlayback() {

	}

	@Override
	public void RadioactiveService__onStopAudioFilePlayback() {

	}

	@Override
	public void RadioactiveService__onPauseAudioFilePlayback() {

	}

	@Override
	public void RadioactiveService__onResumeAudioFilePlayback() {

	}

	@Override
	public void RadioactiveService__onAudioStreamStart(boolean oldEvent, Station musicStation) {

	}

	@Override
	public void RadioactiveService__onAudioStreamStop(boolean oldEvent, Station musicStation, int streamDurationSeconds) {

	}

	@Override
	public void RadioactiveService__onStopTimerActivated() {

	}

	@Override
	public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult result) {

	}

	@Override
	public void RadioactiveService__onSongUpdate(Song musicMeta) {
		// Updates missing an artist or a title are ignored. The previous-songs item stays null
		// until the meta response arrives, so early updates skip it.
		if (musicMeta != null && !StringUtils.IsNullOrEmpty(musicMeta.artist) && !StringUtils.IsNullOrEmpty(musicMeta.title)) {
			// Update songs info
			if (this.metaInfoViewController != null)
				this.metaInfoViewController.updateMeta(musicMeta);

			if (this.metaInfoWithVotingViewController != null)
				this.metaInfoWithVotingViewController.updateMeta(musicMeta);

			if (this.previousSongsViewController != null)
				this.previousSongsViewController.updatePreviousSongsList(musicMeta);
		}
	}

	@Override
	public void RadioactiveService__onMusicStatusUpdate(int statusStringResId, String parameter) {

	}

	@Override
	public void RadioactiveService__onMusicBufferStatusUpdate(int percentFilled) {

	}

	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
		// Each set is checked on its own; a URL in several sets triggers one notify per set.
		// Failed downloads change nothing.
		if (!bCompletedWithError) {
			if (this.chartsAlbumArtDownloadingUrls.contains(fileUrl))
				this.getAdapter().notifyDataSetChanged();

			if (this.currentProgramBannerDownloadingUrls.contains(fileUrl))
				this.getAdapter().notifyDataSetChanged();

			if (this.downloadingImageUrls.contains(fileUrl))
				this.getAdapter().notifyDataSetChanged();

			if (this.downloadingBackgroundImageUrls.contains(fileUrl)) {
				// File is already downloaded: add it to the list
				if (!this.backgroundImageUrlsForRotation.contains(fileUrl))
					this.backgroundImageUrlsForRotation.add(fileUrl);

				// Unlike downloadImage, starting rotation here also requires contentViewCreated to
				// be true.
				if (this.backgroundImageUrlsForRotation.size() > 1 && !this.schedulerStarted && contentViewCreated)
					this.changeBackgroundImageScheduler.startBackgroundChangingScheduler();
				else if (this.backgroundImageUrlsForRotation.size() == 1)
					this.setBackgroundImage(fileUrl);
			}
		}
	}

	@Override
	public void RadioactiveService__onStationChanged(Station musicStation) {
		// A station change refreshes only the top meta item, not the voting item or previous
		// songs.
		if (this.metaInfoViewController != null)
			this.metaInfoViewController.updateMeta(musicStation);
	}

	@Override
	public void RadioactiveService__onStartPlayback(Station musicStation) {
		if (this.metaInfoViewController != null)
			this.metaInfoViewController.updateMeta(musicStation);
	}

	@Override
	public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(int currentPosition) {

	}

	@Override
	public void RadioactiveService__onMusicTotalDurationUpdate(int totalDuration) {

	}

	private class ChangeBackgroundImageScheduler {
		/**
		 * Index of the next image to show; it runs past the end and is wrapped to 0 on the next
		 * tick.
		 */
		private int currentIndex = 0; // the index of current image in images array

		private Timer changeTimer;

		/**
		 * Start the timer for changing background image
		 */
		public void startBackgroundChangingScheduler() {
			// Stopping first means a second start replaces the old timer instead of running two.
			stopBackgroundChangingScheduler();
			schedulerStarted = true;
			changeTimer = new Timer();

			TimerTask changeImageProcess = new TimerTask() {
				public void run() {
					// The timer fires on its own thread; posting to mHandler makes the index, list
					// read and background change run on that handler's thread.
					mainActivity.mHandler.post(new Runnable() {
						@Override
						public void run() {
							// With three images the ticks show 0, 1, 2; on the next tick the index
							// is 3, is reset, and image 0 is shown again. The list only grows, so
							// a wrapped index 0 is always valid once rotation has started.
							if (currentIndex < backgroundImageUrlsForRotation.size())
								// Show the image by index
								backgroundImageUrl = backgroundImageUrlsForRotation.get(currentIndex);
							else {
								// reset counter
								currentIndex = 0;
								backgroundImageUrl = backgroundImageUrlsForRotation.get(currentIndex);
							}

							setBackgroundImage(backgroundImageUrl);
							currentIndex++;
						}
					});
				}
			};

			// The first change comes 30 seconds after start, then every 30 seconds; the image
			// already shown stays until then.
			changeTimer.scheduleAtFixedRate(changeImageProcess, 30 * 1000, 30 * 1000);
		}

		/**
		 * Stop the timer for changing background image
		 */
		public void stopBackgroundChangingScheduler() {
			if (changeTimer != null) {
				changeTimer.cancel();
				changeTimer.purge();

				// schedulerStarted is reset only when a timer existed; stopping before any start
				// leaves the flag untouched.
				schedulerStarted = false;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing this blocks banner header updates and new rotation starts from download
		// callbacks until a view is created again.
		this.contentViewCreated = false;

		if (changeBackgroundImageScheduler != null)
			changeBackgroundImageScheduler.stopBackgroundChangingScheduler();

		// Emptying the list also makes a late ad response fail its size check, so no ad is
		// inserted into a list without its first four items.
		this.viewsList.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so no service events reach this instance
		// afterwards.
		mainActivity.service.unregisterListener(this);

		if (changeBackgroundImageScheduler != null)
			changeBackgroundImageScheduler.stopBackgroundChangingScheduler();

		this.viewsList.clear();
	}
}
