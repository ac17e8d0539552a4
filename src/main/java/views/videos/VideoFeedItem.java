/*
 * Shows up to two station event videos side by side in one list row and opens the tapped video's
 * link in another app. The constructor asks the activity's service to download and cache both
 * thumbnails and registers this item as a service listener. Binding fills each side from the cache
 * or a default image and attaches a click handler that sends several tracking calls before firing
 * a VIEW intent. When a download completes, the callback redraws the matching side through the
 * holder field. The holder field and the left image view's tag together tie each row to the one
 * item currently drawn in it.
 */
package views.videos;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.lotame.android.CrowdControl;

import net.misalia.R;
import net.misalia.XMainActivity;
import net.misalia.api.StationEventVideo;
import net.misalia.gtm.GTMTags;

import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.service.RadioactiveServiceConnection;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewItem;

public class VideoFeedItem implements ListViewItem, RadioactiveServiceConnection.Listener {
    /**
     * Theme placeholder loaded once in the constructor, shown while a thumbnail is not cached or
     * cannot be loaded.
     */
    private Drawable defaultImage = null;
    private final RadioactiveActivity activity;
    /**
     * Holder of the row this item last bound to; null before the first bind, or once another item
     * has taken over that row.
     */
    private VideoFeedItemViewHolder holder;
    /**
     * Captured in the constructor from the left video; the download callback compares incoming
     * URLs with it. Stays null when the left item is null.
     */
    private String leftItemThumbnailUrl = null;
    /**
     * Same as the left URL field, for the right video.
     */
    private String rightItemThumbnailUrl = null;
    private final StationEventVideo leftItem;
    private final StationEventVideo rightItem;


    /**
     * Either item may be null, and a null side is shown empty. Building the row starts a cache
     * download for each non-empty thumbnail URL and registers this object as a service listener;
     * nothing here ever unregisters it.
     */
    public VideoFeedItem(RadioactiveActivity context, StationEventVideo item1, StationEventVideo item2) {
        this.activity = context;
        this.leftItem = item1;
        this.rightItem = item2;

        ThemesManager themes = activity.themesManager;
        defaultImage = themes.getImageDrawable("default__img_140px");

        if (leftItem != null) {
            leftItemThumbnailUrl = leftItem.getVideoImageUrl();
            // An empty URL starts no download, but it is still stored, and the callback can match
            // only a URL it is given.
            if (!StringUtils.IsNullOrEmpty(leftItemThumbnailUrl))
            {
                activity.service.doDownloadAndStoreToCache(leftItemThumbnailUrl, true);
            }
        }

        if (rightItem != null) {
            rightItemThumbnailUrl = rightItem.getVideoImageUrl();
            if (!StringUtils.IsNullOrEmpty(rightItemThumbnailUrl)) {
                activity.service.doDownloadAndStoreToCache(rightItemThumbnailUrl, true);
            }
        }

        // From here on every completed download, for any URL, reaches this item's callback, which
        // filters by the two stored URLs.
        activity.service.registerListener(this);
    }

    /**
     * Keeps the holder in a field so that download callbacks can update the row last bound to this
     * item, whether it was built here or recycled through convertView.
     */
    @Override
    public View createView() {
        LayoutInflater mInflate = LayoutInflater.from(activity);
        View view = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("video_feed_item"), null);

        // Assigned to the field before binding; setValueToItemViewHolder assigns the same holder
        // again.
        holder = new VideoFeedItemViewHolder();

        holder.setImageViewLeftAlbumArt(RadioactiveViewController.findImageViewByName(view, "video_item__img_leftImage"));
        holder.setImageViewLeftDescBg(RadioactiveViewController.findImageViewByName(view, "video_item__img_leftBg"));
        holder.setTextViewLeftTitle(RadioactiveViewController.findTextViewByName(view, "video_item__lbl_leftTitle"));
        holder.setTextViewLeftDesc(RadioactiveViewController.findTextViewByName(view, "video_item__lbl_leftDescription"));
        holder.setViewLeftItem(RadioactiveViewController.findViewByName(view, "video_item__left"));

