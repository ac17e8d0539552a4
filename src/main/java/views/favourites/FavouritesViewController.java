/*
 * Fragment listing the user's favourite songs for the last played station. onCreate puts a title
 * item in the list, queues getFavourites on the activity's handler, and registers with the
 * service. The API callback passes the result to loadFavorites, which appends one row per song and
 * starts thumbnail downloads. It records those URLs so the download-completion callback can
 * refresh the adapter. A banner-ad listener rebuilds the header, but only while a content view
 * exists. Both destroy callbacks empty the list.
 */
package views.favourites;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.misalia.XMainActivity;
import net.misalia.XMainViewController;

import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.api.RadioactiveAPIResponse;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.config.ConfigItem;
import sg.vallavio.config.FavoriteSongItemsContainer;
import sg.vallavio.config.SongItem;
import sg.vallavio.utils.StringUtils;

import views.BlurEffectListFragment;
import views.listeners.DFPBannerAdsListener;
import views.listview.CommonTitle;
import views.listview.ListViewItem;
import views.onair.CommonListViewItemWithText;

public class FavouritesViewController extends BlurEffectListFragment 
{
	private RadioactiveActivity mainActivity;
	/**
	 * Backing list returned by getListItem; the title item added in onCreate is always its first
	 * entry until the list is cleared.
	 */
	private final List<ListViewItem> viewsList = new ArrayList<ListViewItem>();
	/**
	 * URLs requested by the latest load; download completions for any other URL are ignored.
	 */
	private final HashSet<String> downloadingThumbnailUrls = new HashSet<String>();
	/**
	 * True only between onCreateView and onDestroyView, so a banner arriving while no view exists
	 * does not touch the header.
	 */
	private boolean contentViewCreated = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		contentViewCreated = true;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The header view has to be recreated when a DFP banner becomes available
		((XMainViewController)mainActivity.view_main).addDFPBannerAdsListener(bannerAdsListener = new DFPBannerAdsListener()
		{
			@Override
			public void View__viewClicked(RadioactiveViewController controller, View v) {}

			@Override
			public void View__closeChild(RadioactiveViewController controller) {}

			@Override
			public void DFPBannerAdsListener__onBannerAdAvailable(boolean available)
			{
				if (available && contentViewCreated)
				{
					updateHeaderView();
				}
			}
		});
		
		CommonTitle view_title = new CommonTitle(mainActivity, mainActivity.themesManager.getText("lbl_title_favourites"));
		viewsList.add(view_title);	

