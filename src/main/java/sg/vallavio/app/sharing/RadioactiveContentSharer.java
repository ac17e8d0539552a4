/*
 * Posts share text for a SharedItem to Twitter, Facebook, Renren and Weibo, and opens an email
 * draft. doPostStatus picks the text and can let the user edit it, then hands it to
 * Share__updateStatus. Share__updateStatus skips a text that was already posted on that network,
 * starts an OAuth login through a per-network listener when there is no valid session, and
 * otherwise calls the network's __doUpdate method. Success callbacks report the item to Analytics,
 * copy lastStatusShared into that network's last-posted field and show a toast. SDK callbacks are
 * mostly moved onto mainActivity.mHandler before they touch the UI, and profiles fetched after
 * login are stored in RadioactivePrefs.
 */
package sg.vallavio.app.sharing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.renren.api.connect.android.AsyncRenren;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.feed.FeedPublishRequestParam;
import com.renren.api.connect.android.feed.FeedPublishResponseBean;
import com.renren.api.connect.android.status.StatusSetResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.keep.AccessTokenKeeper;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.util.Utility;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.analytics.Analytics;
import sg.vallavio.api.SocialProfileFacebook;
import sg.vallavio.api.SocialProfileWeibo;
import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.utils.DataUtils;
import sg.vallavio.utils.IntentSupport;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.xapi.twitter.TwitterAPI;

/**
 * Twitter results arrive through the three Twitter__ callbacks of TwitterAPI.Listener, because
 * this object is passed as the listener when the client is built.
 */
public class RadioactiveContentSharer implements TwitterAPI.Listener {

	/**
	 * Supplies the context for toasts, dialogs and logins, the themesManager that gives every
	 * user-visible text, and the mHandler that SDK callbacks post their UI work to.
	 */
	public final RadioactiveActivity mainActivity;

	/**
	 * Each client is null when its configuration is incomplete. Share__updateStatus and the
	 * Facebook entry points check for null and return without doing anything in that case.
	 */
	public final TwitterAPI twitterAPI;
	public final Facebook facebookAPI;
	public final AsyncFacebookRunner facebookAPIAsync;
	public final Renren renrenAPI;
	public final Weibo weiboAPI;

	/**
	 * Holds the item of the pending Twitter post until Twitter__statusUpdated reports it to
	 * Analytics and clears it.
	 */
	public SharedItem twitterSharedObject = null;
	/**
	 * Each per-network field holds the text of the last successful post on that network. Only
	 * success callbacks write these fields, and Share__updateStatus compares against them to
	 * refuse a repeat.
	 */
	public String lastFBStatusShared = "";
	public String lastTwitterStatusShared = "";
	public String lastRenRenStatusShared = "";
	public String lastWeiboStatusShared = "";
	/**
	 * Set as soon as a post starts. The success callbacks copy it into the per-network field, so
	 * it must still hold the posted text when the callback arrives.
	 */
	public String lastStatusShared = "";
	/**
	 * Used only by doPostToStationFBWall. It is compared ignoring case, unlike the per-network
	 * fields above.
	 */
	public String lastFBStatusToGroup = "";

	/**
	 * Receives the raw response of each Facebook group-wall post. It is a plain ArrayList, so a
	 * listener added twice is notified twice.
	 */
	private final ArrayList<RadioactiveContentSharerListener> radioactiveContentSharerListener = new ArrayList<RadioactiveContentSharerListener>();

	public RadioactiveContentSharer(RadioactiveActivity _mainActivity) {

		mainActivity = _mainActivity;

		RadioactiveApp app = RadioactiveApp.shared;

		// Twitter is set up only when StringUtils.IsNullOrEmpty returns false for the key, secret
		// and callback URL taken together. The handler is passed so TwitterAPI can reach the
		// activity's thread.
		if (!StringUtils.IsNullOrEmpty(app.getTwitterAPIKey(),
				app.getTwitterAPISecret(), app.getTwitterCallbackUrl())) {

			twitterAPI = new TwitterAPI(app.getTwitterAPISecret(),
					app.getTwitterAPIKey(), app.getTwitterCallbackUrl(),
					mainActivity, this, mainActivity.mHandler);

		} else twitterAPI = null;

		// The async runner wraps the same Facebook object, so it shares that object's session and
		// access token.
		if (!StringUtils.IsNullOrEmpty(app.getFacebookAppId())) {

			facebookAPI = new Facebook(app.getFacebookAppId());
			facebookAPIAsync = new AsyncFacebookRunner(facebookAPI);

		} else {

			facebookAPI = null;
			facebookAPIAsync = null;

		}

		// Renren needs a key, a secret and an app id. If any check fails, renrenAPI stays null.
		if (!StringUtils.IsNullOrEmpty(app.getRenRenAPIKey(),
				app.getRenRenAPISecret(), app.getRenRenAppId())) {

			renrenAPI = new Renren(app.getRenRenAPIKey(),
					app.getRenRenAPISecret(), app.getRenRenAppId(),
					mainActivity);

		} else {

			renrenAPI = null;

		}

		// The secret is part of the check, but Weibo.getInstance receives only the key and the
		// callback URL.
		if (!StringUtils.IsNullOrEmpty(app.getWeiboAPIKey(),
				app.getWeiboAPISecret(), app.getWeiboCallbackUrl())) {

			weiboAPI = Weibo.getInstance(app.getWeiboAPIKey(),
					app.getWeiboCallbackUrl());

		} else {

			weiboAPI = null;

		}

	}

