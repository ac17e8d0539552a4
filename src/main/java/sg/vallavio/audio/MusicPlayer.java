/*
 * Runs a single process-wide audio player through static methods that all lock on the class, so
 * only one control call runs at a time. InitAudio must run first because it stores the Context and
 * Handler that URL building, Stop and the metadata fetcher use. Each start entry point first calls
 * Stop, which tears down the current player and fetcher and clears the playing flags. It then
 * records the selection in the shared status and builds a player suited to the station's stream
 * format or to an audio file. Playlist navigation moves the selected index according to the
 * playback mode. The file is then started directly or after an Auxiliary resolves its URL.
 */
package sg.vallavio.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.audio.aac.bass.StreamPlayerWithBASS;
import sg.vallavio.audio.mms.MMSStreamPlayer;
import sg.vallavio.audio.nativeplayers.AudioFileStreamPlayer;
import sg.vallavio.audio.nativeplayers.NativeHTTPStreamPlayer;
import sg.vallavio.utils.StringUtils;

public class MusicPlayer
{
	/**
	 * Set by InitAudio; Stop calls removeCallbacks on it whenever a fetcher exists, so it must be
	 * set before any NATIVE_HTTP station is played.
	 */
	public static Handler serviceHandler = null;
		
	/**
	 * At most one player is live at a time: Stop calls die on it and clears it before any new
	 * player is assigned.
	 */
	private static AbstractMusicPlayer sharedPlayer = null;	
	/**
	 * Created only for NATIVE_HTTP stations, and posted later by StartMetaFetcher rather than at
	 * construction.
	 */
	private static MetaFetcher sharedMetaFetcher = null;
		
	/**
	 * Stays 0 below Gingerbread because no load is attempted there; FreeAudioResources reads it to
	 * decide whether BASS needs freeing.
	 */
	public static int PCM_PLAYER_TYPE_USED = 0;//1 when the BASS PCM Player library is loaded
	
	
	/**
	 * Must be assigned before a file that needs its URL resolved is played, as
	 * playSelectedAudioFile calls it with no null check.
	 */
	public static Auxiliary auxiliary = null;
	
