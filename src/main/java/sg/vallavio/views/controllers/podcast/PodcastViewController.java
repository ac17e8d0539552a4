/*
 * Shows one podcast's details and starts or stops its playback. The constructor looks up each
 * label by name, themes it, fills it from the PodcastItem and then sets the summary background.
 * Clicking the play/stop button stops whichever player is active. Otherwise it plays an ad when
 * one is available and then launches audio or video playback. The audioPlayer and videoPlayer
 * fields record which playback this controller started and decide the button icon. If the
 * service's playback had started before the podcast began, a completion callback restarts it.
 */
package sg.vallavio.views.controllers.podcast;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.text.SimpleDateFormat;

import sg.vallavio.ads.Ad;
import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.config.PodcastItem;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

/**
 * Podcast details View Controller
 */
public class PodcastViewController extends TitleViewController {
	public final PodcastItem podcast;
	
	/**
	 * Non-null only while a video started here is playing; the stop click or the completion
	 * runnable sets it back to null.
	 */
	public VideoView videoPlayer = null;
	/**
	 * Non-null only while audio started here is playing; it is the only field
	 * onPlaybackStatusChanged checks when choosing the icon.
	 */
	public MediaPlayer audioPlayer = null;

	public final TextView lbl_title, lbl_date, lbl_duration, lbl_summary;
	public final ImageButton btn_playstop;
	public final ImageView img_summary_bg;

	public PodcastViewController(RadioactiveActivity activity, View _controllerView,
			IRadioactiveViewListener _listener,
			TitleBar _title,	PodcastItem _podcast) 
	{
		super("podcast", activity, _controllerView, _listener, _title);
		podcast = _podcast;
		lbl_title = findTextViewByName("lbl_podcast");
		mainActivity.themesManager.themeTextLabel(lbl_title, "podcast_lbl_title");
		// The label is filled only when the lookup returned a view; a null title becomes an empty
		// string.
		if (lbl_title != null)
			lbl_title.setText(StringUtils.EmptyIfNull(podcast.title));

		lbl_date = findTextViewByName("lbl_podcastdate");
		mainActivity.themesManager.themeTextLabel(lbl_date, "podcast_lbl_date");
		if (lbl_date != null) {
			// The parsed i_date wins over the raw date text and is formatted through dateFmt as
			// two-digit day and month and a four-digit year, separated by slashes.
			if (podcast.i_date != null)
				lbl_date.setText(dateFmt.format(podcast.i_date));
			else
				lbl_date.setText(StringUtils.EmptyIfNull(podcast.date));
		}
		
		lbl_duration = findTextViewByName("lbl_podcastduration");
		mainActivity.themesManager.themeTextLabel(lbl_duration, "podcast_lbl_duration");
		if (lbl_duration != null)
			lbl_duration.setText("Duration: " + StringUtils.EmptyIfNull(podcast.duration));

		lbl_summary = findTextViewByName("txt_podcastsummary");
		mainActivity.themesManager.themeTextLabel(lbl_summary, "podcast_txt_summary");
		if (lbl_summary != null)
			lbl_summary.setText(StringUtils.EmptyIfNull(podcast.summary));

		btn_playstop = findImageButtonByName("btn_playstop");

		this.img_bg = findImageViewByName("podcast__img_bg");
		this.img_summary_bg = findImageViewByName("podcast__img_summary_bg");

		// Routes taps on the button to onClick below.
		setOnClickListener(btn_playstop);

		// Must run after img_summary_bg is assigned, because it reads that field.
		updateSummaryBackground();
	}

	/**
	 * Puts the play icon on the button at theming time, or hides the button entirely when the
	 * theme has no play drawable.
	 */
	public void applyTheme() {
		super.applyTheme();

		if (btn_playstop != null) {
			Drawable img = mainActivity.themesManager.getButtonDrawable("podcast__btn_play");
			if (img != null)
				btn_playstop.setImageDrawable(img);
			else
				btn_playstop.setVisibility(View.GONE);	
		}
	}

