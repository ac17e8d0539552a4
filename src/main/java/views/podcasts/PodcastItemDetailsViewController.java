/*
 * Shows one podcast episode with play and stop buttons and elapsed and total time, driving
 * playback through the activity's service and reacting to its events. The constructor inflates the
 * layout, looks up the views, sets the initial button state and registers this controller as a
 * service listener. applyTheme then fills and styles the labels from the PodcastItem. Clicks start
 * or stop playback and send selection tags to several trackers, while service callbacks switch the
 * visible button and update the time labels.
 */
package views.podcasts;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.lotame.android.CrowdControl;

import java.util.concurrent.TimeUnit;

import net.misalia.XMainActivity;
import net.misalia.gtm.GTMTags;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.audio.Station;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

public class PodcastItemDetailsViewController extends RadioactiveViewController {

  // Main Player
  public VideoView videoPlayer = null;
  public MediaPlayer audioPlayer = null;
  public Handler seekHandler = new Handler();

  // audio playback
  private final PodcastItem podcastItem;
  private final TextView lbl_total_duration;
  private final TextView lbl_current_duration;
  private final ImageButton btn_play;
  private final ImageButton btn_stop;
  private final TextView lbl_title;
  private final TextView lbl_subtitle;
  private final TextView lbl_author;
  private final TextView lbl_date;

  /**
   * Total length in whole seconds, set by the total-duration callback; while it is 0, position
   * updates are ignored, so that callback must arrive first.
   */
  private int totalDurationInSecs = 0;

  public PodcastItemDetailsViewController(final RadioactiveActivity _mainActivity, final PodcastItem item) {
    super("PodcastItem", _mainActivity, LayoutInflater.from(_mainActivity).inflate(
        RadioactiveApp.shared.getLayoutIdForName("podcast_layout"), null), null);

    podcastItem = item;

    lbl_total_duration = findTextViewByName("podcast_layout__lbl_duration");
    lbl_current_duration = findTextViewByName("podcast_layout__lbl_currentDuration");
    btn_play = findImageButtonByName("podcast_layout__btn_play");

    btn_stop = findImageButtonByName("podcast_layout__btn_stop");

    lbl_title = findTextViewByName("podcast_layout__lbl_title");

    lbl_subtitle = findTextViewByName("podcast_layout__lbl_subtitle");

    lbl_author = findTextViewByName("podcast_layout__lbl_author");

    lbl_date = findTextViewByName("podcast_layout__lbl_date");

    // The button state comes from the shared player status, so a screen opened while this episode
    // is playing shows stop at once.
    updateButton();
    mainActivity.service.registerListener(this);
    setOnClickListener(btn_play, btn_stop);
  }

  @Override
  public void applyTheme() {
    super.applyTheme();
    final ThemesManager themesManager = mainActivity.themesManager;
    btn_play.setImageDrawable(themesManager.getButtonDrawable("podcast__btn_play"));
    btn_stop.setImageDrawable(themesManager.getButtonDrawable("podcast__btn_stop"));

    // Each label is filled and themed only when its value is non-empty; otherwise the layout's own
    // text and styling stay.
    if (!StringUtils.IsNullOrEmpty(podcastItem.getPodcastTitle())) {
      lbl_title.setText(podcastItem.getPodcastTitle());
      themesManager.themeTextLabel(lbl_title, "lbl_common_text_white");
    }

    if (!StringUtils.IsNullOrEmpty(podcastItem.getPodcastSubtitle())) {
      lbl_subtitle.setText(podcastItem.getPodcastSubtitle());
      themesManager.themeTextLabel(lbl_subtitle, "lbl_common_text_white");
    }

    if (!StringUtils.IsNullOrEmpty(podcastItem.getPodcastAuthor())) {
      lbl_author.setText(podcastItem.getPodcastAuthor());
      themesManager.themeTextLabel(lbl_author, "lbl_common_text_white");
    }

    if (!StringUtils.IsNullOrEmpty(podcastItem.getPodcastDate())) {
      lbl_date.setText(podcastItem.getPodcastDate());
      themesManager.themeTextLabel(lbl_date, "lbl_common_text_white");
    }

    themesManager.themeTextLabel(lbl_total_duration, "lbl_common_text_white");

    themesManager.themeTextLabel(lbl_current_duration, "lbl_common_text_white");

  }