	/**
	 * Sends status to one network. If the text equals that network's last successful post, it
	 * shows the item's "posted" message and returns. Otherwise it records the text in
	 * lastStatusShared and either posts now or starts a login whose listener posts afterwards. For
	 * example, after "Hi" succeeds on Facebook, a second call with "Hi" only shows the posted
	 * toast, while "Hi!" goes through.
	 */
	public void Share__updateStatus(ShareAPI api, String status, SharedItem item) {

		// A status identical to the last one posted on that network is not sent again
		switch (api) {
		case TWITTER:

			if (twitterAPI != null) {

				// The fields start as "" and are never set to null here, so the null test only
				// guards outside writes. The comparison is case-sensitive.
				if (lastTwitterStatusShared == null
						|| !lastTwitterStatusShared.equals(status)) {

					lastStatusShared = status;
					// Twitter has no per-call listener, so the item is kept in a field until
					// Twitter__statusUpdated consumes it.
					twitterSharedObject = item;
					twitterAPI.updateStatusViaOAuth(status);

				} else {

					// This early return also skips the "updating" toast at the end of the method.
					Toast.makeText(mainActivity, item.msg_posted(mainActivity.themesManager),
							Toast.LENGTH_SHORT).show();
					return;

				}

			} else {

				// A missing client ends the call silently, with no toast.
				return;

			}

			break;
		case FACEBOOK:

			if (facebookAPI != null) {

				if (lastFBStatusShared == null
						|| !lastFBStatusShared.equals(status)) {

					lastStatusShared = status;

					// With a valid session the post goes out now. Otherwise FBLoginDialogListener
					// carries the status and item through the login and posts them once it
					// completes.
					if (facebookAPI.isSessionValid()) {

						__doUpdateFacebookStatus(status, item);

					} else {

						facebookAPI
								.authorize(mainActivity, new String[] {
										"publish_stream", "user_birthday" },
										new FBLoginDialogListener(status, item));

					}

				} else {

					Toast.makeText(mainActivity, item.msg_posted(mainActivity.themesManager),
							Toast.LENGTH_SHORT).show();
					return;

				}

			} else {

				return;

			}

			break;
		case RENREN:

			if (renrenAPI != null) {

				if (lastRenRenStatusShared == null
						|| !lastRenRenStatusShared.equals(status)) {

					lastStatusShared = status;

					// Renren follows the same pattern, with RenRenOAuthListener resuming the post
					// after authorization.
					if (renrenAPI.isSessionKeyValid()) {

						__doUpdateRenRenStatus(status, item);

					} else {

						renrenAPI
								.authorize(mainActivity, new String[] {
										"publish_feed", "status_update" },
										new RenRenOAuthListener(status, item));

					}

				} else {

					Toast.makeText(mainActivity, item.msg_posted(mainActivity.themesManager),
							Toast.LENGTH_SHORT).show();
					return;

				}

			} else {

				return;

			}

			break;
		case WEIBO:

			if (weiboAPI != null) {

				if (lastWeiboStatusShared == null
						|| !lastWeiboStatusShared.equals(status)) {

					lastStatusShared = status;

					// The Weibo session is read from the token stored by AccessTokenKeeper rather
					// than from the client, so a token kept by an earlier login is reused.
					Oauth2AccessToken accessToken = AccessTokenKeeper
							.readAccessToken(mainActivity);
					if (accessToken != null && accessToken.isSessionValid()) {

						__doUpdateWeiboStatus(status, item);

					} else {

						weiboAPI.authorize(mainActivity,
								new WeiboOAuthListener(status, item));

					}

				} else {

					Toast.makeText(mainActivity, item.msg_posted(mainActivity.themesManager),
							Toast.LENGTH_SHORT).show();
					return;

				}

			} else {

				return;

			}

			break;
		}

		// Reached only through a break, meaning a post or login has actually started.
		Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_statusUpdating"),
				Toast.LENGTH_SHORT).show();

	}

	/**
	 * Posts _status to the feed of groupId. With a valid session it posts at once. Otherwise it
	 * logs in first, then posts and refreshes the stored Facebook profile. An empty status only
	 * shows a toast.
	 */
	public void Facebook__postToGroup(final String groupId, final String _status) {

		final String status = _status;

		if (!StringUtils.IsNullOrEmpty(status)) {
			if (facebookAPI != null) {

				if (facebookAPI.isSessionValid()) {

					doPostToStationFBWall(groupId, status);

				} else {

					// Both error callbacks post their toast through mHandler, because the SDK may
					// call them off the UI thread.
					facebookAPI.authorize(mainActivity, new String[] { "publish_stream", "user_birthday" },
							new Facebook.DialogListener() {

								@Override
								public void onFacebookError(FacebookError e) {

									Log.d(RadioactiveApp.LOG_TAG,
											e.getMessage());
									mainActivity.mHandler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													mainActivity,
													mainActivity.themesManager.getText("share_msg_authError"),
													Toast.LENGTH_SHORT).show();
										}
									});

								}

								@Override
								public void onError(DialogError e) {

									Log.d(RadioactiveApp.LOG_TAG,
											e.getMessage());
									mainActivity.mHandler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													mainActivity,
													mainActivity.themesManager.getText("share_msg_authError"),
													Toast.LENGTH_SHORT).show();
										}
									});

								}

								@Override
								public void onComplete(Bundle values) {

									// The post is sent before the profile request. The profile is
									// fetched after every login from here, even when a user is
									// already stored.
									doPostToStationFBWall(groupId, status);

									facebookAPIAsync
											.request("me",
													new AsyncFacebookRunner.RequestListener() {
														@Override
														public void onMalformedURLException(
																MalformedURLException e,
																Object state) {
															e.printStackTrace();
														}

														@Override
														public void onIOException(
																IOException e,
																Object state) {
															e.printStackTrace();
														}

														@Override
														public void onFileNotFoundException(
																FileNotFoundException e,
																Object state) {
															e.printStackTrace();
														}

														@Override
														public void onFacebookError(
																FacebookError e,
																Object state) {
															e.printStackTrace();
														}

														@Override
														public void onComplete(
																final String response,
																Object state) {
															// An empty response is dropped. Parsing and storing
															// happen on the handler thread.
															if (!StringUtils
																	.IsNullOrEmpty(response))
																mainActivity.mHandler
																		.post(new Runnable() {
																			@Override
																			public void run() {
																				try {
																					SocialProfileFacebook user = new SocialProfileFacebook(
																							new JSONObject(
																									response));
																					RadioactivePrefs
																							.shared()
																							.setFacebookUser(
																									user,
																									mainActivity);
																					// The parameters are derived from the freshly parsed
																					// profile, so they are replaced together with the
																					// stored user.
																					RadioactivePrefs
																							.shared()
																							.setOblenoUrlParams(
																									user.getAWSParamsFromFacebookProfile());
																				} catch (JSONException e) {
																					if (RadioactiveApp.hasCrittercism)
																						Crittercism
																								.logHandledException(e);
																					e.printStackTrace();
																				}
																			}
																		});
														}
													});

								}

								// A cancelled login posts nothing and shows nothing.
								@Override
								public void onCancel() {
								}
							});

				}
			}
		} else {
			Toast.makeText(mainActivity, "Could not post an empty message.. :D", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Opens the Facebook publish dialog for the user's own wall, logging in first when needed.
	 * Unlike the group variant, an empty status returns with no toast.
	 */
	public void Facebook__postToOwnWall(final String _status) {

		final String status = _status;

		if (!StringUtils.IsNullOrEmpty(status)) {
			if (facebookAPI != null) {

				if (facebookAPI.isSessionValid()) {

					doPostToOwnFBWall(status);

				} else {

					facebookAPI.authorize(mainActivity, new String[] { "publish_stream", "user_birthday" },
							new Facebook.DialogListener() {

								@Override
								public void onFacebookError(FacebookError e) {

									Log.d(RadioactiveApp.LOG_TAG,
											e.getMessage());
									mainActivity.mHandler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													mainActivity,
													mainActivity.themesManager.getText("share_msg_authError"),
													Toast.LENGTH_SHORT).show();
										}
									});

								}

								@Override
								public void onError(DialogError e) {

									Log.d(RadioactiveApp.LOG_TAG,
											e.getMessage());
									mainActivity.mHandler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													mainActivity,
													mainActivity.themesManager.getText("share_msg_authError"),
													Toast.LENGTH_SHORT).show();
										}
									});

								}

								@Override
								public void onComplete(final Bundle values) {

									doPostToOwnFBWall(status);

									SocialProfileFacebook facebookUser = RadioactivePrefs
											.shared().getFacebookUser();
									// The profile is fetched only when none is stored yet.
									if (facebookUser == null)
										facebookAPIAsync
												.request("me",
														new AsyncFacebookRunner.RequestListener() {
															@Override
															public void onMalformedURLException(
																	MalformedURLException e,
																	Object state) {
																e.printStackTrace();
															}

															@Override
															public void onIOException(
																	IOException e,
																	Object state) {
																e.printStackTrace();
															}

															@Override
															public void onFileNotFoundException(
																	FileNotFoundException e,
																	Object state) {
																e.printStackTrace();
															}

															@Override
															public void onFacebookError(
																	FacebookError e,
																	Object state) {
																e.printStackTrace();
															}

															@Override
															public void onComplete(
																	final String response,
																	Object state) {
																if (!StringUtils
																		.IsNullOrEmpty(response))
																	mainActivity.mHandler
																			.post(new Runnable() {
																				@Override
																				public void run() {
																					try {
																						SocialProfileFacebook user = new SocialProfileFacebook(
																								new JSONObject(
																										response));
																						RadioactivePrefs
																								.shared()
																								.setFacebookUser(
																										user,
																										mainActivity);
																						RadioactivePrefs
																								.shared()
																								.setOblenoUrlParams(
																										user.getAWSParamsFromFacebookProfile());
																					} catch (JSONException e) {
																						if (RadioactiveApp.hasCrittercism)
																							Crittercism
																									.logHandledException(e);
																						e.printStackTrace();
																					}
																				}
																			});
															}
														});

								}

								@Override
								public void onCancel() {
								}
							});

				}
			}
		}
	}

	/**
	 * Callers must have checked that facebookAPI is non-null and has a valid session, because its
	 * access token is read here without a check. A text equal, ignoring case, to the last group
	 * post is dropped.
	 */
	private void doPostToStationFBWall(String groupId, String _status) {

		final String status = _status;

		// skip a repeat of the last message posted to the group
		if (status.equalsIgnoreCase(lastFBStatusToGroup)) return;
		else lastFBStatusToGroup = status;

		// The text is recorded before the request is sent. It therefore stays recorded even if the
		// request later fails, and the same text is still refused next time.
		Bundle parameters = new Bundle();
		parameters.putByteArray("access_token", facebookAPI.getAccessToken()
				.getBytes());
		parameters.putString("message", status);

		// The status is passed as the request state and comes back as state to the group-wall
		// listeners. Failures are only printed.
		facebookAPIAsync.request(groupId + "/feed", parameters, "POST",
				new AsyncFacebookRunner.RequestListener() {

					@Override
					public void onMalformedURLException(
							MalformedURLException e, Object state) {
						e.printStackTrace();
					}

					@Override
					public void onIOException(IOException e, Object state) {
						e.printStackTrace();
					}

					@Override
					public void onFileNotFoundException(
							FileNotFoundException e, Object state) {
						e.printStackTrace();
					}

					@Override
					public void onFacebookError(FacebookError e, Object state) {
						e.printStackTrace();
					}

					@Override
					public void onComplete(String response, Object state) {

						notifyPostToGroupWallResponse(response, state);

					}

				}, status);

	}

	/**
	 * Implemented by views that want the raw response of a group-wall post.
	 */
	public interface RadioactiveContentSharerListener extends
			IRadioactiveViewListener {

		void FacebookPost__onPostToGroupWall(String response, Object state);

	}

	/**
	 * No duplicate check is made. Removal drops one matching entry.
	 */
	public void addPostToGroupWallListener(
			RadioactiveContentSharerListener listener) {
		radioactiveContentSharerListener.add(listener);
	}

	public void removePostToGroupWallListener(
			RadioactiveContentSharerListener listener) {
		radioactiveContentSharerListener.remove(listener);
	}

	/**
	 * Called straight from the runner's callback without going through mHandler, so listeners run
	 * on whatever thread the runner uses.
	 */
	private void notifyPostToGroupWallResponse(final String response,
			final Object state) {

		for (RadioactiveContentSharerListener listener : radioactiveContentSharerListener) {
			listener.FacebookPost__onPostToGroupWall(response, state);
		}

	}

	/**
	 * Shows the publish dialog with only the message. Nothing here records the text, reports
	 * Analytics or guards against repeats.
	 */
	private void doPostToOwnFBWall(final String status) {

		Bundle parameters = new Bundle();
		parameters.putString("message", status);

		facebookAPI.dialog(mainActivity, "stream.publish", parameters,
				new Facebook.DialogListener() {

					@Override
					public void onFacebookError(FacebookError e) {
						e.printStackTrace();
					}

					@Override
					public void onError(DialogError e) {
						e.printStackTrace();
					}

					@Override
					public void onComplete(Bundle values) {
						Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_statusUpdated"),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel() {
					}

				});

	}

	/**
	 * These callbacks call Toast directly, unlike the Facebook and Renren callbacks that post
	 * through mHandler.
	 */
	@Override
	public void Twitter__errorConnection(TwitterAPI api) {

		Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_connectionError"), Toast.LENGTH_SHORT)
				.show();

	}

	@Override
	public void Twitter__errorAuthentication(TwitterAPI api) {

		Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_authError"), Toast.LENGTH_SHORT)
				.show();

	}

	/**
	 * Only a successful update writes lastTwitterStatusShared. A failed update therefore leaves
	 * the old value, and the same text can be retried.
	 */
	@Override
	public void Twitter__statusUpdated(TwitterAPI api) {

		if (twitterSharedObject != null) {
			Analytics.ReportSharedItem("twitter", twitterSharedObject);
			twitterSharedObject = null;
		}
		lastTwitterStatusShared = lastStatusShared;
		Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_statusUpdated"), Toast.LENGTH_SHORT)
				.show();

	}

	/**
	 * Logs in with no status and no callbacks, so completion only fetches and stores the profile
	 * when none is stored.
	 */
	public void Share__doFacebookLogin() {

		doFacebookLogin(null, null);

	}

	/**
	 * Either callback may be null. With a null facebookAPI nothing runs, and neither callback is
	 * called.
	 */
	public void doFacebookLogin(Runnable completeCallback,
			Runnable cancelCallback) {

		if (facebookAPI != null)
			facebookAPI.authorize(mainActivity, new String[] { "publish_stream", "user_birthday" },
					new FBLoginDialogListener(null, null, completeCallback,
							cancelCallback));

	}

	/**
	 * Builds the message and a JSON attachment from the item and opens the stream.publish dialog.
	 * FBDialogListener records the text and reports Analytics when the dialog completes. The
	 * method returns early if any of its inputs or facebookAPI is null.
	 */
	protected void __doUpdateFacebookStatus(String status, SharedItem sharedItem) {

		if (status == null || sharedItem == null || facebookAPI == null)
			return;

		Bundle parameters = new Bundle();
		parameters.putString("message", sharedItem.getShareMessage(status, mainActivity.themesManager));

		String imgUrl = sharedItem.shared_img_url();
		try {
			JSONObject attachment = new JSONObject();
			String appDLMsg = sharedItem.fb_homepage_url(mainActivity.themesManager);
			attachment.put("name", sharedItem.fb_title(mainActivity.themesManager));
			// The media entry is added only when there is an image URL. Its href falls back to the
			// homepage URL when the item has no image link. For example, with imgUrl "a.jpg" and
			// an empty imgHref, the media href becomes the value of appDLMsg.
			if (!StringUtils.IsNullOrEmpty(imgUrl)) {
				String imgHref = sharedItem.shared_img_href();
				JSONArray json_media_arr = new JSONArray();
				JSONObject json_media = new JSONObject();
				json_media.put("type", "image");
				json_media.put("src", imgUrl);
				json_media.put("href",
						StringUtils.IsNullOrEmpty(imgHref) ? appDLMsg : imgHref);
				json_media_arr.put(json_media);
				attachment.put("media", json_media_arr);
			}
			attachment.put("caption", sharedItem.fb_caption(mainActivity.themesManager));
			attachment.put("description", sharedItem.fb_description(mainActivity.themesManager));
			JSONObject json_properties = new JSONObject();
			JSONObject json_properties1 = new JSONObject();
			json_properties1.put("text", appDLMsg);
			json_properties1.put("href", appDLMsg);
			// The single property is keyed by the item's homepage label, and both its text and its
			// link are the homepage URL.
			json_properties.put(sharedItem.fb_homepage(mainActivity.themesManager),
					json_properties1);
			attachment.put("properties", json_properties);
			attachment.put("href", appDLMsg);
			Log.d(RadioactiveApp.LOG_TAG, "Facebook POST: "
					+ attachment.toString());

			parameters.putString("attachment", attachment.toString());
		} catch (JSONException e) {
			// On a JSONException the attachment is left out, but the dialog still opens with the
			// message alone.
			e.printStackTrace();
		}

		facebookAPI.dialog(mainActivity, "stream.publish", parameters,
				new FBDialogListener(sharedItem));

	}

	/**
	 * Completes a Facebook publish dialog. Success reports the item and records lastStatusShared
	 * as the last Facebook post. Both error kinds show the auth-error toast through mHandler, and
	 * cancel does nothing.
	 */
	class FBDialogListener implements Facebook.DialogListener {

		public final SharedItem sharedItem;

		FBDialogListener(SharedItem _sharedItem) {

			sharedItem = _sharedItem;

		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Bundle values) {

			// Analytics and the dedup field are updated on the handler thread, the same thread
			// that sets lastStatusShared.
			mainActivity.mHandler.post(new Runnable() {

				@Override
				public void run() {

					Analytics.ReportSharedItem("facebook", sharedItem);
					lastFBStatusShared = lastStatusShared;
					Toast.makeText(mainActivity,
							mainActivity.themesManager.getText("share_msg_statusUpdated"), Toast.LENGTH_SHORT)
							.show();

				}

			});

		}

		@Override
		public void onError(DialogError e) {

			Log.d(RadioactiveApp.LOG_TAG, e.getMessage());
			mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							mainActivity,
							mainActivity.themesManager.getText("share_msg_authError"),
							Toast.LENGTH_SHORT).show();
				}
			});

		}

		@Override
		public void onFacebookError(FacebookError e) {

			Log.d(RadioactiveApp.LOG_TAG, e.getMessage());
			mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							mainActivity,
							mainActivity.themesManager.getText("share_msg_authError"),
							Toast.LENGTH_SHORT).show();
				}
			});

		}

	}

	/**
	 * Used as the login listener. It inherits the error handling of FBDialogListener. After login
	 * it runs completeCallback or, when none is given, resumes the pending status post.
	 */
	class FBLoginDialogListener extends FBDialogListener {

		public final String status;
		public final Runnable completeCallback, cancelCallback;

		FBLoginDialogListener(String _status, SharedItem _sharedItem) {

			this(_status, _sharedItem, null, null);

		}

		FBLoginDialogListener(String _status, SharedItem _sharedItem,
				Runnable _completeCallback, Runnable _cancelCallback) {

			super(_sharedItem);

			status = _status;
			completeCallback = _completeCallback;
			cancelCallback = _cancelCallback;

		}

		/**
		 * The cancel toast and callback run directly on the calling thread, not through mHandler.
		 */
		@Override
		public void onCancel() {

			Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_fbLogInCancel"),
					Toast.LENGTH_SHORT).show();

			if (cancelCallback != null)
				cancelCallback.run();

		}

		@Override
		public void onComplete(Bundle values) {

			// When no profile is stored, login completes only after "me" is fetched and saved. The
			// callback or post then runs from that response.
			if (RadioactivePrefs.shared().getFacebookUser() == null) {

				Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_fbLogging"),
						Toast.LENGTH_SHORT).show();
				facebookAPIAsync
						.request("me", new AsyncFacebookRunner.RequestListener() {
							@Override
							public void onComplete(final String response,
									Object state) {
								mainActivity.mHandler.post(new Runnable() {
									@Override
									public void run() {
										try {
											Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_fbLoggedIn"),
													Toast.LENGTH_SHORT).show();
											SocialProfileFacebook user = new SocialProfileFacebook(
													new JSONObject(response));
											RadioactivePrefs
													.shared()
													.setFacebookUser(user,
															mainActivity);
											RadioactivePrefs
													.shared()
													.setOblenoUrlParams(user.getAWSParamsFromFacebookProfile());
											// completeCallback takes precedence, so a login that
											// carries both a callback and a status never posts the
											// status here.
											if (completeCallback != null)
												completeCallback.run();
											else if (status != null)
												__doUpdateFacebookStatus(status,
														sharedItem);
										} catch (Exception e) {
											// This catch covers an unparsable or null response and
											// any exception from the callback or the post. None of
											// these is reported to the user beyond the earlier
											// "logged in" toast.
											if (RadioactiveApp.hasCrittercism)
												Crittercism
														.logHandledException(e);
											e.printStackTrace();
										}
									}
								});
							}

							@Override
							public void onIOException(IOException e,
									Object state) {
								e.printStackTrace();
							}

							@Override
							public void onFileNotFoundException(
									FileNotFoundException e, Object state) {
								e.printStackTrace();
							}

							@Override
							public void onMalformedURLException(
									MalformedURLException e, Object state) {
								e.printStackTrace();
							}

							@Override
							public void onFacebookError(FacebookError e,
									Object state) {
								e.printStackTrace();
							}

						});
			} else {
				// With a profile already stored, completeCallback runs on the calling thread,
				// while the status post is moved onto mHandler.
				if (completeCallback != null)
					completeCallback.run();
				else if (status != null) {
					mainActivity.mHandler.post(new Runnable() {
						@Override
						public void run() {
							__doUpdateFacebookStatus(status, sharedItem);
						}
					});
				}
			}

		}

	}

	/**
	 * Publishes a Renren feed entry built from the item's Renren texts and image, with the share
	 * message. A sending dialog stays up until RenRenFeedPublishListener or the catch below
	 * dismisses it.
	 */
	protected void __doUpdateRenRenStatus(String status, SharedItem sharedItem) {

		if (status == null || sharedItem == null || renrenAPI == null)
			return;

		RadioactivePrefs.shared().createSendingDataDialog(mainActivity.themesManager.getText("share_msg_statusUpdating"));

		try {

			AsyncRenren aRenren = new AsyncRenren(renrenAPI);
			String appName = sharedItem.renren_name(mainActivity.themesManager);
			String feedDescription = sharedItem.renren_description(mainActivity.themesManager);
			String feedUrl = sharedItem.renren_url(mainActivity.themesManager);
			String caption = sharedItem.renren_caption(mainActivity.themesManager);
			String actionName = sharedItem.renren_actionName(mainActivity.themesManager);
			String actionLink = sharedItem.renren_actionLink(mainActivity.themesManager);
			FeedPublishRequestParam feedParam = new FeedPublishRequestParam(
					appName, feedDescription, feedUrl,
					sharedItem.shared_img_url(), caption, actionName, actionLink,
					sharedItem.getShareMessage(status, mainActivity.themesManager));
			aRenren.publishFeed(feedParam, new RenRenFeedPublishListener(
					sharedItem), true);

		} catch (Throwable e) {

			// Only exceptions thrown while building or starting the request land here. The toast
			// shows the exception's raw message, which may be null.
			String errorMsg = e.getMessage();

			Toast.makeText(mainActivity, errorMsg, Toast.LENGTH_SHORT).show();
			RadioactivePrefs.shared().dismissSendingDataDialog();

		}

	}

	/**
	 * Posts the share message as a Weibo status using the stored access token. Every callback
	 * dismisses the sending dialog on the handler thread, and success records the text and reports
	 * Analytics.
	 */
	protected void __doUpdateWeiboStatus(String status, final SharedItem sharedItem) {

		if (status == null || sharedItem == null || weiboAPI == null)
			return;

		RadioactivePrefs.shared().createSendingDataDialog(mainActivity.themesManager.getText("share_msg_statusUpdating"));

		// Refreshed before each post so the SDK sees the current connection type.
		Weibo.isWifi = Utility.isWifi(mainActivity);
		try {

			// The token is read again here, so the token kept by WeiboOAuthListener is used right
			// after login.
			StatusesAPI statusAPI = new StatusesAPI(AccessTokenKeeper.readAccessToken(mainActivity));
			statusAPI.update(sharedItem.getShareMessage(status, mainActivity.themesManager), null, null,
					new RequestListener() {

						@Override
						public void onIOException(IOException e) {
							// Network failures show the same auth-error text as API errors.
							Log.d(RadioactiveApp.LOG_TAG, "WeiboException:"
									+ e.toString());
							mainActivity.mHandler.post(new Runnable() {
								@Override
								public void run() {
									RadioactivePrefs.shared()
											.dismissSendingDataDialog();
									Toast.makeText(
											mainActivity,
											mainActivity.themesManager.getText("share_msg_authError"),
											Toast.LENGTH_SHORT).show();
								}
							});

						}

						@Override
						public void onError(WeiboException e) {

							Log.d(RadioactiveApp.LOG_TAG, "WeiboError:"
									+ e.getStatusCode() + " - "
									+ e.getMessage());
							mainActivity.mHandler.post(new Runnable() {
								@Override
								public void run() {
									RadioactivePrefs.shared()
											.dismissSendingDataDialog();
									Toast.makeText(
											mainActivity,
											mainActivity.themesManager.getText("share_msg_authError"),
											Toast.LENGTH_SHORT).show();
								}
							});

						}

						@Override
						public void onComplete(String response) {

							Log.i(RadioactiveApp.LOG_TAG,
									"Weibo Status Post Response: " + response);
							mainActivity.mHandler.post(new Runnable() {
								@Override
								public void run() {
									RadioactivePrefs.shared()
											.dismissSendingDataDialog();
									Analytics.ReportSharedItem("weibo", sharedItem);
									// Written only on success, so a failed Weibo post can be
									// retried with the same text.
									lastWeiboStatusShared = lastStatusShared;
									Toast.makeText(
											mainActivity,
											mainActivity.themesManager.getText("share_msg_statusUpdated"),
											Toast.LENGTH_SHORT).show();
								}
							});

						}

					});

		} catch (Throwable e) {

			String errorMsg = e.getMessage();

			Toast.makeText(mainActivity, errorMsg, Toast.LENGTH_SHORT).show();
			RadioactivePrefs.shared().dismissSendingDataDialog();

		}

	}

	/**
	 * Renren login listener. On success it stores the current user id when it is positive, then
	 * runs completeCallback or resumes the pending post. Errors and both cancel kinds show a toast
	 * and run cancelCallback.
	 */
	class RenRenOAuthListener implements RenrenAuthListener {

		public final String status;
		public final SharedItem sharedItem;
		public final Runnable completeCallback, cancelCallback;

		RenRenOAuthListener(String _status, SharedItem _sharedItem) {

			this(_status, _sharedItem, null, null);

		}

		RenRenOAuthListener(String _status, SharedItem _sharedItem,
				Runnable _completeCallback, Runnable _cancelCallback) {

			status = _status;
			sharedItem = _sharedItem;
			completeCallback = _completeCallback;
			cancelCallback = _cancelCallback;

		}

		@Override
		public void onComplete(Bundle values) {

			mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_renrenLoggedIn"),
								Toast.LENGTH_SHORT).show();
						// A uid of zero or less is not stored, but the post still goes ahead.
						long uid = renrenAPI.getCurrentUid();
						if (uid > 0)
							RadioactivePrefs.shared().setRenRenUID(
									Long.toString(uid));
						if (completeCallback != null)
							completeCallback.run();
						else if (status != null)
							__doUpdateRenRenStatus(status, sharedItem);
					} catch (Exception e) {
						if (RadioactiveApp.hasCrittercism)
							Crittercism.logHandledException(e);
						e.printStackTrace();
					}
				}
			});

		}

		/**
		 * An auth error runs cancelCallback just as a cancel does.
		 */
		@Override
		public void onRenrenAuthError(RenrenAuthError renrenAuthError) {

			Log.d(RadioactiveApp.LOG_TAG, "RenRenAuthError:"
					+ renrenAuthError.getMessage());

			mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_authError"),
							Toast.LENGTH_SHORT).show();
					if (cancelCallback != null)
						cancelCallback.run();
				}
			});

		}

		/**
		 * Login cancel and auth cancel lead to the same handling.
		 */
		@Override
		public void onCancelLogin() {

			onCancel();

		}

		@Override
		public void onCancelAuth(Bundle values) {

			onCancel();

		}

		public void onCancel() {

			mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_renrenLogInCancel"),
							Toast.LENGTH_SHORT).show();
					if (cancelCallback != null)
						cancelCallback.run();
				}
			});

		}

	}

	/**
	 * Weibo login listener. It builds a token from the returned bundle, keeps it when valid, and
	 * then fetches the user profile in the background. It runs completeCallback or the pending
	 * post without waiting for the profile. An invalid token, a dialog error or a WeiboException
	 * all end in onAuthError.
	 */
	class WeiboOAuthListener implements WeiboAuthListener{

		public final String status;
		public final SharedItem sharedItem;
		public final Runnable completeCallback, cancelCallback;

		WeiboOAuthListener(String _status, SharedItem _sharedItem) {

			this(_status, _sharedItem, null, null);

		}

		WeiboOAuthListener(String _status, SharedItem _sharedItem,
						   Runnable _completeCallback, Runnable _cancelCallback) {

			status = _status;
			sharedItem = _sharedItem;
			completeCallback = _completeCallback;
			cancelCallback = _cancelCallback;

		}

		/**
		 * Shared failure path that shows the auth-error toast and runs cancelCallback on the
		 * handler thread.
		 */
		protected void onAuthError() {

			mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_authError"),
							Toast.LENGTH_SHORT).show();
					if (cancelCallback != null)
						cancelCallback.run();
				}
			});

		}

		@Override
		public void onComplete(Bundle values) {
			mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Both values come from the login bundle as strings, and Oauth2AccessToken
					// decides validity from them.
					String token = values.getString("access_token");
					String expires_in = values.getString("expires_in");
					final Oauth2AccessToken accessToken = new Oauth2AccessToken(token,
							expires_in);
					if (accessToken.isSessionValid()) {
						// The token is kept before any request, because __doUpdateWeiboStatus
						// reads it back from AccessTokenKeeper.
						AccessTokenKeeper.keepAccessToken(mainActivity, accessToken);
						AccountAPI accountApi = new AccountAPI(accessToken);
						accountApi.getUid(new RequestListener() {
							@Override
							public void onIOException(IOException e) {
								Log.w(RadioactiveApp.LOG_TAG,"AccountAPI: Weibo Error:"+ e.getMessage());
							}

							@Override
							public void onError(WeiboException e) {
								Log.w(RadioactiveApp.LOG_TAG,"AccountAPI: Weibo Exception:" + e.getMessage());
							}

							@Override
							public void onComplete(String response) {
								long uid = 0;
								try {
									// A JSONException leaves uid at 0. An empty "uid" string
									// becomes null before DataUtils.getLongValue converts it.
									uid = DataUtils.getLongValue(StringUtils.NullIfEmpty(new JSONObject(response).optString("uid")));
								} catch (JSONException ignored) {
								}
								// Zero is treated as "no uid". The profile request is skipped and
								// only a warning is logged.
								if (uid == 0){
									Log.w(RadioactiveApp.LOG_TAG,
											"Weibo Cannot get UID:"+ response);
								}
								else {
									UsersAPI usersApi = new UsersAPI(accessToken);
									usersApi.show(uid, new RequestListener() {
										@Override
										public void onIOException(IOException e) {
											Log.w(RadioactiveApp.LOG_TAG,"UsersAPI: Weibo Error:" + e.getMessage());
										}

										@Override
										public void onError(WeiboException e) {
											Log.w(RadioactiveApp.LOG_TAG, "UsersAPI: Weibo Exception:" + e.getMessage());
										}

										@Override
										public void onComplete(String _response) {
											try {
												// Profile failures are only logged or ignored and
												// never reach the user. The post itself does not
												// depend on them.
												SocialProfileWeibo user = new SocialProfileWeibo(new JSONObject(_response));
												RadioactivePrefs.shared().setWeiboUser(user,mainActivity);
											} catch (JSONException ignored) {
											}
										}
									});
								}
							}
						});
						try {
							Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_weiboLoggedIn"),
									Toast.LENGTH_SHORT).show();
							// As with the other networks, completeCallback takes precedence over
							// the pending status.
							if (completeCallback != null)
								completeCallback.run();
							else if (status != null)
								__doUpdateWeiboStatus(status, sharedItem);
						} catch (Exception e) {
							if (RadioactiveApp.hasCrittercism)
								Crittercism.logHandledException(e);
							e.printStackTrace();
						}
					}
					else {
						onAuthError();
					}
				}
			});
		}

		/**
		 * Both error callbacks only log and defer to onAuthError.
		 */
		@Override
		public void onError(final WeiboDialogError authError) {
			Log.w(RadioactiveApp.LOG_TAG, "Weibo Error:"
					+ authError.getMessage());
			onAuthError();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.w(RadioactiveApp.LOG_TAG, "Weibo Exception:"
					+ e.getMessage());
			onAuthError();
		}

		/**
		 * Cancel shows its toast and runs cancelCallback on the handler thread.
		 */
		@Override
		public void onCancel() {
			mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_renrenLogInCancel"),
							Toast.LENGTH_SHORT).show();
					if (cancelCallback != null)
						cancelCallback.run();
				}
			});
		}
	}
	/**
	 * Finishes a Renren feed publish. Every outcome dismisses the sending dialog on the handler
	 * thread. Success reports Analytics and records lastStatusShared as the last Renren post.
	 */
	class RenRenFeedPublishListener extends
			AbstractRequestListener<FeedPublishResponseBean> {

		public final SharedItem sharedItem;

		public RenRenFeedPublishListener(SharedItem _sharedItem) {

			sharedItem = _sharedItem;

		}

		@Override
		public void onRenrenError(final RenrenError renrenError) {

			Log.d(RadioactiveApp.LOG_TAG, renrenError.getErrorCode() + " - "
					+ renrenError.getMessage());
			mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					RadioactivePrefs.shared().dismissSendingDataDialog();
					// An error whose code is -6 closes the dialog but shows no toast. Any other
					// code shows the auth-error text.
					if (renrenError.getErrorCode() == -6)
						return;
					Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_authError"),
							Toast.LENGTH_SHORT).show();
				}
			});

		}

		@Override
		public void onFault(Throwable fault) {

			Log.d(RadioactiveApp.LOG_TAG, fault.toString());
			mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					RadioactivePrefs.shared().dismissSendingDataDialog();
					Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_authError"),
							Toast.LENGTH_SHORT).show();
				}
			});

		}

		/**
		 * The bean may be null, and the log line prints "NULL" in that case.
		 */
		@Override
		public void onComplete(FeedPublishResponseBean bean) {

			Log.i(RadioactiveApp.LOG_TAG,
					"RenRen FeedPublish Response: "
							+ (bean == null ? "NULL" : bean.toString()));
			mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					RadioactivePrefs.shared().dismissSendingDataDialog();
					Analytics.ReportSharedItem("renren", sharedItem);
					lastRenRenStatusShared = lastStatusShared;
					Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_statusUpdated"),
							Toast.LENGTH_SHORT).show();
				}
			});

		}

	}

	/**
	 * Same dialog, error-code, Analytics and dedup handling as RenRenFeedPublishListener, for
	 * status-set responses.
	 */
	class RenRenStatusSetListener extends
			AbstractRequestListener<StatusSetResponseBean> {

		public final SharedItem sharedItem;

		public RenRenStatusSetListener(SharedItem _sharedItem) {

			sharedItem = _sharedItem;

		}

		@Override
		public void onRenrenError(final RenrenError renrenError) {

			Log.d(RadioactiveApp.LOG_TAG, renrenError.getErrorCode() + " - "
					+ renrenError.getMessage());
			mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					RadioactivePrefs.shared().dismissSendingDataDialog();
					if (renrenError.getErrorCode() == -6)
						return;
					Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_authError"),
							Toast.LENGTH_SHORT).show();
				}
			});

		}

		@Override
		public void onFault(Throwable fault) {

			Log.d(RadioactiveApp.LOG_TAG, fault.toString());
			mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					RadioactivePrefs.shared().dismissSendingDataDialog();
					Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_authError"),
							Toast.LENGTH_SHORT).show();
				}
			});

		}

		@Override
		public void onComplete(StatusSetResponseBean bean) {

			Log.i(RadioactiveApp.LOG_TAG,
					"RenRen Status Post Response: "
							+ (bean == null ? "NULL" : bean.toString()));
			mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					RadioactivePrefs.shared().dismissSendingDataDialog();
					Analytics.ReportSharedItem("renren", sharedItem);
					lastRenRenStatusShared = lastStatusShared;
					Toast.makeText(mainActivity, mainActivity.themesManager.getText("share_msg_statusUpdated"),
							Toast.LENGTH_SHORT).show();
				}
			});

		}

	}

	/**
	 * Radio items post getShareStatus for the chosen network, and other items
	 * twitter_alternate_status. With the dialog the user edits that text first; the edited text
	 * is trimmed before Share__updateStatus. Close posts nothing.
	 */
	public void doPostStatus(ShareAPI api, SharedItem sharedItem, boolean withDialog, boolean isFromRadio) {

		String shareMessage;
		if(isFromRadio)
			shareMessage = sharedItem.getShareStatus(mainActivity.themesManager , api);
		else
			shareMessage = sharedItem.twitter_alternate_status(mainActivity.themesManager);

		if (withDialog) {
			final EditText input = new EditText(mainActivity);
			input.setText(shareMessage);
			new AlertDialog.Builder(mainActivity)
					.setTitle(sharedItem.statusDlg_title(mainActivity.themesManager))
					.setMessage(
							sharedItem.statusDlg_msg(mainActivity.themesManager)
					).setView(input).setPositiveButton(mainActivity.themesManager.getText("share_btn_post"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Editable value = input.getText();
									// The edited text is trimmed, so an emptied field reaches
									// Share__updateStatus as an empty string.
									final String statusStr = StringUtils.EmptyIfNull(
											value.toString()).trim();
									Share__updateStatus(api, statusStr,
											sharedItem);
								}
							}).setNegativeButton(mainActivity.themesManager.getText("common_btn_close"),
									new DialogInterface.OnClickListener() {
										// Close dismisses the dialog without posting.
										public void onClick(DialogInterface dialog,
												int whichButton) {
										}
									}).show();

		} else
			Share__updateStatus(api, shareMessage, sharedItem);

	}
	/**
	 * Treats the item as a radio item.
	 */
	public void doPostStatus(ShareAPI api, SharedItem sharedItem, boolean withDialog) {
		doPostStatus(api, sharedItem, withDialog, true);
	}

	/**
	 * Treats the item as a radio item and always shows the edit dialog.
	 */
	public void doPostStatus(ShareAPI api, SharedItem sharedItem) {
		doPostStatus(api, sharedItem, true);
	}

	/**
	 * Opens an email draft with an empty recipient and the item's subject and body.
	 */
	public void doShareEmail(SharedItem sharedItem) {

		IntentSupport.launchEmailActivity("", null,
				sharedItem.email_subject(mainActivity.themesManager),
				sharedItem.email_body(mainActivity.themesManager),
				mainActivity);

	    // Reported once the email activity has been launched, whatever the user then does with the
	    // draft.
	    Analytics.ReportSharedItem("email", sharedItem);

	}

	/**
	 * A non-radio item uses its Facebook status text as the email body. A radio item behaves
	 * exactly like the single-argument form.
	 */
	public void doShareEmail(SharedItem sharedItem, boolean isItemFromRadio) {
		if(!isItemFromRadio){
			IntentSupport.launchEmailActivity("", null,
					sharedItem.email_subject(mainActivity.themesManager),
					sharedItem.fb_status(mainActivity.themesManager),
					mainActivity);

			Analytics.ReportSharedItem("email", sharedItem);

		} else {
			IntentSupport.launchEmailActivity("", null,
					sharedItem.email_subject(mainActivity.themesManager),
					sharedItem.email_body(mainActivity.themesManager),
					mainActivity);

			Analytics.ReportSharedItem("email", sharedItem);

		}

	}
}
