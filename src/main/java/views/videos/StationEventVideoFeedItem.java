/*
 * Shows one station event video as a single list row with a banner image, a shade overlay, a title
 * and a description. createView inflates the row, looks up its four subviews by name into a holder
 * and stores the holder as the view's tag. convertView and isConvertable reuse that tag, so a
 * recycled row is refilled without further lookups. Both paths end in setValueToItemViewHolder,
 * which reads the banner only from the local cache and does not start a download.
 */
package views.videos;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import net.misalia.api.StationEventVideo;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewItem;
import views.listview.StationFeedItemViewHolder;

public class StationEventVideoFeedItem implements ListViewItem {
    /**
     * The video whose image and texts fill the row on every bind; it is read again each time a
     * view is created or converted.
     */
    public StationEventVideo item = null;
    private final RadioactiveActivity activity;

    public StationEventVideoFeedItem(RadioactiveActivity context, StationEventVideo item) {
        this.activity = context;
        this.item = item;
    }

    @Override
    public View createView() {
        LayoutInflater mInflate = LayoutInflater.from(activity);
        View view = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("station_feed_item"), null);

        StationFeedItemViewHolder holder = new StationFeedItemViewHolder();

        // A lookup that finds nothing leaves that holder slot null, and binding skips that slot.
        holder.setImageViewItemBanner(RadioactiveViewController.findImageViewByName(view, "station_feed__img_banner"));
        holder.setImageViewItemDescBg( RadioactiveViewController.findImageViewByName(view, "station_feed__desc_bg"));
        holder.setTextViewItemTitle(RadioactiveViewController.findTextViewByName(view, "station_feed__lbl_title"));
        holder.setTextViewItemDesc(RadioactiveViewController.findTextViewByName(view, "station_feed__lbl_description"));

        setValueToItemViewHolder(holder);
        // The tag is what convertView casts back and what isConvertable tests, so it must be set
        // for any view this item returns.
        view.setTag(holder);

        return view;
    }

    @Override
    public void convertView(View v) {
        StationFeedItemViewHolder holder = (StationFeedItemViewHolder) v.getTag();

        setValueToItemViewHolder(holder);
    }

    @Override
    public boolean isConvertable(View v) {
        // VideoFeedHeaderItem tags its rows with the same holder type, so a header row can be
        // refilled here as a video row and the reverse.
        return v.getTag() instanceof StationFeedItemViewHolder;
    }


    private void setValueToItemViewHolder(StationFeedItemViewHolder holder) {
        ThemesManager themes = activity.themesManager;

        Drawable defaultDrawable = themes.getImageDrawable("default__img_shows");

        if (holder.getImageViewItemBanner() != null) {
            String url = item.getVideoImageUrl();
            // The URL is mapped to a cache file path; if that file is missing or cannot be loaded,
            // the theme's default show image is used instead.
            String absPath = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(url);
            Drawable d = RadioactiveCacheManager.GetFileDrawable(absPath, true);

            if (d != null) {
                holder.getImageViewItemBanner().setImageDrawable(d);
            } else {
                holder.getImageViewItemBanner().setImageDrawable(defaultDrawable);
            }
        }

        if (holder.getImageViewItemDescBg() != null) {
            holder.getImageViewItemDescBg().setImageDrawable(themes.getImageDrawable("shows__shade"));
        }

        if (holder.getTextViewItemTitle() != null) {

            String title = item.getVideoTitle();

            // A null title becomes an empty string, so a recycled row never keeps the previous
            // item's text.
            holder.getTextViewItemTitle().setText(StringUtils.EmptyIfNull(title));
            themes.themeTextLabel(holder.getTextViewItemTitle(), "lbl_common_text_white");
        }

        if (holder.getTextViewItemDesc() != null) {
            String desc = item.getVideoDescription();
            holder.getTextViewItemDesc().setText(StringUtils.EmptyIfNull(desc));
            themes.themeTextLabel(holder.getTextViewItemDesc(), "lbl_common_text_white");
        }
    }
}
