/*
 * Shows a scrollable list of tweets for the app's search string below a title row, with a login
 * row in front when no stored user key and secret exist. onCreate adds the title and then calls
 * getTwitterFeeds. That either adds a TwitterLogin item whose click callback re-reads the prefs,
 * or goes straight to performTwitterSearch. performTwitterSearch appends one row per tweet, starts
 * profile-image downloads and adds the floating post and refresh buttons. The refresh button calls
 * updateTweets, which inserts only tweet ids not yet in addedListOfIds just below the title.
 * Service download completions refresh the adapter when their URL is in downloadingImageUrls, and
 * scroll callbacks show or hide the two buttons.
 */
package views.twitterchat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lotame.android.CrowdControl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.misalia.XApplication;
import net.misalia.XMainActivity;
import net.misalia.XMainViewController;
import net.misalia.gtm.GTMTags;

import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.xapi.twitter.TwitterAPI;

import twitter4j.QueryResult;
import twitter4j.Status;

import views.BlurEffectListFragment;
import views.listeners.DFPBannerAdsListener;
import views.listeners.ListViewScrolledListener;
import views.listeners.TwitterLoginButtonListener;
import views.listview.CommonTitle;
import views.listview.ListViewItem;

/**
 * List fragment whose rows come from viewsList through getListItem. It registers itself with the
 * service in onCreate and unregisters in onDestroy, so service callbacks arrive only between those
 * two calls.
 */
public class TwitterChatsViewController extends BlurEffectListFragment
{
	/**
	 * Set only through newInstance or setMainActivity. onCreate casts it to XMainActivity and
	 * dereferences it, so it must be set to such an activity before the fragment is created.
	 */
	private RadioactiveActivity mainActivity;
	/**
	 * Rows backing the list adapter. Index 0 is always the title row, which is why updateTweets
	 * inserts at index 1. Cleared in both onDestroyView and onDestroy.
	 */
	private final List<ListViewItem> viewsList = new ArrayList<ListViewItem>();
	/**
	 * Profile-image URLs requested for the shown tweets. The download-completed callback refreshes
	 * the list only for URLs in this set, and performTwitterSearch empties it before each new
	 * search.
	 */
	private final HashSet<String> downloadingImageUrls = new HashSet<String>();
	/**
	 * Kept so the login row can be found and removed from viewsList once credentials are present.
	 */
	private TwitterLogin loginView;
	/**
	 * Both buttons stay null until addPostingButton runs inside the first search callback, which
	 * is why the scroll listener null-checks them.
	 */
	private ImageButton btn_post = null;
	private ImageButton btn_refresh = null;
	/**
	 * Ids of tweets already shown. updateTweets skips any tweet whose id is here, so a refresh
	 * that returns the same results adds no rows.
	 */
	private final HashSet<Long> addedListOfIds = new HashSet<Long>();
	private boolean hasNewTweets = false;
	/**
	 * True between onCreateView and onDestroyView. The banner listener checks it so the header is
	 * not updated while no view exists.
	 */
	private boolean contentViewCreated = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		contentViewCreated = true;
		return super.onCreateView(inflater, container, savedInstanceState);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		
		// Starts each created fragment with no known tweet ids, so the first search and later
		// refreshes de-duplicate only against this screen's results.
		addedListOfIds.clear();
		
