/*
 * Shows the header row for a section of station event videos, using the same layout and holder
 * type as a single video row. The banner comes from the section thumbnail found in the local
 * cache, the title from the section title, and the description is always emptied. The sublist of
 * videos passed in is kept only for getListOfVideos and plays no part in drawing the row. Views
 * are created, tagged and recycled the same way as in StationEventVideoFeedItem, so either class
 * can convert a row made by the other.
 */
package views.videos;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import net.misalia.api.StationEventVideo;
import net.misalia.api.StationEventVideoSection;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewItem;
import views.listview.StationFeedItemViewHolder;

public class VideoFeedHeaderItem implements ListViewItem {

    /**
     * Supplies the thumbnail URL and the title on every bind.
     */
    private StationEventVideoSection section;
    private RadioactiveActivity activity;
    /**
     * Held as the constructor's reference and handed back unchanged by getListOfVideos.
     */
    private ArrayList<StationEventVideo> listOfVideos;

    public VideoFeedHeaderItem(RadioactiveActivity context, StationEventVideoSection section, ArrayList<StationEventVideo> SubList) {
        this.activity = context;
        this.section = section;
        this.listOfVideos = SubList;
    }

    @Override
    public View createView() {

        LayoutInflater mInflate = LayoutInflater.from(activity);
        View view = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("station_feed_item"), null);

        StationFeedItemViewHolder holder = new StationFeedItemViewHolder();

        holder.setImageViewItemBanner(RadioactiveViewController.findImageViewByName(view, "station_feed__img_banner"));
        holder.setImageViewItemDescBg( RadioactiveViewController.findImageViewByName(view, "station_feed__desc_bg"));
        holder.setTextViewItemTitle(RadioactiveViewController.findTextViewByName(view, "station_feed__lbl_title"));
        holder.setTextViewItemDesc(RadioactiveViewController.findTextViewByName(view, "station_feed__lbl_description"));

        setValueToItemViewHolder(holder);
        // convertView depends on this tag; without it the cast there would fail on a view made
        // here.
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

        // True for rows made by StationEventVideoFeedItem too, since both tag with
        // StationFeedItemViewHolder.
        return v.getTag() instanceof StationFeedItemViewHolder;
    }

    private void setValueToItemViewHolder(StationFeedItemViewHolder holder) {
        ThemesManager themes = activity.themesManager;

        Drawable defaultDrawable = themes.getImageDrawable("default__img_shows");

        // Only the local cache is read; if the thumbnail file is not there yet, the default show
        // image is shown and stays until the row is bound again.
        if (holder.getImageViewItemBanner() != null) {
            String url = section.getSectionThumbnailUrl();

            String absPath = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(url);
            Drawable d = RadioactiveCacheManager.GetFileDrawable(absPath, true);

            if (d != null) {
                holder.getImageViewItemBanner().setImageDrawable(d);
            } else {
                holder.getImageViewItemBanner().setImageDrawable(defaultDrawable);
            }
        }

        if (holder.getImageViewItemDescBg() != null) {
            // The shade image is set again on every bind, so a converted row always gets it.
            holder.getImageViewItemDescBg().setImageDrawable(themes.getImageDrawable("shows__shade"));
        }

        if (holder.getTextViewItemTitle() != null) {

            String title = section.getSectionTitle();

            // A null section title shows as an empty label.
            holder.getTextViewItemTitle().setText(StringUtils.EmptyIfNull(title));
            themes.themeTextLabel(holder.getTextViewItemTitle(), "lbl_common_text_white");
        }

        if (holder.getTextViewItemDesc() != null) {
            // A section has no description, so the label is set to an empty string; a row recycled
            // from a video item would otherwise keep that video's description.
            String desc = "";
            holder.getTextViewItemDesc().setText(StringUtils.EmptyIfNull(desc));
            themes.themeTextLabel(holder.getTextViewItemDesc(), "lbl_common_text_white");
        }
    }

    public ArrayList<StationEventVideo> getListOfVideos() {
        // Not read by this class; it lets other code get back the videos grouped under this
        // header.
        return listOfVideos;
    }
}
