/*
 * Renders one news section as a list row, using the same inflate, holder and tag pattern as the
 * news rows. It shows a banner image from the file cache with a themed default, a themed shade
 * background and a white-themed title. It attaches no click handler, and getSection exposes the
 * bound section to callers.
 */
package views.entertainmentnews;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import net.misalia.api.EntertainmentNewsSection;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewItem;

public class EntertainmentNewsSectionItem implements ListViewItem {

	
	private final RadioactiveActivity activity;
	private final EntertainmentNewsSection section;

	public EntertainmentNewsSectionItem(RadioactiveActivity activity,
			EntertainmentNewsSection section) {
		
		this.activity = activity;

		this.section = section;
	}

	@Override
	public View createView() {
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		
		 View view = inflater.inflate(RadioactiveApp.shared.getLayoutIdForName("entertainment_news_section_item"), null);
		 
		 EntertainmentNewsSectionItemViewHolder holder = new EntertainmentNewsSectionItemViewHolder();
		 holder.setImageViewItemBanner(
				 RadioactiveViewController.findImageViewByName(view, "news_section__img_banner")
				 );
		 holder.setImageViewItemDescBg(
				 RadioactiveViewController.findImageViewByName(view, "news_section__desc_bg")
				 );
		 holder.setTextViewItemTitle(
				 RadioactiveViewController.findTextViewByName(view, "news_section__lbl_title")
				 );
		 
		 // The holder is filled before it is set as the tag; isConvertable later identifies
		 // reusable views by that tag's type.
		 setValueToItemViewHolder(holder);
		 view.setTag(holder);
		 
		 
		 
		return view;
	}

	@Override
	public void convertView(View view) {
		
		// The cast is only valid after isConvertable has accepted this view.
		EntertainmentNewsSectionItemViewHolder holder = (EntertainmentNewsSectionItemViewHolder)view.getTag();
		setValueToItemViewHolder(holder);
		
	}

	@Override
	public boolean isConvertable(View view) {
		
		return view.getTag() instanceof EntertainmentNewsSectionItemViewHolder;
		
	}

	/**
	 * Each widget is null-checked and rewritten on every bind, so a recycled row loses the
	 * previous section's image and title.
	 */
	private void setValueToItemViewHolder(EntertainmentNewsSectionItemViewHolder holder) {
		
		final ThemesManager manager = activity.themesManager; 
		Drawable defaultImage = manager.getImageDrawable("default__img_shows");
		
		
		if (holder.getImageViewItemBanner() != null) {
			// The cache filename is derived from the section image URL; a null drawable means the
			// file is not cached, and the default image is shown instead.
			Drawable img = RadioactiveCacheManager.GetFileDrawable(
					RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(section.getImageUrl()), true
					
			);
			
			if (img != null) {
				
				holder.getImageViewItemBanner().setImageDrawable(img);
				
			} else {
				
				holder.getImageViewItemBanner().setImageDrawable(defaultImage);
				
			}
			
		}
		if (holder.getImageViewItemDescBg() != null) {
			
			holder.getImageViewItemDescBg().setImageDrawable(
					manager.getImageDrawable("shows__shade"));
			
		}
		if (holder.getTextViewItemTitle() != null) {
			
			holder.getTextViewItemTitle().setText(
					StringUtils.EmptyIfNull(section.getTitle()));
			manager.themeTextLabel(
					holder.getTextViewItemTitle(),
					"lbl_common_text_white");
			
		}
		
	}
	
	
	/**
	 * Returns the section this row was built for, unchanged since construction.
	 */
	public EntertainmentNewsSection getSection(){
		return section;
	}
}
