/*
 * Keeps the views of one tweet row so a recycled row can be refilled without searching the layout
 * again. Each setter refuses null with IllegalArgumentException, then marks the view selected and
 * forces it visible. Each getter returns null until its setter has run, and TweetSearchResultItem
 * checks for that before binding.
 */
package views.twitterchat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * <p/>
 * Class that will hold instances of all UI element. This class avoids to do findviewbyid all time and
 * improves the ListView performance.
 *
 */
public class TweetSearchResultItemViewHolder {

    private ImageView img_result_profileImage;
    private TextView   lbl_result_username;
    private TextView        lbl_result_userScreenName;
    private TextView        lbl_result_userTweet;
    private TextView        lbl_result_date;
    private View view_post;

    /**
     * Returns the view stored by setImageViewProfileImage, or null before that setter has been
     * called.
     */
    public ImageView getImageViewProfileImage() {return img_result_profileImage;}

    public void setImageViewProfileImage(ImageView imageView) {
        if (imageView == null) {
            throw new IllegalArgumentException("cannot pass null param to view holder");
        }
        this.img_result_profileImage = imageView;
        // Selection and visibility are applied each time a view is stored. For a TextView set to
        // marquee ellipsizing, the selected state is what makes the text scroll.
        this.img_result_profileImage.setSelected(true);
        this.img_result_profileImage.setVisibility(View.VISIBLE);
    }

    public TextView getTextViewUsername() {
        return lbl_result_username;
    }

    /**
     * Rejects null before storing, so a layout without the name view fails when the row is built
     * and not later when text is set.
     */
    public void setTextViewUsername(TextView textView) {
        if (textView == null) {
            throw new IllegalArgumentException("cannot pass null param to view holder");
        }
        this.lbl_result_username = textView;
        this.lbl_result_username.setSelected(true);
        this.lbl_result_username.setVisibility(View.VISIBLE);
    }

    public TextView getTextViewUserScreenName() {
        return lbl_result_userScreenName;
    }

    public void setTextViewUserScreenName(TextView textView) {
        if (textView == null) {
            throw new IllegalArgumentException("cannot pass null param to view holder");
        }
        this.lbl_result_userScreenName = textView;
        this.lbl_result_userScreenName.setSelected(true);
        this.lbl_result_userScreenName.setVisibility(View.VISIBLE);
    }

    public TextView getTextViewUserTweet() {return lbl_result_userTweet;}
    public void setTextViewUserTweet(TextView textView) {
        if (textView == null) {
            throw new IllegalArgumentException("cannot pass null param to view holder");
        }
        this.lbl_result_userTweet = textView;
        this.lbl_result_userTweet.setSelected(true);
        this.lbl_result_userTweet.setVisibility(View.VISIBLE);
    }

    public TextView getTextViewDate() {return lbl_result_date;}
    public void setTextViewDate(TextView textView) {
        if (textView == null) {
            throw new IllegalArgumentException("cannot pass null param to view holder");
        }
        this.lbl_result_date = textView;
        this.lbl_result_date.setSelected(true);
        this.lbl_result_date.setVisibility(View.VISIBLE);
    }

    /**
     * The row's clickable container; TweetSearchResultItem attaches its open-post click listener
     * to this view.
     */
    public void setViewUserTweet(View view) {
        if (view == null) {
            throw new IllegalArgumentException("cannot pass null param to view holder");
        }
        this.view_post = view;
        this.view_post.setSelected(true);
        this.view_post.setVisibility(View.VISIBLE);
    }
    
    /**
     * Returns null until setViewUserTweet has run, in which case no click listener is attached.
     */
    public View getViewUserTweet() {
        return this.view_post;
    }

}
