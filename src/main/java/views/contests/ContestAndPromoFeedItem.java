/*
 * Shows one contest or promo entry as a row in a list, reusing the station feed row layout and its
 * holder. createView inflates the layout, finds the banner, shade, title and description views by
 * name, stores them in a StationFeedItemViewHolder kept as the view's tag, and fills them.
 * convertView refills a recycled row from that tag, and isConvertable tells the list whether a
 * recycled view carries such a holder. Both paths share setValueToItemViewHolder, so a row looks
 * the same whether new or reused.
 */
package views.contests;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import net.misalia.api.ContestAndPromo;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewItem;
import views.listview.StationFeedItemViewHolder;

/**
 * Decorator to display ContestAndPromo items in a list. It reuses the "station_feed_item" layout and
 * StationFeedItemViewHolder for visualisation.
 */
public class ContestAndPromoFeedItem implements ListViewItem {

    /**
     * Supplies the inflater context in createView and the themes manager used for images and text
     * styles on every bind.
     */
    private RadioactiveActivity activity;
    private ContestAndPromo item;

    public ContestAndPromoFeedItem(RadioactiveActivity activity, ContestAndPromo item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public View createView() {
        LayoutInflater mInflate = LayoutInflater.from(activity);
        // Inflated with no parent, so the list decides the row's layout parameters when it
        // attaches it.
        View view = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("station_feed_item"), null);
        StationFeedItemViewHolder holder = new StationFeedItemViewHolder();
        holder.setImageViewItemBanner(RadioactiveViewController.findImageViewByName(view, "station_feed__img_banner"));
        holder.setImageViewItemDescBg(RadioactiveViewController.findImageViewByName(view, "station_feed__desc_bg"));

        holder.setTextViewItemTitle(RadioactiveViewController.findTextViewByName(view, "station_feed__lbl_title"));
        holder.setTextViewItemDesc(RadioactiveViewController.findTextViewByName(view, "station_feed__lbl_description"));

        // The holder is filled before it is stored as the tag, so the returned view is complete at
        // once.
        setValueToItemViewHolder(holder);

        // Keeping the holder on the view lets convertView reuse it without finding the child views
        // by name again.
        view.setTag(holder);

        return view;

    }

    @Override
    public void convertView(View convertView) {
        // The cast holds only when the list has checked isConvertable on this view first.
        StationFeedItemViewHolder holder = (StationFeedItemViewHolder) convertView.getTag();
        setValueToItemViewHolder(holder);
    }

    @Override
    public boolean isConvertable(View view) {
        // A null tag or a holder of another type gives false, so the list builds a fresh view
        // instead.
        return view.getTag() instanceof StationFeedItemViewHolder;
    }

    private void setValueToItemViewHolder(StationFeedItemViewHolder holder) {
        final ThemesManager themesManager = activity.themesManager;
        // Looked up on every bind, and used only when no cached banner file exists.
        final Drawable defaultImageDrawable = themesManager.getImageDrawable("default__img_shows");
        // Each child view is set only when the holder has it, so a layout without one of them
        // still binds.
        if (holder.getImageViewItemBanner() != null) {
            Drawable drawable = RadioactiveCacheManager
                    .GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(item.getImageUrl()), true);
            if (drawable != null) {
                holder.getImageViewItemBanner().setImageDrawable(drawable);
            } else {
                holder.getImageViewItemBanner().setImageDrawable(defaultImageDrawable);
            }
        }

        if (holder.getImageViewItemDescBg() != null) {
            holder.getImageViewItemDescBg().setImageDrawable(themesManager.getImageDrawable("shows__shade"));
        }

        if (holder.getTextViewItemTitle() != null) {
            // A null title or description shows as empty text, and both labels get the same white
            // text style.
            holder.getTextViewItemTitle().setText(StringUtils.EmptyIfNull(item.getTitle()));
            themesManager.themeTextLabel(holder.getTextViewItemTitle(), "lbl_common_text_white");
        }

        if (holder.getTextViewItemDesc() != null) {
            holder.getTextViewItemDesc().setText(StringUtils.EmptyIfNull(item.getDescription()));
            themesManager.themeTextLabel(holder.getTextViewItemDesc(), "lbl_common_text_white");
        }
    }

    public ContestAndPromo getItem() {
        return item;
    }

}