	/**
	 * Shared by every instance of this controller.
	 */
	public static final SimpleDateFormat dateFmt = new SimpleDateFormat("dd/MM/yyyy");
	private void updateSummaryBackground() {
		if (img_summary_bg != null) {
			// An alpha of 0x3f is 63 of 255, about a quarter opacity, so the image stays faint
			// behind the summary text.
			img_summary_bg.setAlpha(0x3f);

			Drawable img = null;
			// The thumbnail URL is mapped to its cache file, so only an already cached image is
			// shown; an empty URL, an empty file name or a failed load falls back to the theme's
			// default image.
			if (!StringUtils.IsNullOrEmpty(podcast.thumbnail)) {
				final String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(podcast.thumbnail);
				if (!StringUtils.IsNullOrEmpty(fileName))
					img = RadioactiveCacheManager.GetFileDrawable(fileName, true);
			}
				
			if (img == null)
				img_summary_bg.setImageDrawable(mainActivity.themesManager.getImageDrawable("podcast__img_default"));
			else
				img_summary_bg.setImageDrawable(img);
		}
	}

	/**
	 * Chooses the stop icon when audioPlayer is set and the play icon otherwise.
	 */
	protected void onPlaybackStatusChanged() {
		btn_playstop.setImageDrawable(mainActivity.themesManager.getButtonDrawable(
				(audioPlayer != null) ? "podcast__btn_stop" : "podcast__btn_play"));
	}

	public void onClick(View v) {
		super.onClick(v);

		if (v == btn_playstop) {
			// Order matters: active audio is stopped first, then active video, and playback starts
			// only when neither is set.
			if (audioPlayer != null) {
				mainActivity.stopSpecialAudioPlayback();
				audioPlayer = null;
			} else if (videoPlayer != null) {
				mainActivity.stopSpecialVideoPlayback();
				videoPlayer = null;
			} else
			{
				// Disabled until the launch runnable finishes, so a second tap during an ad cannot
				// start another playback.
				btn_playstop.setEnabled(false);

				// Captured before the podcast takes over, so the completion runnable knows whether
				// to restart the service's playback.
				final boolean bRestartPlayback = RadioactiveAudioStatus.shared.bPlaybackStarted;

				// Asks view_main to stop the other media kind on pop: video for an audio podcast,
				// audio for a video podcast.
				if (podcast.isAudio) {
					mainActivity.view_main.stopSpecialVideoMediaPlaybackOnPop();
				 } else if (podcast.isVideo) {
					mainActivity.view_main.stopSpecialAudioMediaPlaybackOnPop();
				}

				final Runnable fLaunchPlayPodcast = new Runnable() {
					public void run() {
						// Runs when the podcast finishes: it clears both player fields, restores
						// the play icon and, if service playback had been started before, restarts
						// it with a toast.
						Runnable runnable_onPlaybackCompleted = new Runnable() {
							public void run() {
								PodcastViewController.this.videoPlayer = null;
								PodcastViewController.this.audioPlayer = null;

								onPlaybackStatusChanged();

								if (bRestartPlayback) {
									mainActivity.service.doStartPlayback();
									showToast("Reconnecting to live stream");
								}
							}
						};
						
						// A MediaController anchored to the activity's videoView is attached
						// before playback begins. Video is keyed by itemId, while audio below is
						// keyed by guid.
						if (podcast.isVideo) {
							MediaController mediaController = new MediaController(mainActivity); 
							mediaController.setAnchorView(mainActivity.videoView); 
							mainActivity.videoView.setMediaController(mediaController);
							videoPlayer = mainActivity.playVideoFromUrl(
									podcast.itemId,
									podcast.media, true, true, runnable_onPlaybackCompleted);
						} else if (podcast.isAudio) {
							audioPlayer = mainActivity.playAudioFileFromUrl(
									podcast.guid,
									podcast.media, runnable_onPlaybackCompleted);
						}
						
						// If the item is neither audio nor video, both fields stay null, the icon
						// stays on play and the button is simply re-enabled.
						onPlaybackStatusChanged();
						btn_playstop.setEnabled(true);
					}
				};

				// Asks for an audio ad for the default station. If one is returned, the launch
				// runnable is handed to playAudioAd; otherwise it runs at once.
				Ad ad = mainActivity.adsManager.nextPlayableAd(RadioactivePrefs.shared().getDefaultStationId(false), "audio");
				if (ad != null)
					mainActivity.playAudioAd("audio", ad, fLaunchPlayPodcast);
				else
					fLaunchPlayPodcast.run();
			}
		}
	}
}
