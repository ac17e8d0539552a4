package views.onair;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.Song;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

/**
 * Represents a previous song item which was played in onair screen.
 *
 */
public class PreviousSongItemViewController extends RadioactiveViewController
{

	// The song item to display details of
    private Song song;

	// The album art URLs currently being downloaded
	private HashSet<String> downloadingAlbumArtUrls = new HashSet<String>();

	/**
	 * The default artwork to be displayed when no image is set.
	 */
    private Drawable defaultImage;

	/**
	 * The image that holds the artwork of the song.
	 */
	private final ImageView img_albumArt;

	/**
	 * The text that holds the artist name of the song.
	 */
	private final TextView lbl_artistName;

	/**
	 * The text that holds the track title of the song.
	 */
	private final TextView lbl_trackTitle;

    /**
     * The gap view of the previous song item.
     */
    private View view_gap;

	/**
	 * Initialises the controller for the given activity and song item details.
     *
	 * @param _mainActivity The parent activity.
	 * @param song the song to use in this view
	 */
    public PreviousSongItemViewController(RadioactiveActivity _mainActivity, Song song) {
        // The layout is inflated with no parent, so it is not attached to any container here; the
        // caller decides where the root view goes.
        super("PreviousSongItem", _mainActivity,
                LayoutInflater.from(_mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("previous_song_item"), null),
				null);

        // Clear pending downloads
        downloadingAlbumArtUrls.clear();
        // The song is stored before any theme is applied, because applyTheme reads its cover URL,
        // artist and title.
        this.song = song;

        // Find views
		img_albumArt = findImageViewByName("previous_song__img_albumArt");
		lbl_artistName = findTextViewByName("previous_song__lbl_artistName");
		lbl_trackTitle = findTextViewByName("previous_song__lbl_trackTitle");
        view_gap = findViewByName("previous_song__gap");
        // The gap is always shown for each item built here.
        view_gap.setVisibility(View.VISIBLE);

		// Register listeners
		mainActivity.service.registerListener(this);
    }
    
    /**
     * Applies the current theme for the previous song item.
     */
    @Override
	public void applyTheme() {
		super.applyTheme();

		ThemesManager tm = mainActivity.themesManager;

        // The default image is loaded before the artwork branch below, because every fallback path
        // uses it.
        defaultImage = tm.getImageDrawable("default__img_140px");

		// Update album art image, download it in the background if it is not yet cached
		String artworkUrl = song.cover_url;
		// A null or empty cover URL goes straight to the default image, with no cache lookup and
		// no download.
		if (!StringUtils.IsNullOrEmpty(artworkUrl)) {
			String filename = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(artworkUrl);
			File image_file = new File(filename);
			// A cached file is used directly. A file that exists but does not decode to a drawable
			// also falls back to the default image.
			if (image_file.exists()) {
				Drawable dr = RadioactiveCacheManager.GetFileDrawable(filename, true);
				if (dr != null) {
					img_albumArt.setImageDrawable(dr);
				} else {
					img_albumArt.setImageDrawable(defaultImage);
				}
			} else {
				// On a cache miss the image view is left unchanged and the URL is recorded, so the
				// later download callback knows the URL belongs to this item.
				mainActivity.service.doDownloadAndStoreToCache(artworkUrl, true);
				downloadingAlbumArtUrls.add(artworkUrl);
			}
		} else {
			img_albumArt.setImageDrawable(defaultImage);
		}

		// Update artist name and track title labels
		lbl_artistName.setText(StringUtils.EmptyIfNull(song.artist));
        // Text is set before the label is themed. Null artist or title values show as empty text.
        tm.themeTextLabel(lbl_artistName, "lbl_common_text_white");
        lbl_trackTitle.setText(StringUtils.EmptyIfNull(song.title));
		tm.themeTextLabel(lbl_trackTitle, "lbl_common_text_white");


	}

	/**
	 * Processes callbacks from the file download manager to download the album artwork of the song.
	 * @param fileUrl The url of the downloaded file.
	 * @param bCompletedWithError True if the download operation completed with error.
	 */
    @Override
    public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
        // A failed download leaves the current image unchanged, which may be the default or
        // whatever was shown before.
        if (!bCompletedWithError) {
			// Check for album art image
			if (downloadingAlbumArtUrls.contains(fileUrl)){
				String filename = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(fileUrl);
				Drawable dr = RadioactiveCacheManager.GetFileDrawable(filename, true);
				if (dr != null) {
					img_albumArt.invalidate();
					img_albumArt.setImageDrawable(dr);
				} else {
					img_albumArt.setImageDrawable(defaultImage);
				}
			}
		}
    }


}
