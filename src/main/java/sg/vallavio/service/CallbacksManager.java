/*
 * Keeps the set of remote IRadioactiveServiceCallback clients and fans out each playback, station,
 * download, ad and error event to all of them. Clients that register before broadcastServiceReady
 * wait in a local list. When that signal arrives they are moved into the RemoteCallbackList and
 * sent a default onInit. Clients that register later are sent onInit at once with the caller's
 * status and song. Each broadcast serializes its payload once, walks the list between
 * beginBroadcast and finishBroadcast, and prints and skips a client whose call throws
 * RemoteException. Every broadcast and registration method is synchronized on this instance, so
 * two broadcasts from this class never overlap on the shared list.
 */
package sg.vallavio.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.utils.MiscUtils;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.IJSONifyableObject;

public class CallbacksManager {

	/**
	 * RemoteCallbackList tracks each client by its binder, so registering the same client twice
	 * returns false, and a client whose process dies drops out of the list.
	 */
	protected final RemoteCallbackList<IRadioactiveServiceCallback> m_callbacks = new RemoteCallbackList<IRadioactiveServiceCallback>();
	/**
	 * Kept by hand. It goes up only when register returns true, and down only when the unregister
	 * in unregisterCallback returns true.
	 */
	protected int m_callbacks_count 	= 0;

	//temporary list of callbacks waiting for a service-ready signal (after registration has been performed, but the service we are not ready).
	private boolean bServiceReady		= false;
	/**
	 * Filled only while bServiceReady is false. It is a plain list, so the same client can appear
	 * twice, but during the drain the second register returns false and that copy gets no onInit.
	 */
	private final ArrayList<IRadioactiveServiceCallback> callbacksAwaitingServiceReady = new ArrayList<IRadioactiveServiceCallback>();

	public CallbacksManager() {
		super();
	}
	
	public int getCallbacksCount() {
		return m_callbacks_count;
	}