		((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createOpenScreenTags("Twitter Chat"));
		((XMainActivity)mainActivity).getKruxTracker().trackPageView("Twitter Chat", GTMTags.createOpenScreenBundles("Twitter Chat"), null);
		((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createOpenScreenTags_Adobe("Twitter Chat"));
		// The segment is added and sent only when the HTTP tracker exists. bcpAsync dispatches it
		// without blocking onCreate.
		final CrowdControl ccHttp = ((XMainActivity)mainActivity).getLotameHTTP();
		if(ccHttp != null) {
			ccHttp.add("seg", GTMTags.triggerOpenScreenTags_Lotame("Twitter Chat"));
			ccHttp.bcpAsync();
		}
		
		((XMainViewController)mainActivity.view_main).addDFPBannerAdsListener(bannerAdsListener = new DFPBannerAdsListener() {
			@Override
			public void View__viewClicked(RadioactiveViewController viewController, View view) {	}
			@Override
			public void View__closeChild(RadioactiveViewController viewController) { }
			@Override
			public void DFPBannerAdsListener__onBannerAdAvailable(final boolean isBannerAvailable) {
				// Header height depends on whether a banner is shown (see getTopHeight), so the
				// header is recomputed when a banner becomes available, but only while the content
				// view exists.
				if(isBannerAvailable && contentViewCreated) {
					updateHeaderView();
				}
			}			
		});

		// Added before any other row so the title holds index 0, which updateTweets relies on.
		CommonTitle view_title = new CommonTitle(mainActivity, mainActivity.themesManager.getText("lbl_title_twitter_chats"));
        viewsList.add(view_title);
        
        
        // Adds the login row or starts the search. Search results arrive asynchronously and are
        // appended after the title.
        getTwitterFeeds();
        
        // add listener
        addListViewScrolledListener(new ListViewScrolledListener(){
        	@Override
        	public void View__viewClicked(RadioactiveViewController viewController, View view) { }
        	@Override
        	public void View__closeChild(RadioactiveViewController viewController) { }
        	@Override
        	public void ListView__onScrolled(boolean isScrollUp)
        	{
        		// Scrolling up reveals the buttons and scrolling down hides them. Visibility
        		// changes only when the current state differs, so repeated scroll events leave the
        		// buttons as they are.
        		if(isScrollUp) {
        			
        			if(btn_post != null) {
        				if(btn_post.getVisibility() == View.GONE) {
        					btn_post.setVisibility(View.VISIBLE);
        				}
        			}
        			
        			if(btn_refresh != null) {
        				if(btn_refresh.getVisibility() == View.GONE) {
        					btn_refresh.setVisibility(View.VISIBLE);
        				}
        			}
        			
        		} else {
        			
        			if(btn_post != null) {
        				if(btn_post.getVisibility() == View.VISIBLE) {
        					btn_post.setVisibility(View.GONE);
        				}
        			}
        			
        			if(btn_refresh != null) {
        				if(btn_refresh.getVisibility() == View.VISIBLE) {
        					btn_refresh.setVisibility(View.GONE);
        				}
        			}
        		}
        	}
        	@Override
        	public void ListView__scrolledToTop(boolean atListTop)
        	{
        		// At the top of the list both buttons are hidden, whatever the last scroll
        		// direction was.
        		if(atListTop) {
        			if(btn_post != null) {
        				btn_post.setVisibility(View.GONE);
        			}
        			if(btn_refresh != null) {
        				btn_refresh.setVisibility(View.GONE);
        			}        			
        		}
        	}        	
        });        
        
		// Needed for download-completion callbacks and paired with unregisterListener in
		// onDestroy.
		mainActivity.service.registerListener(this);		
	}	
	
	/**
	 * The fragment is built with its no-arg constructor and the activity is injected afterwards.
	 * onCreate needs that activity, so this must run before the fragment is attached.
	 */
	public final static TwitterChatsViewController newInstance(final RadioactiveActivity _mainActivity) {
		
		final TwitterChatsViewController vc = new TwitterChatsViewController();
		vc.setMainActivity(_mainActivity);		
		return vc;
	}
	
	public void setMainActivity(RadioactiveActivity mainActivity) {
		
		this.mainActivity = mainActivity;
	}
	
	/**
	 * Returns the header height as a fraction of the display height: 0.8 normally, or 0.7 while a
	 * banner ad is shown. A 1920-pixel display gives 1536, or 1344 with a banner, and the int cast
	 * drops any fraction.
	 */
	@Override
	protected int getTopHeight() {
		
		final WindowManager wm = (WindowManager) (getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		final Display d = wm.getDefaultDisplay();
		double heightModifier = 0.8;
		
		// also check whether if Banner Ad is available
		if(((XMainViewController)mainActivity.view_main).hasBannerAd()) {
			heightModifier -= 0.1;
		}
		
		final int height = (int) (d.getHeight() * heightModifier);		
		return height;
	}	
	
	@Override
	protected List<ListViewItem> getListItem() {
		
		return viewsList;
	}

	@Override
	protected String getInitialBackgroundImageName() {
		
		return "twitter__img_bg";
	}
	
	/**
	 * Reads the stored secret and key, defaulting to empty strings. If IsNullOrEmpty reports them
	 * missing, it adds the login row and waits for its click. Otherwise it removes any leftover
	 * login row and searches at once.
	 */
	public void getTwitterFeeds() {
		
		// retrieve user
		final String userSecret = 	// get from prefs
				RadioactivePrefs.shared().getPrefsString("twitter.user.secret", "");
		final String userKey = 		// get from prefs
				RadioactivePrefs.shared().getPrefsString("twitter.user.key", "");
		
		if(StringUtils.IsNullOrEmpty(userSecret, userKey)) {
			
			loginView = new TwitterLogin(mainActivity);
	        viewsList.add(loginView);
			loginView.addTwitterLoginButtonListener(new TwitterLoginButtonListener() { 
				@Override
				public void View__viewClicked(RadioactiveViewController viewController, View view) { }
				@Override
				public void View__closeChild(RadioactiveViewController viewController) { }
				@Override
				public void TwitterLogin__onLoginButtonClicked() {
					
					// re-check if login has been performed correctly
					final String _userSecret = 	// get from prefs
							RadioactivePrefs.shared().getPrefsString("twitter.user.secret", "");
					final String _userKey = 		// get from prefs
							RadioactivePrefs.shared().getPrefsString("twitter.user.key", "");
					
					if(!StringUtils.IsNullOrEmpty(_userSecret, _userKey))
					{
						if(loginView != null && viewsList.contains(loginView)) {
							viewsList.remove(loginView);	// remove the temporary view
						}
					}
					performTwitterSearch();
				}
			});
			
		} else {
			
			if(loginView != null && viewsList.contains(loginView)) {
				viewsList.remove(loginView);	// remove the temporary view
			}
			
			performTwitterSearch();
		}
	}
	
	/**
	 * Runs the OAuth search. Its callback appends one row per returned tweet in result order and
	 * records each id. It then starts image downloads and adds an empty footer, the post and
	 * refresh buttons and the screen's analytics tags.
	 */
	private void performTwitterSearch()
	{
		// remove login button if it previously exists
		if(loginView != null && viewsList.contains(loginView)) {
			viewsList.remove(loginView);	// remove the temporary view
		}
			
		// searches for all relevant tweets
		final String searchStr = XApplication.shared.getTwitterSearchString();
		
		// Emptied so that only this search's images trigger list refreshes.
		downloadingImageUrls.clear();
		
		mainActivity.contentSharer.twitterAPI.searchTwitterViaOAuth(
			searchStr, new TwitterAPI.SearchListener() {
				@Override
				public void Twitter__searchCompleted(TwitterAPI api, QueryResult result)
				{
 					final List<Status> listOfStatus = result.getTweets();
					// No id check guards these rows; ids are only recorded so later refreshes can
					// skip these tweets.
					for(final Status status : listOfStatus) 
					{
						// get the profile user images here..
						final String profileImage = status.getUser().getBiggerProfileImageURL();
						if(!StringUtils.IsNullOrEmpty(profileImage)) {							
							// and download images
							mainActivity.service.doDownloadAndStoreToCache(profileImage, true);
							downloadingImageUrls.add(profileImage);
						}
						
						if(!addedListOfIds.contains(status.getId())) {
							addedListOfIds.add(status.getId());
						}
						
						final TweetSearchResultItem item = new TweetSearchResultItem(mainActivity, status);
				        viewsList.add(item);						
					}
					
					// add the footer view (for better scrolling on list view)
					final View view = new View(mainActivity);					
					final View emptyFooterView = LayoutInflater.from(mainActivity)
							.inflate(RadioactiveApp.shared.getLayoutIdForName("common_list_emptyfooter"), null);
					
					// now add the view to the footer
					getListView().addFooterView(emptyFooterView);					
	        		
					// add the posting and refresh 
					addPostingButton();					
					
					((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createTwitterChatTags());
					((XMainActivity)mainActivity).getKruxTracker().trackPageView("Twitter Chat", GTMTags.createTwitterChatBundles(), null);
					((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createTwitterChatTags_Adobe());
					final CrowdControl ccHttp = ((XMainActivity)mainActivity).getLotameHTTP();
					if(ccHttp != null) {
						GTMTags.triggerTwitterChatTags_Lotame();
					}
				}
			});		
	}
	
	/**
	 * Re-runs the same search and walks the results from last to first, inserting each unseen
	 * tweet at index 1. Because of the reverse walk, the first result ends up directly under the
	 * title. For results A, B, C with B already shown: C goes in at 1, B is skipped, then A goes
	 * in at 1, giving title, A, C, older rows.
	 */
	private void updateTweets()
	{
		final String searchStr = XApplication.shared.getTwitterSearchString();
		
		mainActivity.contentSharer.twitterAPI.searchTwitterViaOAuth(
			searchStr, new TwitterAPI.SearchListener() {
				@Override
				public void Twitter__searchCompleted(TwitterAPI api, QueryResult result)
				{
					// on new arrival adds to the beginning of the list...
					for (int i = result.getTweets().size() - 1; i != -1; i--) {
						
						if(!addedListOfIds.contains(result.getTweets().get(i).getId())) {
							addedListOfIds.add(result.getTweets().get(i).getId());
							
							// get the profile user images here..
							final String profileImage = result.getTweets().get(i).getUser().getBiggerProfileImageURL();
							if(!StringUtils.IsNullOrEmpty(profileImage)) {							
								// and download images
								
								// first check if file exists
								final String filename = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(profileImage);
								final File image = new File(filename);								
								if(!image.exists()) {
									mainActivity.service.doDownloadAndStoreToCache(profileImage, true);
									
									if(!downloadingImageUrls.contains(profileImage)) {
										downloadingImageUrls.add(profileImage);
									}
								}
							}
							
					        final TweetSearchResultItem item = new TweetSearchResultItem(mainActivity, result.getTweets().get(i));
					        viewsList.add(1, item);        
					        
					        hasNewTweets = true;
						}
						else
						{
							hasNewTweets = false;
						}
					}
					// One adapter refresh after the loop covers every inserted row.
					getAdapter().notifyDataSetChanged();
					
					if(hasNewTweets)
					{						
						Toast.makeText(mainActivity, mainActivity.themesManager.getText("lbl_text_updated"), Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(mainActivity, mainActivity.themesManager.getText("lbl_text_not_updated"), Toast.LENGTH_SHORT).show();
					}
				}
			});		
	}
	
	/**
	 * Inflates the post_tweet bar, wires its two buttons and adds it to the fragment's root view,
	 * which is cast to ViewGroup. If list_view_frame is absent from the layout, nothing is added
	 * and both buttons stay null.
	 */
	private void addPostingButton()
	{
		final View view = RadioactiveViewController.findViewByName(getView(), "list_view_frame");
		if(view != null)
		{
			LayoutInflater mInflater = LayoutInflater.from(getActivity());
			final View inputView = mInflater.inflate(RadioactiveApp.shared.getLayoutIdForName("post_tweet"), null);

			btn_post = RadioactiveViewController.findImageButtonByName(inputView, "post__btn_submit");
			
			btn_post.setImageDrawable(
					mainActivity.themesManager.getButtonDrawable("twitter__btn_post"));
			btn_post.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The input is prefilled with the station hashtag and a trailing space, so
					// typed text follows the tag.
					final EditText input = new EditText(mainActivity);
					input.setText(mainActivity.themesManager.getText("lbl_text_station_hashtag") + " ");
										
					new AlertDialog.Builder(mainActivity)					
					.setTitle(mainActivity.themesManager.getText("lbl_post_tweet_title"))
					.setView(input)
					.setPositiveButton(mainActivity.themesManager.getText("share_btn_post"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
							// The text is read when the post button is pressed and trimmed before
							// updateStatusViaOAuth receives it. The close button dismisses the
							// dialog without posting.
							final Editable value = input.getText();
							mainActivity.contentSharer.twitterAPI.updateStatusViaOAuth(
								value.toString().trim());
						}
					})
					.setNegativeButton(mainActivity.themesManager.getText("common_btn_close"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();					
				}
			});
			
			btn_refresh = RadioactiveViewController.findImageButtonByName(inputView, "post__btn_refresh");
			btn_refresh.setImageDrawable(
					mainActivity.themesManager.getButtonDrawable("twitter__btn_refresh"));
			btn_refresh.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {

					// A refresh inserts only new tweets above the existing rows and never clears
					// them.
					updateTweets();
				}				
			});
			
			((ViewGroup)getView()).addView(inputView);
		}
	}
	
	/**
	 * The playback, stream and metadata callbacks below are part of the service listener and have
	 * no effect on this screen; only download completion is handled.
	 */
	@Override
	public void RadioactiveService__onServiceConnected() {		
	}

	@Override
	public void RadioactiveService__onServiceDisconnected() {		
	}

	@Override
	public void RadioactiveService__onStationChanged(Station musicStation) {
	}

	@Override
	public void RadioactiveService__onStartPlayback(
			Station musicStation) {
	}

	@Override
	public void RadioactiveService__onStartPlayback(AudioFileInformation audioFileInfo) {
		
	}

	@Override
	public void RadioactiveService__onStopPlayback() {		
	}

	@Override
	public void RadioactiveService__onStopAudioFilePlayback() {
	}
	
	@Override
	public void RadioactiveService__onPauseAudioFilePlayback() {
	}
	@Override
	public void RadioactiveService__onResumeAudioFilePlayback() {		
	}
	
	@Override
	public void RadioactiveService__onAudioStreamStart(
			final boolean isOldRadioActiveEvent, final Station startStation) {		
	}

	@Override
	public void RadioactiveService__onAudioStreamStop(
			final boolean isOldRadioActiveEvent, final Station oldlyPlayedStation,
			final int durationSeconds) {		
	}

	@Override
	public void RadioactiveService__onStopTimerActivated() {		
	}

	@Override
	public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult result) {		
	}

