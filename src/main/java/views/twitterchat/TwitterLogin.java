/*
 * List row that shows a themed login prompt and button and forwards each button click to every
 * registered TwitterLoginButtonListener. createView inflates the layout and stores a view holder
 * as the view's tag. convertView reuses a recycled view once isConvertable has confirmed its tag
 * is such a holder. Both paths fill the holder through setValueToItemViewHolder, which sets the
 * text, theme, button image and click listener.
 */
package views.twitterchat;

import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;

import views.listeners.TwitterLoginButtonListener;
import views.listview.ListViewItem;

public class TwitterLogin implements ListViewItem
{
	private final RadioactiveActivity activity;
	/**
	 * Listeners are called in the order they were added; a listener added twice is called twice
	 * per click.
	 */
	private ArrayList<TwitterLoginButtonListener> twitterLoginButtonListener =
			new ArrayList<TwitterLoginButtonListener>();		
	
	public TwitterLogin(RadioactiveActivity mainActivity)
	{
		this.activity = mainActivity;
	}
	
	public void addTwitterLoginButtonListener(TwitterLoginButtonListener listener) {
		twitterLoginButtonListener.add(listener);
	}
	
	public void removeTwitterLoginButtonListener(TwitterLoginButtonListener listener) {
		twitterLoginButtonListener.remove(listener);
	}
	
	private void notifyTwitterLoginButtonClicked() {		
		for(TwitterLoginButtonListener m_listener : twitterLoginButtonListener) {
			m_listener.TwitterLogin__onLoginButtonClicked();
		}		
	}

	@Override
	public View createView() {
				
		View commonTitleView = LayoutInflater.from(activity)
    			.inflate(RadioactiveApp.shared.getLayoutIdForName("login_twitter"), null);
		
		TwitterLoginViewHolder holder = new TwitterLoginViewHolder();
		holder.setTextViewTitle(
				RadioactiveViewController.findTextViewByName(commonTitleView, "post__lbl_login"));
		holder.setImageButtonLogin(
				RadioactiveViewController.findImageButtonByName(commonTitleView, "post__btn_login"));
		
		setValueToItemViewHolder(holder);
		
		commonTitleView.setTag(holder);
		
		return commonTitleView;
	}

	@Override
	public void convertView(View view) {
		
		// Relies on isConvertable having returned true for this view; any other tag type makes
		// this cast throw ClassCastException.
		TwitterLoginViewHolder holder = (TwitterLoginViewHolder) view.getTag();
		setValueToItemViewHolder(holder);
	}
	
	@Override
	public boolean isConvertable(View view) {
		
		return (view.getTag() instanceof TwitterLoginViewHolder);
	}
	
	/**
	 * Runs on every bind. Each view holder is checked for null before use, and setOnClickListener
	 * replaces the recycled button's earlier listener instead of adding another.
	 */
	private void setValueToItemViewHolder(TwitterLoginViewHolder holder) {
		
		ThemesManager themesManager = activity.themesManager;
		
		if(holder.getTextViewTitle() != null) {
			holder.getTextViewTitle().setText(
					themesManager.getText("lbl_login_twitter"));	
			
			themesManager.themeTextLabel(
					holder.getTextViewTitle(),
					"lbl_common_text_white");
		}	
		
		if(holder.getImageButtonLogin() != null) {
			
			holder.getImageButtonLogin().setImageDrawable(
				themesManager.getButtonDrawable("twitter__btn_login"));
			
			holder.getImageButtonLogin().setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {			
					//handle login steps
					notifyTwitterLoginButtonClicked();
				}				
			});
		}
	}
}