	/**
	 * The body runs once; later calls find bServiceReady already true and do nothing.
	 * registerCallback holds the same lock, so no client can be queued while the drain is running.
	 */
	public synchronized void broadcastServiceReady() {
		if (!bServiceReady) {
			bServiceReady = true;
			
			//register now all the saved callbacks that were pending service-ready signal:
			final String serializedMusicPlayerStatus = new MusicPlayerStatus().toJSON().toString();	//a default player status is sent since we are still initializing
			final byte[] currentMetaBytes = new byte[0]; //no song yet
			for(IRadioactiveServiceCallback cb : callbacksAwaitingServiceReady) {
				try {
					// Only a newly registered client is counted and sent onInit. If onInit throws
					// RemoteException, the client stays registered and counted.
					if (m_callbacks.register(cb)) {
						Log.i(RadioactiveApp.LOG_TAG, "Register callback : " + cb);
						m_callbacks_count++;
						cb.onInit(serializedMusicPlayerStatus, currentMetaBytes);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// Emptied after the drain, so no pending client stays referenced once the flag is
			// true.
			callbacksAwaitingServiceReady.clear();
		}
	}
	
	/**
	 * Before the ready signal, playerStatus and currentMeta are ignored and the client waits for
	 * the default onInit. After it, the client is registered and initialized immediately. A null
	 * callback is ignored, and a RemoteException from onInit reaches the caller.
	 */
	public synchronized void registerCallback(IRadioactiveServiceCallback cb, MusicPlayerStatus playerStatus, Song currentMeta) throws RemoteException {
		if (cb != null) {
			if (!bServiceReady) {
				//service not ready yet, awaiting for the broadcastServiceReady signal:
				callbacksAwaitingServiceReady.add(cb);
			} else {
				if (m_callbacks.register(cb)) {
					Log.i(RadioactiveApp.LOG_TAG, "Register callback : " + cb);
					m_callbacks_count++;
				}
				// onInit is sent even when register returned false, so a client that registers
				// twice is initialized twice but counted once.
				String serializedPlayerStatus = playerStatus.toJSON().toString();
				cb.onInit(serializedPlayerStatus, MiscUtils.objectToBytes(currentMeta));
			}
		}
	}

	/**
	 * Only a client that was in the RemoteCallbackList lowers the count. A client still waiting
	 * for the ready signal is not removed from callbacksAwaitingServiceReady.
	 */
	public synchronized void unregisterCallback(IRadioactiveServiceCallback cb) {
		if (cb != null) {
			if (m_callbacks.unregister(cb)) {
				Log.i(RadioactiveApp.LOG_TAG, "Unregister callback : " + cb);
				m_callbacks_count--;
			}
		}
	}
	
	/**
	 * Broadcast the ObleNo ad info
	 * 
	 * @param result the ad info, serialized to JSON before broadcasting
	 */
	public synchronized void broadcastObleNoAdAvailable(IJSONifyableObject result) {
		// beginBroadcast returns a snapshot count of live clients and must be paired with
		// finishBroadcast before the next beginBroadcast. Synchronizing every broadcast method
		// keeps that pairing for calls made through this class.
		int callbacks = m_callbacks.beginBroadcast();
		// Serialized once, outside the loop, so every client receives the same string.
		String serializedAdInfo = result.toJSON().toString();
		for (int i = 0; i < callbacks; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onObleNoAdUpdate(serializedAdInfo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}

	public synchronized void broadcastSongUpdate(Song musicMeta) {
		int callbacks = m_callbacks.beginBroadcast();
		// The song is converted once with MiscUtils.objectToBytes, and the same array goes to
		// every client.
		byte[] metadata_bytes = MiscUtils.objectToBytes(musicMeta);
		for (int i = 0; i < callbacks; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onSongUpdate(metadata_bytes);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}
	
	public synchronized void broadcastMusicStatusUpdate(int statusStringResId, String param) {
		int callbacks = m_callbacks.beginBroadcast();
		for (int i = 0; i < callbacks; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onMusicStatusUpdate(statusStringResId,  StringUtils.EmptyIfNull(param));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}
	
	public synchronized void broadcastMusicBufferStatusUpdate(int percentFilled) {
		int callbacks = m_callbacks.beginBroadcast();
		for (int i = 0; i < callbacks; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onMusicBufferStatusUpdate(percentFilled);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}
	
	public synchronized void broadcastMusicCurrentPositionUpdate(int currentPosition) {
		int callbacks = m_callbacks.beginBroadcast();
		for (int i = 0; i < callbacks; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onMusicCurrentPositionUpdate(currentPosition);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}
	
	public synchronized void broadcastMusicTotalDurationUpdate(int totalDuration) {
		int callbacks = m_callbacks.beginBroadcast();
		for (int i = 0; i < callbacks; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onMusicTotalDurationUpdate(totalDuration);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}

	public synchronized void broadcastChangeStation(Station station) {
		byte[] musicStation_bytes = MiscUtils.objectToBytes(station);
		int callbacks = m_callbacks.beginBroadcast();
		for (int i = 0; i < callbacks; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onStationChanged(musicStation_bytes);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}

	public synchronized void broadcastStartPlayback(MusicPlayerStatus playerStatus) {
		// Serializing before beginBroadcast means any exception from toJSON is raised while no
		// broadcast is open.
		String serializedPlayerStatus = playerStatus.toJSON().toString();
		int callbacks = m_callbacks.beginBroadcast();
		for (int i = 0; i < callbacks; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onStartPlayback(serializedPlayerStatus);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}

	public synchronized void broadcastStopPlayback(MusicPlayerStatus playerStatus) {
		String serializedStatus = playerStatus.toJSON().toString();
		int callbacks = m_callbacks.beginBroadcast();
		for (int i = 0; i < callbacks; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onStopPlayback(serializedStatus);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}
	
	public synchronized void broadcastAudioFilePlaybackPaused(boolean oldEvent, AudioFileInformation audioFileInfo, MusicPlayerStatus playerStatus) {
		// Clients receive only the JSON form of playerStatus through onPauseAudioFilePlayback.
		String serializedStatus = playerStatus.toJSON().toString();
		int callbacks = m_callbacks.beginBroadcast();
		for (int i = 0; i < callbacks; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onPauseAudioFilePlayback(serializedStatus);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}
	
	public synchronized void broadcastAudioFilePlaybackResumed(boolean oldEvent, AudioFileInformation audioFileInfo, MusicPlayerStatus playerStatus) {
		// As in the pause broadcast, only the serialized status is forwarded, here through
		// onResumeAudioFilePlayback.
		String serializedStatus = playerStatus.toJSON().toString();
		int callbacks = m_callbacks.beginBroadcast();
		for (int i = 0; i < callbacks; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onResumeAudioFilePlayback(serializedStatus);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}
	
	public synchronized void broadcastStopTimerActivated() {
		int callbacks = m_callbacks.beginBroadcast();
		for (int i = 0; i < callbacks; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onStopTimerActivated();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}
	
	public synchronized void broadcastAudioStreamStart(boolean oldEvent, Station station) {
		byte[] musicStation_bytes = MiscUtils.objectToBytes(station);
		int callbacks = m_callbacks.beginBroadcast();
		for (int i = 0; i < callbacks; i++) {
			try {
				// oldEvent is forwarded unchanged together with the serialized station.
				m_callbacks.getBroadcastItem(i).onAudioStreamStart(oldEvent, musicStation_bytes);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}
	
	public synchronized void broadcastAudioStreamStop(boolean oldEvent, Station station, int streamDurationSeconds) {
		byte[] musicStation_bytes = MiscUtils.objectToBytes(station);
		int callbacks = m_callbacks.beginBroadcast();
		for (int i = 0; i < callbacks; i++) {
			try {
				// streamDurationSeconds is forwarded as given, alongside oldEvent and the station
				// bytes.
				m_callbacks.getBroadcastItem(i).onAudioStreamStop(oldEvent, musicStation_bytes, streamDurationSeconds);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}

	/**
	 * Unlike the other broadcasts, this one also catches exceptions other than RemoteException. A
	 * client whose call throws one is collected and unregistered after the loop.
	 */
	public synchronized void broadcastFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
		int callbacks = m_callbacks.beginBroadcast();
		
		//keep track of any dead IRadioactiveServiceCallback, will unregister them at the end:
		ArrayList<IRadioactiveServiceCallback> deadCB = new ArrayList<IRadioactiveServiceCallback>();
		for (int i = 0; i < callbacks; i++) {
			IRadioactiveServiceCallback cb = m_callbacks.getBroadcastItem(i);
			try {
				cb.onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				//stub dead
				deadCB.add(cb);
			}
		}
		// The collected clients are unregistered only after finishBroadcast has closed the
		// broadcast, and m_callbacks_count is not changed for them.
		m_callbacks.finishBroadcast();
		
		//unregister any dead CB:
		if (!deadCB.isEmpty()) {
			for(IRadioactiveServiceCallback sb : deadCB) {
				m_callbacks.unregister(sb);
			}
		}
		
	}

	public synchronized void broadcastCriticalError(RadioactiveService.CriticalError criticalError) {
		int callbacks = m_callbacks.beginBroadcast();
		// The error goes out as its toString() text, computed once for all clients.
		final String sError = criticalError.toString();
		for (int i = 0; i < callbacks; i++) {
			try {
				m_callbacks.getBroadcastItem(i).onCriticalError(sError);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		m_callbacks.finishBroadcast();
	}
}