	@Override
	public void RadioactiveService__onSongUpdate(Song musicMeta) {		
	}

	@Override
	public void RadioactiveService__onMusicStatusUpdate(int strId, String extraInfo) {		
	}

	@Override
	public void RadioactiveService__onMusicBufferStatusUpdate(int bufferingProgress) {		
	}

	@Override
	public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(int curPosition) {		
	}

	@Override
	public void RadioactiveService__onMusicTotalDurationUpdate(int totalDuration) {
	}
	
	/**
	 * Only successful downloads of URLs this screen requested refresh the list, so rows are
	 * rebuilt once their profile image is cached.
	 */
	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String url,
			boolean isErrorInLoading) {
		if(!isErrorInLoading && downloadingImageUrls.contains(url)) {
			// refresh the list once a profile image has been downloaded
			getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView()
	{
		// After contentViewCreated is cleared, the banner listener no longer touches the header,
		// and the rows are dropped with the view.
		super.onDestroyView();
		contentViewCreated = false;
		viewsList.clear();
	}
	
	@Override
	public void onDestroy()
	{
		// Unregisters from the service, matching the registration in onCreate, so no callbacks
		// reach this fragment afterwards.
		super.onDestroy();
		mainActivity.service.unregisterListener(this);
		viewsList.clear();
	}
}