	/**
	 * Read by prepareOblenoTargetParams to open the service preferences, so a stream URL can only
	 * be built after InitAudio.
	 */
	private static Context serviceContext = null;
	
	
	/**
	 * The single mutable status shared by every method; callers outside get only the separate
	 * object built by GetStatus.
	 */
	private final static MusicPlayerStatus status = new MusicPlayerStatus();
	
	
	/**
	 * Tries to load the BASS library on API 9 and above and records the outcome in
	 * PCM_PLAYER_TYPE_USED; it returns true whether or not the load succeeds.
	 */
	public static synchronized boolean InitAudio(final Context context, final Handler _serviceHandler)//Global defaults
	{
		serviceContext = context;
		serviceHandler = _serviceHandler;
		
		// ----------- AUDIO CORE PLAYERS INITIALIZATION -------------- //
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			//...PREPARE BASS PLAYER
			if(StreamPlayerWithBASS.LoadBASSLibrary())
				PCM_PLAYER_TYPE_USED = 1;
			else				
				PCM_PLAYER_TYPE_USED = 0;
		}
		
				
		return true;
	}			
	public static synchronized void FreeAudioResources()
	{
		if(PCM_PLAYER_TYPE_USED == 1)
			StreamPlayerWithBASS.FreeResources();
	}
	
	/**
	 * Stops current playback and records the new station without starting it; Play does the
	 * starting.
	 */
	public static synchronized void ChangeStation(final Station musicStation, final boolean bUserAction)
	{
		Stop(0, bUserAction);
		status.setSelectedStation(musicStation);
	}
	
	private static String prepareStreamUrl(final Station musicStation, final String _streamUrl)
	{		
		String url = _streamUrl;			
		
		int pos = url.indexOf("?");		
		if(pos <= 0)
		{
			//We consider the Stream Server URL as no args
			url += "?";
		}
		else
			url += "&";			
					
		final String u = RadioactiveApp.DEVICE_ID;
		url += "listenerid=" + StringUtils.URLEncode(u);
		
		//...ObleNo targeting parameters
		url += "&awparams=" + StringUtils.URLEncode(
				prepareOblenoTargetParams(musicStation != null ? StringUtils.EmptyIfNull(musicStation.id) : null));
		
		return url;
	}
	/**
	 * Builds the semicolon-style targeting string. Only the station part adds its own separator;
	 * the stored urlparams and tags are appended exactly as saved. For station "42" with no stored
	 * values the result is "stationid:42;" followed by the default player tags.
	 */
	private static String prepareOblenoTargetParams(final String stationId)
	{
		final StringBuilder sb = new StringBuilder();
		final String sep = ";";
		
		//...Station [filled dynamically]
		if(!StringUtils.IsNullOrEmpty(stationId))
			sb.append("stationid:").append(stationId).append(sep);		
		
		
		//...Advertisement parametrization
		final String servicePrefsName = RadioactiveApp.shared.getAppName()+"_servicePrefs";
		
		SharedPreferences sp = null;		
		// On Honeycomb and later, MODE_MULTI_PROCESS makes Android reread the file, so values
		// written by another process are picked up.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			sp = serviceContext.getSharedPreferences(servicePrefsName, Context.MODE_MULTI_PROCESS);
		else
			sp = serviceContext.getSharedPreferences(servicePrefsName, Context.MODE_PRIVATE);
		
		
		if(sp != null)
		{					
			//...source AdParams (Facebook Connect params or other, keywords typically) [filled dynamically]
			String urlparams = sp.getString("obleno.urlparams", null);
			if(!StringUtils.IsNullOrEmpty(urlparams))			
				sb.append(urlparams);
			
			//...source RadioProgramTags [filled dynamically]			
			String ptags = sp.getString("stats.tags", null);
			// Only the tags have a fallback: when stats.tags is null or empty the default player
			// tags are used, while a missing urlparams just adds nothing.
			if(!StringUtils.IsNullOrEmpty(ptags))					
				sb.append(ptags);
			else //...fill with our Default Preferences
			{
				sb.append(RadioactivePrefs.shared().getPlayerTags());
			}
		}

		
		return sb.toString();
	}
	
	@SuppressWarnings("incomplete-switch")
	public static synchronized void Play(final Station musicStation, final boolean bUserAction) throws MusicPlayerException
	{
		// The reporting code is read after Stop, and every player and fetcher built below receives
		// that same code.
		Stop(0, bUserAction);
				
		final long listenerInstanceCode = AudioCoreEventsManager.getCurrentReportingCode();
				
		// Status is updated before the station is validated, so the exception thrown below leaves
		// this station selected and marked as playing.
		status.setSelectedStation(musicStation);
		status.setIsPlayingStation(true);
		status.setLastPlayingWasStation();				
		
		final Stream stream = musicStation != null ? musicStation.getStream() : null;
		
		if((musicStation == null) || (stream == null))
		{
			Log.e(RadioactiveApp.LOG_TAG, "Stream connect Error - invalid stream");
			throw new MusicPlayerException(RadioactiveApp.StringRes.Audio__errInvalidStreamUrl);
		}					
		
		final String url = prepareStreamUrl(musicStation, stream.url);		
		
		
		//...REPORTING : STREAM CHECKING
			AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, RadioactiveApp.StringRes.Audio__CheckingStream);
		
		
		// NATIVE_HTTP is the only format that gets a metadata fetcher. AAC and OPUS go to BASS,
		// and MMS variants need their native library loaded first or a decoding error is thrown.
		switch(stream.format)
		{
		case NATIVE_HTTP:
			sharedPlayer = new NativeHTTPStreamPlayer(musicStation, url, listenerInstanceCode, bUserAction);
			sharedMetaFetcher = new MetaFetcher(serviceHandler, musicStation, listenerInstanceCode, bUserAction);
			break;
						
		case AAC:
		case OPUS:
			sharedPlayer = new StreamPlayerWithBASS(musicStation, url, listenerInstanceCode, bUserAction);
			break;
			
		case MMS:
		case MMSH:
			if(!MMSStreamPlayer.LoadMMSLibrary())
				throw new MusicPlayerException(RadioactiveApp.StringRes.Audio__errDecoding);
			sharedPlayer = new MMSStreamPlayer(musicStation, url, listenerInstanceCode, bUserAction);
			break;
		default:
			Log.e(RadioactiveApp.LOG_TAG, "Stream Format not recognized : "+url);
			throw new MusicPlayerException(RadioactiveApp.StringRes.Audio__errDecoding);			
		}			
	}
	
	/**
	 * Not synchronized itself: callers hold the class lock, except the URL-resolved callback
	 * below, which calls it without the lock.
	 */
	private static void playAudioFile(final AudioFileInformation audioFileInfo, final boolean bUserAction)
	{
		final long listenerInstanceCode = AudioCoreEventsManager.getCurrentReportingCode();
		
		//...REPORTING : FETCHING
			AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, RadioactiveApp.StringRes.Audio__CheckingStream);
			
		sharedPlayer = new AudioFileStreamPlayer(audioFileInfo, listenerInstanceCode, bUserAction);
	}
	
	private static void playSelectedAudioFile(final boolean bUserAction)
	{
		final AudioFileInformation audioFileInfo = status.getSelectedAudioFile();
		if(audioFileInfo != null)
		{
			status.setIsPlayingFile(true);
			status.setLastPlayingWasFile();
			status.setIsPlaybackPaused(false);
			
			// Files needing a resolved URL start only once the Auxiliary answers; until then no
			// player exists.
			if(audioFileInfo.isRequiresDelegateToFetchFileUrl())
			{
				auxiliary.fetchAudioFileUrl(audioFileInfo, new AuxiliaryCallable() {
					
					@Override
					public void onAudioFileUrlFetched(final AudioFileInformation file, final String audioFileUrl)
					{
						// Identity check drops late answers for a file that is no longer the
						// now-playing one, for example after the user skipped ahead.
						if(file == status.getNowPlayingAudioFile())
						{
							file.setAudioFileUrl(audioFileUrl);
							playAudioFile(file, bUserAction);
						}
					}

					@Override
					public void onAudioFileUrlFetchError(final AudioFileInformation file)
					{
						if(file == status.getNowPlayingAudioFile())
							AudioCoreEventsManager.forcedShutdownNotify(
									AudioCoreEventsManager.getCurrentReportingCode(), 
									RadioactiveApp.StringRes.Audio__errInvalidStreamUrl);
					}					
				});				
			}
			else
				playAudioFile(audioFileInfo, bUserAction);
		}
	}
		
	/**
	 * Returns true whenever the playlist is non-empty, even if no file is currently selected and
	 * nothing starts.
	 */
	public static synchronized boolean PlaySelectedAudioFile(final boolean bUserAction)
	{
		boolean bPlayed = false;
		
		Stop(0, bUserAction);
		
		ArrayList<AudioFileInformation> audioFilesPlaylist = status.audioFilesPlaylist();
		
		if(!audioFilesPlaylist.isEmpty())
		{			
			//...Play the file
			playSelectedAudioFile(bUserAction);			
			
			bPlayed = true;
		}
		else
			bPlayed = false;
				
		return bPlayed;
	}
	
	public static synchronized boolean PlayNextAudioFile(final boolean bUserAction)
	{
		return PlayNextAudioFile(0, bUserAction);
	}
	public static synchronized boolean PlayNextAudioFile(final int playbackCompleteMessageResId, final boolean bUserAction)
	{
		return PlayNextAudioFile(playbackCompleteMessageResId, null, bUserAction);
	}
	/**
	 * Stops first, then moves the index by mode. With 3 files at index 2, NoRepeat returns false
	 * and leaves playback stopped with the index unchanged, RepeatPlaylist wraps to 0, and
	 * RepeatSong replays index 2.
	 */
	public static synchronized boolean PlayNextAudioFile(final int playbackCompleteMessageResId,
			final String playbackCompleteMsgParameter, final boolean bUserAction)
	{
		boolean bPlayed = false;
		
		Stop(playbackCompleteMessageResId, playbackCompleteMsgParameter, bUserAction);
		
		ArrayList<AudioFileInformation> audioFilesPlaylist = status.audioFilesPlaylist();
		
		if(!audioFilesPlaylist.isEmpty())
		{
			//...Select the Next Audio File in the active playlist
			int selFile = status.getSelectedAudioFileIndexInPlaylist();
			switch (status.getAudioFilesPlaylistPlaybackMode())
			{
			case NoRepeat:
				if (++selFile >= audioFilesPlaylist.size())
				{
					// This assignment has no effect on status, since the return below skips the
					// setter.
					selFile = audioFilesPlaylist.size() - 1;
					return false;
				}
				break;
			case RepeatPlaylist:
				if (++selFile >= audioFilesPlaylist.size())
					selFile = 0;
				break;
			case RepeatSong:
			default:
				break;
			}												
			status.setSelectedAudioFileIndexInPlaylist(selFile);
			
			//...Play the file
			playSelectedAudioFile(bUserAction);			
			
			bPlayed = true;
		}
		else
			bPlayed = false;
				
		return bPlayed;
	}
	
	public static synchronized boolean PlayPreviousAudioFile(final boolean bUserAction)
	{
		return PlayPreviousAudioFile(0, bUserAction);
	}
	public static synchronized boolean PlayPreviousAudioFile(final int playbackCompleteMessageResId, final boolean bUserAction)
	{
		return PlayPreviousAudioFile(playbackCompleteMessageResId, null, bUserAction);
	}
	/**
	 * Mirrors PlayNextAudioFile backwards. At index 0, NoRepeat returns false after stopping, and
	 * RepeatPlaylist wraps to the last index. A mode with no case here leaves the index unchanged.
	 */
	public static synchronized boolean PlayPreviousAudioFile(final int playbackCompleteMessageResId,
			final String playbackCompleteMsgParameter, final boolean bUserAction)
	{
		boolean bPlayed = false;
		
		Stop(playbackCompleteMessageResId, playbackCompleteMsgParameter, bUserAction);
		
		ArrayList<AudioFileInformation> audioFilesPlaylist = status.audioFilesPlaylist();
		
		if(!audioFilesPlaylist.isEmpty() && (audioFilesPlaylist.size() >= 1 ))
		{
			//...Select the Previous Audio File in the active playlist
			int selFile = status.getSelectedAudioFileIndexInPlaylist();
			switch (status.getAudioFilesPlaylistPlaybackMode())
			{
			case NoRepeat:
				selFile--;
				if (selFile < 0)
				{
					return false;
				}
				break;
			case RepeatPlaylist:
				if (--selFile < 0)
					selFile = audioFilesPlaylist.size() - 1;
				break;
			case RepeatSong:
				break;//no change in selected index
			}												
			status.setSelectedAudioFileIndexInPlaylist(selFile);
			
			//...Play the file
			playSelectedAudioFile(bUserAction);				
			
			bPlayed = true;
		}
		else
			bPlayed = false;
				
		return bPlayed;
	}
	
	/**
	 * Appends the file, clearing the list first when a new playlist is requested, and selects it
	 * as the last entry. An invalid file throws after playback has already been stopped.
	 */
	public static synchronized void PlayAudioFile(final AudioFileInformation audioFileInfo,
			final boolean startNewPlaylist,
			final MusicPlayerStatus.PlaybackMode playbackMode,
			final boolean bUserAction) throws MusicPlayerException
	{
		Stop(0, bUserAction);
		
		if(!audioFileInfo.isValid())
		{
			Log.e(RadioactiveApp.LOG_TAG, "Invalid Audio File");
			throw new MusicPlayerException(RadioactiveApp.StringRes.Audio__errInvalidStreamUrl);
		}
		
		ArrayList<AudioFileInformation> audioFilesPlaylist = status.audioFilesPlaylist();
		if(startNewPlaylist)
			audioFilesPlaylist.clear();
		audioFilesPlaylist.add(audioFileInfo);
		status.setSelectedAudioFileIndexInPlaylist(audioFilesPlaylist.size()-1);
		status.setAudioFilesPlaylistPlaybackMode(playbackMode);
		
		//...now Play it :)
		playSelectedAudioFile(bUserAction);
	}
	
	/**
	 * Null maps to NoRepeat; the change applies to the next navigation and does not touch current
	 * playback.
	 */
	public static synchronized void SetAudioFilePlaybackMode(final MusicPlayerStatus.PlaybackMode playbackMode, final boolean bUserAction)
	{
		status.setAudioFilesPlaylistPlaybackMode(playbackMode == null ? MusicPlayerStatus.PlaybackMode.NoRepeat: playbackMode);
	}
	/**
	 * Adds to the playlist without stopping or starting anything; an invalid file is only logged.
	 */
	public static synchronized void QueueAudioFile(final AudioFileInformation audioFileInfo, final boolean bUserAction)
	{		
		if(!audioFileInfo.isValid())
			Log.e(RadioactiveApp.LOG_TAG, "Invalid Audio File");
		else
			status.audioFilesPlaylist().add(audioFileInfo);
	}
	/**
	 * Replaces the playlist with the valid files and keeps the start index pointing at the same
	 * file. For [A, bad, C, D] with start 2, the skipped entry shifts the index to 1, which is
	 * still C. If the start file itself is invalid, the index becomes 0.
	 */
	public static synchronized void PlayAudioFilesList(final ArrayList<AudioFileInformation> audioFileList, final int startAudioFileIndex,
			final MusicPlayerStatus.PlaybackMode playbackMode, final boolean bUserAction) throws MusicPlayerException
	{
		Stop(0, bUserAction);
				
		ArrayList<AudioFileInformation> audioFilesPlaylist = status.audioFilesPlaylist();
		audioFilesPlaylist.clear();
		AudioFileInformation audioFile;
		int selAudioFile = startAudioFileIndex;
		for(int i = 0, c = audioFileList.size(); i < c; i++)
		{
			audioFile = audioFileList.get(i);
			if(!audioFile.isValid())
			{
				//...skip it, and lower the selected initial index as well :)
				if(i < startAudioFileIndex)
					selAudioFile--;
				else if(i == startAudioFileIndex)
					selAudioFile = 0;					
			}
			else
				audioFilesPlaylist.add(audioFile);
		}
		
		// By this point playback is stopped and the old playlist is cleared, so an all-invalid
		// list leaves nothing to play.
		if(audioFilesPlaylist.isEmpty())
		{
			Log.e(RadioactiveApp.LOG_TAG, "Invalid Audio Files list");
			throw new MusicPlayerException(RadioactiveApp.StringRes.Audio__errInvalidStreamUrl);
		}
		
		status.setAudioFilesPlaylistPlaybackMode(playbackMode == null ? MusicPlayerStatus.PlaybackMode.NoRepeat: playbackMode);		
		// Clamps an index that was out of range from the start, for example −1 or past the end, to
		// the first file.
		selAudioFile = selAudioFile < 0 || selAudioFile >= audioFilesPlaylist.size() ? 0 : selAudioFile;
		status.setSelectedAudioFileIndexInPlaylist(selAudioFile);
		
		//...now Play it :)
		playSelectedAudioFile(bUserAction);
	}
	/**
	 * Appends the valid files without stopping or starting playback; invalid ones are skipped
	 * silently.
	 */
	public static synchronized void QueueAudioFilesList(final ArrayList<AudioFileInformation> audioFilesList, final boolean bUserAction)
	{
		for(AudioFileInformation audioFile : audioFilesList)
			if(audioFile.isValid())
	 			status.audioFilesPlaylist().add(audioFile);
	}
	
	public static synchronized void Stop(final int playbackCompleteMessageResId, final boolean bUserAction)
	{
		Stop(playbackCompleteMessageResId, null, bUserAction);
	}
	/**
	 * Ends event reporting first, then kills the player and fetcher. Removing the fetcher's
	 * pending callbacks keeps a posted fetch from running after teardown. Finally all playing and
	 * paused flags are cleared.
	 */
	public static synchronized void Stop(final int playbackCompleteMessageResId,
			final String playbackCompleteMsgParameter, final boolean bUserAction)
	{
		Log.i(RadioactiveApp.LOG_TAG, "MusicPlayer stopping...");				
		
		AudioCoreEventsManager.stopEventsReporting(playbackCompleteMessageResId, playbackCompleteMsgParameter);
		
		if (sharedPlayer != null)
		{
			sharedPlayer.die(bUserAction);
			sharedPlayer = null;			
		}
		
		if (sharedMetaFetcher != null)
		{
			sharedMetaFetcher.die(bUserAction);
			serviceHandler.removeCallbacks(sharedMetaFetcher);
			sharedMetaFetcher = null;
		}			
		
		//.."background/stopped/etc."
		status.setIsPlayingStation(false);
		status.setIsPlayingFile(false);
		status.setIsPlaybackPaused(false);
		
		Log.i(RadioactiveApp.LOG_TAG, "MusicPlayer stopping...DONE");
	}
	
	public static synchronized void UpdateMediaPlayerProgress(final int progress)
	{
		Log.i(RadioactiveApp.LOG_TAG, "MusicPlayer progress updating..."+progress);		
				
		// Progress goes only to a file player, and only when it is positive; stream players ignore
		// it.
		if(progress > 0 && sharedPlayer instanceof AudioFileStreamPlayer)//...otherwise it doesn't make SENSE
			((AudioFileStreamPlayer)sharedPlayer).updateCurrentProgress(progress);		
	}
	
	public static synchronized void PauseAudioFilePlayback()
	{
		Log.i(RadioactiveApp.LOG_TAG, "MusicPlayer pausing audio file playback...");
		
		// The paused flag changes only while a file player is active, so calling this during a
		// station stream has no effect.
		if(sharedPlayer instanceof AudioFileStreamPlayer)
		{
			status.setIsPlaybackPaused(true);
			((AudioFileStreamPlayer)sharedPlayer).pause();
		}
	}
	
	public static synchronized void ResumeAudioFilePlayback()
	{
		Log.i(RadioactiveApp.LOG_TAG, "MusicPlayer resuming audio file playback...");
		
		// Like pause, this applies only to a file player and clears the paused flag before
		// resuming.
		if (sharedPlayer instanceof AudioFileStreamPlayer)
		{
			status.setIsPlaybackPaused(false);
			((AudioFileStreamPlayer)sharedPlayer).resume();
		}
	}
	
	public static synchronized MusicPlayerStatus GetStatus()
	{
		// Callers get a separate object, so they cannot change the shared status directly.
		return new MusicPlayerStatus(status);
	}
	
	/**
	 * A NATIVE_HTTP station's fetcher first runs once its start has gone out, so that the start's station name does not
	 * cover the first song.
	 */
	public static synchronized void StartMetaFetcher()
	{
		// Posts only when a NATIVE_HTTP fetcher exists and its bFirstLaunch flag is set.
		if (sharedMetaFetcher != null && sharedMetaFetcher.bFirstLaunch)
			serviceHandler.post(sharedMetaFetcher);
	}
	
	public static synchronized boolean IsPlaying()
	{
		// A player counts as playing only if it exists, is not shut down, and reports ready, so a
		// player that is still connecting returns false.
		return (sharedPlayer != null) && sharedPlayer.isNotShutdown() && sharedPlayer.isReady();
	}		
	
	
	public static interface Auxiliary
	{	
		/**
		 	Called while starting playback of a file whose URL must be resolved first;
		 	the result is reported through the callback.
		 */
		public abstract void fetchAudioFileUrl(final AudioFileInformation audioFile, final AuxiliaryCallable callback);		
	}
	/**
	 * Its methods run without the class lock, which is why each one checks the now-playing file
	 * before acting.
	 */
	public static interface AuxiliaryCallable
	{	
		void onAudioFileUrlFetched(final AudioFileInformation audioFile, final String audioFileResolvedURL);
		void onAudioFileUrlFetchError(final AudioFileInformation audioFile);
	}
}
