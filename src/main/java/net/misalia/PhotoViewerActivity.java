/*
 * Shows a full-screen, swipeable gallery of photos that arrive as a JSON array in the launching
 * intent, with a title label, previous/next buttons and a share-to-Facebook dialog. onCreate
 * parses the extras, sets up the tag, audience and Facebook session helpers, and creates the
 * service connection, but the first image is drawn only when that connection reports it is ready.
 * Buttons and horizontal flings all move through showImage, which records a tracking event per
 * shown photo. It then either draws the cached file or asks the service to download it and draws
 * it in the download-completed callback, matched by URL. Navigation is bounded by both the parsed
 * list size and loadedCount, and sharing always works on currentIndexOfItemDisplayed as it stands
 * when the upload finally runs.
 */
package net.misalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.adobe.mobile.AudienceManager;
import com.adobe.mobile.Config;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.tagmanager.Container;
import com.google.tagmanager.ContainerOpener;
import com.google.tagmanager.DataLayer;
import com.google.tagmanager.TagManager;
import com.tornerix.android.adm.KruxTracker;
import com.lotame.android.CrowdControl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import net.misalia.api.StationEventPhoto;
import net.misalia.gtm.GTMTags;

import org.json.JSONArray;
import org.json.JSONException;

import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.api.SocialProfileFacebook;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.service.RadioactiveServiceConnection;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;

/**
 * Listens to the service connection to learn when it is ready and when cached downloads finish,
 * and to gesture events so horizontal flings page through the photos like the arrow buttons.
 */
public class PhotoViewerActivity extends Activity implements RadioactiveServiceConnection.Listener, GestureDetector.OnGestureListener {

    /**
     * Volatile because it is written from the container-opened notifier rather than in a normal
     * lifecycle step; it stays null until a container becomes available.
     */
    private volatile Container mContainer;
    public DataLayer mDatalayer;

    /**
     * Created only when a numeric id string is configured, so every use must null-check it.
     */
    private CrowdControl ccHttp;
    /**
     * Never null once onCreate has run, because a disabled tracker with an empty id is built when
     * no id is configured.
     */
    private KruxTracker kruxTracker;

    /**
     * Handed to the service connection at construction; it is bound to the thread that creates the
     * activity.
     */
    private final Handler mHandler = new Handler();

    /**
     * Created in onCreate, so it is already set when onStart binds it and when onDestroy closes
     * it.
     */
    private RadioactiveServiceConnection service = null;
    private ThemesManager themesManager = null;
    public UiLifecycleHelper fbUiLifecycleHelper;

    /**
     * Fling thresholds in raw pixels and pixels per second, with no density scaling, so the same
     * swipe counts as shorter on denser screens.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private ProgressBar loading_circle;
    private TextView lbl_title;
    private ImageButton btn_prev;
    private ImageButton btn_next;
    private ImageButton btn_open_share;
    private ImageSwitcher imageSwitcher;
    private GestureDetectorCompat mDetector;

    private Animation fadeIn;
    private Animation fadeOut;

    /**
     * Holds at most the one URL most recently sent for download by showImage, so completions for
     * photos the user has already paged past are ignored.
     */
    private final HashSet<String> downloadingImageUrls = new HashSet<String>();

    /**
     * Filled once in onCreate from the intent extras, including after a restore, since only the
     * index goes into the saved state.
     */
    private final ArrayList<StationEventPhoto> listOfPhotos = new ArrayList<StationEventPhoto>();
    /**
     * Must be a valid index into listOfPhotos whenever showImage runs, because showImage reads the
     * list with get and does no range check.
     */
    private int currentIndexOfItemDisplayed = 0;
    /**
     * Second upper bound for navigation: next wraps to 0 at min(listOfPhotos.size(), loadedCount),
     * and previous wraps to loadedCount - 1.
     */
    private int loadedCount = 0;
    private String albumTitle = null;

    /**
     * Bundle key for the only value this activity saves itself in onSaveInstanceState.
     */
    static private final String CURRENT_DISPLAYING_INDEX_KEY = "currentIndex";

