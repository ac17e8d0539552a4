/*
 * Lists photo albums and, when one is tapped, slides in a photo list for that album inside a
 * ViewFlipper. The constructor attaches the adapter, fills one row per album (or one text row when
 * there are none) and starts thumbnail downloads through the activity's service. Finished
 * downloads come back through the service callback, which refreshes the list for thumbnails this
 * controller requested.
 */
package views.photos;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.misalia.R;
import net.misalia.api.PhotoAlbum;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewAdapter;
import views.listview.ListViewItem;
import views.onair.CommonListViewItemWithText;

@SuppressLint("ValidFragment")
public class PhotoSectionAlbumsListViewController extends RadioactiveViewController {
	
	/**
	 * Album thumbnail URLs requested by the latest fill; chooses which download callbacks refresh
	 * the list.
	 */
	private final HashSet<String> downloadingThumbnailUrls = new HashSet<String>();
	
	private final ArrayList<PhotoAlbum> listOfPhotoAlbums;
	
	/**
	 * Holds the albums list and every photo list opened from it.
	 */
	private ViewFlipper albumsListViewFlipper = null;
	
	private final List<ListViewItem> viewsList = new ArrayList<ListViewItem>(); 
	private ListViewAdapter adapter = null;
	private ListView listView = null;
	
	public ViewFlipper getAlbumsListViewFlipper() {
		return albumsListViewFlipper;
	}
	
	
	public PhotoSectionAlbumsListViewController(RadioactiveActivity _mainActivity, ArrayList<PhotoAlbum> listOfPhotoAlbums) {
		super("photoAlbumsList", _mainActivity, LayoutInflater.from(_mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("photo_albums_list_view"), null), null);
		
		this.listOfPhotoAlbums = listOfPhotoAlbums;
		
		albumsListViewFlipper = (ViewFlipper)findViewByName("albums_list__view_flipper");
		
		listView = (ListView)findViewByName("list_albums");
		
		adapter = new ListViewAdapter (viewsList);
		
		listView.setAdapter(adapter);
		
		loadListsOfAlbumsToView();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ListViewAdapter _adapter = RadioactiveViewController.getListAdapter(listView, ListViewAdapter.class);
				PhotoAlbumItem item = (PhotoAlbumItem) _adapter.getSelectedItem(position + 1);
				if (item != null) {
					PhotoAlbum selectedAlbum = item.getAlbum();
					if (selectedAlbum != null) {
						
						// Each tap builds a new photo-list controller and adds its view as another
						// flipper child; showNext then moves one child forward.
						PhotoFeedsListViewController photosListViewController = new PhotoFeedsListViewController(mainActivity, selectedAlbum.getListOfPhotos());
						
						albumsListViewFlipper.addView(photosListViewController.controllerView);

						// Animations are set before showNext so this transition slides in from the
						// right.
						albumsListViewFlipper.setInAnimation(mainActivity, R.anim.in_from_right);
						albumsListViewFlipper.setOutAnimation(mainActivity, R.anim.out_to_left);

						albumsListViewFlipper.showNext();
						
					}
				}
			}
		});
		
		// Registers for the service's download callbacks.
		mainActivity.service.registerListener(this);
	}
	
	
	/**
	 * Appends to viewsList without clearing it, so another call adds rows after those already
	 * there; every album with a thumbnail URL gets a download request each time.
	 */
	public void loadListsOfAlbumsToView() {
		
		if (!listOfPhotoAlbums.isEmpty()) {
			
			// After clearing, callbacks for URLs requested only by an earlier call no longer
			// refresh the list.
			this.downloadingThumbnailUrls.clear();
			
			for (PhotoAlbum album : listOfPhotoAlbums) {
				final String albumThumbnailUrl = album.getAlbumThumbnailUrl();
				if (!StringUtils.IsNullOrEmpty(albumThumbnailUrl) ) {
					mainActivity.service.doDownloadAndStoreToCache(albumThumbnailUrl, true);
					downloadingThumbnailUrls.add(albumThumbnailUrl);
				}
				
				PhotoAlbumItem albumFeedView = new PhotoAlbumItem(mainActivity, album);
	    		viewsList.add(albumFeedView);
			}
		} else {
			// An empty album list still yields one row, showing the themed empty-list text.
			CommonListViewItemWithText emptyList = new CommonListViewItemWithText(mainActivity, 
					mainActivity.themesManager.getText("lbl_empty_photos_list"));
			viewsList.add(emptyList);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
		
		if (!bCompletedWithError) {
			if (downloadingThumbnailUrls.contains(fileUrl))
				adapter.notifyDataSetChanged();
		}
	}

}
