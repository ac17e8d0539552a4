/*
 * Drives the song info screen for one station and song: it shows artist, title, lyrics and cover,
 * and offers vote, favourite, share, video and refresh actions. The constructor stores station and
 * song, registers with the playback service for song updates and cover downloads, and posts
 * setMeta and loadFavs to the activity's handler. setMeta is the one place the displayed song
 * changes; refresh feeds it the current station and song, and service song updates call refresh
 * only when refreshOnSongUpdated is set. Vote and favourite taps go through RadioactivePrefs with
 * a response callback, share taps go to the registered Listener, and video taps open clip_url.
 */
package sg.vallavio.views.controllers.song;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import sg.vallavio.analytics.Analytics;
import sg.vallavio.api.RadioactiveAPI;
import sg.vallavio.api.RadioactiveAPIResponse;
import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.themes.ThemesManager;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class SongInfoViewController extends TitleViewController {

	
	protected final TextView lbl_metaArtistName, lbl_metaTrackTitle, txt_metaLyrics;
	protected final ImageView img_albumCover;
	protected final ImageButton btn_voteup, btn_votedown, btn_share, btn_favsadd, btn_video;
	protected final ImageView img_lyricsTitle;
	protected final View view_lyrics;
	/**
	 * When true, each song update from the service replaces the shown song with the one now
	 * playing; when false the screen keeps the song it was opened with.
	 */
	public boolean refreshOnSongUpdated = false;
	protected Song meta;
	protected Station station;
	
	public SongInfoViewController(
			RadioactiveActivity activity,
			View _controllerView,
			IRadioactiveViewListener _listener,
			TitleBar _title,
			final Station _station,
			final Song _meta
			){

		
		this(
				activity,
				_controllerView,
				_listener,
				_title,
				_station,
				_meta,
				false
			);
		
	}
	
	
	
	/**
	 * Both _station and _meta are dereferenced for the analytics report, so neither may be null
	 * here.
	 */
	public SongInfoViewController(
			RadioactiveActivity activity,
			View _controllerView,
			IRadioactiveViewListener _listener,
			TitleBar _title,
			final Station _station,
			final Song _meta,
			final boolean _refreshOnSongUpdated){
		
		
		
		// Super constructor
		super("song", activity, _controllerView, _listener, _title);
		
		
		// init meta
		meta = _meta;
		station = _station;
		refreshOnSongUpdated = _refreshOnSongUpdated;
		
		
		// report open screen
		Analytics.ReportViewOpenedWithMeta(this.controllerId, _station.id, meta.artist, meta.title);
		
		
		// fields
		this.lbl_metaArtistName = findTextViewByName("info__lbl_metaArtistName");
		if(this.lbl_metaArtistName != null){ this.lbl_metaArtistName.setSelected(true); }
		this.lbl_metaTrackTitle = this.findTextViewByName("info__lbl_metaTrackTitle");
		if(this.lbl_metaTrackTitle != null){ this.lbl_metaTrackTitle.setSelected(true); }
		this.txt_metaLyrics = this.findTextViewByName("info__txt_metaLyrics");
		this.img_albumCover = this.findImageViewByName("info__img_albumCover");
		
		
		// buttons
		this.btn_voteup = this.findImageButtonByName("info__btn_vote_up");
		this.btn_votedown = this.findImageButtonByName("info__btn_vote_down");
		this.btn_share = this.findImageButtonByName("info__btn_share");
		this.btn_favsadd = findImageButtonByName("info__btn_favs_add");
		this.btn_video = this.findImageButtonByName("info__btn_video");
		

		// bg
		this.img_bg = findImageViewByName("info__img_bg");
		
		
		// other
		this.img_lyricsTitle = this.findImageViewByName("info__img_sub_title_lyrics");
		this.view_lyrics = this.findViewByName("info__lyrics_layout");
		
		
		// set selectors
		this.setOnClickListener(this.btn_share, this.btn_voteup, this.btn_votedown, this.btn_favsadd, this.btn_video);

		// song updates and cover downloads come from the service
		mainActivity.service.registerListener(this);


		// synchronize buttons
		mainActivity.mHandler.post(new Runnable(){public void run(){
			
			// meta
			setMeta(
					SongInfoViewController.this.station,
					SongInfoViewController.this.meta
					);
			
			
			// favs
			SongInfoViewController.this.loadFavs();
			
		}});
		
	}
	
	
	
	/**
	 * Hides the favourite button while the station's favourites are fetched, then on response
	 * redraws its icon from the favourites cache and shows it; the response itself is not
	 * inspected.
	 */
	public void loadFavs(){
		
		
		// fetch favs from network
		
		if(this.btn_favsadd != null){
			
			this.btn_favsadd.setVisibility(View.GONE);
			

			final String msg = mainActivity.themesManager.getText("common_msg_loading");
			RadioactivePrefs.shared().API__getFavorites(
					this.station,
					false,
					msg,
					new RadioactivePrefs.APIResponseListener() {

						public void onAPIResponse(final Object response, final RadioactiveAPIResponse apiResponse) {

							
							SongInfoViewController.this.updateFavAddImage();
							SongInfoViewController.this.btn_favsadd.setVisibility(View.VISIBLE);
							
						}
						
					});
			
		}
		
	}
	
	
	
	/**
	 * _meta must not be null when btn_video exists, since clip_url is read. Voting needs a station
	 * and RadioactiveAPI's consent for this song on it; the favourite button only needs a station.
	 * Calling this again re-enables vote buttons that onClick disabled, if voting is still
	 * allowed.
	 */
	public void setMeta(Station _station, Song _meta){

		
		this.station = _station;
		this.meta = _meta;
		
		
		// video btn
		if(this.btn_video != null){
			
			if(!StringUtils.IsNullOrEmpty(meta.clip_url)){
			
				this.btn_video.setVisibility(View.VISIBLE);
				
			}else{
			
				this.btn_video.setVisibility(View.GONE);
				
			}
			
		}
		
		
		// update view with meta
		aux__onMetaUpdated(
				this.meta,
				this.img_albumCover,
				this.lbl_metaTrackTitle,
				this.lbl_metaArtistName,
				this.txt_metaLyrics
		);
		

		
		final boolean canVote = (station != null && RadioactiveAPI.canVoteForSong(this.meta, station.id));
		
		if(this.btn_voteup != null){ btn_voteup.setEnabled(canVote); }
		if(this.btn_votedown != null){ btn_votedown.setEnabled(canVote); }
		if(this.btn_favsadd != null){ btn_favsadd.setEnabled((station == null ? false : true)); }
	
		
	}
	
	
	
	/**
	 * Shows whatever RadioactiveAudioStatus reports as the current station and song, replacing any
	 * song given to the constructor.
	 */
	public void refresh(){
		
		
		setMeta(
				RadioactiveAudioStatus.shared.currentStation,
				RadioactiveAudioStatus.shared.currentMeta
		);
		
		
	}


	
	/**
	 * Chooses the delete or add drawable by whether the song is in the cached favourites of the
	 * station, so it reflects the cache and not a fresh server answer; with no drawable the button
	 * is hidden.
	 */
	public void updateFavAddImage(){
		
		Drawable imgFav;
		if(this.btn_favsadd != null){
			
			final boolean isFav = RadioactiveAPI.isFavoriteCached(this.meta.songId, this.station);
			
			if((imgFav = mainActivity.themesManager.getButtonDrawable( (isFav ? "info__btn_favs_del" : "info__btn_favs_add"))) != null){
				
				this.btn_favsadd.setImageDrawable(imgFav);
				
			}else{
				
				this.btn_favsadd.setVisibility(View.GONE);
				
			}
			
		}

	}
	
	
	@Override
	public void applyTheme(){
		
		
		// parent handler
		super.applyTheme();
		
		
		ThemesManager themesManager = mainActivity.themesManager;
		
		
		// images
		Drawable img;
		// Each action button and the lyrics header are hidden when the theme has no drawable for
		// them, while a missing lyrics background just leaves the view's current background.
		if(this.btn_voteup != null){
			
			if((img = themesManager.getButtonDrawable("info__btn_vote_up")) != null){
				
				btn_voteup.setImageDrawable(img);
				
			}else{
				
				btn_voteup.setVisibility(View.GONE);
				
			}
			
		}
		if(this.btn_votedown != null){
			
			if((img = themesManager.getButtonDrawable("info__btn_vote_down")) != null){
				
				btn_votedown.setImageDrawable(img);
				
			}else{
				
				btn_votedown.setVisibility(View.GONE);
				
			}
			
		}
		if(this.btn_share != null){ 
			
			if((img = themesManager.getButtonDrawable("info__btn_share")) != null){
				
				btn_share.setImageDrawable(img);
				
			}else{
				
				btn_share.setVisibility(View.GONE);
				
			}
			
		}
		
		
		if(this.btn_video != null){
			
			if((img = themesManager.getButtonDrawable("info__btn_video")) != null){
				
				btn_video.setImageDrawable(img);
				
			}else{
				
				btn_video.setVisibility(View.GONE);
				
			}
			
		}
		
		
		// img_lyricsTitle
		if(this.img_lyricsTitle != null){
			
			if((img = themesManager.getImageDrawable("info__hdr_lyrics")) != null){
				
				img_lyricsTitle.setImageDrawable(img);
				
			}else{
				
				img_lyricsTitle.setVisibility(View.GONE);
				
			}
			
		}
		
		
		// lyrics bg
		if(this.view_lyrics != null){

			if((img = themesManager.getImageDrawable("info__img_lyrics_bg")) != null){
				
				this.view_lyrics.setBackgroundDrawable(img);
				
			}
			
		}
		
		
		// labels
		themesManager.themeTextLabel(lbl_metaArtistName, "info_metaArtistName");
		themesManager.themeTextLabel(lbl_metaTrackTitle, "info_metaTrackTitle");
		themesManager.themeTextLabel(txt_metaLyrics, "info_metaLyrics");
		
		
		
	}

	
	
	@Override
	public void onClick(View v){

		
		// parent handler
		super.onClick(v);
		

		final ThemesManager themesManager = mainActivity.themesManager;
		
		// voting
		if(v == btn_voteup || v == btn_votedown){
			
			// Checked again at tap time because the enabled state was fixed when setMeta last ran;
			// station must be non-null here.
			if(RadioactiveAPI.canVoteForSong(meta, station.id)){


				// disable both while voting
				if(btn_voteup != null){ btn_voteup.setEnabled(false); }
				if(btn_votedown != null){ btn_votedown.setEnabled(false); }
				
				// +1 for the up button, -1 for down; the analytics name becomes vote+ or vote-
				// accordingly.
				final int rating = (v == btn_voteup ? 1 : -1);
				
				Analytics.ReportViewOpenedWithMeta("vote" + (rating == 1 ? "+" : "-"), this.station.id, meta.artist, meta.title);
				
				final String msg = themesManager.getText("common_msg_sending");
				final String msgDone = themesManager.getText("player_voted");
				// The callback does nothing, so both vote buttons stay disabled until setMeta runs
				// again.
				RadioactivePrefs.shared().API__voteForSong(this.station, meta.songId, rating, msg, msgDone, new RadioactivePrefs.APIResponseListener() {

					public void onAPIResponse(final Object response, final RadioactiveAPIResponse apiResponse) {

						
					}
					
				});
				
			}
			
		// favs
		}else if(v == btn_favsadd){
			

			// Disabled until the add or remove request answers; the callback then redraws the icon
			// from the cache and re-enables the button.
			btn_favsadd.setEnabled(false);
			
			
			// The cached state decides whether the tap adds or removes, and also picks the
			// analytics name (favs+ or favs-) and the done message.
			final boolean isFav = RadioactiveAPI.isFavoriteCached(meta.songId, this.station);
			
			Analytics.ReportViewOpenedWithMeta((isFav ? "favs-" : "favs+"), this.station.id, meta.artist, meta.title);
			final String msg = themesManager.getText("common_msg_sending");
			final String msgDone = themesManager.getText((isFav ? "player_songRemoved" : "player_songAdded"));
			
			final RadioactivePrefs.APIResponseListener apiListener = new RadioactivePrefs.APIResponseListener() {

				public void onAPIResponse(final Object response, final RadioactiveAPIResponse apiResponse) {

					SongInfoViewController.this.updateFavAddImage();
					SongInfoViewController.this.btn_favsadd.setEnabled(true);
					
				}
				
			};
			
			
			if(isFav){
				
				RadioactivePrefs.shared().API__removeSongFromFavorites(this.station, meta.songId, msg, msgDone, apiListener);
				
			}else{
				
				RadioactivePrefs.shared().API__addSongToFavorites(this.station, meta, msg, msgDone, apiListener);
				
			}
			
		// share 
		}else if(v == btn_share){
			
			
			IRadioactiveViewListener listener;
			// The share request is forwarded only when a listener is still held and implements
			// Listener; otherwise the tap does nothing here.
			if(this.listener != null && (listener = this.listener.get()) != null && listener instanceof Listener){

				((Listener)listener).SongInfo__onBtnClickedShare(this.station, this.meta, SongInfoViewController.this);			

			}
			
			
		// refresh
		}else if(v == btn_viewRefresh){

			if(!isRefreshing){
				
				
				Toast.makeText(mainActivity, mainActivity.themesManager.getText("common_msg_updating"), Toast.LENGTH_SHORT).show();
				
				// Spins the button from 359 to 0 degrees about a point 55% across and 45% down it;
				// 500 ms with 3 repeats makes four turns, about 2 seconds, after which
				// isRefreshing is cleared.
				RotateAnimation rotate = new RotateAnimation(359, 0, Animation.RELATIVE_TO_SELF, 0.55f, Animation.RELATIVE_TO_SELF, 0.45f);
				rotate.setAnimationListener(new Animation.AnimationListener(){
					
					public void onAnimationEnd(Animation animation) {
						
						isRefreshing = false;
						
					}

					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationStart(Animation animation) {}
					
				});
				rotate.setDuration(500);
				rotate.setRepeatCount(3);
				rotate.setInterpolator(new LinearInterpolator());
				v.startAnimation(rotate);
				
				// The data reloads at once; the animation is only feedback and nothing waits for
				// it.
				refresh();
				
			}
			
		// video
		}else if(v == btn_video){
			
			// Stops the service's playback if it has started, then opens clip_url in whatever
			// activity handles ACTION_VIEW for that URI.
			if(RadioactiveAudioStatus.shared.bPlaybackStarted){ mainActivity.service.doStopPlayback(); }
			
			mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.meta.clip_url)));
			

		}
		

		
	}


	
	/**
	 * Superclass handling always runs; the shown song follows the new one only when
	 * refreshOnSongUpdated is set.
	 */
	@Override
	public void RadioactiveService__onSongUpdate(final Song musicMeta){
		
		// parent handler
		super.RadioactiveService__onSongUpdate(musicMeta);
		
		

		// update view
		if(this.refreshOnSongUpdated)
			this.refresh();
		
	}

	
	
	/**
	 * Redraws the cover only for a download that finished without error and whose URL equals the
	 * current song's cover_url, so downloads for other songs are ignored.
	 */
	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(final String fileUrl, final boolean bCompletedWithError) {
		
			
		// parent handler
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);
		
		

		// album cover
		if(!bCompletedWithError && this.meta != null && fileUrl.equals(this.meta.cover_url)){
			
			this.aux__displayMetaCover(this.meta, this.img_albumCover);
			
		}
		
		
	}
	
	
	
	/**
	 * Implemented by the screen's listener to receive share taps with the current station, song
	 * and this controller.
	 */
	public static interface Listener{

		public void SongInfo__onBtnClickedShare(final Station station, final Song meta, final SongInfoViewController songInfoViewController);
		
	}
	
	
}
