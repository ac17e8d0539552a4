package views.onair;

import android.view.View;
import android.widget.TextView;

/**
 * Holds the four labels of a meta_info row so a recycled row can be rebound without looking up
 * views again.
 */
public class MetaInfoViewHolder {
	
	private TextView lbl_currentProgramTitle;
	private TextView lbl_currentProgramName;
	private TextView lbl_artistName;
	private TextView lbl_songTitle;
	

	/**
	 * @return the textView
	 */
	public TextView getTextViewCurrentProgramTitle() {
		return this.lbl_currentProgramTitle;
	}

	/**
	 * @param textView the textView to set
	 */
	public void setTextViewCurrentProgramTitle(final TextView textView) {
		// Every setter rejects null, so each getter returns either null (never set) or a real
		// view.
		if (textView == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		else
		{
			this.lbl_currentProgramTitle = textView;
			// Selection is needed for a single-line marquee to scroll without focus.
			this.lbl_currentProgramTitle.setSelected(true); //enable marquee without have to touch
			// Forced visible in case the layout hides the label by default.
			this.lbl_currentProgramTitle.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * @return the textView
	 */
	public TextView getTextViewCurrentProgramName() {
		return this.lbl_currentProgramName;
	}

	/**
	 * @param textView the textView to set
	 */
	public void setTextViewCurrentProgramName(final TextView textView) {
		if (textView == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		else
		{
			this.lbl_currentProgramName = textView;
			this.lbl_currentProgramName.setSelected(true); //enable marquee without have to touch
			this.lbl_currentProgramName.setVisibility(View.VISIBLE);
		}
	}
	
	 
	/**
	 * @return the textView
	 */
	public TextView getTextViewArtistName() {
		return this.lbl_artistName;
	}

	/**
	 * @param textView the textView to set
	 */
	public void setTextViewArtistName(final TextView textView) {
		if (textView == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		else
		{
			this.lbl_artistName = textView;
			this.lbl_artistName.setSelected(true); //enable marquee without have to touch
			this.lbl_artistName.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * @return the textView
	 */
	public TextView getTextViewSongTitle() {
		return this.lbl_songTitle;
	}

	/**
	 * @param textView the textView to set
	 */
	public void setTextViewSongTitle(final TextView textView) {
		if (textView == null) {
			throw new IllegalArgumentException("cannot pass null params to image view holder");
		}
		else
		{
			this.lbl_songTitle = textView;
			this.lbl_songTitle.setSelected(true); //enable marquee without have to touch
			this.lbl_songTitle.setVisibility(View.VISIBLE);
		}
	}
	
}
