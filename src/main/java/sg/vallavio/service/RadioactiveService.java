package sg.vallavio.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.crittercism.app.Crittercism;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.obleno.OblenoProcessor;
import sg.vallavio.analytics.datacounter.DataCounter;
import sg.vallavio.analytics.datacounter.DataUsage;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.audio.AudioCoreEventsManager;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.MusicPlayer;
import sg.vallavio.audio.MusicPlayerException;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.SongHistory;
import sg.vallavio.audio.Station;
import sg.vallavio.utils.DataUtils;
import sg.vallavio.utils.MiscUtils;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.http.HttpUtils;

public class RadioactiveService extends Service implements
		AudioCoreEventsManager.Auxiliary, MusicPlayer.Auxiliary {

	final static int IDLE_TIMEOUT_BEFORE_DESTROY = 60 * 1000; // Stop Service
																// after 60
																// seconds of no
																// activity

	public static final int kMaxNumDLTasksRunning = 3;
	public static ExecutorService downloadTasksExecutor = null;

	public static final Handler mHandler = new Handler();

	public enum CriticalError {
		initAudioFailed
	}

	AudioManager mAudioManager;
	CallbacksManager callbacks_mgr;
	CriticalError criticalError = null;

	final SongHistory musicMetaHistory = new SongHistory(MUSIC_META_HISTORY_SIZE);
	final static int MUSIC_META_HISTORY_SIZE = 10;

	boolean bStopMusicRequested = false;

	class CmdTestMusicStatus implements Runnable {
		boolean bLastPlayingStatus = false;
		long last_time_callback_connected = System.currentTimeMillis();
		int cb_count = 0;

		CmdTestMusicStatus() {
			Log.i(RadioactiveApp.LOG_TAG, "Service Ready");
			callbacks_mgr.broadcastServiceReady();
		}

		@Override
		public void run() {
			try {
				if (criticalError != null && callbacks_mgr.m_callbacks_count > 0) {
					// only broadcast the critical error once someone is bound to receive it
					callbacks_mgr.broadcastCriticalError(criticalError);
					RadioactiveService.this.stopSelf();
					return;
				}

				boolean bCurrentPlayingStatus = MusicPlayer
						.IsPlaying();
				if (!bCurrentPlayingStatus) {
					// a player still connecting (the status says started, the player is not ready yet) has not stopped
					if ((bLastPlayingStatus || bStopMusicRequested) && !MusicPlayer.GetStatus().isPlaybackStarted())
						aux__notifyStopPlayback();

					cb_count = callbacks_mgr.getCallbacksCount();
					if (cb_count > 0)
						last_time_callback_connected = System
								.currentTimeMillis();
					// stop service if no bound and no activity
					if (cb_count <= 0
							&& (System.currentTimeMillis()
									- last_time_callback_connected > IDLE_TIMEOUT_BEFORE_DESTROY)) {
						Log.d(RadioactiveApp.LOG_TAG,
								"No one is bound request shutdown");
						RadioactiveService.this.stopSelf();
					}
				} else if (!bLastPlayingStatus || bStopMusicRequested)
					// also a player started by a play request while the previous one was still playing
					aux__notifyStartPlayback();
				bLastPlayingStatus = bCurrentPlayingStatus;
			} finally {
				mHandler.postDelayed(this, 100);
			}
		}
	}
	CmdTestMusicStatus testMusicStatusRunnable;

	class CmdPlay extends AbstractCmdPlay {
		public CmdPlay(boolean _bUserAction) {
			super(_bUserAction);
		}

		public void run() {
			Log.i(RadioactiveApp.LOG_TAG, "Stream Play");

			MusicPlayerStatus playerStatus = MusicPlayer.GetStatus();
			playStation(playerStatus
						.getSelectedStation());
		}
	}

	class CmdPlayStation extends AbstractCmdPlay {
		private final Station station;

		CmdPlayStation(Station _station, boolean _bUserAction) {
			super(_bUserAction);
			this.station = _station;
		}

		public void run() {
			playStation(station);
		}
	}
	
	class CmdPlayAudioFile extends AbstractCmdPlay {
		private final AudioFileInformation audioFileInfo;
		private final boolean bStartNewList;
		private final MusicPlayerStatus.PlaybackMode playbackMode;

		CmdPlayAudioFile(AudioFileInformation audioFileInfo, boolean _bStartNewList, MusicPlayerStatus.PlaybackMode _playbackMode, boolean _bUserAction) {
			super(_bUserAction);
			this.audioFileInfo = audioFileInfo;
			this.bStartNewList = _bStartNewList;
			this.playbackMode = _playbackMode;
		}

		public void run() {
			// avoid processing when its an invalid request.
			if (audioFileInfo == null || !audioFileInfo.isValid())
				return;
			
			try {
				bStopMusicRequested = true;
					
				MusicPlayer.PlayAudioFile(audioFileInfo, bStartNewList, playbackMode, bUserAction);

				prepareAndroidAudioSession();
			} catch (Throwable e) {
				if (RadioactiveApp.hasCrittercism)
					Crittercism.logHandledException(e);
				e.printStackTrace();
				Log.e(RadioactiveApp.LOG_TAG,
						StringUtils.EmptyIfNull(e.getMessage()));
				AudioCore__onStatusUpdate(RadioactiveApp.shared
						.app__getResourceId(RadioactiveApp.StringRes.Audio__errConnFailed));
				aux__notifyStopPlayback();
			}
		}
	}
	
	class CmdPlayAudioFilesList extends AbstractCmdPlay {
		private final ArrayList<AudioFileInformation> audioFilesList;
		private final int selectedAudioFileIndex;
		private final MusicPlayerStatus.PlaybackMode playbackMode;

		CmdPlayAudioFilesList(ArrayList<AudioFileInformation> _audioFilesList, int _selectedAudioFileIndex, MusicPlayerStatus.PlaybackMode _playbackMode, boolean _bUserAction) {
			super(_bUserAction);
			this.audioFilesList = _audioFilesList;
			this.selectedAudioFileIndex = _selectedAudioFileIndex;
			this.playbackMode = _playbackMode;
		}

		public void run() {
			try {
				bStopMusicRequested = true;
				
				MusicPlayer.PlayAudioFilesList(audioFilesList, selectedAudioFileIndex, playbackMode, bUserAction);
				
				prepareAndroidAudioSession();
			} catch (Throwable e) {
				if (RadioactiveApp.hasCrittercism)
					Crittercism.logHandledException(e);
				e.printStackTrace();
				Log.e(RadioactiveApp.LOG_TAG,
						StringUtils.EmptyIfNull(e.getMessage()));
				AudioCore__onStatusUpdate(RadioactiveApp.shared
						.app__getResourceId(RadioactiveApp.StringRes.Audio__errConnFailed));
				aux__notifyStopPlayback();
			}
		}
	}
	
	class CmdPlaySelectedAudioFile extends AbstractCmdPlay {

		CmdPlaySelectedAudioFile(boolean _bUserAction) {
			super(_bUserAction);
		}

		public void run() {
			bStopMusicRequested = true;
			
			MusicPlayer.PlaySelectedAudioFile(bUserAction);
			
			prepareAndroidAudioSession();
		}
	}
	
	class CmdPlayNextAudioFile extends AbstractCmdPlay {

		CmdPlayNextAudioFile(boolean _bUserAction) {
			super(_bUserAction);
		}

		public void run() {
			bStopMusicRequested = true;
			
			MusicPlayer.PlayNextAudioFile(bUserAction);
			
			prepareAndroidAudioSession();
		}
	}
	
	class CmdPlayPreviousAudioFile extends AbstractCmdPlay {

		CmdPlayPreviousAudioFile(boolean _bUserAction) {
			super(_bUserAction);
		}

		public void run() {
			bStopMusicRequested = true;
			
			MusicPlayer.PlayPreviousAudioFile(bUserAction);
			
			prepareAndroidAudioSession();
		}
	}

	class CmdDownloadFileToDevice implements Runnable {
		final String fileUrl;

		CmdDownloadFileToDevice(String _fileUrl) {
			this.fileUrl = _fileUrl;
		}

		public void run() {
		}

	}

	class CmdDownloadFile implements Runnable {
		final String fileUrl;
		final boolean bUseCache;
		final boolean bPingOnly;

		CmdDownloadFile(String _fileUrl, boolean _bUseCache, boolean _bPingOnly) {
			this.fileUrl = _fileUrl;
			this.bUseCache = _bUseCache;
			this.bPingOnly = _bPingOnly;
		}

		public void run() {
			FileDLTask task = new FileDLTask(fileUrl, bUseCache, bPingOnly);
			if (!downloadTasksExecutor.isShutdown())
				downloadTasksExecutor.execute(task);
			else
				Log.i(RadioactiveApp.LOG_TAG,
						"DownloadTasksExecutor is shut down. Not downloading File:"
								+ fileUrl);
		}
	}

	class CmdStopWhenTimerActivated implements Runnable {
		public final boolean bUserAction;

		public CmdStopWhenTimerActivated(boolean _bUserAction) {
			this.bUserAction = _bUserAction;
		}

		public void run() {
			Log.i(RadioactiveApp.LOG_TAG, "Stream Disconnect");
			bStopMusicRequested = true;
			MusicPlayer.Stop(
					RadioactiveApp.shared
							.app__getResourceId(RadioactiveApp.StringRes.Audio__Stopped),
					bUserAction);
			AudioCore__onAudioBufferStatusUpdate(0);
		}
	}

	class CmdStop implements Runnable {
		public final boolean bUserAction;

		public CmdStop(boolean _bUserAction) {
			this.bUserAction = _bUserAction;
		}

		public void run() {
			Log.i(RadioactiveApp.LOG_TAG, "Stream Disconnect");
			bStopMusicRequested = true;
			MusicPlayer.Stop(
					RadioactiveApp.shared
							.app__getResourceId(RadioactiveApp.StringRes.Audio__Stopped),
					bUserAction);
			AudioCore__onAudioBufferStatusUpdate(0);
		}
	}

	class CmdChangeStation implements Runnable {
		private final Station station;
		private final boolean bUserAction;

		CmdChangeStation(Station _station, boolean _bUserAction) {
			this.station = _station;
			this.bUserAction = _bUserAction;
		}

		public void run() {
			Log.i(RadioactiveApp.LOG_TAG, "Change Station : "
					+ station.id);

			bStopMusicRequested = true;
			MusicPlayer.ChangeStation(station, bUserAction);
			AudioCore__onAudioBufferStatusUpdate(0);
			callbacks_mgr.broadcastChangeStation(station);
		}
	}

	class CmdActivateStopTimer implements Runnable {
		public void run() {
			Log.i(RadioactiveApp.LOG_TAG, "Stream Disconnect");
			bStopMusicRequested = true;
			MusicPlayer.Stop(
					RadioactiveApp.shared
							.app__getResourceId(RadioactiveApp.StringRes.Audio__Stopped),
					true);
			AudioCore__onAudioBufferStatusUpdate(0);
			AudioCore__onStopTimerActivated();
		}
	}

	long timeListening = 0L;
	CmdActivateStopTimer curStopTimerRunnable = null;

	public class FileDLTask implements Runnable {
		public final String fileUrl;
		public final boolean bUseCache;
		public final boolean bPingOnly;

		public FileDLTask(String _fileUrl, boolean _bUseCache,
				boolean _bPingOnly) {
			this.fileUrl = _fileUrl;
			this.bUseCache = _bUseCache;
			this.bPingOnly = _bPingOnly;
		}

		public void run() {
			int downloadOK = -1;
			if (bPingOnly)
				HttpUtils.PINGUrl(fileUrl);
			else
				downloadOK = RadioactiveCacheManager.DownloadFile(fileUrl,
						bUseCache);
			if (downloadOK != -1)
				callbacks_mgr.broadcastFileDownloadOperationCompleted(fileUrl,
						downloadOK == 0);
		}
	};

	private boolean bOutsideEventInterruptedPlayback = false;

	private final BroadcastReceiver outsideEventsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || context == null)
				return;
			String action = intent.getAction();
			if (action != null) {
				if (android.content.Intent.ACTION_NEW_OUTGOING_CALL
						.equals(intent.getAction()))
					OutsideEventRequiringPlaybackStop__Started();
				else if (Intent.ACTION_AIRPLANE_MODE_CHANGED
						.equals(intent.getAction())) {
					Bundle extras = intent.getExtras();
					if (Boolean.FALSE.equals(extras
							.getBoolean("state")))
						OutsideEventRequiringPlaybackStop__Ended();
				}
			}
		}
	};

	@SuppressWarnings("deprecation")
	protected void OutsideEventRequiringPlaybackStop__Started() {
		if (MusicPlayer.IsPlaying()) {
			bOutsideEventInterruptedPlayback = true;
			mHandler.post(new CmdStop(false));
		}
	}

	protected void OutsideEventRequiringPlaybackStop__Ended() {
		if (bOutsideEventInterruptedPlayback) {
			bOutsideEventInterruptedPlayback = false;
			mHandler.post(new CmdPlay(false));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		MusicPlayer.auxiliary = this;

		DataCounter.init(this);
		RadioactiveApp app = (RadioactiveApp) getApplicationContext();
		app.Initialize(null);
		new RadioactiveServicePrefs(mHandler);

		if (!StringUtils.IsNullOrEmpty(app.getCrittercismApiKey(),
				app.getCrittercismApiSecret(), app.getCrittercismAppId())) {
			Crittercism.init(app, app.getCrittercismAppId());
			RadioactiveApp.hasCrittercism = true;
		}

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		DataCounter.load(getApplicationContext()).updateDate(
				calendar.get(Calendar.DATE),
				calendar.get(Calendar.WEEK_OF_YEAR),
				calendar.get(Calendar.MONTH) + 1);

		AudioCoreEventsManager.Init(this, mHandler);

		callbacks_mgr = new CallbacksManager();

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (!MusicPlayer.InitAudio(this, mHandler))
			criticalError = CriticalError.initAudioFailed;

		downloadTasksExecutor = Executors.newFixedThreadPool(RadioactiveService.kMaxNumDLTasksRunning);

		// bind intent pipeline to receiver
		IntentFilter outsideEventsReceiverIntentFilter = new IntentFilter();
		outsideEventsReceiverIntentFilter
				.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		outsideEventsReceiverIntentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		registerReceiver(outsideEventsReceiver,
				outsideEventsReceiverIntentFilter);

		// PHONE STATE LISTENER
		if (RadioactiveApp.canReadPhoneState) {
			final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(new PhoneStateListener() {

				@Override
				public void onCallStateChanged(int state,
						String incomingNumber) {
					switch (state) {
					case TelephonyManager.CALL_STATE_IDLE:
						OutsideEventRequiringPlaybackStop__Ended();
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
					case TelephonyManager.CALL_STATE_RINGING:
						OutsideEventRequiringPlaybackStop__Started();
						break;
					}
				}
			}, PhoneStateListener.LISTEN_CALL_STATE);
		}
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		testMusicStatusRunnable = new CmdTestMusicStatus();
		mHandler.post(testMusicStatusRunnable);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i(RadioactiveApp.LOG_TAG, "Tunewave Service Destroy");

		downloadTasksExecutor.shutdownNow();
		DataCounter.shared().save();
		CookieSyncManager.getInstance().stopSync();

		// unregister broadcast receiver
		unregisterReceiver(outsideEventsReceiver);

		ServiceReflection.stopForeground(this);

		mHandler.removeCallbacks(testMusicStatusRunnable);
		(new CmdStop(true)).run();
		MusicPlayer.FreeAudioResources();

		Log.i(RadioactiveApp.LOG_TAG, "Tunewave Service Destroy OK");
	}

	protected void aux__notifyStartPlayback() {
		bStopMusicRequested = false;

		MusicPlayerStatus playerStatus = MusicPlayer.GetStatus();

		if (playerStatus.isPlayingFile()) {
			// a file has no notification: a station's, still up when a file follows it, goes
			ServiceReflection.stopForeground(this);
			callbacks_mgr
					.broadcastStartPlayback(playerStatus);
		} else {
			Station station = playerStatus.getSelectedStation();
			if (station != null) {
				ServiceReflection.startForeground(this, prepareNotification(station));
				callbacks_mgr
						.broadcastStartPlayback(playerStatus);
				MusicPlayer.StartMetaFetcher();
			}
		}
	}

	protected void aux__notifyStopPlayback() {
		ServiceReflection.stopForeground(this);

		MusicPlayerStatus playerStatus = MusicPlayer.GetStatus();
		if (!bStopMusicRequested) {
			Log.d(RadioactiveApp.LOG_TAG,
					"Connection failed, trying next URL (Station/AudioFile)");
			if (playerStatus.isPlayingFile()) {
				if (playerStatus.getAudioFilesPlaylistPlaybackMode() == MusicPlayerStatus.PlaybackMode.RepeatSong ||
						(playerStatus.getAudioFilesPlaylistPlaybackMode() == MusicPlayerStatus.PlaybackMode.RepeatPlaylist &&
						 playerStatus.getAudioFilesPlaylist().length == 1)) {
					mHandler.post(new CmdStop(true));
				} else {
					// try next audio file
					AudioCore__onStatusUpdate(((RadioactiveApp) getApplicationContext())
							.app__getResourceId(RadioactiveApp.StringRes.Audio__errConnTryNextURL));
					mHandler.postDelayed(new CmdPlayNextAudioFile(false), 1000);
				}
			} else if (playerStatus.getSelectedStation() != null) {
				// try next url
				AudioCore__onStatusUpdate(((RadioactiveApp) getApplicationContext())
						.app__getResourceId(RadioactiveApp.StringRes.Audio__errConnTryNextURL));
				playerStatus.getSelectedStation().nextStream();
				mHandler.postDelayed(new CmdPlay(false), 3000);
			} else
				bStopMusicRequested = true; // MusicPlayer cannot do much else
		}
		if (bStopMusicRequested) {
			Log.d(RadioactiveApp.LOG_TAG, "Stopping playback as requested");
			bStopMusicRequested = false;
			callbacks_mgr
					.broadcastStopPlayback(playerStatus);
		}
	}

	@Override
	public int AudioCore__getResourceId(RadioactiveApp.StringRes resId) {
		return RadioactiveApp.shared.app__getResourceId(resId);
	}

	@Override
	public int AudioCore__getResourceId(
			RadioactiveApp.DrawableRes resId) {
		return RadioactiveApp.shared.app__getResourceId(resId);
	}

	private boolean didForceShutdownOccurredWhileFetchingCurrentAudioFileUrl(int errorMessageResId) {
		// error could have happened due to failure to obtain audiofile url from a 3rd party website
		boolean didForceShutdownOccurredWhileFetchingCurrentAudioFileUrl = false;
		MusicPlayerStatus playerStatus = MusicPlayer.GetStatus();
		if (playerStatus.lastPlayingWasFile()) {
			if (errorMessageResId == RadioactiveApp.shared.app__getResourceId(RadioactiveApp.StringRes.Audio__errInvalidStreamUrl)) {
				// failed while trying to fetch audiofile url from a 3rd party
				AudioFileInformation audioFile = playerStatus.getNowPlayingAudioFile();
				if (audioFile != null && audioFile.isRequiresDelegateToFetchFileUrl())
					didForceShutdownOccurredWhileFetchingCurrentAudioFileUrl = true;
			}
			else if (errorMessageResId == RadioactiveApp.shared.app__getResourceId(RadioactiveApp.StringRes.Audio_Native__errSetupPlayer))
				// native player setup failed
				didForceShutdownOccurredWhileFetchingCurrentAudioFileUrl = true;
		}
		return didForceShutdownOccurredWhileFetchingCurrentAudioFileUrl;
	}
	
	@Override
	public void AudioCore__notifyForcedShutdown(int errorMessageResId,
			String errorMsgParam) {
		MusicPlayerStatus playerStatus = MusicPlayer.GetStatus();
		if (didForceShutdownOccurredWhileFetchingCurrentAudioFileUrl(errorMessageResId)) {
			if (playerStatus.getAudioFilesPlaylistPlaybackMode() == MusicPlayerStatus.PlaybackMode.RepeatSong ||
					(playerStatus.getAudioFilesPlaylistPlaybackMode() == MusicPlayerStatus.PlaybackMode.RepeatPlaylist && 
					 playerStatus.getAudioFilesPlaylist().length == 1))
				MusicPlayer.Stop(errorMessageResId, errorMsgParam, false);
			else
				// play next audio
				MusicPlayer.PlayNextAudioFile(errorMessageResId, errorMsgParam, false);
		} else {
			MusicPlayer.Stop(errorMessageResId, errorMsgParam, false);
			// a stream that failed was not stopped on request: the status poll moves to the next URL
			bStopMusicRequested = false;
			testMusicStatusRunnable.bLastPlayingStatus = true;
		}
	}

	public void AudioCore__onStatusUpdate(int statusStringResId) {
		callbacks_mgr.broadcastMusicStatusUpdate(statusStringResId,null);
	}

	@Override
	public void AudioCore__onStatusUpdate(int statusStringResId, String param) {
		callbacks_mgr
				.broadcastMusicStatusUpdate(statusStringResId, param);
		
	}

	@Override
	public void AudioCore__onAudioBufferStatusUpdate(int percentFilled) {
		callbacks_mgr.broadcastMusicBufferStatusUpdate(percentFilled);
	}
	
	@Override
	public void AudioCore__onAudioCurrentPositionUpdate(int currentPosition) {
		callbacks_mgr.broadcastMusicCurrentPositionUpdate(currentPosition);
	}
	
	@Override
	public void AudioCore__onAudioTotalDurationUpdate(int totalDuration) {
		callbacks_mgr.broadcastMusicTotalDurationUpdate(totalDuration);
	}

	@Override
	public void AudioCore__onStopTimerActivated() {
		callbacks_mgr
				.broadcastStopTimerActivated();
		// broadcast sleep timer activated - notification notify clear
	}

	@Override
	public void AudioCore__onObleNoAdAvailable(OblenoParserResult result) {
		// preload ads wizz image if it is available
		if (result != null)
			mHandler.post(new CmdDownloadFile(result.getImageUrlString(), true,
					false));

		// passthrough
		callbacks_mgr
				.broadcastObleNoAdAvailable(result);
	}

	@Override
	public void AudioCore__onMetaDataUpdate(Song meta) {
		if (meta != null) {
			musicMetaHistory.add(meta);

			if (meta.cover_url != null)
				mHandler.post(new CmdDownloadFile(meta.cover_url, true, false));
		}

		// passthrough
		callbacks_mgr.broadcastSongUpdate(meta);
	}

	@Override
	public void AudioCore__onAudioStreamStarted(boolean oldEvent, Station station) {
		callbacks_mgr.broadcastAudioStreamStart(oldEvent, station);
	}

	@Override
	public void AudioCore__onAudioStreamStopped(boolean oldEvent, Station station, int streamDurationSeconds) {
		callbacks_mgr.broadcastAudioStreamStop(oldEvent, station, streamDurationSeconds);
	}
	
	@Override
	public void AudioCore__onAudioFilePlaybackPaused(boolean oldEvent, AudioFileInformation audioFileInfo) {
		callbacks_mgr
				.broadcastAudioFilePlaybackPaused(oldEvent, audioFileInfo, MusicPlayer.GetStatus());
	}
	
	@Override
	public void AudioCore__onAudioFilePlaybackResumed(boolean oldEvent, AudioFileInformation audioFileInfo) {
		callbacks_mgr
				.broadcastAudioFilePlaybackResumed(oldEvent, audioFileInfo, MusicPlayer.GetStatus());
	}
	
	@Override
	public void AudioCore__onAudioFilePlaybackCompleted(boolean oldEvent, AudioFileInformation audioFileInfo) {
		// get and play next track
		mHandler.post(new CmdPlayNextAudioFile(false));
	}

	@Override
	public File AudioCoreRequest__getCacheDirectory() {
		return getCacheDir();
	}

	public Notification prepareNotification(Station station) {
		// prepare ticker text
		Notification notif = null;
		if (station != null) {
			String ticker = null;
			if (StringUtils.IsNullOrEmpty(station.name))
				ticker = RadioactiveApp.shared
						.app__getResource(
								RadioactiveApp.StringRes.Service__NotificationNoStationName);
			else
				ticker = station.name;
			notif = new Notification(
					RadioactiveApp.shared
							.app__getResourceId(RadioactiveApp.DrawableRes.service__icon_notify),
					ticker, System.currentTimeMillis());
			notif.flags = Notification.FLAG_NO_CLEAR
					| Notification.FLAG_ONGOING_EVENT;

			Intent notificationIntent = new Intent(this,
					RadioactiveApp.shared.app__getXMainActivityClass());
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);
			CharSequence contentTitle = RadioactiveApp.shared
					.app__getResource(
							RadioactiveApp.StringRes.Service__NotificationMessage);
			CharSequence contentText = ticker;
			notif.setLatestEventInfo(this, contentTitle, contentText,
					contentIntent);
		}
		return notif;
	}

	@Override
	public void fetchAudioFileUrl(final AudioFileInformation audioFile, final MusicPlayer.AuxiliaryCallable callback) {
		callback.onAudioFileUrlFetched(audioFile, audioFile.getAudioFileUrl());
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return m_binder;
	}

	abstract class AbstractCmdPlay implements Runnable {
		public final boolean bUserAction;
		
		public AbstractCmdPlay(boolean _bUserAction) {
			this.bUserAction = _bUserAction;	
		}
		
		protected void prepareAndroidAudioSession() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// on 2.2+
				try {
					Class<?> cls_audioFocusChangeListener = Class
							.forName("android.media.AudioManager$OnAudioFocusChangeListener");
					Object proxy = java.lang.reflect.Proxy.newProxyInstance(
							cls_audioFocusChangeListener.getClassLoader(),
							new Class[] { cls_audioFocusChangeListener },
							onAudioFocusChangeListenerWrapper);

					Method method = AudioManager.class.getMethod(
							"requestAudioFocus", new Class[] {
									cls_audioFocusChangeListener, int.class,
									int.class });

					method.invoke(mAudioManager, proxy, 3,
							AudioManager.AUDIOFOCUS_GAIN);
				} catch (InvocationTargetException e) {
					e.getTargetException().printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		protected void playStation(Station station) {
			if (station == null || station.getStream() == null) {
				return;
			}
			
			try {
				bStopMusicRequested = true;

				MusicPlayerStatus playerStatus = MusicPlayer.GetStatus();
				// only change station when a different station is selected
				Station currentStation = playerStatus.getSelectedStation();
				if (currentStation == null || !station.id.equals(currentStation.id)) {
					MusicPlayer.ChangeStation(station,bUserAction);
					callbacks_mgr.broadcastChangeStation(station);
				}
				
				MusicPlayer.Play(station, bUserAction);
				
				prepareAndroidAudioSession();
			} catch (Throwable e) {
				if (RadioactiveApp.hasCrittercism)
					Crittercism.logHandledException(e);
				e.printStackTrace();
				Log.e(RadioactiveApp.LOG_TAG,
						StringUtils.EmptyIfNull(e.getMessage()));
				// through the audio core, after the statuses the failed play request posted
				AudioCoreEventsManager.updateAppStatus(AudioCoreEventsManager.getCurrentReportingCode(),
						e instanceof MusicPlayerException ? ((MusicPlayerException) e).stringMessageResId
								: RadioactiveApp.StringRes.Audio__errConnFailed);
				aux__notifyStopPlayback();
			}
		}
	}
	
	public class AudioFocusChangeListenerListenerWrapper implements
			InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method m, Object[] args)
				throws Throwable {

			String name = m.getName();

			if ("toString".equals(name)) {
				return toString();
			}
			if ("onAudioFocusChange".equals(name)) {
				if (DataUtils.getIntValue(args[0]) == AudioManager.AUDIOFOCUS_LOSS) {
					RadioactiveService.this.OutsideEventRequiringPlaybackStop__Started();
				}
				return true;
			}
			return null;
		}
	}

	final AudioFocusChangeListenerListenerWrapper onAudioFocusChangeListenerWrapper = new AudioFocusChangeListenerListenerWrapper();

	private final IRadioactiveService.Stub m_binder = new RadioactiveServiceStub();

	private class RadioactiveServiceStub extends IRadioactiveService.Stub {
		@Override
		public void doQuit() {
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		@Override
		public void doChangeStation(byte[] musicStation) {
			Station station = (Station) MiscUtils.bytesToObject(musicStation);
			if (station != null)
				mHandler.post(new CmdChangeStation(station, true));
		}

		@Override
		public void doStartPlayback() {
			mHandler.post(new CmdPlay(true));
		}
		
		@Override
		public void doPauseAudioFilePlayback() {
			MusicPlayer.PauseAudioFilePlayback();
		}
		
		@Override
		public void doResumeAudioFilePlayback() {
			MusicPlayer.ResumeAudioFilePlayback();
		}

		@Override
		public void doStartPlaybackWithStation(byte[] musicStation) {
			Station station = (Station) MiscUtils.bytesToObject(musicStation);
			if (station != null)
				mHandler.post(new CmdPlayStation(station, true));
		}

		@Override
		public void doStopPlayback() {
			mHandler.post(new CmdStop(true));
		}

		@Override
		public void activateStopPlaybackTimer(long durationInMillis) {
			deactivateStopPlaybackTimer();
			// setup/activate
			mHandler.postDelayed(
					curStopTimerRunnable = new CmdActivateStopTimer(),
					durationInMillis);
		}

		@Override
		public void deactivateStopPlaybackTimer() {
			if (curStopTimerRunnable != null)
				mHandler.removeCallbacks(curStopTimerRunnable);
		}

		@Override
		public void doDownloadAndStoreToCache(String url, boolean bUseCache) {
			mHandler.post(new CmdDownloadFile(url, bUseCache, false));
		}

		@Override
		public void doPingUrl(String url) {
			mHandler.post(new CmdDownloadFile(url, false, true));
		}

		@Override
		public void registerCallback(IRadioactiveServiceCallback cb)
				throws RemoteException {
			callbacks_mgr.registerCallback(cb,
					MusicPlayer.GetStatus(),
					musicMetaHistory.getLast());
		}

		@Override
		public void unregisterCallback(IRadioactiveServiceCallback cb,
				int timeSpent) {
			callbacks_mgr.unregisterCallback(cb);
		}

		@Override
		public String Session__getValue(String key) {
			return RadioactiveServiceSession.getValue(key);
		}

		@Override
		public void Session__setValue(String key, String value) {
			RadioactiveServiceSession.setValue(key, value);
		}

		@Override
		public void Session__reset() {
			RadioactiveServiceSession.reset();
		}

		@Override
		public DataUsage DataCounter__getDataUsage(String type) {
			return DataCounter.shared().getDataUsage(type);
		}

		@Override
		public void updateOblenoUrlParams(String oblenoUrlparam)
				throws RemoteException {
			RadioactivePrefs.shared().setOblenoUrlParams(oblenoUrlparam);
		}

		private AudioFileInformation parseSerializedAudioFileInformationJson(String audioFileInformationJson)
		{
			AudioFileInformation audioFileInfo = null;

			// invalid information - for now, failure will return with null object and log a warning
			try {
				JSONObject json_audioFileInfo = new JSONObject(audioFileInformationJson);
				audioFileInfo = new AudioFileInformation(json_audioFileInfo);
				
				if (!audioFileInfo.isValid())
				{
					Log.w(RadioactiveApp.LOG_TAG, "Error parsing audioFile:" + audioFileInfo);
					audioFileInfo = null;
				}
			} catch (JSONException ex) {
				Log.w(RadioactiveApp.LOG_TAG, "Error parsing audioFile:" + audioFileInformationJson, ex);
				audioFileInfo = null;
			}
			
			return audioFileInfo;
		}
		
		private MusicPlayerStatus.PlaybackMode parseSerializedPlaybackMode(String serializedPlaybackMode)
		{
			MusicPlayerStatus.PlaybackMode playbackMode = null;
			
			if (serializedPlaybackMode != null)
			{
				// invalid information - for now, failure will return with null object
				try {
					playbackMode = MusicPlayerStatus.PlaybackMode.valueOf(serializedPlaybackMode);
				} catch (Throwable ex) {
					playbackMode = null;
				}
			}
			
			return playbackMode;
		}
		
		@Override
		public void doStartPlaybackWithAudioFile(String audioFileInformationJson, boolean bStartNewList, String serializedPlaybackMode)
				throws RemoteException {
			AudioFileInformation audioFileInfo = parseSerializedAudioFileInformationJson(audioFileInformationJson);
			if (audioFileInfo != null) {
				MusicPlayerStatus.PlaybackMode playbackMode = parseSerializedPlaybackMode(serializedPlaybackMode);
				
				mHandler.post(
						new CmdPlayAudioFile(audioFileInfo, bStartNewList, playbackMode, true));
			}
		}
		
		@Override
		public void doQueueAudioFileForPlayback(String audioFileInformationJson)
				throws RemoteException {
			AudioFileInformation audioFileInfo = parseSerializedAudioFileInformationJson(audioFileInformationJson);
			if (audioFileInfo != null)
				MusicPlayer.QueueAudioFile(audioFileInfo, true);
		}
		
		@Override
		public void doSetAudioFilePlaybackMode(String serializedPlaybackMode)
				throws RemoteException {
			MusicPlayerStatus.PlaybackMode playbackMode = parseSerializedPlaybackMode(serializedPlaybackMode);
			if (playbackMode != null)
				MusicPlayer.SetAudioFilePlaybackMode(playbackMode, true);
		}
		
		@Override
		public void doStartPlaybackWithAudioFilesList(String audioFileInformationJsonArray, int selectedAudioFileIndex, String serializedPlaybackMode)
				throws RemoteException {
			// start by parsing the audio files list
			try {
				JSONArray json_audioFilesList = new JSONArray(audioFileInformationJsonArray);
				int numFiles = json_audioFilesList.length();
				if (numFiles > 0) {
					int selectedFileIndex = selectedAudioFileIndex;
					ArrayList<AudioFileInformation> audioFilesList = new ArrayList<AudioFileInformation>();
					JSONObject json_file;
					AudioFileInformation audioFile;
					for (int fileIndex=0; fileIndex < numFiles; ++fileIndex) {
						// skip file if JSON parser fails or file information is invalid
						//	(note: determine if any previous file was skipped. if so, decrement
						//			selected file index)
						json_file = json_audioFilesList.optJSONObject(fileIndex);
						audioFile = (json_file == null ? null : new AudioFileInformation(json_file));
						if (audioFile != null && audioFile.isValid())
							audioFilesList.add(audioFile);
						else if (fileIndex < selectedAudioFileIndex) {
							// this file happens to be before the currently selected file - reduce
							//	the selected file index
							--selectedFileIndex;
						} else if (fileIndex == selectedAudioFileIndex) {
							// target file is skipped - push back to the top of the list
							selectedFileIndex = 0;
						}
					}
					if (!audioFilesList.isEmpty()) {
						// make sure selected file index is within bounds
						if (selectedFileIndex < 0 || selectedFileIndex >= audioFilesList.size())
							selectedFileIndex = 0;
						MusicPlayerStatus.PlaybackMode playbackMode = parseSerializedPlaybackMode(serializedPlaybackMode);
						
						mHandler.post(
								new CmdPlayAudioFilesList(audioFilesList, selectedFileIndex, playbackMode, true));
					}
				}
			} catch (JSONException ex) {
				Log.w(RadioactiveApp.LOG_TAG, "Error parsing audioFilesList:" + audioFileInformationJsonArray, ex);
			}
		}
		
		@Override
		public void doQueueAudioFilesListForPlayback(String audioFileInformationJsonArray)
				throws RemoteException {
			try {
				JSONArray json_audioFilesList = new JSONArray(audioFileInformationJsonArray);
				int numFiles = json_audioFilesList.length();
				if (numFiles > 0) {
					ArrayList<AudioFileInformation> audioFilesList = new ArrayList<AudioFileInformation>();
					JSONObject json_file;
					for (int fileIndex=0; fileIndex < numFiles; ++fileIndex) {
						// skip file if JSON parser fails or file information is invalid
						json_file = json_audioFilesList.optJSONObject(fileIndex);
						AudioFileInformation audioFile = (json_file == null ? null : new AudioFileInformation(json_file));
						if (audioFile != null && audioFile.isValid())
							audioFilesList.add(audioFile);
					}
					if (!audioFilesList.isEmpty()) {
						MusicPlayer.QueueAudioFilesList(audioFilesList, true);
					}
				}
			} catch (JSONException ex) {
				Log.w(RadioactiveApp.LOG_TAG, "Error parsing audioFilesList:" + audioFileInformationJsonArray, ex);
			}
		}
		
		@Override
		public void doStartPlaybackWithSelectedAudioFile() throws RemoteException {
			// start the selected audio file
			mHandler.post(new CmdPlaySelectedAudioFile(true));
		}
		
		@Override
		public void doStartPlaybackWithNextAudioFile() throws RemoteException {
			mHandler.post(new CmdPlayNextAudioFile(true));
		}
		
		@Override
		public void doStartPlaybackWithPreviousAudioFile() throws RemoteException {
			mHandler.post(new CmdPlayPreviousAudioFile(true));
		}

		@Override
		public void enableObleNoParsing(final String obleNoBaseUrl, final int prerollZoneIdForImage,
				final int midrollZoneIdForImage, final int prerollZoneIdForText, final int midrollZoneIdForText)
				throws RemoteException {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					OblenoProcessor.enableParsing(obleNoBaseUrl, prerollZoneIdForImage, 
							midrollZoneIdForImage, prerollZoneIdForText, midrollZoneIdForText);
				}
			});
		}

		@Override
		public void updateMediaPlayerProgress(int progress)
				throws RemoteException {
			MusicPlayer.UpdateMediaPlayerProgress(progress);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(final Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		try {
			m_binder.doStopPlayback();
			m_binder.doQuit();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
