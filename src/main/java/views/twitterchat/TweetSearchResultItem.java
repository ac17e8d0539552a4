/*
 * Builds and fills one list row for a tweet held as a twitter4j Status. createView inflates the
 * layout by name, collects its child views into a TweetSearchResultItemViewHolder and stores the
 * holder as the view's tag. convertView refills a recycled row through that same holder.
 * setValueToItemViewHolder copies the profile image, date, names and text into the holder's views
 * and adds a click that opens the post's URL through an ACTION_VIEW intent.
 */
package views.twitterchat;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import net.misalia.XApplication;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.DataUtils;
import sg.vallavio.utils.StringUtils;

import twitter4j.Status;

import views.listview.ListViewItem;

/**
* Determines how to display list item
*
*/
public class TweetSearchResultItem implements ListViewItem {
    private final RadioactiveActivity activity;
    /**
     * The tweet shown by this row; it never changes and is read again on every refill.
     */
    private final Status status;

    public TweetSearchResultItem(RadioactiveActivity activity, final Status status) {

        this.activity   = activity;
        this.status     = status;
    }

    @Override
    public View createView() {

        //inflate main view
        LayoutInflater mInflate = LayoutInflater.from(activity);
        // The layout is resolved by name at runtime. With no parent passed, the root's layout_*
        // attributes are not applied during inflation.
        View view = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("twitter_result_item"), null);

        //set view holder
        TweetSearchResultItemViewHolder holder = new TweetSearchResultItemViewHolder();

        // Every lookup goes through a holder setter, which throws IllegalArgumentException when
        // the layout has no view of that name, so a missing view fails here and not during
        // binding.
        holder.setViewUserTweet(RadioactiveViewController.findViewByName(view, "twitter_result__item_layout"));
        holder.setImageViewProfileImage(RadioactiveViewController.findImageViewByName(view, "twitter_result__img_user"));
        holder.setTextViewDate(RadioactiveViewController.findTextViewByName(view, "twitter_result__lbl_date"));
        holder.setTextViewUsername(RadioactiveViewController.findTextViewByName(view, "twitter_result__lbl_username"));
        holder.setTextViewUserScreenName(RadioactiveViewController.findTextViewByName(view, "twitter_result__lbl_screenname"));
        holder.setTextViewUserTweet(RadioactiveViewController.findTextViewByName(view, "twitter_result__lbl_tweet"));

        //update the view holder with new data
        setValueToItemViewHolder(holder);

        // The tag is what convertView reads and what isConvertable checks.
        view.setTag(holder);

        return view;
    }

    @Override
    public void convertView(View view) {
        // Expects a view produced by createView; isConvertable is the check for that.
        TweetSearchResultItemViewHolder holder = (TweetSearchResultItemViewHolder) view.getTag();
        setValueToItemViewHolder(holder);
    }

    @Override
    public boolean isConvertable(View view) {
        return view.getTag() instanceof TweetSearchResultItemViewHolder;
    }

    private void setValueToItemViewHolder(TweetSearchResultItemViewHolder holder) {
            ThemesManager themesManager = activity.themesManager;

            

            if(holder.getImageViewProfileImage() != null) {
                // The profile image is only read from the cache; when it is not cached yet, the
                // image view is cleared.
                String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(status.getUser().getBiggerProfileImageURL());

                Drawable img = RadioactiveCacheManager.GetFileDrawable(fileName, true);
                if (img != null) {
                    holder.getImageViewProfileImage().setImageDrawable(img);
                } else {
                    // Cleared explicitly so a recycled row does not keep the previous tweet's
                    // picture.
                    holder.getImageViewProfileImage().setImageDrawable(null);
                }
            }

            if(holder.getTextViewDate() != null) {
                // Date.toString gives text such as "Tue Mar 05 14:30:00 GMT 2019". Cutting at GMT
                // shows "Tue Mar 05 14:30:00 ", which drops both the zone and the year. Text
                // without GMT is shown whole.
                String date = status.getCreatedAt().toString();
                if (!StringUtils.IsNullOrEmpty(date)) {
                    if(date.contains("GMT")) {
                        int indexTo = date.indexOf("GMT");
                        String newDate = date.substring(0, indexTo);
                        if(!StringUtils.IsNullOrEmpty(newDate)) {
                            holder.getTextViewDate().setText(newDate);
                            themesManager.themeTextLabel(holder.getTextViewDate(), "lbl_common_text_white");
                        }
                    } else {
                        holder.getTextViewDate().setText(StringUtils.EmptyIfNull(date));
                        themesManager.themeTextLabel(holder.getTextViewDate(), "lbl_common_text_white");
                    }
                }
            }

            if(holder.getTextViewUsername() != null) {
                holder.getTextViewUsername().setText(StringUtils.EmptyIfNull(status.getUser().getName()));
                themesManager.themeTextLabel(holder.getTextViewUsername(), "lbl_common_text_white");
            }

            if(holder.getTextViewUserScreenName() != null) {
                String screenName = status.getUser().getScreenName();
                if (!StringUtils.IsNullOrEmpty(screenName)) {
                    // The screen name gets an @ prefix. An empty name clears the label and leaves
                    // it unthemed.
                    holder.getTextViewUserScreenName().setText("@" + screenName);
                    themesManager.themeTextLabel(holder.getTextViewUserScreenName(), "lbl_common_text_white");
                } else {
                    holder.getTextViewUserScreenName().setText("");
                }
            }

            if(holder.getTextViewUserTweet() != null) {
                // The text goes through Html.fromHtml, so entities such as &amp; are decoded and
                // tags are rendered.
                holder.getTextViewUserTweet().setText(Html.fromHtml(StringUtils.EmptyIfNull(status.getText())));
                themesManager.themeTextLabel(holder.getTextViewUserTweet(), "lbl_common_text_white");
            }
            
            if(holder.getViewUserTweet() != null) {
                // Each bind sets a new listener that replaces the old one, so a recycled row opens
                // the tweet it currently shows.
                holder.getViewUserTweet().setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if(status != null) {
                            // Both ids are turned into strings and default to empty. The URL is
                            // built only when the emptiness check on the two passes.
                            String userId = StringUtils.EmptyIfNull( DataUtils.getStringValue(status.getUser().getId()));
                            String statusId = StringUtils.EmptyIfNull( DataUtils.getStringValue(status.getId()));
                            if (!StringUtils.IsNullOrEmpty(userId, statusId)) {
                                // The template from XApplication holds {USERID} and {STATUSID}
                                // placeholders; with userId 42 and statusId 7, those values go in
                                // their places.
                                String gotoURL = XApplication.shared.getSpecificPostUrl().replace("{USERID}", userId).replace("{STATUSID}", statusId);
                                Intent webIntent = new Intent( Intent.ACTION_VIEW );
                                webIntent.setData( Uri.parse( gotoURL ) );
                                activity.startActivity(webIntent);
                            }
                        }
                    }
                });
            }
            
        
    }


    /**
     * @return the status
     */
    public Status getStatus() {
        return status;
    }

}