		// The fetch is queued on the activity's handler rather than run inside onCreate.
		mainActivity.mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				getFavourites();
			}
		});

		mainActivity.service.registerListener(this);
	}
	
	/**
	 * The activity must be set before onCreate runs, because onCreate dereferences mainActivity
	 * straight away; creating the fragment any other way leaves it null.
	 */
	public static final FavouritesViewController newInstance(RadioactiveActivity mainActivity)
	{
		FavouritesViewController vc = new FavouritesViewController();
		vc.setMainActivity(mainActivity);  
		
		return vc;		
	}
	
	public void setMainActivity(RadioactiveActivity mainActivity)
	{
		this.mainActivity = mainActivity;
	}

	@Override
	protected List<ListViewItem> getListItem()
	{
		return viewsList;
	}
	
	@Override
	protected int getTopHeight()
	{
		WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		// For example, a 1920-pixel-tall display gives 1536 without a banner; with a banner the
		// modifier drops to about 0.7, giving 1344.
		double heightModifier = 0.8;
		if (((XMainViewController)mainActivity.view_main).hasBannerAd())
			heightModifier -= 0.1;
		
		int height = (int)((double)display.getHeight()*heightModifier);
		return height;
	}
	
	@Override
	protected String getInitialBackgroundImageName()
	{
		return "favorites__img_bg";
	}
	
	private void getFavourites()
	{
		// Look up the last played station from the id persisted in shared prefs
		String stationId = ((XMainActivity)mainActivity).readFromSharedPrefs("last.played.station.id");
		Station currentStation = RadioactivePrefs.shared().getStationOrDefault(stationId);
		// When no station is returned, no request is made and the list keeps only its title.
		if (currentStation != null)
		{
			RadioactivePrefs.shared().API__getFavorites(currentStation, true, null, new RadioactivePrefs.APIResponseListener()
			{
				@Override
				public void onAPIResponse(Object response, RadioactiveAPIResponse apiResponse)
				{
					// Any response that is not a FavoriteSongItemsContainer is passed on as null,
					// so loadFavorites shows the no-favourites message.
					loadFavorites ( (response != null && response instanceof FavoriteSongItemsContainer) ? (FavoriteSongItemsContainer)response : null);
				}
			});
		}
	}
	
	private void loadFavorites(FavoriteSongItemsContainer favoriteItems)
	{
		downloadingThumbnailUrls.clear();
		
		if (favoriteItems != null && !favoriteItems.itemsList.isEmpty())
		{
			for (ConfigItem mItem : favoriteItems.itemsList)
			{
				// Each ConfigItem is cast to SongItem, so any other item type would throw
				// ClassCastException; null entries are skipped.
				SongItem item = (SongItem)mItem;
				if (item != null)
				{
					String cover_url = item.thumbnail;
					// Songs without a thumbnail URL get no download and keep the default image.
					if (!StringUtils.IsNullOrEmpty(cover_url))
					{
						mainActivity.service.doDownloadAndStoreToCache(cover_url, true);
						downloadingThumbnailUrls.add(cover_url);
					}
					
					FavouriteSongItem itemView = new FavouriteSongItem(mainActivity, item);
					viewsList.add(itemView);
				}
			}
			
			{ 
				// add an empty footer to the end of the listview after all songs are loaded
				if (getListView() != null)
					getListView().addFooterView(LayoutInflater.from(mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("common_list_emptyfooter"), null));
			}			
			
			getAdapter().notifyDataSetChanged();
		}
		else
		{
			// Reached for a null container and for an empty one.
			CommonListViewItemWithText noFavMessage = new CommonListViewItemWithText(mainActivity, mainActivity.themesManager.getText("lbl_no_favorites_yet"));
			viewsList.add(noFavMessage);
			getAdapter().notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroyView()
	{
		// The title item goes too, so the list is empty until onCreate runs again.
		super.onDestroyView();
		contentViewCreated = false;
		viewsList.clear();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Matches the registration done in onCreate.
		mainActivity.service.unregisterListener(this);
		viewsList.clear();
	}
	
	/**
	 * These service callbacks do nothing here; only download completion is handled.
	 */
	@Override
	public void RadioactiveService__onServiceConnected()
	{
	}
	@Override
	public void RadioactiveService__onServiceDisconnected()
	{
	}
	@Override
	public void RadioactiveService__onStationChanged(Station musicStation) 
	{
	}
	@Override
	public void RadioactiveService__onStartPlayback(Station musicStation)
	{
	}

	@Override
	public void RadioactiveService__onStartPlayback(AudioFileInformation audioFileInfo)
	{
	}
	
	@Override
	public void RadioactiveService__onStopPlayback()
	{
	}

	@Override
	public void RadioactiveService__onStopAudioFilePlayback()
	{
	}

	@Override
	public void RadioactiveService__onPauseAudioFilePlayback()
	{
	}

	@Override
	public void RadioactiveService__onResumeAudioFilePlayback()
	{
	}

	@Override
	public void RadioactiveService__onAudioStreamStart(boolean oldEvent, Station musicStation)
	{
	}

	@Override
	public void RadioactiveService__onAudioStreamStop(boolean oldEvent, Station musicStation, int streamDurationSeconds)
	{
	}

	@Override
	public void RadioactiveService__onStopTimerActivated()
	{
	}
	
	@Override
	public void RadioactiveService__onSongUpdate(Song musicMeta)
	{
	}

	@Override
	public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult result)
	{
	}
	
	@Override
	public void RadioactiveService__onMusicStatusUpdate(int statusStringResId, String parameter)
	{
	}
	
	@Override
	public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(int currentPosition)
	{
	}
	
	@Override
	public void RadioactiveService__onMusicTotalDurationUpdate(int totalDuration)
	{
	}
	
	@Override
	public void RadioactiveService__onMusicBufferStatusUpdate(int percentFilled)
	{
	}
	
	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError)
	{
		// A failed download or a URL this fragment never requested causes no refresh. A successful
		// one redraws every row, so FavouriteSongItem reads the now-cached thumbnail file.
		if (!bCompletedWithError)
		{
			if (downloadingThumbnailUrls.contains(fileUrl))
			{
				getAdapter().notifyDataSetChanged();
			}
		}
	}	
}
