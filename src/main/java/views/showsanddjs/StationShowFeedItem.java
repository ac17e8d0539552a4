/*
 * Renders one radio show as a list row: createView inflates the row layout and keeps a view holder
 * in the view's tag, convertView refills a recycled view through that holder, and isConvertable
 * accepts only views tagged with such a holder. Both paths fill the row through
 * setValueToItemViewHolder, using the show's cached banner, title and description.
 */
package views.showsanddjs;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import net.misalia.api.RadioShow;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewItem;
import views.listview.StationFeedItemViewHolder;

public class StationShowFeedItem implements ListViewItem {
	
	private final RadioShow show;
	private final RadioactiveActivity activity;
	
	public StationShowFeedItem(RadioactiveActivity activity, RadioShow show){
		this.activity = activity;
		this.show = show;
	}

	@Override
	public View createView() {
		final LayoutInflater mInflate = LayoutInflater.from(activity);
		final View view = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("station_feed_item"), null);
		// Put holder to view for persistance
		final StationFeedItemViewHolder holder = new StationFeedItemViewHolder();
		holder.setImageViewItemBanner(RadioactiveViewController.findImageViewByName(view, "station_feed__img_banner"));
		holder.setImageViewItemDescBg(RadioactiveViewController.findImageViewByName(view, "station_feed__desc_bg"));
	    holder.setTextViewItemTitle(RadioactiveViewController.findTextViewByName(view, "station_feed__lbl_title"));
	    holder.setTextViewItemDesc(RadioactiveViewController.findTextViewByName(view, "station_feed__lbl_description"));
        setValueToItemViewHolder(holder);
		// The holder in the tag is what isConvertable checks and what convertView reuses to refill
		// this view for another show.
		view.setTag(holder);
		
		return view;
	}

	@Override
	public void convertView(View view) {
		final StationFeedItemViewHolder holder = (StationFeedItemViewHolder)view.getTag();
        setValueToItemViewHolder(holder);
	}

	@Override
	public boolean isConvertable(View view) {
		// convertView casts the tag without checking, so it should only be given views that pass
		// this test.
		return view.getTag() instanceof StationFeedItemViewHolder;
	}
	
	/**
	 * Each view is null-checked because the layout is looked up by name and may lack any of them;
	 * missing views are skipped.
	 */
	private void setValueToItemViewHolder(StationFeedItemViewHolder holder){
        final ThemesManager themesManager = activity.themesManager;
        Drawable defaultImage = themesManager.getImageDrawable("default__img_shows");
		
		if(holder.getImageViewItemBanner()!=null){
            // The banner is read only from the cache, with no download started here; until the
            // file is cached and decodes, the theme's default shows image is used.
            Drawable img = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(show.getBannerUrl()), true);
            if (img!=null) {
                holder.getImageViewItemBanner().setImageDrawable(img);
            } else {
                holder.getImageViewItemBanner().setImageDrawable(defaultImage);
            }
        }

        if(holder.getImageViewItemDescBg()!=null){
        	holder.getImageViewItemDescBg().setImageDrawable(themesManager.getImageDrawable("shows__shade"));
        }
        
        if(holder.getTextViewItemTitle()!=null){
        	// A null title or description becomes empty text, so a recycled row does not keep the
        	// previous show's text.
        	holder.getTextViewItemTitle().setText(StringUtils.EmptyIfNull(show.getTitle()));      
			themesManager.themeTextLabel(holder.getTextViewItemTitle(), "lbl_common_text_white");
		}
        if(holder.getTextViewItemDesc()!=null){
        	holder.getTextViewItemDesc().setText(StringUtils.EmptyIfNull(show.getDescription()));
			themesManager.themeTextLabel(holder.getTextViewItemDesc(), "lbl_common_text_white");
		}
	}

	public RadioShow getShow() {
		return this.show;
	}
}
