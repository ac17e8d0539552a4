/*
 * Holds the views of a two-sided list row, one left ad and one right ad, so a reused row can be
 * rebound without searching its view tree again. Each side has five slots: album art image,
 * description background image, description text, title text and the enclosing item view. Every
 * setter rejects null with IllegalArgumentException, stores the view, and then marks it selected
 * and VISIBLE. Assigning a view therefore also overrides any visibility it had in the layout.
 * Getters return null for any slot whose setter was never called.
 */
package views.obleno;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MissedOblenoItemViewHolder 
{
	/**
	 * Every field stays null until its setter runs; no constructor fills them.
	 */
	private ImageView img_item_leftAlbumArt;
	private ImageView img_item_rightAlbumArt;
	
	private ImageView img_item_leftDescBg;
	private ImageView img_item_rightDescBg;
	
	private TextView lbl_item_leftDesc;
	private TextView lbl_item_rightDesc;
	
	private TextView lbl_item_leftTitle;
	private TextView lbl_item_rightTitle;
	
	private View view_item_left;
	private View view_item_right;
	
	public ImageView getImageViewLeftAlbumArt()
	{
		return img_item_leftAlbumArt;
	}
	
	public void setImageViewLeftAlbumArt(ImageView imageView)
	{
		// Because null is rejected here, a getter returns null only for a slot that was never set.
		if (imageView == null)
		{
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		
		img_item_leftAlbumArt = imageView;
		// setSelected(true) puts the view in its selected state, which selector drawables and
		// marquee-scrolling TextViews respond to.
		img_item_leftAlbumArt.setSelected(true);
		img_item_leftAlbumArt.setVisibility(View.VISIBLE);
	}
	
	public ImageView getImageViewRightAlbumArt()
	{
		return img_item_rightAlbumArt;
	}
	
	public void setImageViewRightAlbumArt(ImageView imageView)
	{
		if (imageView == null)
		{
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		
		img_item_rightAlbumArt = imageView;
		img_item_rightAlbumArt.setSelected(true);
		img_item_rightAlbumArt.setVisibility(View.VISIBLE);
	}
	
	public ImageView getImageViewLeftDescBg()
	{
		return img_item_leftDescBg;
	}
	
	public void setImageViewLeftDescBg(ImageView imageView)
	{
		if (imageView == null)
		{
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		
		img_item_leftDescBg = imageView;
		img_item_leftDescBg.setSelected(true);
		img_item_leftDescBg.setVisibility(View.VISIBLE);
	}
	
	public ImageView getImageViewRightDescBg()
	{
		return img_item_rightDescBg;
	}
	
	public void setImageViewRightDescBg(ImageView imageView)
	{
		if (imageView == null)
		{
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		
		img_item_rightDescBg = imageView;
		img_item_rightDescBg.setSelected(true);
		img_item_rightDescBg.setVisibility(View.VISIBLE);
	}
	
	public TextView getTextViewLeftDesc()
	{
		return lbl_item_leftDesc;
	}
	
	public void setTextViewLeftDesc(TextView textView)
	{
		if (textView == null)
		{
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		
		lbl_item_leftDesc = textView;
		lbl_item_leftDesc.setSelected(true);
		lbl_item_leftDesc.setVisibility(View.VISIBLE);
	}
	
	public TextView getTextViewRightDesc()
	{
		return lbl_item_rightDesc;
	}
	
	public void setTextViewRightDesc(TextView textView)
	{
		if (textView == null)
		{
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		
		lbl_item_rightDesc = textView;
		lbl_item_rightDesc.setSelected(true);
		lbl_item_rightDesc.setVisibility(View.VISIBLE);
	}
	
	public TextView getTextViewLeftTitle()
	{
		return lbl_item_leftTitle;
	}
	
	/**
	 * The title setters are never called by MissedOblenoItem, so there its title getters return
	 * null.
	 */
	public void setTextViewLeftTitle(TextView textView)
	{
		if (textView == null)
		{
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		
		lbl_item_leftTitle = textView;
		lbl_item_leftTitle.setSelected(true);
		lbl_item_leftTitle.setVisibility(View.VISIBLE);
	}
	
	public TextView getTextViewRightTitle()
	{
		return lbl_item_rightTitle;
	}
	
	public void setTextViewRightTitle(TextView textView)
	{
		if (textView == null)
		{
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		
		lbl_item_rightTitle = textView;
		lbl_item_rightTitle.setSelected(true);
		lbl_item_rightTitle.setVisibility(View.VISIBLE);
	}
	
	public View getLeftItemView()
	{
		return view_item_left;
	}
	
	/**
	 * This setter is named setViewLeftItem, but the view is read back through getLeftItemView. The
	 * pair holds the left container of the row.
	 */
	public void setViewLeftItem(View view)
	{
		if (view == null)
		{
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		
		view_item_left = view;
		view_item_left.setSelected(true);
		view_item_left.setVisibility(View.VISIBLE);
	}
	
	public View getRightItemView()
	{
		return view_item_right;
	}
	
	public void setViewRightItem(View view)
	{
		if (view == null)
		{
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		
		view_item_right = view;
		view_item_right.setSelected(true);
		view_item_right.setVisibility(View.VISIBLE);
	}
}
