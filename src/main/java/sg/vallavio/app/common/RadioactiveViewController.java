/*
 * Serves as the abstract base for screen controllers. Each controller holds the activity, an
 * optional root view, a non-empty id and a weakly held listener. Clicks and close requests are
 * passed on to that listener. Subclasses override the empty hooks for theme, on-air program, menu,
 * back button, playback service and preference events. Typed child views are found by id, or by
 * names resolved through the app. The aux__ helpers fill cover, logo and metadata views from
 * cached files, themed images or bundled defaults. deflate detaches drawables and empties the view
 * tree when the controller closes.
 */
package sg.vallavio.app.common;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.config.ProgramItem;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.service.RadioactiveServiceConnection;
import sg.vallavio.utils.StringUtils;

/**
 * Receives service, click, child-view and preference callbacks. Most service and preference hooks
 * are empty here, while click and close events are passed on to the weakly held listener.
 */
public abstract class RadioactiveViewController
		implements RadioactiveServiceConnection.Listener, View.OnClickListener, IRadioactiveViewListener,
					SharedPreferences.OnSharedPreferenceChangeListener
{
	// containing main activity
	public final RadioactiveActivity mainActivity;

	// controller view
	public final View controllerView;

	// this controller's listener
	public final WeakReference<IRadioactiveViewListener> listener;

	// this view's id
	public final String controllerId;

	// # title to display
	public String displayTitle = "";

	// # need to stop special playback
	private boolean bStopSpecialAudioMediaPlaybackOnChildPop = false;
	/**
	 * Both flags are set only by the stopSpecial...OnPop methods. They are read and cleared by
	 * stopSpecialMediaPlaybackIfNeeded, which runs when a child is closed through
	 * View__closeChild.
	 */
	private boolean bStopSpecialVideoMediaPlaybackOnChildPop = false;

	//
	// current active subviews
	protected final HashMap<String, RadioactiveViewController> subViews = new HashMap<String, RadioactiveViewController>();

	// view has been deflated
	public boolean bIsViewDeflated = false;

	// deflate on close
	public boolean bDeflateOnClose = true;

	// constructor
	public RadioactiveViewController(String _controllerId, RadioactiveActivity _mainActivity, View _controllerView, IRadioactiveViewListener _listener)
	{
		this.controllerId = _controllerId;
		this.mainActivity = _mainActivity;
		// A null view is accepted here. However, getVisibility, post, postDelayed,
		// removeCallbacks, deflate and setBackgroundDrawable dereference controllerView without a
		// check, so only controllers with a view may call them.
		this.controllerView = _controllerView; // can be null
		// Held weakly, so this controller does not keep its listener alive. Every forward calls
		// get() and silently drops the event once the listener has been collected.
		this.listener = new WeakReference<IRadioactiveViewListener>(_listener);

		// Rejects a null or empty id with IllegalArgumentException. The check comes before the
		// theme hook is posted, so a rejected controller never gets applyTheme.
		if(StringUtils.IsNullOrEmpty(controllerId))
		{
			throw new IllegalArgumentException("Invalid Controller Id");
		}

		// Theme hook (posted, so it runs after construction)
		mainActivity.mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Because this runs on a later turn of the activity handler's queue, fields
				// assigned in a subclass constructor are already set when an applyTheme override
				// reads them.
				applyTheme();
			}
		});
	}

	//
	// Event Hooks
	//

	// theme has been updated
	public void applyTheme() { }

	// On Air Program has been updated
	public void onOnAirProgramUpdated(ProgramItem program) { }

	// On Air Program graphics updated
	// (called when an image of the current program has been downloaded)
	public void onOnAirProgramImageUpdated(ProgramItem program) { }

	//
	// Events
	//

	// OnClose
	public boolean onClose()
	{
		// Returns true even when nothing is deflated. Setting bDeflateOnClose to false keeps the
		// view tree and its drawables attached after close.
		if(bDeflateOnClose)
		{
			deflate();
		}
		return true;
	}

	//
	// Auxiliary
	//

	//
	// Set visibility
	public void setVisibility(int visibility)
	{
		// Ignored when the controller has no view, whereas getVisibility reads the view directly.
		if(controllerView != null)
		{
			controllerView.setVisibility(visibility);
		}
	}

	//
	// Return visibility
	public int getVisibility()
	{
		return controllerView.getVisibility();
	}

	//
	// Get string from resources
	public String getString(int resId)
	{
		// Resource id 0 maps to an empty string without a lookup, so callers can pass 0 for an
		// absent text.
		return (resId == 0) ? "" : mainActivity.getString(resId);
	}

	//
	// Find child view by id
	public View findViewById(int viewId)
	{
		// The instance finders delegate to the static overloads with controllerView as the root. A
		// null root yields null rather than an exception.
		return findViewById(controllerView, viewId);
	}

	//
	// Find TextView by id
	public TextView findTextViewById(int viewId)
	{
		return findTextViewById(controllerView, viewId);
	}

	//
	// Find ImageView by id
	public ImageView findImageViewById(int viewId)
	{
		return findImageViewById(controllerView, viewId);
	}

	//
	// Find Button by id
	public Button findButtonById(int viewId)
	{
		return findButtonById(controllerView, viewId);
	}

	//
	// Find ImageButton by id
	public ImageButton findImageButtonById(int viewId)
	{
		return findImageButtonById(controllerView, viewId);
	}

	//
	// Find child view by name
	public View findViewByName(String... names)
	{
		return findViewByName(controllerView, names);
	}

	//
	// Find child TextView by name
	public TextView findTextViewByName(String... names)
	{
		return findTextViewByName(controllerView, names);
	}

	//
	// Find ImageView by name
	public ImageView findImageViewByName(String... names)
	{
		return findImageViewByName(controllerView, names);
	}

	//
	// Find Button by name
	public Button findButtonByName(String... names)
	{
		return findButtonByName(controllerView, names);
	}

	//
	// Find ImageButton by name
	public ImageButton findImageButtonByName(String... names)
	{
		return findImageButtonByName(controllerView, names);
	}

	//
	// Find WebView by name
	public WebView findWebViewByName(String... names)
	{
		return findWebViewByName(controllerView, names);
	}

	//
	// Find child view by id
	public static View findViewById(View root, int viewId)
	{
		// Returns null for a null root, and also when no descendant carries the id.
		return (root != null) ? root.findViewById(viewId) : null;
	}

	//
	// Find TextView by id
	public static TextView findTextViewById(View root, int viewId)
	{
		View v = findViewById(root, viewId);
		// A view of the wrong type becomes null, so the caller cannot tell a type mismatch from a
		// missing view. The other typed finders by id work the same way.
		v = (v != null && v instanceof TextView) ? ((TextView) v) : null;
		return (TextView) v;
	}

	//
	// Find ImageView by id
	public static ImageView findImageViewById(View root, int viewId)
	{
		View v = findViewById(root, viewId);
		v = (v != null && v instanceof ImageView) ? ((ImageView) v) : null;
		return (ImageView) v;
	}

	//
	// Find Button by id
	public static Button findButtonById(View root, int viewId)
	{
		View v = findViewById(root, viewId);
		v = (v != null && v instanceof Button) ? ((Button) v) : null;
		return (Button) v;
	}

	//
	// Find ImageButton by id
	public static ImageButton findImageButtonById(View root, int viewId)
	{
		View v = findViewById(root, viewId);
		v = (v != null && v instanceof ImageButton) ? ((ImageButton) v) : null;
		return (ImageButton) v;
	}

	//
	// Find child view by name
	public static View findViewByName(View root, String... names)
	{
		View v = null;
		// Tries each name in order and returns the first that resolves to an existing view. For
		// example, with names "a" and "b" where only "b" exists, the lookup for "a" gives null and
		// the view for "b" is returned. An empty names array returns null.
		for(String name : names)
		{
			v = findViewById(root, RadioactiveApp.shared.getViewIdForName(name));
			if(v != null)
			{
				return v;
			}
		}
		return null;
	}

	//
	// Find child TextView by name
	public static TextView findTextViewByName(View root, String... names)
	{
		// Unlike findViewByName, a view found under an earlier name but of the wrong type is
		// skipped, and the next name is tried.
		for(String name : names)
		{
			View v = findViewById(root, RadioactiveApp.shared.getViewIdForName(name));

			if(v != null && (v instanceof TextView))
			{
				return ((TextView) v);
			}
		}
		return null;
	}

	//
	// Find ImageView by name
	public static ImageView findImageViewByName(View root, String... names)
	{
		for(String name : names)
		{
			View v = findViewById(root, RadioactiveApp.shared.getViewIdForName(name));

			if(v != null && (v instanceof ImageView))
			{
				return ((ImageView) v);
			}
		}
		return null;
	}

	//
	// Find Button by name
	public static Button findButtonByName(View root, String... names)
	{
		for(String name : names)
		{
			View v = findViewById(root, RadioactiveApp.shared.getViewIdForName(name));

			if(v != null && (v instanceof Button))
			{
				return ((Button) v);
			}
		}
		return null;
	}

	//
	// Find ImageButton by name
	public static ImageButton findImageButtonByName(View root, String... names)
	{
		for(String name : names)
		{
			View v = findViewById(root, RadioactiveApp.shared.getViewIdForName(name));

			if(v != null && (v instanceof ImageButton))
			{
				return ((ImageButton) v);
			}
		}
		return null;
	}

	//
	// Find WebView by name
	public WebView findWebViewByName(View root, String... names)
	{
		for(String name : names)
		{
			// Uses the same first-matching-name search as the typed finders, accepting only a
			// WebView.
			View v = findViewById(root, RadioactiveApp.shared.getViewIdForName(name));

			if(v != null && (v instanceof WebView))
			{
				return ((WebView) v);
			}
		}
		return null;
	}

	//
	// Set OnClickListener
	public void setOnClickListener(View... views)
	{
		// Null entries are skipped, so finder results that found nothing can be passed straight
		// in. Each wired view reaches the listener through onClick.
		for(View v : views)
		{
			if(v != null)
			{
				v.setOnClickListener(this);
			}
		}
	}

	//
	// Run in UI Thread
	public void post(Runnable action)
	{
		// Queues the action on the UI thread through controllerView's message queue, so a view is
		// required.
		this.controllerView.post(action);
	}

	//
	// Run in UI Thread w/delay
	public void postDelayed(Runnable action, long delayMilliseconds)
	{
		this.controllerView.postDelayed(action, delayMilliseconds);
	}

	//
	// Remove pending runnable
	public void removeCallbacks(Runnable action)
	{
		this.controllerView.removeCallbacks(action);
	}

	//
	// Inflate view and nest it inside another view
	public View inflateView(int layoutId, ViewGroup rootOrNull)
	{
		final LayoutInflater inflater = LayoutInflater.from(this.mainActivity);
		// When rootOrNull is non-null, LayoutInflater attaches the inflated layout to it and
		// returns the root, not the new view.
		return inflater.inflate(layoutId, rootOrNull);
	}

	//
	// Inflate view and add it to rootLayoutId
	public View inflateView(int layoutId, int rootLayoutId)
	{
		final LayoutInflater inflater = LayoutInflater.from(this.mainActivity);
		// The root is looked up inside controllerView. If it is absent, the null cast passes and
		// the layout is inflated unattached. A view with that id that is not a ViewGroup throws
		// ClassCastException.
		return inflater.inflate(layoutId, (ViewGroup) findViewById(rootLayoutId));
	}

	public void deflate()
	{
		// The flag is set before the walk. The walk itself assumes controllerView is non-null.
		bIsViewDeflated = true;
		unbindDrawables(controllerView);
	}

	// recursively unbind
	private void unbindDrawables(View view)
	{
		Drawable d;

		// # Clear bkgnd drawable
		d = view.getBackground();
		// Clearing the callback means the background drawable no longer refers back to this view
		// for invalidation.
		if(d != null)
		{
			d.setCallback(null);
		}

		//
		// Clear bitmap drawable if ImageView
		if(view instanceof ImageView)
		{
			ImageView imgView = (ImageView) view;
			d = imgView.getDrawable();
			if(d != null)
			{
				d.setCallback(null);
				imgView.setImageDrawable(null);
				// An ImageView has no children, so returning here skips only the child walk. An
				// ImageView without a drawable falls through to the ViewGroup test, which it
				// fails.
				return; // done here, don't bother probing for children here
			}
		}

		// # Clear children
		if(view instanceof ViewGroup)
		{
			// Children are unbound depth-first before any removal, so getChildCount stays constant
			// while the loop runs.
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}

			// Some ViewGroups, such as AdapterView subclasses, throw UnsupportedOperationException
			// from removeAllViews. The exception is swallowed so that teardown of the rest of the
			// tree goes on.
			try
			{
				((ViewGroup) view).removeAllViews();
			} catch(UnsupportedOperationException e)
			{
				/* nothing */
			}
		}
	}

	public void setBackgroundDrawable(Drawable image)
	{
		// Sets the image as the background of the whole controller view, so a view is required.
		controllerView.setBackgroundDrawable(image);
	}

	public void initCustomViewWithImage(int viewId, Drawable image, boolean bHasClick)
	{
		View view = findViewById(viewId);

		// An ImageView, which includes an ImageButton, gets the image as its content. Any other
		// view gets it as its background, and a missing id is left alone.
		if(view instanceof ImageView)
		{
			((ImageView) view).setImageDrawable(image);
		} else if(view instanceof ImageButton)
		{
			((ImageButton) view).setImageDrawable(image);
		} else if(view != null)
		{
			view.setBackgroundDrawable(image);
		}

		// The click listener is attached whenever the view exists, regardless of which branch set
		// the image.
		if(bHasClick && view != null)
		{
			view.setOnClickListener(this);
		}
	}

	public void initCustomTextView(int viewId, String text, int color)
	{
		View view = findViewById(viewId);

		// A null text keeps the current text but still applies the color. A missing or non-text
		// view is ignored entirely.
		if(view instanceof TextView)
		{
			if(text != null)
			{
				((TextView) view).setText(text);
			}
			((TextView) view).setTextColor(color);
		}

	}

	public void initCustomTextView(int viewId, String text)
	{
		View view = findViewById(viewId);

		// Unlike the colored overload, the text is set even when null, which a TextView shows as
		// empty.
		if(view instanceof TextView)
		{
			((TextView) view).setText(text);
		}
	}

	public void initCustomView(int viewId, boolean bHasClick)
	{
		View view = findViewById(viewId);

		if(view != null && bHasClick)
		{
			view.setOnClickListener(this);
		}
	}

	public String getDeviceId()
	{
		// Returns the app-wide static device id, the same value for every controller.
		return RadioactiveApp.DEVICE_ID;
	}

	@Override
	public void onClick(View v)
	{
		// Passes each click on a wired view to the listener, with this controller as the source.
		View__viewClicked(this, v);
	}

	public String getParameterizedString(int resId, String param)
	{
		// Replaces every "@@" in the resource text with param. For example, "Playing @@" with
		// param "Jazz" becomes "Playing Jazz". A null param returns the text unchanged.
		return (param == null) ? getString(resId) : getString(resId).replace("@@", param);
	}

	public String getParameterizedString(String str, String param)
	{
		// Same substitution on a literal string. str must be non-null whenever param is set.
		return (param != null) ? str.replace("@@", param) : str;
	}

	public void setResText(TextView v, int resId, String param)
	{
		if(v != null)
		{
			// resId 0 gives empty text before any substitution is attempted.
			v.setText((resId == 0) ? "" : getParameterizedString(resId, param));
		}
	}

	public void showToast(int resId)
	{
		Toast.makeText(mainActivity, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text)
	{
		Toast.makeText(mainActivity, text, Toast.LENGTH_SHORT).show();
	}

	//
	// stop flagged special playback
	public void stopSpecialMediaPlaybackIfNeeded()
	{
		final RadioactiveActivity xActivity = this.mainActivity;

		// Each flag is cleared before its stop call, so a second call stops nothing unless the
		// flag has been set again.
		if(bStopSpecialAudioMediaPlaybackOnChildPop)
		{
			bStopSpecialAudioMediaPlaybackOnChildPop = false;
			xActivity.stopSpecialAudioPlayback();
		}

		if(bStopSpecialVideoMediaPlaybackOnChildPop)
		{
			bStopSpecialVideoMediaPlaybackOnChildPop = false;
			xActivity.stopSpecialVideoPlayback();
		}
	}

	//
	// must stop special video playback // set the flag
	public void stopSpecialVideoMediaPlaybackOnPop()
	{
		this.bStopSpecialVideoMediaPlaybackOnChildPop = true;
	}

	//
	// must stop special audio playback // set the flag
	public void stopSpecialAudioMediaPlaybackOnPop()
	{
		this.bStopSpecialAudioMediaPlaybackOnChildPop = true;
	}

	//
	// MENU / BACK BUTTON HOOKS (OVERRIDE THE FUNCTIONS YOU NEED)
	//

	public boolean onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// These default false results mark the menu or key event as not consumed by this
		// controller. Subclasses override only the hooks they need.
		return false;
	}

	public boolean onPrepareOptionsMenu(Menu menu, MenuInflater inflater)
	{
		return false;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		return false;
	}

	public boolean onBackButtonPressed()
	{
		return false;
	}

	//
	// RadioactiveServiceConnection.Listener interface
	//

	// Service connected (called from 'RadioactiveService__onServiceConnected()')
	@SuppressWarnings("unused")
	public void RadioactiveService__onServiceConnected(boolean bIsPlaying, final Station currentStation,
			final Song currentMusicMeta)
	{
	}

	@Override
	public void RadioactiveService__onServiceConnected()
	{
		// Reads the shared audio status so that a newly connected controller is brought up to date
		// through the three-argument overload, which subclasses override.
		final MusicPlayerStatus status = RadioactiveAudioStatus.shared.getPlayerStatus();

		// Sync with Current Playback Info
		RadioactiveService__onServiceConnected(status.isPlaybackStarted(), status.getSelectedStation(),
				RadioactiveAudioStatus.shared.currentMeta);
	}


	//
	// Buffer status update
	public void RadioactiveService__onMusicBufferStatusUpdate(int percentFilled)
	{
	}

	//
	// Song Info Update
	public void RadioactiveService__onSongUpdate(Song musicMeta)
	{
	}

	//
	// Music Status update (connection/buffering/etc...)
	public void RadioactiveService__onMusicStatusUpdate(int statusStringResId, String parameter)
	{
	}

	//
	// Service Disconnected
	public void RadioactiveService__onServiceDisconnected()
	{
	}

	@SuppressWarnings("unused")
	public void RadioactiveService__onStartPlayback(final Station musicStation)
	{
	}

	@SuppressWarnings("unused")
	public void RadioactiveService__onStartPlayback(final AudioFileInformation audioFileInfo)
	{
	}

	public void RadioactiveService__onStopPlayback()
	{
	}

	public void RadioactiveService__onStopAudioFilePlayback()
	{
	}

	//
	// pause audio
	public void RadioactiveService__onPauseAudioFilePlayback()
	{
	}

	//
	// resume audio
	public void RadioactiveService__onResumeAudioFilePlayback()
	{
	}

	//
	// audio stream/listen tracker update
	@SuppressWarnings("unused")
	public void RadioactiveService__onAudioStreamStart(boolean isOldEvent, final Station musicStation)
	{

	}

	@SuppressWarnings("unused")
	public void RadioactiveService__onAudioStreamStop(boolean isOldEvent, final Station musicStation, int listenDurationInSeconds)
	{

	}

	//
	// Stop Timer Activated
	public void RadioactiveService__onStopTimerActivated()
	{
		// NOP
	}

	//
	// Station changed
	@SuppressWarnings("unused")
	public void RadioactiveService__onStationChanged(final Station newStation)
	{
		// nop
	}

	//
	// Obleno audio ad available
	@SuppressWarnings("unused")
	public void RadioactiveService__onObleNoAdAvailable(final OblenoParserResult oblenoAdInfo)
	{}

	//
	// notify the current position of the music player
	@SuppressWarnings("unused")
	public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(int position)
	{ }

	//
	// notify the total duration of the music player
	@SuppressWarnings("unused")
	public void RadioactiveService__onMusicTotalDurationUpdate(int totalDuration)
	{ }

	//
	// File download completed
	// notify if an image associated with the current program has been downloaded
	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError)
	{
		// Only a successful download whose URL matches one of the current program's three logo
		// URLs triggers onOnAirProgramImageUpdated. fileUrl must be non-null on that path.
		final RadioactivePrefs prefs = RadioactivePrefs.shared();

		if(!bCompletedWithError)
		{
			final ProgramItem mProgram = prefs.currentProgram;
			if(mProgram != null)
			{
				if(fileUrl.equals(mProgram.logo) || fileUrl.equals(mProgram.logo_small) || fileUrl.equals(mProgram.logo_meta))
				{
					// Notify
					onOnAirProgramImageUpdated(mProgram);
				}
			}
		}
	}

	////////// SHARED PREFERENCES LISTENER INTERFACE //////////

	//
	// Shared Preferences has changed
	@SuppressWarnings("unused")
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
	}

	////////// RADIOACTIVE VIEW LISTENER INTERFACE //////////
	public void View__viewClicked(RadioactiveViewController controller, View v)
	{
		// The weak reference is resolved on every event, so events stop flowing once the listener
		// is collected, with no error raised.
		IRadioactiveViewListener m_listener = listener.get();

		if(m_listener != null)
		{
			m_listener.View__viewClicked(controller, v);
		}
	}

	@Override
	public void View__closeChild(RadioactiveViewController child)
	{
		// A closing child first stops any special audio or video playback this controller flagged,
		// and only then is the close passed up.
		stopSpecialMediaPlaybackIfNeeded();
		IRadioactiveViewListener m_listener = listener.get();

		if(m_listener != null)
		{
			m_listener.View__closeChild(child);
		}
	}

	//
	// Helper function
	public void onCloseRequired()
	{
		IRadioactiveViewListener m_listener = listener.get();

		if(m_listener != null)
		{
			// Asks the listener to close this controller. Unlike View__closeChild, it does not run
			// stopSpecialMediaPlaybackIfNeeded.
			m_listener.View__closeChild(this);
		}
	}


	////////// METADATA RECEIVER INTERFACE HELPER FUNCTIONS //////////

	//
	// Meta Cover Helper
	public void aux__displayMetaCover(Song meta, ImageView img_albumCover)
	{
		if(img_albumCover != null)
		{
			// The theme's no-cover image is preferred. When the theme has none, the bundled
			// default album cover bitmap is used.
			Drawable defaultImg = mainActivity.themesManager.getImageDrawable("common__nocover");

			if(meta == null || meta.cover_url == null)
			{
				if(defaultImg != null)
				{
					img_albumCover.setImageDrawable(defaultImg);
				} else
				{
					img_albumCover.setImageBitmap(RadioactiveApp.shared.app__getResourceAsBitmap(RadioactiveApp.DrawableRes.defaultAlbumCover));
				}
			} else  // load cover
			{
				// The cover URL is mapped to a cached file. If that file yields no drawable, the
				// same fallback applies as for a song with no cover URL.
				Drawable img = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(meta.cover_url), true);

				if(img == null)
				{
					if(defaultImg != null)
					{
						img_albumCover.setImageDrawable(defaultImg);
					} else
					{
						img_albumCover.setImageBitmap(RadioactiveApp.shared.app__getResourceAsBitmap(RadioactiveApp.DrawableRes.defaultAlbumCover));
					}
				} else
				{
					img_albumCover.setImageDrawable(img);
				}
			}
		}
	}

	//
	// Display Station Logo
	public void aux__displayStationLogo(Station station, ImageView img_stationLogo)
	{
		if(img_stationLogo != null)
		{
			// Station logos have no themed fallback; a missing URL or cached file shows the
			// bundled default logo.
			if(station == null || station.logoUrl == null)
			{
				img_stationLogo.setImageBitmap(RadioactiveApp.shared.app__getResourceAsBitmap(RadioactiveApp.DrawableRes.defaultStationLogo));
			} else  // load logo
			{
				Drawable img = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(station.logoUrl), true);

				if(img == null)
				{
					img_stationLogo.setImageBitmap(RadioactiveApp.shared.app__getResourceAsBitmap(RadioactiveApp.DrawableRes.defaultStationLogo));
				} else
				{
					img_stationLogo.setImageDrawable(img);
				}
			}
		}
	}

	//
	// Meta Updated (Live Radio)
	public void aux__onMetaUpdated(
			Song newMeta,
			ImageView img_albumCover, TextView lbl_metaTrackTitle, TextView lbl_metaArtistName, TextView txt_metaLyrics
	)
	{
		final Station station = RadioactiveAudioStatus.shared.currentStation;
		final String artist, title;
		String lyrics;

		aux__displayMetaCover(newMeta, img_albumCover);


		// With no song, or when StringUtils.IsNullOrEmpty rejects its artist and title, the
		// station name and description stand in. With no station as well, both labels end up
		// empty.
		if(newMeta == null || StringUtils.IsNullOrEmpty(newMeta.artist, newMeta.title))
		{
			artist = (station != null) ? station.name : null;
			title = (station != null) ? station.description : null;
		} else
		{
			artist = StringUtils.EmptyIfNull(newMeta.artist);
			title = StringUtils.EmptyIfNull(newMeta.title);
		}

		if(lbl_metaTrackTitle != null)
		{
			lbl_metaTrackTitle.setText(StringUtils.EmptyIfNull(title));
			// Selecting the label is what lets a marquee-configured TextView scroll its text.
			lbl_metaTrackTitle.setSelected(true);
		}

		if(lbl_metaArtistName != null)
		{
			lbl_metaArtistName.setText(StringUtils.EmptyIfNull(artist));
			lbl_metaArtistName.setSelected(true);
		}

		if(txt_metaLyrics != null)
		{
			// lyrics is null without a song and never null otherwise. The themed "not available"
			// text replaces it whenever StringUtils.IsEmpty accepts it.
			lyrics = (newMeta != null) ? StringUtils.EmptyIfNull(newMeta.lyrics) : null;

			txt_metaLyrics.setText(StringUtils.IsEmpty(lyrics) ?
					mainActivity.themesManager.getText("meta_lyrics_notAvailable") : lyrics);
		}
	}

	public void aux__onMetaUpdated(Song newMeta, ImageView img_albumCover, TextView lbl_metaTrackTitle, TextView lbl_metaArtistName) {
		// The shorter overloads pass null for the omitted views, which the full method skips.
		aux__onMetaUpdated(newMeta, img_albumCover, lbl_metaTrackTitle, lbl_metaArtistName, null);
	}

	public void aux__onMetaUpdated(Song newMeta, ImageView img_albumCover, TextView lbl_metaTrackTitle) {
		aux__onMetaUpdated(newMeta, img_albumCover, lbl_metaTrackTitle, null, null);
	}

	public void aux__onMetaUpdated(Song newMeta, ImageView img_albumCover) {
		aux__onMetaUpdated(newMeta, img_albumCover, null, null, null);
	}

	//
	// Station Updated (Live Radio)
	public void aux__onStationUpdated(Station newStation, ImageView img_stationLogo, TextView lbl_stationName, TextView lbl_stationDescription)
	{
		this.aux__displayStationLogo(newStation, img_stationLogo);

		if(lbl_stationName != null)
		{
			// A null station clears both labels instead of leaving the previous station's text.
			lbl_stationName.setText((newStation != null) ? newStation.name : "");
		}

		if(lbl_stationDescription != null)
		{
			lbl_stationDescription.setText((newStation != null) ? newStation.description : "");
		}
	}

	public void aux__onStationUpdated(Station newStation, ImageView img_stationLogo, TextView lbl_stationName) {
		aux__onStationUpdated(newStation, img_stationLogo, lbl_stationName, null);
	}

	public void aux__onStationUpdated(Station newStation, ImageView img_stationLogo) {
		aux__onStationUpdated(newStation, img_stationLogo, null, null);
	}

	//
	// CONVERT dp to pixel
	public float convertDpToPx(int dp) {
		return this.mainActivity.convertDpToPx(dp);
	}

	//
	// Return the list's adapter (or the adapter wrapped by a header adapter) if it is of the given class, else null
	public static <T extends ListAdapter> T getListAdapter(ListView list, Class<T> adapterClass){
		ListAdapter adapter = list.getAdapter();

		// If the adapter is not of the requested class but is a HeaderViewListAdapter, the wrapped
		// adapter is checked instead. For example, a list with header views around an adapter of
		// class T returns that wrapped adapter. Any other mismatch yields null.
		if(!adapterClass.isAssignableFrom(adapter.getClass())){
			if(adapter instanceof HeaderViewListAdapter){
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}

			adapter = (adapter != null && adapterClass.isAssignableFrom(adapter.getClass())) ? adapter : null;
		}
		// Casting null returns null, so a mismatch comes back as null rather than throwing.
		return adapterClass.cast(adapter);
	}
}
