/*
 * Renders a text box with cancel and submit buttons that posts the typed message to the station's
 * Facebook group feed. On submit, the text is trimmed and checked: empty text shows a toast, and
 * text equal to the last posted message, ignoring case, is ignored. The submit handler then walks
 * the Facebook SDK session. An open session with publish_actions posts at once, an open session
 * without it asks for that permission first, and a closed session asks the user to log in. The
 * message travels in the statusToPost field to postMessageToGroupWall, which may run later from a
 * callback and records it in lastFBStatusToGroup. toPost is set when a submit starts and cleared
 * when a post attempt ends or the login is declined.
 */
package views.onair;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;

import net.misalia.XApplication;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewItem;

public class FacebookPosting implements ListViewItem {

	/*
	 * ============================================================================
	 * PROPERTIES
	 * ============================================================================
	 */

	/**
	 * last FB status posted to group (avoid dup posting)
	 */
	private String lastFBStatusToGroup = null;

	/**
	 * FB status to post
	 */
	private String statusToPost = null;

	/**
	 * post flag to FB group
	 */
	private boolean toPost = false;

	/*
	 * ============================================================================
	 * CONSTRUCTOR
	 * ============================================================================
	 */

	public FacebookPosting(RadioactiveActivity activity) {
		this.activity = activity;
	}

	/*
	 * ============================================================================
	 * PROPERTIES
	 * ============================================================================
	 */

	/**
	 * Activity context
	 */
	private final RadioactiveActivity activity;

	/*
	 * ============================================================================
	 * ListViewItem Members
	 * ============================================================================
	 */

	@Override
	public View createView() {
		View view = LayoutInflater.from(activity).inflate(RadioactiveApp.shared.getLayoutIdForName("facebook_posting"), null);
		FacebookPostingViewHolder holder = new FacebookPostingViewHolder();

		holder.setEditTextPostMsg((EditText) RadioactiveViewController.findViewByName(view, "facebook_posting__txt_msg"));
		holder.setImageButtonCancel(RadioactiveViewController.findImageButtonByName(view, "facebook_posting__btn_cancel"));
		holder.setImageButtonSubmit(RadioactiveViewController.findImageButtonByName(view, "facebook_posting__btn_submit"));
		setValueToItemViewHolder(holder);

		view.setTag(holder);

		return view;
	}

	@Override
	public void convertView(View convertView) {

		FacebookPostingViewHolder holder = (FacebookPostingViewHolder) convertView.getTag();

		setValueToItemViewHolder(holder);
	}

	@Override
	public boolean isConvertable(View convertView) {
		return (convertView.getTag() instanceof FacebookPostingViewHolder);
	}

	/*
	 * ============================================================================
	 * Helper Methods
	 * ============================================================================
	 */

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setValueToItemViewHolder(final FacebookPostingViewHolder holder) {
		if (holder.getEditTextPostMsg() != null) {
			// setBackground exists only from Jelly Bean (API 16) onward; older versions need
			// setBackgroundDrawable, which is why the method carries @TargetApi.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				holder.getEditTextPostMsg().setBackgroundDrawable(activity.themesManager.getImageDrawable("fb__textbox"));
			}
			else {
				holder.getEditTextPostMsg().setBackground(activity.themesManager.getImageDrawable("fb__textbox"));
			}
			holder.getEditTextPostMsg().setHint(activity.themesManager.getText("lbl_station_fb_wall_post_hint"));
			activity.themesManager.themeTextLabel(holder.getEditTextPostMsg(), "lbl_common_text_black");
		}

