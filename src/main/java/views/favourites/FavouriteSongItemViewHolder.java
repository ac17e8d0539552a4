/*
 * Holds the three child views of a favourite-song row, so a recycled row can be refilled without
 * searching its hierarchy again. Each setter throws IllegalArgumentException on null, then forces
 * its view to selected and visible whatever the layout declared. Each getter returns null until
 * its setter has run.
 */
package views.favourites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FavouriteSongItemViewHolder
{
	private ImageView img_albumArt;
	
	public ImageView getImageViewAlbumArt()
	{
		return img_albumArt;
	}
	
	public void setImageViewAlbumArt(ImageView imageView)
	{
		if (imageView == null)
			throw new IllegalArgumentException("cannot pass null params to view holder");
		
		this.img_albumArt = imageView;
		this.img_albumArt.setSelected(true);
		this.img_albumArt.setVisibility(View.VISIBLE);
	}	
	
	private TextView lbl_artistName;

	public TextView getTextViewArtistName()
	{
		return lbl_artistName;
	}
	
	public void setTextViewArtistName(TextView textView)
	{
		if (textView == null)
			throw new IllegalArgumentException("cannot pass null params to view holder");
		
		this.lbl_artistName = textView;
		this.lbl_artistName.setSelected(true);
		this.lbl_artistName.setVisibility(View.VISIBLE);
	}	
	
	private TextView lbl_trackTitle;
	
	public TextView getTextViewTrackTitle()
	{
		return lbl_trackTitle;
	}
	
	public void setTextViewTrackTitle(TextView textView)
	{
		if (textView == null)
			throw new IllegalArgumentException("cannot pass null params to view holder");
		
		this.lbl_trackTitle = textView;
		this.lbl_trackTitle.setSelected(true);
		this.lbl_trackTitle.setVisibility(View.VISIBLE);
	}
}
