/*
 * Supplies one list row per podcast category: a title and a frame holding a tappable view for each
 * of the category's items. createView inflates the layout and stores a
 * PodcastCategoryFrameViewHolder as the view's tag. convertView reuses that holder when the list
 * recycles a view, and both methods rebind through setValueToItemViewHolder. A tap on an item is
 * passed with that item to every registered listener.
 */
package views.podcasts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.misalia.api.StationPodcastCategory;
import net.misalia.api.StationPodcastCategoryItem;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;

import views.listeners.PodcastCategoryItemListener;
import views.listview.ListViewItem;
import views.listview.StationFeedItemViewHolder;

public class PodcastCategoryFrame implements ListViewItem {

	private RadioactiveActivity  		activity 	= null; 
	private StationPodcastCategory   category = null;
	/**
	 * Listeners are called in registration order; a listener added twice is notified twice.
	 */
	private ArrayList<PodcastCategoryItemListener>  podcastCategoryItemListener = new ArrayList<PodcastCategoryItemListener>();
	

	public PodcastCategoryFrame( RadioactiveActivity _activity,
			StationPodcastCategory _category) {
		activity = _activity;
		category = _category;
	}

	public void addPodcastCategoryItemListener( PodcastCategoryItemListener listener) {
		podcastCategoryItemListener.add(listener);
	}
	public void removePodcastCategoryItemListener( PodcastCategoryItemListener listener) {
		podcastCategoryItemListener.remove(listener);
	}
	private void notifyPodcastCategoryItemListener(StationPodcastCategoryItem selectedItem) {
		for (PodcastCategoryItemListener m_listener : this.podcastCategoryItemListener) {
			m_listener.PodcastCategoryItem__onItemClicked(selectedItem);
		}
	}
	@Override
	public View createView() {
		LayoutInflater mInflate = LayoutInflater.from(activity);
		// The holder setters throw IllegalArgumentException if either name lookup returns null, so
		// the layout must contain both named views.
		View view = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("podcast_category_layout"), null); 

		PodcastCategoryFrameViewHolder holder = new PodcastCategoryFrameViewHolder();
		holder.setTextViewCategoryTitle(RadioactiveViewController.findTextViewByName(view ,"podcast_category__lbl_title"));
		holder.setViewFrame(RadioactiveViewController.findViewByName(view ,"podcast_category__frame"));
		
		setValueToItemViewHolder(holder);
		view.setTag(holder);
		return view;
		
	}
	
	@Override
	public void convertView(View view) {
		// Relies on the view having passed isConvertable, so the tag cast holds.
		PodcastCategoryFrameViewHolder holder = (PodcastCategoryFrameViewHolder)view.getTag();
		setValueToItemViewHolder(holder);
		
	}

	/**
	 * Holders created here are PodcastCategoryFrameViewHolder, so this check matches only this
	 * class's own views.
	 */
	@Override
	public boolean isConvertable(View view) {
		return view.getTag() instanceof PodcastCategoryFrameViewHolder;
	}

	/**
	 * The frame is cleared before item views are appended, so calling this again on the same
	 * holder does not duplicate the category's items.
	 */
	private void setValueToItemViewHolder(PodcastCategoryFrameViewHolder holder)
	{
		ThemesManager themesManager = activity.themesManager;
		
		if(holder.getTextViewCategoryTitle() != null)
		{   
			holder.getTextViewCategoryTitle().setText(category.getCategoryTitle());
			themesManager.themeTextLabel(holder.getTextViewCategoryTitle(), "lbl_common_text_white");
		}

		if(holder.getViewFrame() != null)
		{
			((ViewGroup)holder.getViewFrame()).removeAllViews();
			// Fresh item controllers are built on every bind, and each click listener captures its
			// own item, so a tap reports that item. A category with no items leaves the frame
			// empty.
			for (final StationPodcastCategoryItem item : category.getCategoryItems()) {
				PodcastCategoryItemViewController itemView = new PodcastCategoryItemViewController(activity, item);
				itemView.controllerView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						notifyPodcastCategoryItemListener(item);
						
					}
				});
				((ViewGroup)holder.getViewFrame()).addView(itemView.controllerView);
			}
		}  

	}


}
