/*
 * Posts status updates and runs searches on Twitter through twitter4j, getting a user access token
 * by OAuth first when none is stored. Each public request stores its work in backupPostAuthTask
 * and starts a thread that runs the task built by makeTwitterOAuthTask. With a saved key and
 * secret, that task sets the access token and runs the work at once; otherwise it opens the
 * authorization page in a browser. The app must then pass the callback URI to onOAuthUpdated,
 * which trades the verifier for an access token, saves it and runs the stored work. Network calls
 * run off the caller's thread, and every listener callback is posted through mHandler.
 */
package sg.vallavio.xapi.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.utils.StringUtils;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterAPI {

	/** Keys for values we save in prefs */
	public static final String kPrefsTwitter_userKey = "twitter.user.key";
	public static final String kPrefsTwitter_userSecret = "twitter.user.secret";

	/** Constants for values we return to the Listener */
	public static final int kTwitterError__no = 0;
	public static final int kTwitterError__invalidData = -1;
	public static final int kTwitterError__connection = -2;

	public interface Listener {
		public void Twitter__errorConnection(TwitterAPI twitterApi);
		public void Twitter__errorAuthentication(TwitterAPI twitterApi);
		public void Twitter__statusUpdated(TwitterAPI TwitterApi);
		
	}
	
	public interface SearchListener {
		public void Twitter__searchCompleted(TwitterAPI twitterApi,
				QueryResult queryResult);
	}
	
	private static final String OAUTH_VERIFIER_KEY = "oauth_verifier=";
	
	/**
	 * Work waiting for authorization, which onOAuthUpdated runs once a token arrives; the work
	 * methods reset it to null when they start, so it is not run a second time.
	 */
	private Runnable backupPostAuthTask = null;
	
	public final String consumerKey;
	public final String consumerSecret;
	public final String callbackURL;
	public final Activity activity;
	public final Listener listener;
	public final Handler mHandler;
	public final Twitter twitter;
	
	/**
	 * Shared by makeTwitterOAuthTask and onOAuthUpdated, because exchanging the verifier needs the
	 * same request token; it is reset to null after a successful exchange.
	 */
	RequestToken requestToken = null;
	
	/**
	 * Takes the consumer secret before the consumer key, the reverse of the order passed to
	 * setOAuthConsumer.
	 */
	public TwitterAPI(String _consumerSecret, String _consumerKey,
			String _callbackUrl, Activity _activity, Listener _listener,
			Handler handler) {
		consumerKey = _consumerKey;
		consumerSecret = _consumerSecret;
		callbackURL = _callbackUrl;
		activity = _activity;
		listener = _listener;
		mHandler = handler;

		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(consumerKey, consumerSecret);
		
	}

	/**
	 * Blanking both prefs sends the next request through browser authorization again.
	 */
	void __clearPassword() {
		RadioactivePrefs.shared().setPrefsString(kPrefsTwitter_userSecret, "");
		RadioactivePrefs.shared().setPrefsString(kPrefsTwitter_userKey, "");
	}

	void __updateStatus(String status) {
		backupPostAuthTask = null;
		Log.d("TwitterAPI", "Update Status:" + status);
		try {
			twitter.updateStatus(status);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.Twitter__statusUpdated(TwitterAPI.this);
				}
			});
		} catch (TwitterException e) {
			e.printStackTrace();
			Log.e("TwitterAPI", "Error:" + e.getMessage());
			// A 403 response keeps the stored credentials and still reports statusUpdated; any
			// other failure clears them and reports an authentication error.
			if (!(e.getStatusCode() == 403)) {
				__clearPassword();
											
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.Twitter__errorAuthentication(TwitterAPI.this);
					}
				});
				
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.Twitter__statusUpdated(TwitterAPI.this);
					}
				});
			}
		}
	};

	void __searchTwitter(String queryStr, final SearchListener searchListener) {
		backupPostAuthTask = null;
		
		final String searchStr = queryStr;
		
		Log.d("TwitterAPI", "Search Twitter:" + queryStr);
		try {
			Query query = new Query(searchStr);
			// Runs on the background thread; result is final so the posted runnable can hand it to
			// the search listener on the handler's thread.
			final QueryResult result = twitter.search(query);

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					searchListener.Twitter__searchCompleted(TwitterAPI.this,
							result);
				}
			});

		} catch (TwitterException e) {
			e.printStackTrace();
			Log.e("TwitterAPI", "Error:" + e.getMessage());
			// Any search failure is handled as an authentication failure and drops the stored
			// token.
			__clearPassword();
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.Twitter__errorAuthentication(TwitterAPI.this);
				}
			});
			
		}
	};
	
	private Runnable makeTwitterOAuthTask(final Runnable postAuthTask) {
		Runnable authTask = new Runnable() {
			@Override
			public void run() {

				String userSecret = RadioactivePrefs.shared()
						.getPrefsString(kPrefsTwitter_userSecret, "");
				String userKey = RadioactivePrefs.shared().getPrefsString(
						kPrefsTwitter_userKey, "");

				if (StringUtils.IsNullOrEmpty(userSecret)
						|| StringUtils.IsNullOrEmpty(userKey)) {
					// should authorize first
					try {
						// A request token left from an earlier attempt is reused, so repeated
						// requests before the callback open the same authorization URL; the access
						// token is cleared first so the request-token call carries no earlier user
						// token.
						if (requestToken == null) {
							twitter.setOAuthAccessToken(null);
							requestToken = twitter.getOAuthRequestToken(callbackURL);
						}
						
						final String authUrl = requestToken.getAuthorizationURL();
						// Starting the browser activity is posted to the handler rather than
						// called from this worker thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(authUrl));
								activity.startActivity(intent);
							}
						});

					} catch (IllegalStateException ie) {
						// is OAuth consumer key/secret unset?
						if (!twitter.getAuthorization().isEnabled()) {
							Log.d("TwitterAPI",
									"OAuth consumer key/secret is not set.");
						}

						__clearPassword();
																
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.Twitter__errorAuthentication(TwitterAPI.this);
							}
						});
					} catch (TwitterException e) {
						e.printStackTrace();

						__clearPassword();
						
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.Twitter__errorAuthentication(TwitterAPI.this);
							}
						});
						
					}
				} else {
					twitter.setOAuthAccessToken(new AccessToken(userKey, userSecret));
					
					// Runs synchronously on the worker thread started by the public method.
					postAuthTask.run();
				}
			}
		};
		
		return authTask;
	}

	public void searchTwitterViaOAuth(final String searchStr, final SearchListener searchListener) {
	
		backupPostAuthTask = new Runnable() {
			@Override
			public void run() {
				__searchTwitter(searchStr, searchListener);
			}
		};
		
		new Thread(makeTwitterOAuthTask(backupPostAuthTask)).start();
	}
	
	public void updateStatusViaOAuth(final String status) {
		
		backupPostAuthTask = new Runnable() {
			@Override
			public void run() {
				__updateStatus(status);
			}
		};
		
		new Thread(makeTwitterOAuthTask(backupPostAuthTask)).start();
	}

	public void onOAuthUpdated(final Uri uri) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String oauth_verifier = null;
				
				// Example: a URI ending in "&oauth_verifier=xyz" yields the substring
				// "oauth_verifier=xyz" from the last occurrence of the key, and removing the key
				// leaves "xyz". With no key in the URI the verifier stays null.
				if (!StringUtils.IsNullOrEmpty(uri.toString())) {
					int startIndex = uri.toString()
							.lastIndexOf(OAUTH_VERIFIER_KEY);
					if (startIndex >= 0)
						oauth_verifier = uri.toString().substring(startIndex)
								.replace(OAUTH_VERIFIER_KEY, "");
				}
				
				try {
					AccessToken accessToken = twitter.getOAuthAccessToken(
							requestToken, oauth_verifier);

					// Saving the token sends later requests down the stored-credentials branch of
					// makeTwitterOAuthTask, with no browser step.
					RadioactivePrefs.shared().setPrefsString(
							kPrefsTwitter_userSecret,
							accessToken.getTokenSecret());
					RadioactivePrefs.shared().setPrefsString(
							kPrefsTwitter_userKey, accessToken.getToken());

					twitter.setOAuthAccessToken(accessToken);
					requestToken = null;
					
					// run our post authorized task
					if (backupPostAuthTask != null)
						backupPostAuthTask.run();

				} catch (TwitterException e) {
					__clearPassword();
					e.printStackTrace();
					
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.Twitter__errorAuthentication(TwitterAPI.this);
						}
					});
					
				}

			}
		}).start();
	}

}
