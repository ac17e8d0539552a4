/*
 * Builds and rebinds a list row that shows two ads side by side, each as a cached screenshot with
 * a shaded text caption. createView inflates the "missed_obleno_item" layout, gathers its views
 * into a VideoFeedItemViewHolder stored as the view's tag, and binds it. convertView rebinds such
 * a tagged view for this item, and isConvertable tells the list which recycled views qualify.
 * Clicking an ad image passes that side's OblenoItem to every registered MissedOblenoItemListener.
 */
package views.obleno;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import net.misalia.R;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

import views.listeners.MissedOblenoItemListener;
import views.listview.ListViewItem;
import views.videos.VideoFeedItemViewHolder;

/**
 * One list row holding two missed ads side by side; either side may be null and is then left
 * empty.
 */
public class MissedOblenoItem implements ListViewItem
{
	/**
	 * A plain list. Registering the same listener twice delivers each click twice, and each remove
	 * call takes out one occurrence.
	 */
	private final ArrayList<MissedOblenoItemListener> missedOblenoItemListener = new ArrayList<MissedOblenoItemListener>(); 
	
	private final RadioactiveActivity activity;
	
	private final OblenoItem leftItem;
	private final OblenoItem rightItem;
	
	public MissedOblenoItem(RadioactiveActivity activity, OblenoItem leftItem, OblenoItem rightItem)
	{
		this.activity = activity;
		this.leftItem = leftItem;
		this.rightItem = rightItem;
	}
	
	public void addMissedOblenoItemListener(MissedOblenoItemListener listener)
	{
		missedOblenoItemListener.add(listener);
	}
	
	public void removeMissedOblenoItemListener(MissedOblenoItemListener listener)
	{
		missedOblenoItemListener.remove(listener);
	}
	
	/**
	 * Listeners are called in the order they were added.
	 */
	private void notifyOnMissedOblenoItemClick(OblenoItem clickedItem)
	{
		for (MissedOblenoItemListener m_listener : missedOblenoItemListener) 
		{
			m_listener.MissedOblenoItem__onItemClicked(clickedItem);
		}
	}
	
	public View createView() 
	{
		LayoutInflater mInflate = LayoutInflater.from(activity);
		
		View view = mInflate.inflate(RadioactiveApp.shared.getLayoutIdForName("missed_obleno_item"), null);
		VideoFeedItemViewHolder holder = new VideoFeedItemViewHolder();
		holder.setImageViewLeftAlbumArt(RadioactiveViewController.findImageViewByName(view,"missed_obleno__img_leftImage"));
		holder.setImageViewLeftDescBg(RadioactiveViewController.findImageViewByName(view,"missed_obleno__img_leftBg"));
		holder.setTextViewLeftDesc(RadioactiveViewController.findTextViewByName(view,"missed_obleno__lbl_leftDescription"));
		holder.setViewLeftItem(RadioactiveViewController.findViewByName(view, "missed_obleno__left"));
		
		holder.setImageViewRightAlbumArt(RadioactiveViewController.findImageViewByName(view,"missed_obleno__img_rightImage"));
		holder.setImageViewRightDescBg(RadioactiveViewController.findImageViewByName(view,"missed_obleno__img_rightBg"));
		holder.setTextViewRightDesc(RadioactiveViewController.findTextViewByName(view,"missed_obleno__lbl_rightDescription"));
		holder.setViewRightItem(RadioactiveViewController.findViewByName(view, "missed_obleno__right"));
		
		// The tag is the only link convertView and isConvertable have to these views, so a view
		// without this tag cannot be reused for a row.
		setValueToItemViewHolder(holder);		
		view.setTag(holder);
		
		return view;
	}
	
	public void convertView(View view) 
	{
		// Precondition: isConvertable(view) is true. Any other tag makes this cast throw
		// ClassCastException.
		VideoFeedItemViewHolder holder = (VideoFeedItemViewHolder)  view.getTag();
		setValueToItemViewHolder(holder);
	}
	