		if (holder.getImageButtonCancel() != null) {
			holder.getImageButtonCancel().setImageDrawable(activity.themesManager.getButtonDrawable("fb__btn_cancel"));
			// Cancel only empties the text box; statusToPost, lastFBStatusToGroup and toPost keep
			// their values.
			holder.getImageButtonCancel().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String statusToPost = holder.getEditTextPostMsg().getText().toString();
					if (!StringUtils.IsNullOrEmpty(statusToPost)) {
						holder.getEditTextPostMsg().setText("");
					}
				}
			});
		}

		if (holder.getImageButtonSubmit() != null) {
			holder.getImageButtonSubmit().setImageDrawable(activity.themesManager.getButtonDrawable("fb__btn_submit"));
			holder.getImageButtonSubmit().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Kept in a field rather than a local because postMessageToGroupWall may run
					// later from a permission or login callback and reads it there. For example, "
					// Hello " is stored as "Hello".
					statusToPost = holder.getEditTextPostMsg().getText().toString().trim();

					if (!StringUtils.IsNullOrEmpty(statusToPost)) {
						// The check compares against the last message actually sent, so after
						// "Hello" is posted, submitting "hello" does nothing at all. The text also
						// stays in the box, because the clear below sits inside this check.
						if (!statusToPost.equalsIgnoreCase(lastFBStatusToGroup)) {
							toPost = true;

							// With no active session, none of the branches below run, and only the
							// text box is cleared.
							if (Session.getActiveSession() != null) {
								if (Session.getActiveSession().isOpened()) {
									if (Session.getActiveSession().getPermissions().contains("publish_actions")) {
										postMessageToGroupWall();
									}
									else {
										// The post waits for the permission callback and goes out
										// only if publish_actions was granted; a refusal sends
										// nothing.
										Session.NewPermissionsRequest publishPermissionRequest = new Session.NewPermissionsRequest(activity, "publish_actions");
										publishPermissionRequest.setCallback(new Session.StatusCallback() {

											@Override
											public void call(Session session, SessionState state, Exception exception) {
												if (session.getPermissions().contains("publish_actions")) {
													postMessageToGroupWall();
												}
											}
										});
										Session.getActiveSession().requestNewPublishPermissions(publishPermissionRequest);
									}
								}
								else {

									// When the session is not open, the user confirms before the
									// login flow starts.
									AlertDialog.Builder ad = new AlertDialog.Builder(activity);
									ad.setMessage(activity.themesManager.getText("common_msg_requires_login"));
									ad.setCancelable(true);
									ad.setNegativeButton(activity.themesManager.getText("common_btn_cancel"), new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											Toast.makeText(activity, activity.themesManager.getText("common_msg_user_cancel_login"), Toast.LENGTH_SHORT).show();
											// Declining the login ends the attempt, so the pending
											// flag is cleared here.
											toPost = false;
										}

									});
									ad.setPositiveButton(activity.themesManager.getText("common_btn_ok"), new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();

											// pop up androidActivity for login and permission request
											Session.openActiveSession(activity, true, Arrays.asList("user_birthday"), new Session.StatusCallback() {

												// callback when session changes state
												@Override
												public void call(Session session, SessionState state, Exception exception) {
													// The login asks only for user_birthday, so
													// publishing still needs a separate publish_actions
													// request, as in the open-session branch above.
													if (session.isOpened()) {
														// check for permissions to create stories
														if (session.getPermissions().contains("publish_actions")) {
															// got permission to create stories now, do it
															postMessageToGroupWall();
														}
														else {
															Session.NewPermissionsRequest publishPermissionRequest = new Session.NewPermissionsRequest(activity, "publish_actions");
															// make the request
															publishPermissionRequest.setCallback(new Session.StatusCallback() {

																@Override
																public void call(Session session, SessionState state, Exception exception) {
																	if (session.getPermissions().contains("publish_actions")) {
																		// got permissions, now make the request
																		postMessageToGroupWall();
																	}
																}
															});

															session.requestNewPublishPermissions(publishPermissionRequest);
														}
													}
												}
											});
										}
									});
									ad.show();
								}
							}

							// The box is cleared as soon as the attempt starts, before any
							// callback finishes; the message stays available in statusToPost.
							holder.getEditTextPostMsg().setText("");
						}
					}
					else {
						// Whitespace-only input trims to empty and ends here without contacting
						// Facebook.
						Toast.makeText(activity, activity.themesManager.getText("lbl_fb_post_empty_msg"), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	public void postMessageToGroupWall() {
		// Session and permission are checked again because this method is also reached from
		// asynchronous callbacks.
		if (Session.getActiveSession().isOpened() && Session.getActiveSession().getPermissions().contains("publish_actions")) {
			// The message is recorded before the request completes, so the duplicate check blocks
			// the same text even if this post then fails.
			lastFBStatusToGroup = statusToPost;
			Bundle parameters = new Bundle();
			parameters.putString("message", statusToPost);

			// Sends a POST to the "<group id>/feed" Graph path with a "message" parameter;
			// executeAsync returns at once and the callback runs later.
			new Request(Session.getActiveSession(), XApplication.shared.getStationFacebookGroupId() + "/feed", parameters, HttpMethod.POST, new Request.Callback() {

				@Override
				public void onCompleted(Response response) {
					// Any non-null response shows the success toast, with the station name
					// appended.
					if (response != null) {
						Toast.makeText(activity, activity.themesManager.getText("lbl_fb_grp_post_success") + " " + activity.themesManager.getText("lbl_station_name"), Toast.LENGTH_SHORT).show();
					}
				}

			}).executeAsync();
		}
		else {
			Toast.makeText(activity, activity.themesManager.getText("lbl_fb_grp_post_no_permission"), Toast.LENGTH_SHORT).show();
		}

		// The flag is cleared whether the post was sent or refused for lack of permission, marking
		// the attempt as finished.
		toPost = false;
	}

	/**
	 * Gets flag to post FB status to group
	 * 
	 * @return
	 */
	public boolean isToPost() {
		return toPost;
	}

}
