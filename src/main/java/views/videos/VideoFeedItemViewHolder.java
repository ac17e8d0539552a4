/*
 * Keeps the widgets of one list row that shows two video cards side by side, a left one and a
 * right one. Each card has a title label, an album-art image, a description background image, a
 * description label and the card's root view. Row code fills the holder through the setters and
 * later reads the same widgets back through the getters. Every setter rejects null with an
 * IllegalArgumentException, then stores the widget, marks it selected and makes it visible, so
 * assigning a widget also reveals it.
 */
package views.videos;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class VideoFeedItemViewHolder {
    //left video feeds card
    private TextView lbl_item_leftTitle = null;
    /**
     * Left card widgets; each stays null until its setter runs, so a getter called before then
     * returns null.
     */
    private ImageView img_item_leftAlbumArt = null;
    private ImageView img_item_leftDescBg = null;
    private TextView lbl_item_leftDesc = null;
    private View view_item_left = null;

    //right video feeds card
    private TextView lbl_item_rightTitle = null;
    /**
     * Right card widgets, under the same rule as the left ones: null until their setter is called.
     */
    private ImageView img_item_rightAlbumArt = null;
    private ImageView img_item_rightDescBg = null;
    private TextView lbl_item_rightDesc = null;
    private View view_item_right = null;

    /**
     * Returns whatever was last stored, or null if setImageViewLeftAlbumArt has not been called
     * yet.
     */
    public ImageView getImageViewLeftAlbumArt() {
        return img_item_leftAlbumArt;
    }

    /**
     * The null check comes first, so a rejected call leaves the previously stored widget and its
     * state untouched.
     */
    public void setImageViewLeftAlbumArt(ImageView albumArtImage) {
        if ( ( albumArtImage == null ) ) throw new IllegalArgumentException("cannot pass null params to view holder");
        this.img_item_leftAlbumArt = albumArtImage;
        // setSelected(true) puts the widget in the selected state, which selector drawables and
        // marquee-ellipsized text react to; it stays selected until something clears it.
        this.img_item_leftAlbumArt.setSelected(true);
        this.img_item_leftAlbumArt.setVisibility(View.VISIBLE);
    }

    public ImageView getImageViewRightAlbumArt() {
        return img_item_rightAlbumArt;
    }

    /**
     * Same contract as the left album-art setter: null is rejected before anything is stored or
     * changed.
     */
    public void setImageViewRightAlbumArt(ImageView albumArtImage) {
        if ( ( albumArtImage == null ) ) throw new IllegalArgumentException("cannot pass null params to view holder");
        this.img_item_rightAlbumArt = albumArtImage;
        this.img_item_rightAlbumArt.setSelected(true);
        this.img_item_rightAlbumArt.setVisibility(View.VISIBLE);
    }

    public ImageView getImageViewLeftDescBg() {
        return img_item_leftDescBg;
    }

    /**
     * Stores the left description background under the shared reject-null, select and show rule.
     */
    public void setImageViewLeftDescBg(ImageView imgDescBg) {
        if ( ( imgDescBg == null ) ) throw new IllegalArgumentException("cannot pass null params to view holder");
        this.img_item_leftDescBg = imgDescBg;
        this.img_item_leftDescBg.setSelected(true);
        this.img_item_leftDescBg.setVisibility(View.VISIBLE);
    }

    public ImageView getImageViewRightDescBg() {
        return img_item_rightDescBg;
    }

    public void setImageViewRightDescBg(ImageView imgDescBg) {
        if ( ( imgDescBg == null ) ) throw new IllegalArgumentException("cannot pass null params to view holder");
        this.img_item_rightDescBg = imgDescBg;
        this.img_item_rightDescBg.setSelected(true);
        this.img_item_rightDescBg.setVisibility(View.VISIBLE);
    }

    public TextView getTextViewLeftDesc() {
        return lbl_item_leftDesc;
    }

    /**
     * Stores the left description label; like every setter here it also makes the label visible
     * and selected.
     */
    public void setTextViewLeftDesc(TextView channelDescription) {
        if ( ( channelDescription == null ) ) throw new IllegalArgumentException("cannot pass null params to view holder");
        this.lbl_item_leftDesc = channelDescription;
        this.lbl_item_leftDesc.setSelected(true);
        this.lbl_item_leftDesc.setVisibility(View.VISIBLE);
    }

    public TextView getTextViewRightDesc() {
        return lbl_item_rightDesc;
    }

    public void setTextViewRightDesc(TextView channelDescription) {
        if ( ( channelDescription == null ) ) throw new IllegalArgumentException("cannot pass null params to view holder");
        this.lbl_item_rightDesc = channelDescription;
        this.lbl_item_rightDesc.setSelected(true);
        this.lbl_item_rightDesc.setVisibility(View.VISIBLE);
    }

    public TextView getTextViewLeftTitle() {
        return lbl_item_leftTitle;
    }

    /**
     * Stores the left title label; passing null throws and keeps any earlier label in place.
     */
    public void setTextViewLeftTitle(TextView channelName) {
        if ( ( channelName == null ) ) throw new IllegalArgumentException("cannot pass null params to view holder");
        this.lbl_item_leftTitle = channelName;
        this.lbl_item_leftTitle.setSelected(true);
        this.lbl_item_leftTitle.setVisibility(View.VISIBLE);
    }

    public TextView getTextViewRightTitle() {
        return lbl_item_rightTitle;
    }

    public void setTextViewRightTitle(TextView channelName) {
        if ( ( channelName == null ) ) throw new IllegalArgumentException("cannot pass null params to view holder");
        this.lbl_item_rightTitle = channelName;
        this.lbl_item_rightTitle.setSelected(true);
        this.lbl_item_rightTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Root view of the left card; null until setViewLeftItem has stored one.
     */
    public View getLeftItemView() {
        return view_item_left;
    }

    /**
     * The setter's name differs from its getter getLeftItemView, but both work on the same field.
     */
    public void setViewLeftItem(View item_left) {
        if ( ( item_left == null ) ) throw new IllegalArgumentException("cannot pass null params to view holder");
        this.view_item_left = item_left;
        this.view_item_left.setSelected(true);
        this.view_item_left.setVisibility(View.VISIBLE);
    }

    public View getRightItemView() {
        return view_item_right;
    }

    /**
     * Stores the right card's root view and shows it; null is rejected like in the other setters.
     */
    public void setViewRightItem(View item_right) {
        if ( ( item_right == null ) ) throw new IllegalArgumentException("cannot pass null params to view holder");
        this.view_item_right = item_right;
        this.view_item_right.setSelected(true);
        this.view_item_right.setVisibility(View.VISIBLE);
    }
}
