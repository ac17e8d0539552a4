/*
 * Holds the title label and login button of a login row. Both setters reject null with
 * IllegalArgumentException, then mark the view selected and visible as they store it.
 */
package views.twitterchat;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class TwitterLoginViewHolder
{
	/**
	 * Null until its setter runs, which is why callers null-check the getters.
	 */
	private TextView lbl_title;
	private ImageButton btn_login;
	
	public TextView getTextViewTitle() {
		return lbl_title;
	}
	
	public void setTextViewTitle(TextView view) {
		
		if(view == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		
		this.lbl_title = view;
		lbl_title.setSelected(true);
		lbl_title.setVisibility(View.VISIBLE);
	}
	
	public ImageButton getImageButtonLogin() {
		return this.btn_login;
	}
	
	public void setImageButtonLogin(ImageButton button) {
		if(button == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		
		this.btn_login = button;
		btn_login.setSelected(true);
		btn_login.setVisibility(View.VISIBLE);
	}
}
