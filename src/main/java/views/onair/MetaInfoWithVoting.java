/*
 * Shows the now-playing song as one list row, with album art, artist and title labels, and share,
 * favourite, vote-up and vote-down buttons. createView inflates the layout and stores a
 * MetaInfoWithVotingViewHolder as the view's tag, and convertView reuses that holder. Both go
 * through setValueToItemViewHolder, which also keeps the art and label views in fields so
 * updateMeta can redraw them later without a view. When cover art is not yet in the local cache, a
 * download is started through activity.service. The constructor registers this object with that
 * service, and the service's completion callback then puts the image in place. The button handlers
 * read the song from RadioactiveAudioStatus.shared at click time rather than from currentMeta.
 */
package views.onair;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashSet;

import net.misalia.R;
import net.misalia.XMainActivity;

import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.analytics.Analytics;
import sg.vallavio.api.RadioactiveAPIResponse;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.service.RadioactiveServiceConnection;
import sg.vallavio.utils.StringUtils;

import views.SharingDialogViewController;
import views.listview.ListViewItem;

/**
 * Of the service listener callbacks, only file download completion does any work here; every other
 * callback is empty.
 */
public class MetaInfoWithVoting implements ListViewItem, RadioactiveServiceConnection.Listener {
	
    /**
     * These views come from the most recently bound holder and stay null until a view has been
     * bound, so updateMeta and the download callback draw into whichever row was bound last.
     */
    private ImageView img_albumArt;
    private TextView lbl_artist, lbl_track;
    /**
     * Song being displayed; it drives the art and label text during binding and is replaced,
     * possibly with null, by updateMeta.
     */
    private Song currentMeta;

    private final RadioactiveActivity activity;
    /**
     * Holds at most one URL, because it is cleared before each add; download completions for any
     * other URL are ignored.
     */
    private final HashSet<String> downloadingAlbumArtUrls = new HashSet<String>();

    /**
     * Controller of the last dialog opened by showSharingDialog; it stays null until the first
     * share.
     */
    private SharingDialogViewController sharing = null;

    public MetaInfoWithVoting(RadioactiveActivity activity){
    	this.activity = activity;
    	// Meta is taken only while a station plays; otherwise currentMeta stays null and the
    	// labels fall back to the station's name and description.
    	if(RadioactiveAudioStatus.shared.getPlayerStatus().isPlayingStation()){
    		Song smd = RadioactiveAudioStatus.shared.currentMeta;
    		if (smd!= null) {
				this.currentMeta = smd;
			}
    	}
    	// This registration is what delivers onFileDownloadOperationCompleted to this item, so
    	// activity.service must already exist when the row is constructed.
    	activity.service.registerListener(this);
    }

    @Override
    public View createView() {
	// The layout is found by name through RadioactiveApp and inflated without a parent.
	View v = LayoutInflater.from(activity).inflate(
		RadioactiveApp.shared.getLayoutIdForName("meta_info_with_voting"), null);
	// Each holder setter throws IllegalArgumentException when its named view is missing, so the
	// layout must contain all eight views.
	MetaInfoWithVotingViewHolder viewHolder = new MetaInfoWithVotingViewHolder();
	viewHolder.setImageViewAlbumArt(RadioactiveViewController
		.findImageViewByName(v, "meta_info__album_art"));
	viewHolder.setImageViewTopPanelBg(RadioactiveViewController
		.findImageViewByName(v, "meta_info__img_top_panel_bg"));
	viewHolder.setImageViewBottomPanelBg(RadioactiveViewController
		.findImageViewByName(v, "meta_info__img_bottom_panel_bg"));
	
	viewHolder.setImageButtonShare(RadioactiveViewController
		.findImageButtonByName(v, "meta_info__btn_share"));
	viewHolder.setImageButtonFavourites(RadioactiveViewController
		.findImageButtonByName(v, "meta_info__btn_favourites"));
	viewHolder.setImageButtonVoteUp(RadioactiveViewController
		.findImageButtonByName(v, "meta_info__btn_voteUp"));
	viewHolder.setImageButtonVoteDown(RadioactiveViewController
		.findImageButtonByName(v, "meta_info__btn_voteDown"));
	
	viewHolder.setTextViewArtistName(RadioactiveViewController.findTextViewByName(v, "meta_info__lbl_artistName"));
	viewHolder.setTextViewTrackTitle(RadioactiveViewController.findTextViewByName(v, "meta_info__lbl_trackTitle"));
	
	setValueToItemViewHolder(viewHolder);
	// The tag lets isConvertable recognise this row and lets convertView get the holder back
	// without further lookups.
	v.setTag(viewHolder);
	return v;
    }