	public boolean isConvertable(View view) 
	{
		return view.getTag() instanceof VideoFeedItemViewHolder;
	}
	
	/**
	 * Each side is bound on its own. A null leftItem skips every left-side step. A null rightItem
	 * resets only the right image, its click listener and the right text.
	 */
	private void setValueToItemViewHolder(VideoFeedItemViewHolder holder)
	{
		ThemesManager themesManager = activity.themesManager;
		
		Drawable defaultImage = themesManager.getImageDrawable("default__img_bg");
		
		// With a null item that side's image, text and click listener are cleared.
		if(leftItem != null)
		{
			if(holder.getImageViewLeftAlbumArt()!= null)
			{
				// The image is the file that GetAbsoluteFilenameFromUrl maps the ad URL to, which
				// is where AMPOblenoViewWebClient writes page screenshots. When GetFileDrawable
				// returns null, the theme's "default__img_bg" is shown instead.
				String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(leftItem.getAdsUrl());
				
				Drawable img = RadioactiveCacheManager.GetFileDrawable(fileName,true);
				if (img != null)
				{
					holder.getImageViewLeftAlbumArt().setImageDrawable(img);
				}
				else
				{
					holder.getImageViewLeftAlbumArt().setImageDrawable(defaultImage);
				}


				// The listener is set again on every bind, so a recycled view reports the item of
				// the MissedOblenoItem that bound it last, not the one it was first built for.
				holder.getImageViewLeftAlbumArt().setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						notifyOnMissedOblenoItemClick(leftItem);
					}
				});
			}

			if(holder.getImageViewLeftDescBg() != null)
			{
				holder.getImageViewLeftDescBg().setImageDrawable(themesManager.getImageDrawable("shows__shade"));
			}

			if(holder.getTextViewLeftDesc() != null)
			{
				holder.getTextViewLeftDesc().setText(StringUtils.EmptyIfNull(leftItem.getAdsText()));
				themesManager.themeTextLabel(holder.getTextViewLeftDesc(), "lbl_common_text_white");
			}

			if(holder.getLeftItemView() != null)
			{
				holder.getLeftItemView().setBackgroundResource(R.layout.common_border);
			}
		}
		if(rightItem != null)
		{
			if(holder.getImageViewRightAlbumArt() != null)
			{
				String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(rightItem.getAdsUrl());
				
				Drawable img = RadioactiveCacheManager.GetFileDrawable(fileName,true);
				if (img != null)
				{
					holder.getImageViewRightAlbumArt().setImageDrawable(img);
				}
				else
				{
					holder.getImageViewRightAlbumArt().setImageDrawable(defaultImage);
				}

				holder.getImageViewRightAlbumArt().setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						notifyOnMissedOblenoItemClick(rightItem);
					}
				});
			}
			
			if(holder.getImageViewRightDescBg() != null)
			{
				holder.getImageViewRightDescBg().setImageDrawable(themesManager.getImageDrawable("shows__shade"));
			}
			
			if(holder.getTextViewRightDesc() != null)
			{
				holder.getTextViewRightDesc().setText(StringUtils.EmptyIfNull(rightItem.getAdsText()));
				themesManager.themeTextLabel(holder.getTextViewRightDesc(), "lbl_common_text_white");
			}
			
			if(holder.getRightItemView() != null)
			{
				holder.getRightItemView().setBackgroundResource(R.layout.common_border);
			}
		}
		else
		{
			// Clearing the drawable and the listener stops a recycled view from showing or
			// reporting the right-hand ad of an earlier row.
			if(holder.getImageViewRightAlbumArt() != null)
			{
				holder.getImageViewRightAlbumArt().setImageDrawable(null);
				holder.getImageViewRightAlbumArt().setOnClickListener(null);
			}
			if(holder.getTextViewRightDesc() != null)
			{
				holder.getTextViewRightDesc().setText("");
			}
		}
	}
}
