/*
 * Builds and drives the app's slide-out navigation menu: a themed background, a station image and
 * a list of page entries backed by `menu_list` through an `AMPMenuListAdapter`. `initMenu` fills
 * the list once and installs the tap handler. A tap on the logout entry closes the open Facebook
 * session and drops the entry. Any other tap moves the main view pager to that page and sends
 * tracking tags when the page actually changes. `addLogoutOptionsToMenu` and
 * `removeLogoutOptionsFromMenu` toggle the logout entry through `bIsMenuAdded` and use the adapter
 * that `initMenu` creates, so they need `initMenu` to have run first.
 */
package views;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.Session;

import java.util.ArrayList;

import net.misalia.R;
import net.misalia.XApplication;
import net.misalia.XMainActivity;
import net.misalia.XMainViewController;
import net.misalia.XPrefs;
import net.misalia.gtm.GTMTags;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.views.controllers.common.MenuItem;

public class AMPMenuViewController extends RadioactiveViewController {
	private final ListView list_items;
	
	/**
	 * Backing list shown by the adapter, in display order; after any add or remove the adapter
	 * must be told through `notifyDataSetChanged` so the `ListView` matches.
	 */
	private final ArrayList<MenuItem> menu_list = new ArrayList<MenuItem>();
	
	private AMPMenuListAdapter ampMenuListAdapter=null;
	
	private final ImageView img_bg; 
	private final ImageView img_station;
	/**
	 * Built once in `initMenu` and reused, so `menu_list.remove` in `removeLogoutOptionsFromMenu`
	 * finds the same instance that was added.
	 */
	private MenuItem logoutMenuItem = null;
	/**
	 * True exactly while `logoutMenuItem` is in `menu_list`; it guards against adding the entry
	 * twice or removing it when absent.
	 */
	private boolean bIsMenuAdded = false;
	
	/**
	 * Makes `initMenu` run its body only once, so later calls with a different `showStationOption`
	 * change nothing.
	 */
	private boolean isMenuInitialized = false;
	
	@Override
	public void applyTheme() {
		super.applyTheme();

		ThemesManager themesManager = mainActivity.themesManager;
		
		img_bg.setImageDrawable( themesManager.getImageDrawable("menu__img_bg") );
		
		String stationId = XApplication.shared.getDefaultStationId();
		// The drawable key swaps hyphens for underscores, so a station id "ab-fm" looks up
		// "menu__station_ab_fm", while an id without hyphens is used unchanged.
		img_station.setImageDrawable( themesManager.getImageDrawable("menu__station_" + (stationId.contains("-") ? stationId.replace("-", "_") : stationId)) );
		
		/** set list selector **/
		list_items.setSelector( themesManager.getImageDrawable("menu__fg_h") );
	}
	
	public AMPMenuViewController(RadioactiveActivity activity, View _controllerView) {
		super("menu", activity, _controllerView, null);

		/** viewgroup **/
		img_bg = findImageViewById(R.id.menu__img_bg); 
		img_station = findImageViewById(R.id.menu__img_station); 
		list_items = (ListView) findViewById(R.id.menu__list);
	}
	
