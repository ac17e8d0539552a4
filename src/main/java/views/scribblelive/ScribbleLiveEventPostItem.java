/*
 * Renders one live-blog post as a list row. createView inflates the row, finds the profile image,
 * date, username and post text views, stores them in a holder set as the view's tag, then binds
 * the post. convertView binds a recycled row through that same tag. setValueToItemViewHolder fills
 * each view only when the holder found it: a cached creator thumbnail with a themed default, a
 * formatted timestamp parsed from the date string, and HTML-rendered content, with a white label
 * theme on each text.
 */
package views.scribblelive;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewItem;

/**
 * View wrapper for the ScribbleLiveEventPost data model.
 */
public class ScribbleLiveEventPostItem implements ListViewItem {
	private final RadioactiveActivity mainActivity;
	private final ScribbleLiveEventPost post;
	/**
	 * With no locale or time zone given, SimpleDateFormat uses the device defaults for both.
	 */
	private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

	public ScribbleLiveEventPostItem(RadioactiveActivity activity, ScribbleLiveEventPost post) {
		this.mainActivity = activity;
		this.post = post;
	}

	@Override
	public View createView() {
		final LayoutInflater mInflate = LayoutInflater.from(mainActivity);
		// Passing null as parent inflates the row without attaching it, leaving the caller to
		// place the returned view.
		final View view = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("scribblelive_post_item"), null);
		final ScibbleLiveEventPostItemViewHolder holder = new ScibbleLiveEventPostItemViewHolder();

		holder.setImageViewProfileImage(RadioactiveViewController.findImageViewByName(view, "scribblelive_post__img_user"));
		holder.setTextViewDate(RadioactiveViewController.findTextViewByName(view,"scribblelive_post__lbl_date"));
		holder.setTextViewUsername(RadioactiveViewController.findTextViewByName(view,"scribblelive_post__lbl_username"));
		holder.setTextViewUserPost(RadioactiveViewController.findTextViewByName(view,"scribblelive_post__lbl_post"));
		
		setValueToItemViewHolder(holder);
		view.setTag(holder);
		return view;
	}

	@Override
	public void convertView(View view) {
		// Expects a view that isConvertable accepted; any other tag type makes this cast throw
		// ClassCastException.
		final ScibbleLiveEventPostItemViewHolder holder = (ScibbleLiveEventPostItemViewHolder) view.getTag();
		setValueToItemViewHolder(holder);
	}

	@Override
	public boolean isConvertable(View view) {
		// instanceof is false for a null tag, so rows without a holder are rejected.
		return view.getTag() instanceof ScibbleLiveEventPostItemViewHolder;
	}

	private void setValueToItemViewHolder(ScibbleLiveEventPostItemViewHolder holder) {
		final ThemesManager themesManager = mainActivity.themesManager;

		final Drawable defaultImage = themesManager.getImageDrawable("default__profileimg");

		// Every branch sets a drawable, so a recycled row never keeps a previous post's avatar.
		if(holder.getImageViewProfileImage() != null) {
			final String thumbnailUrl = post.getPostCreatorThumbnail();
			if(!StringUtils.IsNullOrEmpty(thumbnailUrl)) {
				final String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(thumbnailUrl);
				final Drawable img = RadioactiveCacheManager.GetFileDrawable(fileName, true);

				if(img != null) {
					holder.getImageViewProfileImage().setImageDrawable(img);
				} else {
					holder.getImageViewProfileImage().setImageDrawable(defaultImage);
				}
			} else {
				holder.getImageViewProfileImage().setImageDrawable(defaultImage);
			}
		}

		if(holder.getTextViewDate() != null) {
			String unixEpoch = post.getPostDate();
			// When the date is null or empty the label is left untouched, so a recycled row keeps
			// its earlier text.
			if(!StringUtils.IsNullOrEmpty(unixEpoch)) {
				// Extract the epoch milliseconds after "(", up to any timezone offset
				int start = unixEpoch.indexOf("(") + 1;
				int end = start;
				// One leading minus is kept, so instants before 1970 parse as negative
				// milliseconds.
				if(end < unixEpoch.length() && unixEpoch.charAt(end) == '-') end++;
				while(end < unixEpoch.length() && Character.isDigit(unixEpoch.charAt(end))) end++;
				String formatEpoch = unixEpoch.substring(start, end);
				// If no digits follow start, formatEpoch is empty and Long.parseLong throws
				// NumberFormatException.
				Date epoch = new Date(Long.parseLong(formatEpoch));
				
				holder.getTextViewDate().setText(df.format(epoch).toString());
				themesManager.themeTextLabel(holder.getTextViewDate(), "lbl_common_text_white");
			}
		}
		
		if(holder.getTextViewUsername() != null) {
			holder.getTextViewUsername().setText(StringUtils.EmptyIfNull(post.getPostCreatorName()));
			themesManager.themeTextLabel(holder.getTextViewUsername(), "lbl_common_text_white");
		}
		
		if(holder.getTextViewUserPost() != null) {
			// Html.fromHtml turns tags into styled spans and decodes entities; null content
			// becomes an empty string first.
			holder.getTextViewUserPost().setText(Html.fromHtml(StringUtils.EmptyIfNull(post.getPostContent())));
			themesManager.themeTextLabel(holder.getTextViewUserPost(), "lbl_common_text_white");
		}
		
	}

}
