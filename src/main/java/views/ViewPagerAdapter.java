/*
 * Supplies the pages of the main view pager as fragments, one screen controller per page. getItem
 * picks the fragment by comparing the position with page-index fields read from the activity's
 * main view controller, so those fields, not this class, decide page order. Two layouts are
 * supported, chosen by the page count given at construction: 13 pages, or 12 pages without the
 * station streams page.
 */
package views;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import net.misalia.XMainViewController;

import sg.vallavio.app.common.RadioactiveActivity;

import views.obleno.MissedOblenoViewController;
import views.contests.ContestsAndPromosViewController;
import views.entertainmentnews.EntertainmentNewsViewController;
import views.favourites.FavouritesViewController;
import views.onair.OnAirViewController;
import views.photos.PhotosViewController;
import views.podcasts.AMPPodcastsViewController;
import views.scribblelive.ScribbleLifeViewController;
import views.showsanddjs.ShowsAndDjsViewController;
import views.stations.StationsViewController;
import views.trending.NowTrendingViewController;
import views.twitterchat.TwitterChatsViewController;
import views.videos.VideosViewController;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
	
	private final RadioactiveActivity activity;
	/**
	 * Returned by getCount and also selects which page table getItem uses; only the values 12 and
	 * 13 map positions to pages.
	 */
	private final int numberOfPages;
	
	/**
	 * activity.view_main must be an XMainViewController by the time getItem runs, since every
	 * lookup casts it.
	 */
	public ViewPagerAdapter(FragmentManager fm, RadioactiveActivity activity, int numberOfPages){
		super(fm);
		this.activity = activity;
		this.numberOfPages = numberOfPages;
	}
	
	@Override
	public int getCount() {
		return this.numberOfPages;
	}

	/** The pages are not restored with the activity (see XMainActivity.onCreate), so none are saved. */
	@Override
	public Parcelable saveState() {
		return null;
	}

	/**
	 * Branches are tested in order and the first match wins, so if two page fields held the same
	 * value the earlier page would be returned. A new controller instance is created on every
	 * call.
	 */
	@Override
	public Fragment getItem(int position) {	
		
		// Thirteen-page layout, including the station streams page; for example, if
		// APP_PAGE_ON_AIR held 0, position 0 would yield the on-air controller.
		if(numberOfPages == 13){
			if(position == ((XMainViewController)activity.view_main).APP_PAGE_ON_AIR){
				return OnAirViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_STATION_STREAMS){
				return StationsViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_SHOWS_DJS){
				return ShowsAndDjsViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_AMP_PODCASTS){
				return AMPPodcastsViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_ENTERTAINMENT_NEWS){
				return EntertainmentNewsViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_CONTESTS_PROMOS){
				return ContestsAndPromosViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_PHOTOS){
				return PhotosViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_VIDEOS){
				return VideosViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_NOW_TRENDING){
				return NowTrendingViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_CHAT_TWITTER){
				return TwitterChatsViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_MY_FAVOURITES){
				return FavouritesViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_MISSED_ADS){
				return MissedOblenoViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_SCRIBBLE_LIVE){
				return ScribbleLifeViewController.newInstance(activity);
			}
		}else if(numberOfPages == 12){
			if(position == ((XMainViewController)activity.view_main).APP_PAGE_ON_AIR){
				return OnAirViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_SHOWS_DJS){
				return ShowsAndDjsViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_AMP_PODCASTS){
				return AMPPodcastsViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_ENTERTAINMENT_NEWS){
				return EntertainmentNewsViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_CONTESTS_PROMOS){
				return ContestsAndPromosViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_PHOTOS){
				return PhotosViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_VIDEOS){
				return VideosViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_NOW_TRENDING){
				return NowTrendingViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_CHAT_TWITTER){
				return TwitterChatsViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_MY_FAVOURITES){
				return FavouritesViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_MISSED_ADS){
				return MissedOblenoViewController.newInstance(activity);
			}else if(position == ((XMainViewController)activity.view_main).APP_PAGE_SCRIBBLE_LIVE){
				return ScribbleLifeViewController.newInstance(activity);
			}
		}
		
		// Reached for a position no field matches, or for a page count other than 12 or 13, so the
		// caller receives no fragment.
		return null;
	}

}
