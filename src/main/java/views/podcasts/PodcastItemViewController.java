/*
 * Shows one podcast row with a thumbnail, a play button, a title and a description, taking the
 * thumbnail from the on-disk cache or asking the activity's service to download it. applyTheme
 * sets the default image and starts any needed download, recording the URL. The download-completed
 * callback, which arrives because the constructor registers this controller as a service listener,
 * then loads the cached file for URLs this row requested. applyTheme must run before that callback
 * can do anything, since it both starts the download and sets the fallback image.
 */
package views.podcasts;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

public class PodcastItemViewController extends RadioactiveViewController {

  // ----------------------------------
  // Fields
  // ----------------------------------
  private final PodcastItem podcastItem;

  private final ImageView img_podcast_thumbnail;
  private final ImageButton btn_podcast_play;
  private final TextView lbl_podcast_title;
  private final TextView lbl_podcast_subtitle;

  private Drawable defaultImage;
  /**
   * URLs of thumbnails this row asked the service to download; completions for any other URL are
   * ignored.
   */
  private final HashSet<String> downloadingThumbnails = new HashSet<String>();

  // ----------------------------------
  // Constructor
  // ----------------------------------

  public PodcastItemViewController(final RadioactiveActivity _mainActivity, final PodcastItem item) {
    super("PodcastCagetory", _mainActivity, LayoutInflater.from(_mainActivity).inflate(
        RadioactiveApp.shared.getLayoutIdForName("podcast_item_layout"), null), null);

    podcastItem = item;
    downloadingThumbnails.clear();

    img_podcast_thumbnail = findImageViewByName("podcast_item__img_thumbnail");
    btn_podcast_play = findImageButtonByName("podcast_item__btn_play");
    lbl_podcast_title = findTextViewByName("podcast_item__lbl_title");
    lbl_podcast_subtitle = findTextViewByName("podcast_item__lbl_subtitle");

    mainActivity.service.registerListener(this);
    setOnClickListener(btn_podcast_play);
  }

  // ----------------------------------
  // Theme
  // ----------------------------------
  @Override
  public void applyTheme() {
    super.applyTheme();

    final ThemesManager themesManager = mainActivity.themesManager;

    // Default images
    defaultImage = themesManager.getImageDrawable("default__podcast_img_140px");

    // Thumbnail: use the cached file, or start downloading it
    final String albumArtUrl = podcastItem.getPodcastThumbnailUrl();
    // An empty or missing URL shows the default image directly, with no download.
    if (!StringUtils.IsNullOrEmpty(albumArtUrl)) {
      final String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(albumArtUrl);
      final File imageFile = new File(fileName);
      // When the file is not cached, the download starts and the image view keeps what the layout
      // shows until the completion callback sets it.
      if (imageFile.exists()) {
        final Drawable img = RadioactiveCacheManager.GetFileDrawable(fileName, true);
        // A cached file that fails to decode falls back to the default image.
        if (img != null) {
          img_podcast_thumbnail.setImageDrawable(img);
        } else {
          img_podcast_thumbnail.setImageDrawable(defaultImage);
        }
      } else {
        mainActivity.service.doDownloadAndStoreToCache(albumArtUrl, true);
        downloadingThumbnails.add(albumArtUrl);
      }
    } else {
      img_podcast_thumbnail.setImageDrawable(defaultImage);
    }

    // play button
    btn_podcast_play.setImageDrawable(themesManager.getButtonDrawable("podcast__btn_small_play"));

    if (!StringUtils.IsNullOrEmpty(podcastItem.getPodcastTitle())) {
      lbl_podcast_title.setText(podcastItem.getPodcastTitle());
      themesManager.themeTextLabel(lbl_podcast_title, "lbl_common_text_white");
    }

    // The second label shows the description field, not the subtitle.
    if (!StringUtils.IsNullOrEmpty(podcastItem.getPodcastDesc())) {
      lbl_podcast_subtitle.setText(podcastItem.getPodcastDesc());
      themesManager.themeTextLabel(lbl_podcast_subtitle, "lbl_common_text_white");
    }
  }

  // ----------------------------------
  // Click
  // ----------------------------------
  @Override
  public void onClick(final View v) {

  }

  @Override
  public void RadioactiveService__onFileDownloadOperationCompleted(final String fileUrl, final boolean bCompletedWithError) {
    // A failed download changes nothing and leaves the current image; a successful one loads the
    // file from its cache path, falling back to defaultImage when it can't be decoded.
    if (!bCompletedWithError) {
      if (downloadingThumbnails.contains(fileUrl)) {
        final Drawable img = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(fileUrl), true);
        if (img != null) {
          img_podcast_thumbnail.setImageDrawable(img);
        } else {
          img_podcast_thumbnail.setImageDrawable(defaultImage);
        }
      }
    }

  }
}
