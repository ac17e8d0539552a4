/*
 * Provides a list row that shows a banner with a shaded background and a title, following the
 * list's create-or-recycle protocol. createView inflates the layout, gathers its views into a
 * PodcastsBannerViewHolder stored as the view's tag, and fills it. convertView takes the holder
 * back from a tagged view and refills it, and isConvertable tells the list which views it may
 * reuse.
 */
package views.podcasts;

import android.view.LayoutInflater;
import android.view.View;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;

import views.listview.ListViewItem;

public class PodcastsBannerView implements ListViewItem {

  final private RadioactiveActivity activity;
  private String title;
  private String bannerUrl;

  public PodcastsBannerView(final RadioactiveActivity mainActivity, final String title, final String bannerUrl) {
    this.activity = mainActivity;
    this.title = title;
    this.bannerUrl = bannerUrl;
  }

  @Override
  public View createView() {
    final LayoutInflater mInflater = LayoutInflater.from(activity);
    final View view = mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("podcast_banner"), null);

    final PodcastsBannerViewHolder holder = new PodcastsBannerViewHolder();

    // The holder's setters throw IllegalArgumentException if any of these views is missing from
    // the layout, so such a layout fails here.
    holder.setImageViewBannerAlbumArt(RadioactiveViewController.findImageViewByName(view, "podcast_banner__img_albumart"));

    holder.setImageViewBannerBackground(RadioactiveViewController.findImageViewByName(view, "podcast_banner__img_background"));

    holder.setTextViewBannerTitle(RadioactiveViewController.findTextViewByName(view, "podcast_banner__lbl_title"));

    holder.setTextViewBannerDescription(RadioactiveViewController.findTextViewByName(view, "podcast_banner__lbl_description"));

    setValueToItemViewHolder(holder);

    view.setTag(holder);

    return view;
  }

  @Override
  public void convertView(final View view) {
    final PodcastsBannerViewHolder holder = (PodcastsBannerViewHolder) view.getTag();

    setValueToItemViewHolder(holder);
  }

  @Override
  public boolean isConvertable(final View view) {
    // Only views whose tag is a PodcastsBannerViewHolder are accepted, because convertView casts
    // the tag to that type.
    return view.getTag() instanceof PodcastsBannerViewHolder;
  }

  private void setValueToItemViewHolder(final PodcastsBannerViewHolder holder) {
    final ThemesManager themesManager = activity.themesManager;

    holder.getImageViewBannerAlbumArt();

    // bg
    if (holder.getImageViewBannerBackground() != null) {
      holder.getImageViewBannerBackground().setImageDrawable(themesManager.getImageDrawable("podcast__shade"));
    }

    if (holder.getTextViewBannerTitle() != null) {
      holder.getTextViewBannerTitle().setText(title);
      themesManager.themeTextLabel(holder.getTextViewBannerTitle(), "lbl_common_text_white");
    }

    if (holder.getTextViewBannerDescription() != null) {
      // The description is always cleared, so a recycled view never keeps earlier text.
      holder.getTextViewBannerDescription().setText("");
      themesManager.themeTextLabel(holder.getTextViewBannerDescription(), "lbl_common_text_white");
    }
  }

}