    /**
     * Set only after a profile request returns a user, so the session callback stops issuing
     * profile requests from then on.
     */
    private boolean profileStored = false;

    /**
     * Replaced on each share tap; the dialog's own buttons dismiss whichever instance this field
     * holds at the moment they are tapped.
     */
    private Dialog shareDialog;

    private String facebookPhotoAddress;

    private int asked = 0;

    @Override
    protected void onStart() {
        super.onStart();

        // Flags of 0 mean the bind does not create the service, so the connection (and with it the
        // first image) arrives only if the service is already running or started elsewhere.
        Intent i = new Intent(getApplicationContext(), ((RadioactiveApp) getApplicationContext()).app__getRadioactiveServiceClass());
        getApplicationContext().bindService(i, service, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        // Only logs the new orientation; the layout and the shown image are left unchanged.
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                Log.d("tag", "Landscape");
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {
                Log.d("tag", "Portrait");
                break;
            }
            default: {
                Log.w("tag", "other: " + orientation);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mark that we are in photo view
        XPrefs.shared().setPrefsBoolean("app.bIsResumedFromPhotoView", true);

        TagManager mTagManager = TagManager.getInstance(this);

        // Opening is asynchronous, and the result lands in mContainer through the notifier;
        // nothing below waits for it.
        ContainerOpener.openContainer(
                mTagManager,                // TagManager instance.
                ((XApplication)XApplication.shared).getGTMContainerId(),           // Container ID.
                ContainerOpener.OpenType.PREFER_NON_DEFAULT,        // Prefer not to get the default container, but stale is OK.
                null,                       // Time to wait for saved container to load (ms). Ignored for PREFER_DEFAULT.
                new ContainerOpener.Notifier() {
                    @Override
                    public void containerAvailable(Container container) {
                        mContainer = container;
                    }
                }
        );

        // The data layer is taken straight from TagManager, so pushes in showImage work whether or
        // not the container has opened yet.
        mDatalayer = TagManager.getInstance(this).getDataLayer();

        // Krux
        String farr = XApplication.shared.getString("krux_id");
        // With an id the tracker is enabled; otherwise it is built with an empty id and false.
        if(!StringUtils.IsNullOrEmpty(farr))
            kruxTracker = new KruxTracker(this, farr, true);
        else
            kruxTracker = new KruxTracker(this, "", false);

        // Lotame
        String lid = XApplication.shared.getString("lotame_id");
        if(!StringUtils.IsNullOrEmpty(lid)) {
            // A configured id that is not a plain integer makes parseInt throw
            // NumberFormatException out of onCreate.
            ccHttp = new CrowdControl(this, Integer.parseInt(lid));
        }

        // Adobe
        com.adobe.mobile.Config.setContext(getApplicationContext());
        com.adobe.mobile.Config.setDebugLogging(true); // Enable Adobe hit logging

        // The advertising id lookup blocks and is not allowed on the main thread, so it runs here;
        // every listed failure is printed and ignored, leaving the audience ids unset.
        Thread adobeThread = new Thread()
        {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(PhotoViewerActivity.this);
                    String ad_id = adInfo.getId();
                    // A null id means nothing is sent to AudienceManager.
                    if(ad_id != null){
                        AudienceManager.setDpidAndDpuuid("13920", ad_id);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        };
        adobeThread.start();

        // Facebook
        fbUiLifecycleHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {

            @Override
            public void call(Session session, SessionState state, Exception exception) {

                // Each session state change rewrites the logged-in flag, true when open and false
                // otherwise, so the flag follows the latest state.
                if (session.isOpened() == true) {
                    XPrefs.shared().setPrefsBoolean("app.bIsLoggedInFromPhotoView", true);

                    // profileStored turns true only in the async completion, so a state change
                    // that arrives before the first request finishes can start a second request.
                    if (profileStored == false) {
                        Request.newMeRequest(session, new Request.GraphUserCallback() {
                            public void onCompleted(GraphUser user, Response response) {
                                // If the response is successful
                                if (user != null) {
                                    SocialProfileFacebook sp = new SocialProfileFacebook(user.getInnerJSONObject());
                                    RadioactivePrefs.shared().setOblenoUrlParams(sp.getAWSParamsFromFacebookProfile());
                                    profileStored = true;
                                }
                            }
                        }).executeAsync();

                    }
                } else
                    XPrefs.shared().setPrefsBoolean("app.bIsLoggedInFromPhotoView", false);
            }

        });
        // Must be called once the helper exists, with the saved state, so the Facebook session can
        // be restored together with the activity.
        fbUiLifecycleHelper.onCreate(savedInstanceState);

        // Must come before every findViewById below, or those lookups return null.
        setContentView(R.layout.photo_view);

        mDetector = new GestureDetectorCompat(this, this);

        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        // The connection is built before ThemesManager.load so the themes manager can be given it,
        // and before onStart, which binds it.
        service = new RadioactiveServiceConnection(this, mHandler);
        service.registerListener(this);
        themesManager = ThemesManager.load(null, service);

        loading_circle = (ProgressBar) findViewById(R.id.viewer__loading_circle);
        imageSwitcher = (ImageSwitcher) findViewById(R.id.viewer__image_switcher);
        imageSwitcher.setInAnimation(fadeIn);
        imageSwitcher.setOutAnimation(fadeOut);

        // The switcher asks this factory for its two child views; each fills the frame and scales
        // the photo with FIT_CENTER, keeping its aspect ratio.
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            public View makeView() {
                ImageView imageView = new ImageView(getApplicationContext());
                imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                return imageView;
            }
        });

        // On a restore the index comes from the saved bundle, but the title, count and photo list
        // are parsed again from the same intent extras.
        if (savedInstanceState != null) {
            currentIndexOfItemDisplayed = savedInstanceState.getInt(CURRENT_DISPLAYING_INDEX_KEY);

            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                loadedCount = extras.getInt("LoadedListCount");
                albumTitle = extras.getString("AlbumTitle");
                String serializedListOfPhotos = extras.getString("ListOfPhotos");

                // If the JSON cannot be parsed the error is printed and the list keeps whatever
                // items were added before the failure, possibly none.
                if (!StringUtils.IsNullOrEmpty(serializedListOfPhotos)) {
                    JSONArray json_array;

                    try {
                        json_array = new JSONArray(serializedListOfPhotos);

                        for (int i = 0; i < json_array.length(); i++) {
                            StationEventPhoto item = new StationEventPhoto();
                            item.deserializeStationEventPhoto(json_array.optJSONObject(i));
                            listOfPhotos.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {

                // On a fresh start the opening index is whatever the caller put in
                // SelectedItemIndex, with 0 when it is absent.
                currentIndexOfItemDisplayed= extras.getInt("SelectedItemIndex");

                loadedCount = extras.getInt("LoadedListCount");
                albumTitle = extras.getString("AlbumTitle");
                String serializedListOfPhotos = extras.getString("ListOfPhotos");

                if (!StringUtils.IsNullOrEmpty(serializedListOfPhotos)) {
                    JSONArray json_array;

                    try {
                        json_array = new JSONArray(serializedListOfPhotos);

                        for (int i = 0; i < json_array.length(); i++) {
                            StationEventPhoto item = new StationEventPhoto();
                            item.deserializeStationEventPhoto(json_array.optJSONObject(i));
                            listOfPhotos.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        lbl_title = (TextView) findViewById(R.id.photo_viewer__lbl_title);
        themesManager.themeTextLabel(lbl_title, "lbl_common_text_white");
        // Without a title in the extras the label keeps the text the layout gives it.
        if (!StringUtils.IsNullOrEmpty(albumTitle))
            lbl_title.setText(albumTitle);

        btn_prev = (ImageButton) findViewById(R.id.photo_viewer__btn_previous);
        btn_prev.setImageDrawable(themesManager.getImageDrawable("image__btn_left"));
        btn_prev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example with loadedCount 5: from index 3 it shows 2; from index 0, prev is -1,
                // so it wraps to 4; from index 7, prev 6 is not below 5, so it also shows 4.
                int loadedListCount = loadedCount;
                int prevIndexToShow = currentIndexOfItemDisplayed - 1;

                if (prevIndexToShow >= 0) {
                    if (prevIndexToShow < loadedListCount)
                        showImage(prevIndexToShow);
                    else
                        showImage(loadedListCount - 1);
                } else
                    showImage(loadedListCount - 1);
            }
        });

        btn_next = (ImageButton) findViewById(R.id.photo_viewer__btn_next);
        btn_next.setImageDrawable(themesManager.getImageDrawable("image__btn_right"));
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example with 10 photos and loadedCount 5: from index 3 it shows 4; from index 4,
                // next 5 is not below 5, so it wraps to 0, as it also does whenever next reaches
                // the list size.
                int loadedListCount = loadedCount;
                int nextIndexToShow = currentIndexOfItemDisplayed + 1;

                if (nextIndexToShow < listOfPhotos.size()) {
                    if (nextIndexToShow < loadedListCount)
                        showImage(nextIndexToShow);
                    else
                        showImage(0);
                } else
                    showImage(0);
            }
        });

        btn_open_share = (ImageButton) findViewById(R.id.photo_viewer__btn_open_share);
        btn_open_share.setImageDrawable(themesManager.getImageDrawable("btn__sharing"));
        btn_open_share.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A new dialog is built for every tap, with a transparent window
                        // background so only the inflated layout is visible.
                        shareDialog = new Dialog(PhotoViewerActivity.this);
                        shareDialog.setCancelable(true);

                        shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        shareDialog.setContentView(createSharingDialogView());

                        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();

                        WindowManager.LayoutParams wmlp = shareDialog.getWindow().getAttributes();
                        wmlp.height = LayoutParams.WRAP_CONTENT;
                        // Example: on a 1080-pixel-wide display the dialog becomes 864 pixels
                        // wide.
                        wmlp.width = (int) (display.getWidth() * 0.8);
                        wmlp.gravity = Gravity.LEFT;

                        // With gravity LEFT, x is measured from the left edge, so with the
                        // 864-pixel width above, x = (1080 - 864) / 2 = 108 centres the dialog
                        // horizontally.
                        int xValueForCenterPosition = (display.getWidth() - shareDialog.getWindow().getAttributes().width) / 2;
                        wmlp.x = xValueForCenterPosition;
                        wmlp.y = 0;

                        shareDialog.show();
                    }
                }
        );
    }

    /**
     * Uploads only the cached copy of the photo at the given index; it never downloads. An empty
     * photo URL makes it return silently, and an index outside the list makes get throw.
     */
    private void uploadImageToFacebook(int indexFromListToUpload) {
        if (listOfPhotos != null) {
            StationEventPhoto currentPhotoToShare = listOfPhotos.get(indexFromListToUpload);

            String photoUrlToUpload = currentPhotoToShare.getPhotoImageUrl();

            if (!StringUtils.IsNullOrEmpty(photoUrlToUpload)) {
                String fileToSharePathLocation = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(photoUrlToUpload);
                File toShareFile = new File(fileToSharePathLocation);

                // The photo is shared only if showImage or a finished download has already put it
                // in the cache; otherwise the user is told it cannot be shared.
                if (toShareFile != null && toShareFile.exists() == true) {
                    // The whole file is decoded into a full-size bitmap before the upload request
                    // is built.
                    Bitmap bmp = BitmapFactory.decodeFile(fileToSharePathLocation);

                    Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), bmp, new Request.Callback() {

                        @Override
                        public void onCompleted(Response response) {

                            // Three outcomes: a String id in the reply counts as success, a reply
                            // object without one counts as a general error, and no reply object at
                            // all counts as not posted.
                            if (response != null && response.getGraphObject() != null) {

                                Object postIdObject = response.getGraphObject().getProperty("id");

                                if (postIdObject != null && postIdObject instanceof String) {
                                    Toast.makeText(getApplicationContext(), themesManager.getText("lbl_fb_img_sharing_success"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), themesManager.getText("lbl_fb_common_error"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), themesManager.getText("lbl_fb_img_not_posted"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    request.executeAsync();
                } else {
                    Toast.makeText(getApplicationContext(), themesManager.getText("lbl_fb_img_cannot_shared"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity-level touch events reach the detector only when no child view consumed them;
        // the detector's own result is ignored and super decides the return value.
        this.mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true marks each new touch as handled by this listener so the rest of the
        // gesture is followed through to a fling.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Either event can be null, so such flings are ignored.
        if (e1 == null || e2 == null)
            return false;

        // A leftward swipe means the finger travelled more than 120 pixels from right to left
        // above the speed threshold, for example start x 500, end x 300 at -800 px/s; it goes to
        // the next photo with the same wrap rules as the next button.
        int loadedListCount = loadedCount;

        // only X 
        if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            int nextIndexToShow = currentIndexOfItemDisplayed + 1;

            if (nextIndexToShow < listOfPhotos.size()) {
                if (nextIndexToShow < loadedListCount)
                    showImage(nextIndexToShow);
                else
                    showImage(0);
            } else
                showImage(0);

            return false;
        } else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            int prevIndexToShow = currentIndexOfItemDisplayed - 1;

            if (prevIndexToShow >= 0) {
                if (prevIndexToShow < loadedListCount)
                    showImage(prevIndexToShow);
                else
                    showImage(loadedListCount - 1);
            } else
                showImage(loadedListCount - 1);

            return false;
        }

        // only Y 
        if ((e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

        } else if ((e2.getY() - e1.getY()) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

        }

        // Vertical swipes are detected but do nothing, and every fling path returns false.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls are reported as handled but leave the shown photo unchanged.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The connection created in onCreate is closed here, after the Facebook helper is told the
        // activity is going away.
        fbUiLifecycleHelper.onDestroy();
        service.close();
    }

    @Override
    public void onResume() {
        super.onResume();

        fbUiLifecycleHelper.onResume();

        // Paired with pauseCollectingLifecycleData in onPause so Adobe lifecycle data covers only
        // the time the screen is in the foreground.
        Config.collectLifecycleData(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarding the result lets login and permission screens started by the Facebook session
        // report back to it.
        fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void RadioactiveService__onServiceConnected() {
        // The first image is shown only here, because showImage may need the service to download
        // an uncached photo.
        showImage(currentIndexOfItemDisplayed);
    }

    public void pushAdobeTag(Map<String, Object> data) {
        // Fire-and-forget: the audience response passed to the callback is discarded.
        AudienceManager.signalWithData(data, new AudienceManager.AudienceManagerCallback<Map<String, Object>>() {
            @Override
            public void call(Map<String, Object> data) {
                // do nothing
            }
        });
    }

    private void showImage(int itemIndexToDisplay) {
        // The index is stored before any lookup, so the buttons, flings and sharing all use it
        // even if the photo's URL turns out to be empty.
        currentIndexOfItemDisplayed = itemIndexToDisplay;

        if (listOfPhotos != null) {
            // Each call, including wraps and re-showing after a reconnect, reports a
            // photo-selected event to the tag data layer, the Krux tracker, AudienceManager and,
            // if configured, CrowdControl, all keyed on the photo title.
            StationEventPhoto currentPhotoToShow = listOfPhotos.get(itemIndexToDisplay);

            // GTM
            mDatalayer.push(GTMTags.createPhotoSelectTags(currentPhotoToShow.getPhotoTitle()));

            // Krux
            if(kruxTracker != null){
                kruxTracker.trackPageView("Photos", GTMTags.createPhotoSelectBundles(currentPhotoToShow.getPhotoTitle()), null);
            }

            // Adobe
            pushAdobeTag(GTMTags.createPhotoSelectTags_Adobe(currentPhotoToShow.getPhotoTitle()));

            // Lotame
            if (ccHttp != null) {
                ccHttp.add("seg", GTMTags.triggerPhotoSelectTags_Lotame(currentPhotoToShow.getPhotoTitle()));
                ccHttp.bcpAsync();
            }

            String photoUrlToShow = currentPhotoToShow.getPhotoImageUrl();

            if (!StringUtils.IsNullOrEmpty(photoUrlToShow)) {
                String fileToSharePathLocation = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(photoUrlToShow);
                File toViewFile = new File(fileToSharePathLocation);

                // An uncached photo shows the spinner and is requested from the service; the image
                // is drawn later in the download-completed callback, and the previous photo stays
                // visible meanwhile.
                if (toViewFile != null && toViewFile.exists() == false) {
                    loading_circle.setVisibility(View.VISIBLE);

                    // Clearing first keeps only this URL pending, so if the user pages on before a
                    // download ends, that older completion no longer updates the screen.
                    downloadingImageUrls.clear();
                    downloadingImageUrls.add(photoUrlToShow);
                    service.doDownloadAndStoreToCache(photoUrlToShow, true);
                } else {
                    loading_circle.setVisibility(View.GONE);

                    // A cached photo is drawn at once; if the drawable cannot be loaded, the
                    // previous image stays visible.
                    Drawable img = RadioactiveCacheManager.GetFileDrawable(fileToSharePathLocation, true);
                    if (img != null)
                        imageSwitcher.setImageDrawable(img);
                }
            }
        }
    }

    @Override
    public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl,
                                                                     boolean bCompletedWithError) {
        // Only a successful download of the URL most recently requested in showImage hides the
        // spinner and draws the photo; after a failure the spinner stays visible.
        if (bCompletedWithError == false) {
            if (downloadingImageUrls.contains(fileUrl)) {
                loading_circle.setVisibility(View.GONE);

                String fileToViewPathLocation = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(fileUrl);

                Drawable img = RadioactiveCacheManager.GetFileDrawable(fileToViewPathLocation, true);
                if (img != null)
                    imageSwitcher.setImageDrawable(img);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the index is saved; the photo list is rebuilt from the intent extras in onCreate.
        outState.putInt(CURRENT_DISPLAYING_INDEX_KEY, currentIndexOfItemDisplayed);

        super.onSaveInstanceState(outState);

        fbUiLifecycleHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        fbUiLifecycleHelper.onPause();

        // Stops the Adobe lifecycle collection that onResume started.
        Config.pauseCollectingLifecycleData();
    }

    /**
     * This and the following playback, stream, song and music callbacks are left empty; the viewer
     * only needs the connection and download callbacks from the listener.
     */
    @Override
    public void RadioactiveService__onStationChanged(Station station) {
    }

    @Override
    public void RadioactiveService__onStartPlayback(Station station) {
    }

    @Override
    public void RadioactiveService__onStartPlayback(
            AudioFileInformation audioFileInfo) {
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
    public void RadioactiveService__onStopTimerActivated() {
    }

    @Override
    public void RadioactiveService__onAudioStreamStart(boolean isReconnect,
                                                       Station selectedStation) {
    }

    @Override
    public void RadioactiveService__onAudioStreamStop(boolean isReconnect,
                                                      Station selectedStation, int listenedSeconds) {
    }

    @Override
    public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult adData) {
    }

    /**
     * Disconnection is not handled; a download requested afterwards goes through the same
     * connection object.
     */
    @Override
    public void RadioactiveService__onServiceDisconnected() {
    }

    @Override
    public void RadioactiveService__onSongUpdate(Song songInfo) {
    }

    @Override
    public void RadioactiveService__onMusicStatusUpdate(int statusStringId,
                                                        String statusFromat) {
    }

    @Override
    public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(
            int currentPos) {
    }

    @Override
    public void RadioactiveService__onMusicTotalDurationUpdate(int totalDuration) {
    }

    @Override
    public void RadioactiveService__onMusicBufferStatusUpdate(int percentLoaded) {
    }

    private View createSharingDialogView() {
        // Inflated without a parent, so the layout's root width and height attributes are not
        // applied; the dialog's window size is set by the share button instead.
        View tmp = LayoutInflater.from(this).inflate(R.layout.photo_sharing_dialog, null);

        ImageButton btn_share_fb = (ImageButton) tmp.findViewById(R.id.sharing_dialog__btn_share_facebook);
        btn_share_fb.setImageDrawable(themesManager.getButtonDrawable("photo_sharing__btn_facebook"));
        btn_share_fb.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog closes first on every tap, whichever branch below runs.
                        shareDialog.dismiss();

                        // If there is no active session at all, the tap does nothing. If the
                        // session is open but lacks publish_actions, that permission is requested
                        // and the upload follows once it is granted.
                        if (Session.getActiveSession() != null) {
                            if (Session.getActiveSession().isOpened()) {
                                if (Session.getActiveSession().getPermissions().contains("publish_actions")) {
                                    uploadImageToFacebook(currentIndexOfItemDisplayed);
                                } else {
                                    Session.NewPermissionsRequest publishPermissionRequest = new Session.NewPermissionsRequest(PhotoViewerActivity.this, "publish_actions");
                                    publishPermissionRequest.setCallback(new Session.StatusCallback() {

                                        @Override
                                        public void call(Session session, SessionState state, Exception exception) {
                                            if (session.getPermissions().contains("publish_actions")) {
                                                // The index is read when the callback runs, so if
                                                // the user paged on while the permission screen was
                                                // open, the photo then on screen is the one
                                                // uploaded; a denied permission uploads nothing.
                                                uploadImageToFacebook(currentIndexOfItemDisplayed);
                                            }
                                        }
                                    });
                                    Session.getActiveSession().requestNewPublishPermissions(publishPermissionRequest);
                                }
                            } else {
                                // With a session that exists but is not open, the user must
                                // confirm before a login is started; cancelling only shows a
                                // toast.
                                AlertDialog.Builder ad = new AlertDialog.Builder(PhotoViewerActivity.this);
                                ad.setMessage(themesManager.getText("common_msg_requires_login"));
                                ad.setNegativeButton(themesManager.getText("common_btn_cancel"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Toast.makeText(PhotoViewerActivity.this, themesManager.getText("common_msg_user_cancel_login"), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                );
                                ad.setPositiveButton(themesManager.getText("common_btn_ok"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Login asks only for the read permission
                                                // user_birthday; publish_actions is requested
                                                // separately afterwards if missing, and a session
                                                // that does not open leads to no upload.
                                                Session.openActiveSession(PhotoViewerActivity.this, true, Arrays.asList("user_birthday"),
                                                        new Session.StatusCallback() {

                                                            @Override
                                                            public void call(final Session session, SessionState state, Exception exception) {
                                                                if (session.isOpened()) {
                                                                    if (session.getPermissions().contains("publish_actions")) {
                                                                        uploadImageToFacebook(currentIndexOfItemDisplayed);
                                                                    } else {
                                                                        Session.NewPermissionsRequest publishPermissionRequest = new Session.NewPermissionsRequest(PhotoViewerActivity.this, "publish_actions");
                                                                        publishPermissionRequest.setCallback(new Session.StatusCallback() {

                                                                            @Override
                                                                            public void call(Session session, SessionState state, Exception exception) {
                                                                                if (session.getPermissions().contains("publish_actions")) {
                                                                                    uploadImageToFacebook(currentIndexOfItemDisplayed);
                                                                                }
                                                                            }
                                                                        });
                                                                        Session.getActiveSession().requestNewPublishPermissions(publishPermissionRequest);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                );
                                            }
                                        }
                                );
                                ad.show();
                            }
                        }
                    }
                }
        );
        // Cancel only dismisses the dialog; nothing else changes.
        ImageButton btn_share_cancel = (ImageButton) tmp.findViewById(R.id.sharing_dialog__btn_share_cancel);
        btn_share_cancel.setImageDrawable(themesManager.getButtonDrawable("photo_sharing__btn_cancel"));
        btn_share_cancel.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareDialog.dismiss();
                    }
                }
        );

        return tmp;
    }
}