        holder.setImageViewRightAlbumArt(RadioactiveViewController.findImageViewByName(view, "video_item__img_rightImage"));
        holder.setImageViewRightDescBg(RadioactiveViewController.findImageViewByName(view, "video_item__img_rightBg"));
        holder.setTextViewRightTitle(RadioactiveViewController.findTextViewByName(view, "video_item__lbl_rightTitle"));
        holder.setTextViewRightDesc(RadioactiveViewController.findTextViewByName(view, "video_item__lbl_rightDescription"));
        holder.setViewRightItem(RadioactiveViewController.findViewByName(view, "video_item__right"));

        setValueToItemViewHolder(holder);
        // The root view's tag is the holder; the item itself is stored separately as the tag of
        // the left image view during binding.
        view.setTag(holder);

        return view;
    }

    /**
     * Uses the tag holder, so a recycled view is filled from its own subviews; binding also makes
     * it the holder field of this item.
     */
    @Override
    public void convertView(View v) {
        // This local holder hides the field; binding then makes it the field's value.
        VideoFeedItemViewHolder holder = (VideoFeedItemViewHolder) v.getTag();

        setValueToItemViewHolder(holder);
    }

    @Override
    public boolean isConvertable(View v) {
        return v.getTag() instanceof VideoFeedItemViewHolder;
    }

    /**
     * A side whose item is null has its image, texts and click handler cleared, so a recycled view
     * does not keep an earlier item on that side. The holder is taken from the item bound before.
     */
    private void setValueToItemViewHolder(VideoFeedItemViewHolder holder) {
        ThemesManager themes = activity.themesManager;
        String avatarUrl;

        // Example: item A was bound to holder H, and the list now recycles that row for item B. B
        // finds A on the left image view's tag and A.holder is H, so A.holder becomes null and a
        // late thumbnail for A no longer paints over B. If A has since moved to another holder,
        // the identity check leaves it alone.
        View owner = holder.getImageViewLeftAlbumArt();
        if (owner != null) {
            Object previous = owner.getTag();
            if (previous instanceof VideoFeedItem && ((VideoFeedItem) previous).holder == holder) {
                ((VideoFeedItem) previous).holder = null;
            }
            owner.setTag(this);
        }
        // Set after unlinking the earlier item, so only this item now writes into the row.
        this.holder = holder;

        // Nothing is set on the left side when the left item is null.
        if (leftItem != null) {

            if (holder.getImageViewLeftAlbumArt() != null) {
                avatarUrl = leftItem.getVideoImageUrl();
                String file = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(avatarUrl);
                // Only the cache is read here; a thumbnail still downloading shows defaultImage
                // until the callback replaces it.
                Drawable image = RadioactiveCacheManager.GetFileDrawable(file, true);

                if (image != null) {
                    holder.getImageViewLeftAlbumArt().setImageDrawable(image);
                } else {
                    holder.getImageViewLeftAlbumArt().setImageDrawable(defaultImage);
                }

                // The handler reads leftItem when tapped; the activity must be an XMainActivity,
                // or the casts inside throw ClassCastException.
                holder.getImageViewLeftAlbumArt().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((XMainActivity)activity).setIsVideoPlayed(true);

                        ((XMainActivity) activity).mDatalayer.push(GTMTags.createVideoSelectTags(leftItem.getVideoTitle()));
                        ((XMainActivity) activity).getKruxTracker().trackPageView("Videos", GTMTags.createVideoSelectBundles(leftItem.getVideoTitle()),null);
                        ((XMainActivity) activity).pushAdobeTag(GTMTags.createVideoSelectTags_Adobe(leftItem.getVideoTitle()));
                        // The Lotame step runs only when the activity has a client; a segment for
                        // the title is added, then bcpAsync is called.
                        CrowdControl ccHttp = null;
                        ccHttp = ((XMainActivity) activity).getLotameHTTP();
                        if(ccHttp!=null) {
                            ccHttp.add("seg", GTMTags.triggerVideoSelectTags_Lotame(leftItem.getVideoTitle()));
                            ccHttp.bcpAsync();
                        }

                        // Started only after all tracking calls, so each tap is recorded before
                        // the other app opens.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        String link = leftItem.getVideoLink();

                        i.setData(Uri.parse(link));
                        activity.startActivity(i);
                    }
                });
            }

            if (holder.getImageViewLeftDescBg() != null) {
                holder.getImageViewLeftDescBg().setImageDrawable(themes.getImageDrawable("shows__shade"));
            }

            if (holder.getTextViewLeftTitle() != null) {
                String videoTitle = leftItem.getVideoTitle();
                holder.getTextViewLeftTitle().setText(StringUtils.EmptyIfNull(videoTitle));
                themes.themeTextLabel(holder.getTextViewLeftTitle(), "lbl_common_text_white");
            }
            // A null description shows as an empty label, as with the title.
            if (holder.getTextViewLeftDesc() != null) {
                String description = leftItem.getVideoDescription();
                holder.getTextViewLeftDesc().setText(StringUtils.EmptyIfNull(description));
                themes.themeTextLabel(holder.getTextViewLeftDesc(), "lbl_common_text_white");
            }

            if (holder.getLeftItemView() != null) {
                holder.getLeftItemView().setBackgroundResource(R.layout.common_border);
            }
        }

        if (rightItem != null) {
            // The right side is bound the same way as the left, using rightItem and its own
            // subviews.
            if (holder.getImageViewRightAlbumArt() != null) {
                avatarUrl = rightItem.getVideoImageUrl();
                String file = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(avatarUrl);

                Drawable image = RadioactiveCacheManager.GetFileDrawable(file, true);

                if (image != null) {
                    holder.getImageViewRightAlbumArt().setImageDrawable(image);
                } else {
                    holder.getImageViewRightAlbumArt().setImageDrawable(defaultImage);
                }
                // Same sequence as the left handler, with the right video's title and link.
                holder.getImageViewRightAlbumArt().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((XMainActivity)activity).setIsVideoPlayed(true);

                        ((XMainActivity) activity).mDatalayer.push(GTMTags.createVideoSelectTags(rightItem.getVideoTitle()));
                        ((XMainActivity) activity).getKruxTracker().trackPageView("Videos", GTMTags.createVideoSelectBundles(rightItem.getVideoTitle()),null);
                        ((XMainActivity) activity).pushAdobeTag(GTMTags.createVideoSelectTags_Adobe(rightItem.getVideoTitle()));
                        CrowdControl ccHttp = null;
                        ccHttp = ((XMainActivity) activity).getLotameHTTP();

                        if(ccHttp!=null) {

                            ccHttp.add("seg", GTMTags.triggerVideoSelectTags_Lotame(rightItem.getVideoTitle()));
                            ccHttp.bcpAsync();
                        }

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        String link = rightItem.getVideoLink();
                        i.setData(Uri.parse(link));
                        activity.startActivity(i);
                    }
                });
            }

            if (holder.getImageViewRightDescBg() != null) {
                holder.getImageViewRightDescBg().setImageDrawable(themes.getImageDrawable("shows__shade"));
            }

            if (holder.getTextViewRightTitle() != null) {
                String videoTitle = rightItem.getVideoTitle();
                holder.getTextViewRightTitle().setText(StringUtils.EmptyIfNull(videoTitle));
                themes.themeTextLabel(holder.getTextViewRightTitle(), "lbl_common_text_white");
            }
            if (holder.getTextViewRightDesc() != null) {
                String description = rightItem.getVideoDescription();
                holder.getTextViewRightDesc().setText(StringUtils.EmptyIfNull(description));
                themes.themeTextLabel(holder.getTextViewRightDesc(), "lbl_common_text_white");
            }
            if (holder.getRightItemView() != null) {
                holder.getRightItemView().setBackgroundResource(R.layout.common_border);
            }
        } else {
            // Clears the image and click handler so a row recycled from a two-video row neither
            // shows nor opens the old right video.
            if (holder.getImageViewRightAlbumArt() != null) {
                holder.getImageViewRightAlbumArt().setImageDrawable(null);
                holder.getImageViewRightAlbumArt().setOnClickListener(null);
            }
            // Emptied for the same reason, so the old right video's texts do not remain.
            if (holder.getTextViewRightTitle() != null) {
                holder.getTextViewRightTitle().setText("");
            }
            if (holder.getTextViewRightDesc() != null) {
                holder.getTextViewRightDesc().setText("");
            }
        }
    }

    @Override
    public void RadioactiveService__onFileDownloadOperationCompleted(String url, boolean bCompletedWithError) {

        // A failed download changes nothing; the side keeps whatever image it shows.
        if (!bCompletedWithError) {
            // The match ignores case, and both sides are checked one after the other, so a URL
            // shared by both videos updates both images.
            if (leftItem != null && leftItemThumbnailUrl != null && leftItemThumbnailUrl.equalsIgnoreCase(url)) {
                String absoluteFileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(url);

                // The file is read again from the cache now that the download has stored it.
                Drawable img = RadioactiveCacheManager.GetFileDrawable(absoluteFileName, true);

                if (img != null) {
                    // No holder means this item is not on screen, or its row was taken by another
                    // item, so the result is dropped.
                    if (holder != null) {
                        holder.getImageViewLeftAlbumArt().setImageDrawable(img);
                    }
                } else {
                    if (holder != null) {
                        // The file could not be loaded even though the download succeeded, so the
                        // placeholder is shown.
                        holder.getImageViewLeftAlbumArt().setImageDrawable(defaultImage);
                    }
                }
            }

            // Same steps as the left side, for the right thumbnail URL.
            if (rightItem != null && rightItemThumbnailUrl != null && rightItemThumbnailUrl.equalsIgnoreCase(url)) {
                String absoluteFileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(url);

                Drawable img = RadioactiveCacheManager.GetFileDrawable(absoluteFileName, true);

                if (img != null) {
                    if (holder != null) {
                        holder.getImageViewRightAlbumArt().setImageDrawable(img);
                    }
                } else {
                    if (holder != null) {
                        holder.getImageViewRightAlbumArt().setImageDrawable(defaultImage);
                    }
                }
            }
        }
    }

    /**
     * This item has no use for the other service events, so their handlers do nothing.
     */
    @Override
    public void RadioactiveService__onServiceConnected() {
    }

    @Override
    public void RadioactiveService__onServiceDisconnected() {
    }

    @Override
    public void RadioactiveService__onStationChanged(Station station) {
    }

    @Override
    public void RadioactiveService__onStartPlayback(Station station) {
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
    public void RadioactiveService__onAudioStreamStart(boolean isAutoConnect, Station station) {
    }

    @Override
    public void RadioactiveService__onAudioStreamStop(boolean isStationChange, Station station, int listeningTimeinSecs) {
    }

    @Override
    public void RadioactiveService__onMusicBufferStatusUpdate(int totalDurationInSecs) {
    }

    @Override
    public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(int currentPositionInSecs) {
    }

    @Override
    public void RadioactiveService__onMusicTotalDurationUpdate(int totalDurationInSecs) {
    }

    @Override
    public void RadioactiveService__onMusicStatusUpdate(int statusId, String rawResponseOrError) {
    }

    @Override
    public void RadioactiveService__onSongUpdate(Song song) {
    }

    @Override
    public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult result) {
    }

    @Override
    public void RadioactiveService__onStopTimerActivated() {
    }
}