  @Override
  public void onClick(final View v) {
    if (v == btn_play) {

      // Anything already playing is stopped first; in both branches a new file playback starts
      // from the media URL, with this item's JSON as metadata and no repeat.
      if (RadioactiveAudioStatus.shared.getPlayerStatus().isPlaybackStarted()) {
        // Stop
        mainActivity.service.doStopPlayback();

        // Start
        mainActivity.service.doStartPlaybackWithAudioFile(
            new AudioFileInformation(podcastItem.getPodcastMediaUrl(), podcastItem.toJSON(), false), false,
            MusicPlayerStatus.PlaybackMode.NoRepeat);

      } else {
        // Start

        mainActivity.service.doStartPlaybackWithAudioFile(
            new AudioFileInformation(podcastItem.getPodcastMediaUrl(), podcastItem.toJSON(), false), false,
            MusicPlayerStatus.PlaybackMode.NoRepeat);
      }
      ((XMainActivity) mainActivity).mDatalayer.push(GTMTags.createPodcastSelectTags(podcastItem.getPodcastTitle()));
      ((XMainActivity) mainActivity).getKruxTracker().trackPageView("Podcasts",
          GTMTags.createPodcastSelectBundles(podcastItem.getPodcastTitle()), null);
      ((XMainActivity) mainActivity).pushAdobeTag(GTMTags.createPodcastSelectTags_Adobe(podcastItem.getPodcastTitle()));
    //Lotame Tracker
      CrowdControl ccHttp = ((XMainActivity) mainActivity).getLotameHTTP();
      // The tracking calls above run on every play click after playback is requested; the
      // CrowdControl client is used only when the activity provides one, adding the segment and
      // sending it asynchronously.
      if (ccHttp != null) {
        ccHttp.add("seg", GTMTags.triggerPodcastSelectTags_Lotame(podcastItem.getPodcastTitle()));
        ccHttp.bcpAsync();
      }
    } else if (v == btn_stop) {
      // Stop acts only when playback has started; otherwise the click does nothing.
      if (RadioactiveAudioStatus.shared.getPlayerStatus().isPlaybackStarted()) {
        // Stop
        mainActivity.service.doStopPlayback();

      }
    }
  }

  // ----------------------------------
  // Play state
  // ----------------------------------

  private void updateButton() {
    // Shows stop only when a file, not a station, is playing and its metadata title matches this
    // episode's title ignoring case; every other state shows play. For example, with "Episode 2"
    // playing, the "Episode 1" screen shows play, and tapping it replaces the current file.
    if (RadioactiveAudioStatus.shared.getPlayerStatus().isPlaybackStarted()) {
      if (RadioactiveAudioStatus.shared.getPlayerStatus().isPlayingStation()) {
        btn_play.setVisibility(View.VISIBLE);
        btn_stop.setVisibility(View.GONE);
      } else if (RadioactiveAudioStatus.shared.getPlayerStatus().isPlayingFile()) {
        // The playing file's metadata is the JSON passed in onClick, so rebuilding a PodcastItem
        // from it recovers the title; episodes are matched by title, not by GUID.
        final PodcastItem currentPlayingPodcast = new PodcastItem(RadioactiveAudioStatus.shared.getPlayerStatus()
            .getNowPlayingAudioFile().getMetadata());
        if (currentPlayingPodcast.getPodcastTitle().equalsIgnoreCase(podcastItem.getPodcastTitle())) {
          btn_play.setVisibility(View.GONE);
          btn_stop.setVisibility(View.VISIBLE);
        } else {
          btn_play.setVisibility(View.VISIBLE);
          btn_stop.setVisibility(View.GONE);
        }

      } else {
        btn_play.setVisibility(View.VISIBLE);
        btn_stop.setVisibility(View.GONE);
      }
    } else {
      btn_play.setVisibility(View.VISIBLE);
      btn_stop.setVisibility(View.GONE);

    }
  }

  // ----------------------------------
  // Service events
  // ----------------------------------

  @Override
  public void RadioactiveService__onFileDownloadOperationCompleted(final String fileUrl, final boolean bCompletedWithError) {

  }

  @Override
  public void RadioactiveService__onStartPlayback(final Station station) {
    this.updateButton();

  }

  @Override
  public void RadioactiveService__onStartPlayback(final AudioFileInformation audio) {
    this.updateButton();

  }

  @Override
  public void RadioactiveService__onStopPlayback() {
    this.updateButton();
    // Resets the elapsed time to the same unpadded m:s format that the position callback uses.
    lbl_current_duration.setText("0:0");

  }

  @Override
  public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(final int currentPosition) {

    // Position is in milliseconds and shown as minutes:seconds without zero padding; 65,000 ms
    // gives 1 minute and 65 - 60 = 5 seconds, shown as "1:5". Nothing is shown at position 0.
    if ((currentPosition > 0) && (totalDurationInSecs > 0)) {
      final int mCurrentPosition = currentPosition / 1000;
      final String currentPlaying =
          String.format(
              "%d:%d",
              TimeUnit.MILLISECONDS.toMinutes(currentPosition),
              TimeUnit.MILLISECONDS.toSeconds(currentPosition)
                  - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition)));
      lbl_current_duration.setText(currentPlaying);
    }
  }

  @Override
  public void RadioactiveService__onMusicTotalDurationUpdate(final int totalDuration) {
    // Integer division drops the remainder, so a total under 1000 ms gives 0 and keeps position
    // updates blocked.
    totalDurationInSecs = totalDuration / 1000;

    // 3,725,000 ms gives 62 minutes and 3725 - 3720 = 5 seconds, so the label reads " / 62:5" next
    // to the elapsed time.
    final String podcastDuration =
        String.format(
            "%d:%d",
            TimeUnit.MILLISECONDS.toMinutes(totalDuration),
            TimeUnit.MILLISECONDS.toSeconds(totalDuration)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalDuration)));

    lbl_total_duration.setText(" / " + podcastDuration);
  }

}