	/**
	 * Synchronized together with the `isMenuInitialized` check, so two concurrent callers cannot
	 * both append the entries and double the list.
	 */
	public synchronized void initMenu(boolean showStationOption){
		if(!isMenuInitialized){
			/** list **/
			ThemesManager themesManager = mainActivity.themesManager;
			// Created even when the session check below fails, so `addLogoutOptionsToMenu` can
			// append it later.
			logoutMenuItem = new MenuItem( mainActivity.themesManager.getText("lbl_menu_logout"),((XMainViewController)mainActivity.view_main).APP_PAGE_LOGOUT_FACEBOOK, "menu__fg", MenuItem.DISPLAY_IMAGE_FROM_RES, "" );
			MenuItem item = new MenuItem( themesManager.getText("lbl_menu_on_air"),((XMainViewController)mainActivity.view_main).APP_PAGE_ON_AIR, "menu__fg", MenuItem.DISPLAY_IMAGE_FROM_RES, "" );
			// Entries appear in the order they are added, so with `showStationOption` false the
			// positions after "on air" shift up by one.
			menu_list.add(item);
			
			if (showStationOption) {
				item = new MenuItem( themesManager.getText("lbl_menu_stations"),((XMainViewController)mainActivity.view_main).APP_PAGE_STATION_STREAMS, "menu__fg", MenuItem.DISPLAY_IMAGE_FROM_RES, "" );
				menu_list.add(item);
			}
			
			item = new MenuItem( themesManager.getText("lbl_menu_shows_djs"),((XMainViewController)mainActivity.view_main).APP_PAGE_SHOWS_DJS, "menu__fg", MenuItem.DISPLAY_IMAGE_FROM_RES, "" );
			menu_list.add(item);
			item = new MenuItem( themesManager.getText("lbl_menu_podcasts"),((XMainViewController)mainActivity.view_main).APP_PAGE_AMP_PODCASTS, "menu__fg", MenuItem.DISPLAY_IMAGE_FROM_RES, "" );
			menu_list.add(item);
			item = new MenuItem( themesManager.getText("lbl_menu_entertainment_news"),((XMainViewController)mainActivity.view_main).APP_PAGE_ENTERTAINMENT_NEWS, "menu__fg", MenuItem.DISPLAY_IMAGE_FROM_RES, "" );
			menu_list.add(item);
			item = new MenuItem( themesManager.getText("lbl_menu_contests_promos"),((XMainViewController)mainActivity.view_main).APP_PAGE_CONTESTS_PROMOS, "menu__fg", MenuItem.DISPLAY_IMAGE_FROM_RES, "" );
			menu_list.add(item);
			item = new MenuItem( themesManager.getText("lbl_menu_videos"),((XMainViewController)mainActivity.view_main).APP_PAGE_VIDEOS, "menu__fg", MenuItem.DISPLAY_IMAGE_FROM_RES, "" );
			menu_list.add(item);
			item = new MenuItem( themesManager.getText("lbl_menu_photos"),((XMainViewController)mainActivity.view_main).APP_PAGE_PHOTOS, "menu__fg", MenuItem.DISPLAY_IMAGE_FROM_RES, "" );
			menu_list.add(item);
			item = new MenuItem( themesManager.getText("lbl_menu_now_trending"),((XMainViewController)mainActivity.view_main).APP_PAGE_NOW_TRENDING, "menu__fg", MenuItem.DISPLAY_IMAGE_FROM_RES, "" );
			menu_list.add(item);
			item = new MenuItem( themesManager.getText("lbl_menu_chat_twitter"),((XMainViewController)mainActivity.view_main).APP_PAGE_CHAT_TWITTER, "menu__fg", MenuItem.DISPLAY_IMAGE_FROM_RES, "" );
			menu_list.add(item);
			item = new MenuItem( themesManager.getText("lbl_menu_favourites"),((XMainViewController)mainActivity.view_main).APP_PAGE_MY_FAVOURITES, "menu__fg", MenuItem.DISPLAY_IMAGE_FROM_RES, "" );
			menu_list.add(item);
			item = new MenuItem( themesManager.getText("lbl_menu_missed_ads"),((XMainViewController)mainActivity.view_main).APP_PAGE_MISSED_ADS, "menu__fg", MenuItem.DISPLAY_IMAGE_FROM_RES, "" );
			menu_list.add(item);
			
			item = new MenuItem( themesManager.getText("lbl_menu_scribble_live"),((XMainViewController)mainActivity.view_main).APP_PAGE_SCRIBBLE_LIVE, "menu__fg", MenuItem.DISPLAY_IMAGE_FROM_RES, "" );
			menu_list.add(item);

			// The logout entry starts visible only with an active session that is either opened or
			// backed by a stored Facebook user.
			if (Session.getActiveSession() != null && (Session.getActiveSession().isOpened() || RadioactivePrefs.shared().getFacebookUser() != null) && !bIsMenuAdded) {
				menu_list.add(logoutMenuItem);
				bIsMenuAdded = true;
			}
			
			ampMenuListAdapter = new AMPMenuListAdapter( mainActivity, menu_list );
			list_items.setAdapter(  ampMenuListAdapter );
			
			list_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
					// Reads the adapter back from the list rather than the field and maps the
					// tapped position to its `MenuItem`.
					AMPMenuListAdapter m_adapter = getListAdapter(list_items, AMPMenuListAdapter.class);
					MenuItem selectedItem = m_adapter.getSelectedItem(pos);
					// Clears the selected state on the tapped row so it does not stay highlighted
					// after the tap.
					if( v!=null ) v.setSelected(false);
					if ( selectedItem.getPageId() == ((XMainViewController)mainActivity.view_main).APP_PAGE_LOGOUT_FACEBOOK) {
						{
							// The session is closed and the toast shown only when it is open; the
							// entry is removed and the prefs cleared in either case.
							if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
								Session.getActiveSession().closeAndClearTokenInformation();
								Toast.makeText(mainActivity, mainActivity.themesManager.getText("lbl_facebook_logged_out"), Toast.LENGTH_SHORT).show();
							}		
							removeLogoutOptionsFromMenu();
							if (((XMainViewController)mainActivity.view_main).isMenuRevealed()) {
								((XMainViewController)mainActivity.view_main).hideMenuView();
							}	
						}
						
					} else {
						// if navigating to same page, don't push tag
						int currrentDisplayingItem = ((XMainViewController)mainActivity.view_main).viewPager.getCurrentItem();
						// The page id is compared with the pager's current position, so a page id
						// matches the pager index; tapping the page already shown skips both
						// navigation and tagging.
						if(selectedItem.getPageId() != currrentDisplayingItem) {
							((XMainViewController)mainActivity.view_main).doNavigation( selectedItem.getPageId() );
							
							((XMainActivity)mainActivity).mDatalayer.push(GTMTags.createNavigationMenuTags(selectedItem.getId()));
							((XMainActivity)mainActivity).getKruxTracker().trackPageView("Main Navigation Menu", GTMTags.createNavigationMenuBundles(selectedItem.getId()), null);
							
							/** omniture tag **/
							((XMainActivity)mainActivity).pushAdobeTag(GTMTags.createNavigationMenuTags_Abobe(selectedItem.getId()));
							
							/** For lotame http tag **/
							if(((XMainActivity)mainActivity).getLotameHTTP() != null)
								((XMainActivity)mainActivity).getLotameHTTP().add("seg", 
					    				GTMTags.triggerNavigationMenuTags_Lotame(selectedItem.getId()));
						}
						
						// The menu is hidden after every non-logout tap, including a tap on the
						// page already shown.
						if (((XMainViewController)mainActivity.view_main).isMenuRevealed()) {
							((XMainViewController)mainActivity.view_main).hideMenuView();
						}	
					}
					
				}
			});
			
			
			// Forces the rows to redraw with the newly set adapter and theme selector.
			list_items.invalidateViews();
			
			isMenuInitialized = true;
		}
	}
	

	/**
	 * Only ids in the activity's live-station list change the image; for any other id the current
	 * image stays.
	 */
	public void setStationBanner(String stationId) {
		if (((XMainActivity)mainActivity).getLiveStationIds().contains(stationId)) {
			Drawable img = mainActivity.themesManager.getImageDrawable("menu__station_" + ( stationId.contains("-")? stationId.replace("-","_") :stationId) );
			if (img != null) {
				img_station.setImageDrawable(img);
				img_station.invalidate();
			} else {
				// When no drawable exists for the requested station, it shows the default
				// station's image, looked up with the default id as-is.
				img_station.setImageDrawable( mainActivity.themesManager.getImageDrawable("menu__station_" + XApplication.shared.getDefaultStationId()) );
			}
		}
	}
	
	
	/**
	 * Safe to call repeatedly: the flag makes a second call a no-op, so the entry never appears
	 * twice.
	 */
	public void addLogoutOptionsToMenu(){
		if(!bIsMenuAdded){
			menu_list.add(logoutMenuItem);
			ampMenuListAdapter.notifyDataSetChanged();
			bIsMenuAdded = true;
		}
	}
	/**
	 * Besides dropping the entry, clears the stored Facebook user and resets the photo-view login
	 * flag; none of this happens if the entry is not present.
	 */
	public void removeLogoutOptionsFromMenu(){
		if(bIsMenuAdded){
			menu_list.remove(logoutMenuItem);
			bIsMenuAdded = false;
			ampMenuListAdapter.notifyDataSetChanged();
			XPrefs.shared_2().removePrefsObjects("facebook.user");
			XPrefs.shared_2().setPrefsBoolean("app.bIsLoggedInFromPhotoView", false);
		}
	}
	
}
