/*
 * Shows a share dialog with three buttons that send the current station and song as a Facebook
 * feed post, an email or a Twitter status. setSharingItem must be called before a tap for anything
 * to be shared, and onClick routes each button. After any button, onClick dismisses the hosting
 * dialog if one was given. For Facebook, a session that is not open first triggers a login prompt,
 * and publishFeedDialog runs once the session opens. toShare marks a Facebook share as pending
 * until it is published or the login is cancelled.
 */
package views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.Arrays;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.app.sharing.ShareAPI;
import sg.vallavio.app.sharing.SharedItem;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

public class SharingDialogViewController extends RadioactiveViewController{
	
	private SharedItem sharingItem = null;
	
	private Dialog dialog = null;
	
	private boolean toShare = false;
	
	public SharingDialogViewController(RadioactiveActivity context, Dialog dialog) {
		
		// The sharing_dialog layout is inflated with no parent and passed to the base controller,
		// which the findImageButtonByName calls below then search.
		super("sharing", context, LayoutInflater.from(context).inflate(RadioactiveApp.shared.getLayoutIdForName("sharing_dialog"), null), null);

		this.dialog = dialog;
		
		btn_facebook = findImageButtonByName("sharing__btn_facebook");
		btn_email = findImageButtonByName("sharing__btn_email");
		btn_twitter = findImageButtonByName("sharing__btn_twitter");
		
		// Registers this controller as the click listener for all three buttons, so onClick
		// receives each tap.
		this.setOnClickListener(new View[] { btn_facebook,btn_email, btn_twitter });
	}
	
	
	@Override
	public void applyTheme() {
		super.applyTheme();
		
		ThemesManager themesManager = mainActivity.themesManager;

		btn_facebook.setImageDrawable(themesManager.getImageDrawable("sharing__btn_facebook"));
		btn_email.setImageDrawable(themesManager.getImageDrawable("btn__contact_mail"));
		btn_twitter.setImageDrawable(themesManager.getImageDrawable("sharing__btn_twitter"));
	}
	
	
	// UI elements
	private final ImageButton btn_facebook;
	private final ImageButton btn_email;
	private final ImageButton btn_twitter;
	// End UI elements
	
	
  // UI Callbacks
    @Override
    public void onClick(View v) {
    	
		if(v == btn_facebook){
			
			if(sharingItem != null){
				
				// Set before the session check and left true when there is no active session at
				// all, so isToShare then reports a pending share even though nothing happens.
				toShare = true;
				
				if (Session.getActiveSession() != null) {
					
					if (Session.getActiveSession().isOpened()) {
						publishFeedDialog();
					} else {
						// The prompt is built on the activity, not on the sharing dialog, so it
						// stays up after the sharing dialog is dismissed at the end of this
						// method.
						AlertDialog.Builder ad = new AlertDialog.Builder(mainActivity);
						ad.setMessage(mainActivity.themesManager.getText("common_msg_requires_login"));
						ad.setCancelable(true);
						ad.setNegativeButton(mainActivity.themesManager.getText("common_btn_cancel"),new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								Toast.makeText(mainActivity,mainActivity.themesManager.getText("common_msg_user_cancel_login"), Toast.LENGTH_SHORT).show();
								toShare = false;
							}
						});

						ad.setPositiveButton(mainActivity.themesManager.getText("common_btn_ok"),new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								// Asks for the user_birthday permission and publishes only when
								// the callback sees an opened session; on a failed login nothing
								// is posted and toShare stays true.
								Session.openActiveSession(mainActivity, true,Arrays.asList(new String[] { "user_birthday" }),new Session.StatusCallback() {
									@Override
									public void call(Session session,SessionState state, Exception exception) {
										if (session.isOpened()) {
											publishFeedDialog();
										}
									}
								});
							}
						});

						ad.show();
					}
				}
			}
			
		}else if(v == btn_email){
			
			if(sharingItem != null){
				mainActivity.contentSharer.doShareEmail(sharingItem);
			}
			
		}else if(v == btn_twitter){
			
			if(sharingItem != null){
				mainActivity.contentSharer.doPostStatus(ShareAPI.TWITTER, sharingItem, true);
			}
			
		}
		
		// Runs after every branch, including a tap ignored for lack of a sharing item, so the
		// hosting dialog closes on any button.
		if(dialog != null){
			dialog.dismiss();
		}
    }

	
    /**
     * Replaces any earlier item, so later taps share this station and song.
     */
    public void setSharingItem(Station currentStation, Song shareItem){
    	SharedItem _sharingItem = new SharedItem(currentStation, shareItem);
    	this.sharingItem = _sharingItem;
    }


	 /*Facebook posting*/
	public void publishFeedDialog() {
		Bundle params = new Bundle();
		params.putString("name", sharingItem.station.name);
		params.putString("caption", sharingItem.fb_caption(mainActivity.themesManager));
	    params.putString("description", sharingItem.fb_status(mainActivity.themesManager));
	    params.putString("link", sharingItem.fb_homepage_url(mainActivity.themesManager));
	    params.putString("picture", !StringUtils.IsNullOrEmpty(sharingItem.song.cover_url) ? sharingItem.song.cover_url : sharingItem.station.logoUrl);
	    WebDialog feedDialog = (
	            new WebDialog.FeedDialogBuilder(mainActivity,Session.getActiveSession(),params))
	            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

				@Override
	                public void onComplete(Bundle values,FacebookException error) {
	                    // A completion with no error but no post_id gets the same cancelled
	                    // message as an explicit cancel exception.
	                    if (error == null) {
	                    	final String postId = values.getString("post_id");
	                    	
	                        if (postId != null) {
	                        	Toast.makeText(mainActivity,mainActivity.themesManager.getText("lbl_thanks_sharing"), Toast.LENGTH_SHORT).show();
	                        } else {
	                        	Toast.makeText(mainActivity.getApplicationContext(), mainActivity.themesManager.getText("lbl_publish_cancelled"), Toast.LENGTH_SHORT).show();
	                        }
	                    } else if (error instanceof FacebookOperationCanceledException) {
	                        // Operation cancelled
	                        Toast.makeText(mainActivity.getApplicationContext(), mainActivity.themesManager.getText("lbl_publish_cancelled"), Toast.LENGTH_SHORT).show();
	                    } else {
	                        // Any other error
	                        Toast.makeText(mainActivity.getApplicationContext(), mainActivity.themesManager.getText("lbl_publish_error"), Toast.LENGTH_SHORT).show();
	                    }
	                }

	            }).build();
	    feedDialog.show();
	    // Cleared as soon as the web dialog is shown, not when it completes, so isToShare is
	    // already false while the feed dialog is still open.
	    toShare = false;
	}
	
	public boolean isToShare(){
		return toShare;
	}	
}
