/*
 * Holds the four views of a banner row so that recycled rows need no repeated lookups. Each setter
 * rejects null with IllegalArgumentException, stores the view, marks it selected and makes it
 * visible; each getter returns null for a view not yet set.
 */
package views.podcasts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PodcastsBannerViewHolder {

  private ImageView img_banner_albumArt;
  private ImageView img_banner_background;
  private TextView lbl_banner_title;
  private TextView lbl_banner_desc;

  public ImageView getImageViewBannerAlbumArt() {
    return img_banner_albumArt;
  }

  public void setImageViewBannerAlbumArt(final ImageView imageView) {

    // Rejecting null here makes a layout without this view fail while the row is being created,
    // not later when the view is used.
    if (imageView == null) {
      throw new IllegalArgumentException("cannot pass null param to view holder");
    }
    this.img_banner_albumArt = imageView;
    // The selected state is what lets a TextView with marquee ellipsizing scroll; every setter
    // applies it.
    this.img_banner_albumArt.setSelected(true);
    this.img_banner_albumArt.setVisibility(View.VISIBLE);
  }

  public ImageView getImageViewBannerBackground() {
    return img_banner_background;
  }

  public void setImageViewBannerBackground(final ImageView imageView) {

    if (imageView == null) {
      throw new IllegalArgumentException("cannot pass null param to view holder");
    }
    this.img_banner_background = imageView;
    this.img_banner_background.setSelected(true);
    this.img_banner_background.setVisibility(View.VISIBLE);
  }

  public TextView getTextViewBannerTitle() {
    return lbl_banner_title;
  }

  public void setTextViewBannerTitle(final TextView textView) {

    if (textView == null) {
      throw new IllegalArgumentException("cannot pass null param to view holder");
    }
    this.lbl_banner_title = textView;
    this.lbl_banner_title.setSelected(true);
    this.lbl_banner_title.setVisibility(View.VISIBLE);
  }

  public TextView getTextViewBannerDescription() {
    return lbl_banner_desc;
  }

  public void setTextViewBannerDescription(final TextView textView) {

    if (textView == null) {
      throw new IllegalArgumentException("cannot pass null param to view holder");
    }
    this.lbl_banner_desc = textView;
    this.lbl_banner_desc.setSelected(true);
    this.lbl_banner_desc.setVisibility(View.VISIBLE);
  }

}