    @Override
    public void convertView(View view) {
	// Relies on the caller having checked isConvertable first; any other tag makes this cast fail.
	MetaInfoWithVotingViewHolder viewHolder = (MetaInfoWithVotingViewHolder) view.getTag();
	setValueToItemViewHolder(viewHolder);
    }

    @Override
    public boolean isConvertable(View view) {
	// A null tag also yields false here.
	return view.getTag() instanceof MetaInfoWithVotingViewHolder;
    }

	/**
	 * Fills every holder view and attaches fresh click listeners on each create or convert;
	 * setOnClickListener replaces the previous listener, so a recycled row never keeps old
	 * handlers.
	 */
	private void setValueToItemViewHolder(MetaInfoWithVotingViewHolder holder) {
		// init art work
		if (holder.getImageViewAlbumArt() != null) {
			// Kept so that updateMeta and the download callback can reach this view later.
			img_albumArt = holder.getImageViewAlbumArt();
			
			if (this.currentMeta != null) {
				String albumArtUrl = this.currentMeta.cover_url;
				// Example: a song whose cover_url is empty or null shows the station logo.
				if (!StringUtils.IsNullOrEmpty(albumArtUrl)) {
					// The URL is mapped to its cache file path; whether that file exists decides
					// between drawing now and downloading.
					String localFilename = RadioactiveCacheManager
							.GetAbsoluteFilenameFromUrl(albumArtUrl);
					File localFile = new File(localFilename);
					// file exists?
					if (localFile.exists()) {
						Drawable dr = RadioactiveCacheManager.GetFileDrawable(
								localFilename, true);
						// The file exists but gave no drawable, so the station logo is used
						// instead.
						if (dr != null) {
							img_albumArt.setImageDrawable(dr);
						} else {
							img_albumArt
									.setImageDrawable(activity.themesManager
											.getImageDrawable("common__img_stationlogo"));
						}
					} else {
						// fetch art work and only track the latest request
						this.downloadingAlbumArtUrls.clear();
						// Until the download completes, the view keeps whatever image it already
						// showed.
						activity.service.doDownloadAndStoreToCache(
								albumArtUrl, true);
						// The URL is added after the download call, so a completion reported
						// during that call would not match.
						this.downloadingAlbumArtUrls.add(albumArtUrl);
					}
				} else {
				    img_albumArt.setImageDrawable(activity.themesManager.getImageDrawable("common__img_stationlogo"));
				}
			} else {
			    holder.getImageViewAlbumArt().setImageDrawable(activity.themesManager.getImageDrawable("common__img_stationlogo"));
			}
		}

		// init top panel bg
		if (holder.getImageViewTopPanelBg() != null) {
	  		// The shade images come from the theme on every bind, so a theme change shows up when
	  		// the row is rebound.
	  		Drawable img = activity.themesManager.getImageDrawable("album__shade_top");
	  		holder.getImageViewTopPanelBg().setImageDrawable(img);
		}

		// init bottom panel bg
		if (holder.getImageViewBottomPanelBg() != null) {
			Drawable img = activity.themesManager.getImageDrawable("album__shade_btm");
	  		holder.getImageViewBottomPanelBg().setImageDrawable(img);
		}

		// share
	    if (holder.getImageButtonShare() != null) {
	    	holder.getImageButtonShare().setImageDrawable(activity.themesManager.getButtonDrawable("btn__sharing"));
	    	
	    	holder.getImageButtonShare().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Sharing checks playback state at click time, not at bind time.
					showSharingDialog();
					
				}
			});
	    }

		// fav
		if (holder.getImageButtonFavourites() != null) {
			holder.getImageButtonFavourites().setImageDrawable(activity.themesManager.getButtonDrawable("btn__favourites"));
			
			holder.getImageButtonFavourites().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//get current song and add to fav playlist
					if(RadioactiveAudioStatus.shared.getPlayerStatus().isPlayingStation()){
			    		final Song smd = RadioactiveAudioStatus.shared.currentMeta;
			    		if (smd!= null) {
			    			// The station comes from the last-played id in shared prefs, not from
			    			// RadioactiveAudioStatus.currentStation, which sharing uses.
			    			String stationId = ((XMainActivity)activity).readFromSharedPrefs("last.played.station.id");
			    			Station currentStation = RadioactivePrefs.shared().getStationOrDefault(stationId);
		    				
							if (currentStation != null) {
				    			RadioactivePrefs.shared().API__addSongToFavorites(currentStation, smd, null, null, new RadioactivePrefs.APIResponseListener() {
				    				
									@Override
									public void onAPIResponse(Object response,
											RadioactiveAPIResponse apiResponse) {
										// Only status 200 shows the confirmation toast; any other
										// status is silent.
										if (apiResponse.status == 200) {
											Toast.makeText(activity,
													smd.title + " " + activity.themesManager.getText("lbl_added_to_fav"), Toast.LENGTH_SHORT)
													.show();
										}
									}
								});
				    			
							}
			    		}
			    	}
				}
			});
		}

		if (holder.getImageButtonVoteUp() != null) {
			holder.getImageButtonVoteUp().setImageDrawable(activity.themesManager.getButtonDrawable("btn__vote_up"));
			holder.getImageButtonVoteUp().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			    	if(RadioactiveAudioStatus.shared.getPlayerStatus().isPlayingStation()){
			    		final Song smd = RadioactiveAudioStatus.shared.currentMeta;
			    		if (smd != null) {
			    			
			    			//check voted before
			    			boolean votedBefore = ((XMainActivity)activity).songVotedBefore(smd.songId);
			    			// Both vote buttons check the same stored ids, so one vote of either
			    			// direction blocks any further vote on that song.
			    			if (votedBefore) {
			    				//show pop up and don't send API request
			    				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			    				builder.setTitle(activity.themesManager.getText("alert_dialog_msg_voted_fail_title"));
			    				builder.setMessage(activity.themesManager.getText("alert_dialog_msg_voted_before"));
			    				// The button only closes the alert; no request is sent.
			    				builder.setNegativeButton("Ok",
			    						new DialogInterface.OnClickListener() {
			    							@Override
			    							public void onClick(
			    									DialogInterface dialog,
			    									int which) {
			    								dialog.cancel();
			    							}
			    						});
			    				builder.show();
								
			    			}else{
			    				
				    			String stationId = ((XMainActivity)activity).readFromSharedPrefs("last.played.station.id");
								// Without a stored station id the click does nothing.
								if (stationId != null) {
									Station currentStation = RadioactivePrefs.shared().getStationOrDefault( stationId);
									if (currentStation != null) {
										
										// Analytics is reported before the request, so a vote is
										// counted even if the server rejects it.
										Analytics
										.ReportViewOpenedWithMeta(
												"vote",
												stationId,
												smd.artist,
												smd.title);
				    					
				    					// send vote to server
				    					int vote = +1;
				    					String msg = activity.themesManager.getText("common_msg_sending");
				    					String msgDone = activity.themesManager.getText("player_voted");
				    					// The two theme texts go to the API helper as its progress
				    					// and completion messages.
				    					RadioactivePrefs.shared().API__voteForSong(currentStation, smd.songId, vote, msg, msgDone, new RadioactivePrefs.APIResponseListener() {
				    						
				    						@Override
													public void onAPIResponse(
															Object response,
															RadioactiveAPIResponse apiResponse) {
														// The song id is stored only on success, so a failed
														// or missing response leaves the user free to vote
														// again.
														if (apiResponse!= null && apiResponse.status == 200) {
															((XMainActivity)activity).storeVotedSongIdToSharedPrefs(smd.songId);
														}
													
												}
											});
				    					

									}
								}
			    			}
			    		}
			    	}
				}
			});
		}
		
		// Mirrors the vote-up handler but sends -1.
		if (holder.getImageButtonVoteDown() != null) {
			holder.getImageButtonVoteDown().setImageDrawable(activity.themesManager.getButtonDrawable("btn__vote_down"));
			holder.getImageButtonVoteDown().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			    	if(RadioactiveAudioStatus.shared.getPlayerStatus().isPlayingStation()){
			    		final Song smd = RadioactiveAudioStatus.shared.currentMeta;
			    		if (smd != null) {
			    			//check voted before
			    			boolean votedBefore = ((XMainActivity)activity).songVotedBefore(smd.songId);
			    			if (votedBefore) {
			    				//show pop up and don't send API request
			    				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			    				builder.setTitle(activity.themesManager.getText("alert_dialog_msg_voted_fail_title"));
			    				builder.setMessage(activity.themesManager.getText("alert_dialog_msg_voted_before"));
			    				builder.setNegativeButton("Ok",
			    						new DialogInterface.OnClickListener() {
			    							@Override
			    							public void onClick(
			    									DialogInterface dialog,
			    									int which) {
			    								dialog.cancel();
			    							}
			    						});
			    				builder.show();
			    				
			    			}else{
								
				    			String stationId = ((XMainActivity)activity).readFromSharedPrefs("last.played.station.id");
				    			if (stationId != null) {
				    				Station currentStation = RadioactivePrefs.shared().getStationOrDefault( stationId);
				    				
									if (currentStation != null) {
										
										Analytics
										.ReportViewOpenedWithMeta(
												"vote",
												stationId,
												smd.artist,
												smd.title);
				    					
				    					// send vote to server
				    					int vote = -1;
				    					String msg = activity.themesManager.getText("common_msg_sending");
				    					String msgDone = activity.themesManager.getText("player_voted");
				    					RadioactivePrefs.shared().API__voteForSong(currentStation, smd.songId, vote, msg, msgDone, new RadioactivePrefs.APIResponseListener() {
				    						
				    						@Override
													public void onAPIResponse(
															Object response,
															RadioactiveAPIResponse apiResponse) {
														// As with the upvote, only a 200 response marks the
														// song as voted.
														if (apiResponse!= null && apiResponse.status == 200) {
															((XMainActivity)activity).storeVotedSongIdToSharedPrefs(smd.songId);
														}
												}
											});
				    					

									}
								}
			    			}
			    		}
			    	}
				}
			});
		}

		if (holder.getTextViewArtistName() != null) {
			this.lbl_artist = holder.getTextViewArtistName();
			
			// Example: with no meta and an unknown station, the label keeps its previous text,
			// which in a recycled row may belong to an earlier bind.
			if (currentMeta != null) 
			    holder.getTextViewArtistName().setText(currentMeta.artist);
			else {
				String stationId = ((XMainActivity)activity).readFromSharedPrefs("last.played.station.id");
				Station currentStation = RadioactivePrefs.shared().getStationOrDefault( stationId);
				
				if (currentStation != null) 
				    holder.getTextViewArtistName().setText(currentStation.name);
			}
			// Theming is applied after the text on every bind.
			activity.themesManager.themeTextLabel(holder.getTextViewArtistName(), "lbl_common_text_white");
		}
		
		if (holder.getTextViewTrackTitle() != null) {
			this.lbl_track = holder.getTextViewTrackTitle();
			
			// With no meta, the station description takes the title's place.
			if (currentMeta != null) 
			    holder.getTextViewTrackTitle().setText(currentMeta.title);
			else {
				String stationId = ((XMainActivity)activity).readFromSharedPrefs("last.played.station.id");
				Station currentStation = RadioactivePrefs.shared().getStationOrDefault( stationId);
				
				if (currentStation != null) 
				    holder.getTextViewTrackTitle().setText(currentStation.description);
			}
			activity.themesManager.themeTextLabel(holder.getTextViewTrackTitle(), "lbl_common_text_white");
		}
	}
	
	/**
	 * Opens only while a station is playing and both station and song are known; otherwise it does
	 * nothing. Each call builds a new Dialog and controller and replaces sharing.
	 */
	public void showSharingDialog(){
		if(RadioactiveAudioStatus.shared.getPlayerStatus().isPlayingStation()){
			Station station = RadioactiveAudioStatus.shared.currentStation;
    		Song smd = RadioactiveAudioStatus.shared.currentMeta;
    		if (station != null && smd != null) {
    			Dialog dlg = new Dialog(activity);
    			this.sharing = new SharingDialogViewController(activity, dlg);
    			sharing.setSharingItem(station, smd);
    			// Android requires window features to be requested before setContentView, so this
    			// order must stay.
    			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dlg.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.Black)));
    			dlg.setContentView(sharing.controllerView);
    			dlg.show();
    		}
		}
	}
	
	/**
	 * Returns false until showSharingDialog has created a controller.
	 */
	public boolean isToShare(){
		if (sharing != null) {
			return sharing.isToShare();
		}
		return false;
	}
	
	public SharingDialogViewController getSharingDialogView(){
		return this.sharing;
	}
	
	/**
	 * A null song clears currentMeta but leaves the views as they are. The fallback image here is
	 * the default album art, not the station logo that binding uses.
	 */
	public void updateMeta(Song smd) {
		this.currentMeta = smd;
		if (smd != null) {
			// update album art
			if (this.img_albumArt != null) {
				String albumArtUrl = this.currentMeta.cover_url;
				if (!StringUtils.IsNullOrEmpty(albumArtUrl)) {
					String localFilename = RadioactiveCacheManager
							.GetAbsoluteFilenameFromUrl(albumArtUrl);
					File localFile = new File(localFilename);
					// file exists?
					if (localFile.exists()) {
						Drawable dr = RadioactiveCacheManager.GetFileDrawable(
								localFilename, true);
						if (dr != null) {
							img_albumArt.setImageDrawable(dr);
						} else {
							img_albumArt
									.setImageDrawable(activity.themesManager
											.getImageDrawable("default__img_album_606px"));
						}
					} else {
						// fetch art work and only track the latest request
						this.downloadingAlbumArtUrls.clear();
						// smd.cover_url is the same value as albumArtUrl.
						activity.service.doDownloadAndStoreToCache(
								smd.cover_url, true);
						this.downloadingAlbumArtUrls
								.add(this.currentMeta.cover_url);
					}
				} else {
					img_albumArt
							.setImageDrawable(activity.themesManager
									.getImageDrawable("default__img_album_606px"));
				}
			}

			// The labels are updated only if a row has been bound; otherwise the text appears at
			// the next bind through currentMeta.
			if (this.lbl_artist != null) {
				this.lbl_artist.setText(smd.artist);
				activity.themesManager.themeTextLabel(this.lbl_artist, "lbl_common_text_white");
			}
			
			if (this.lbl_track != null) {
				this.lbl_track.setText(smd.title);
				activity.themesManager.themeTextLabel(this.lbl_track, "lbl_common_text_white");
			}
		}
	}

    /**
     * The connection and playback callbacks below do nothing for this row.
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
    public void RadioactiveService__onStartPlayback(Station musicStation) {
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
    public void RadioactiveService__onAudioStreamStart(boolean resumed,
    		Station musicStation) {
    }

    @Override
    public void RadioactiveService__onAudioStreamStop(boolean paused,
    		Station musicStation, int streamDurationSeconds) {
    }

    @Override
    public void RadioactiveService__onStopTimerActivated() {
    }

    @Override
    public void RadioactiveService__onObleNoAdAvailable(
    		OblenoParserResult adResult) {
    }

    /**
     * Left empty, so new songs reach this row only through updateMeta.
     */
    @Override
    public void RadioactiveService__onSongUpdate(Song smd) {
    }
    
	@Override
	public void RadioactiveService__onMusicStatusUpdate(int messageResId,
			String details) {
		
	}

	@Override
	public void RadioactiveService__onMusicBufferStatusUpdate(int secondaryProgress) {
		
	}

	@Override
	public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(
			int position) {
		
	}

	@Override
	public void RadioactiveService__onMusicTotalDurationUpdate(int duration) {
		
	}

	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String url, boolean hasError) {
		// A failed download is ignored, and the view keeps its previous image.
		if (!hasError) {
			// only react to album art this item requested
			if (this.downloadingAlbumArtUrls.contains(url)) {
				// Example: if song A requests URL a and then song B requests URL b, the set holds
				// only b, so a late completion for a is dropped and cannot overwrite B's art.
				Drawable dr = RadioactiveCacheManager.GetFileDrawable(
						RadioactiveCacheManager
								.GetAbsoluteFilenameFromUrl(url), true);
				if (dr != null) {
					// Draws into the last bound art view, which is not necessarily the row that
					// started the download.
					img_albumArt.setImageDrawable(dr);
				} else {
					img_albumArt
							.setImageDrawable(activity.themesManager
									.getImageDrawable("default__img_album_606px"));
				}
			}
		}
	}
}
