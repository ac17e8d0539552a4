/*
 * Renders one entertainment news entry as a list row. createView inflates the "station_feed_item"
 * layout, gathers its widgets into a StationFeedItemViewHolder stored as the view's tag, and fills
 * them. isConvertable and convertView let the adapter refill a recycled row that carries that
 * holder type instead of inflating a new one. Filling takes the thumbnail from the local file
 * cache, falling back to a themed default image. It also wires a click that opens the news URL in
 * an external viewer and pushes analytics events, or shows a toast when the URL is null or empty.
 */
package views.entertainmentnews;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.lotame.android.CrowdControl;

import net.misalia.XMainActivity;
import net.misalia.api.EntertainmentNews;
import net.misalia.gtm.GTMTags;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewItem;
import views.listview.StationFeedItemViewHolder;

public class EntertainmentNewsItem implements ListViewItem {

    private final RadioactiveActivity activity;
    private final EntertainmentNews item;

	public EntertainmentNewsItem(RadioactiveActivity activity,
			EntertainmentNews item) {
		
		this.activity = activity;
		this.item = item;
		
	}

	@Override
	public View createView() {
		
		LayoutInflater mInflate = LayoutInflater.from(activity);
	
		View view = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("station_feed_item"), null);
    	
    	StationFeedItemViewHolder holder = new StationFeedItemViewHolder();
    	holder.setImageViewItemBanner(RadioactiveViewController.findImageViewByName(view, "station_feed__img_banner"));
    	holder.setImageViewItemDescBg(RadioactiveViewController.findImageViewByName(view,"station_feed__desc_bg"));
    	holder.setTextViewItemTitle(RadioactiveViewController.findTextViewByName(view,"station_feed__lbl_title"));
    	holder.setTextViewItemDesc(RadioactiveViewController.findTextViewByName(view,"station_feed__lbl_description"));
    	holder.setItemView(RadioactiveViewController.findViewByName(view, "station_feed__item_layout"));
    	
    	// The holder is filled first and then set as the tag, because the tag is what
    	// isConvertable tests to decide whether the view can be recycled.
    	setValueToItemViewHolder(holder);
    	view.setTag(holder);
    	
    	return view;
	}

	@Override
	public void convertView(View view) {
		
		// The cast relies on isConvertable having returned true for this view; any other tag would
		// throw ClassCastException.
		StationFeedItemViewHolder holder = (StationFeedItemViewHolder)view.getTag();
		
    	setValueToItemViewHolder(holder);
    	
	}

	@Override
	public boolean isConvertable(View view) {
		
		return view.getTag() instanceof StationFeedItemViewHolder;
		
	}
	
	/**
	 * Every widget is null-checked and every field is rewritten on each call, so a recycled row
	 * never shows the previous item's image, text or click target.
	 */
	private void setValueToItemViewHolder(StationFeedItemViewHolder holder) {

		final ThemesManager manager = activity.themesManager; 
		Drawable defaultImage = manager.getImageDrawable("default__img_shows");
		if (holder.getImageViewItemBanner() != null){
			// The filename is derived from the thumbnail URL, so a null result means the file is
			// not cached yet and the default image is shown. The list controller calls
			// notifyDataSetChanged when the download completes, which rebinds the row and picks up
			// the cached file.
			Drawable img = RadioactiveCacheManager.GetFileDrawable(
					RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(
							item.getThumbnailUrl()), true
					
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
			holder.getTextViewItemTitle()
					.setText(StringUtils.EmptyIfNull(item.getTitle()));
			manager.themeTextLabel(holder.getTextViewItemTitle(),
					"lbl_common_text_white");

		}
		if (holder.getTextViewItemDesc() != null) {
			holder.getTextViewItemDesc()
					.setText(StringUtils.EmptyIfNull(item.getDescription()));
			manager.themeTextLabel(holder.getTextViewItemDesc(),
					"lbl_common_text_white");
		}
		if (holder.getItemView() != null) {
			// setOnClickListener replaces any earlier listener, so a recycled row opens the item
			// it is currently bound to.
			holder.getItemView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(!StringUtils.IsNullOrEmpty(item.getNewsUrl())){
						Intent webIntent = new Intent(Intent.ACTION_VIEW);
						webIntent.setData(Uri.parse(item.getNewsUrl()));
						// The analytics calls below cast the activity to XMainActivity, so this
						// row must only be hosted by that activity.
						activity.startActivity(webIntent);
						((XMainActivity)activity).mDatalayer.push(GTMTags.createEntertainmentNewsSelectTags(item.getTitle()));
						
						((XMainActivity)activity).getKruxTracker().trackPageView("Entertainment News", GTMTags.createEntertainmentNewsSelectBundles(item.getTitle()), null);
						((XMainActivity)activity).pushAdobeTag(GTMTags.createEntertainmentNewsSelectTags_Adobe(item.getTitle()));
						CrowdControl ccHttp = ((XMainActivity)activity).getLotameHTTP();
						// The Lotame client may be absent, in which case no segment is sent and
						// the other trackers still fire.
						if(ccHttp != null){
							ccHttp.add("seg", GTMTags.triggerEntertainmentNewsSelectTags_Lotame(item.getTitle()));
							ccHttp.bcpAsync();
						}
						
					}else{
						// The toast text comes from the theme's text table rather than a
						// hard-coded string.
						Toast.makeText(activity, activity.themesManager.getText("lbl_content_not_available"), Toast.LENGTH_SHORT).show();
					}
					
				}
			});
		}
		
	}

}
