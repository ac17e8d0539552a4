/*
 * Connects the UI to the audio playback service in both directions over a binder interface.
 * Outgoing command methods call the service proxy, sending stations as serialized bytes and audio
 * files as JSON, and treat a NullPointerException from a missing proxy as a disconnection.
 * Incoming service callbacks first write shared state into RadioactiveAudioStatus and then post to
 * the handler, where each Listener in a snapshot of the weak listener map is notified. Commands
 * need the proxy in service, which is set only after onServiceConnected has registered this object
 * as a callback and onInit has then run.
 */
package sg.vallavio.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.obleno.OblenoParserException;
import sg.vallavio.obleno.OblenoParserResult;
import sg.vallavio.obleno.OblenoProcessor;
import sg.vallavio.analytics.datacounter.DataUsage;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.audio.AudioFileInformation;
import sg.vallavio.audio.MusicPlayerStatus;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.audio.Stream;
import sg.vallavio.utils.MiscUtils;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.JSONUtils;

/**
 * Acts both as the ServiceConnection that receives the binder and as the callback stub the service
 * calls into, so one instance sends commands and receives events; it passes itself to
 * registerCallback, unregisterCallback and unbindService.
 */
public class RadioactiveServiceConnection
    extends IRadioactiveServiceCallback.Stub
    implements ServiceConnection
{
    /**
     * Receives critical errors in onCriticalError, which casts it to RadioactiveActivity; if the
     * cast fails, the error is dropped.
     */
    public final Activity application;
    /**
     * Every listener notification and the callback registration run as runnables posted here, so
     * they execute on this handler's thread in the order they were posted.
     */
    protected final Handler handler;
    /**
     * Start, bind, stop and unbind all go through this one context object taken from
     * RadioactiveApp.shared, not through the activity.
     */
    private final Context applicationContext;
    
    /**
     * Starts the service before binding so it keeps running after this connection unbinds; the
     * bind uses flags 0, so binding alone does not create the service and relies on the
     * startService call just before it.
     */
    public RadioactiveServiceConnection(Activity _application, Handler _handler) {
        application = _application;
        handler = _handler;
        applicationContext = RadioactiveApp.shared;
        final Intent intent = new Intent(applicationContext, ((RadioactiveApp) applicationContext).app__getRadioactiveServiceClass());
        applicationContext.startService(intent);
        applicationContext.bindService(intent, this, 0);
    }
    
    /**
     * Non-null only from the runnable posted by onInit until the next onServiceDisconnected;
     * command methods call it without a null check and rely on the resulting NullPointerException
     * to report a disconnection.
     */
    protected IRadioactiveService service = null; // service available for communication
    /**
     * Set by onServiceConnected and used there to register the callback; onInit moves it into
     * service and clears it.
     */
    protected IRadioactiveService serviceWaitingInit = null; // service connected but waiting init state
    /**
     * Wall-clock time in ms when the callback was registered; 0 means not yet registered, in which
     * case aux__close reports 0 seconds.
     */
    protected long timeRegistered = 0L;
    
    /**
     * Receivers of service events; every method is called on the handler's thread, either from a
     * callback below or from the state replay in registerListener.
     */
    public static interface Listener {
        public void RadioactiveService__onServiceConnected();
        public void RadioactiveService__onServiceDisconnected();
        public void RadioactiveService__onSongUpdate(Song songMetadata);
        public void RadioactiveService__onStationChanged(Station newStation);
        public void RadioactiveService__onStartPlayback(AudioFileInformation audioFile);
        public void RadioactiveService__onStartPlayback(Station station);
        public void RadioactiveService__onStopPlayback();
        public void RadioactiveService__onStopAudioFilePlayback();
		public void RadioactiveService__onPauseAudioFilePlayback();
		public void RadioactiveService__onResumeAudioFilePlayback();
        public void RadioactiveService__onStopTimerActivated();
        public void RadioactiveService__onMusicStatusUpdate(int statusStringResId, String parameterCanBeNull);
        public void RadioactiveService__onMusicBufferStatusUpdate(int percentFilled);
		public void RadioactiveService__onMusicPlayerCurrentPositionUpdate(int currentPosition);
		public void RadioactiveService__onMusicTotalDurationUpdate(int totalDuration);
        public void RadioactiveService__onAudioStreamStart(boolean oldEvent, Station station);
        public void RadioactiveService__onAudioStreamStop(boolean oldEvent, Station station, int streamDurationSeconds);
        public void RadioactiveService__onFileDownloadOperationCompleted(String url, boolean bCompletedWithError);
        
        public void RadioactiveService__onObleNoAdAvailable(OblenoParserResult parserResult);
    }
    
    /**
     * Weak keys let a listener that is no longer referenced elsewhere drop out without
     * unregisterListener; the Boolean value is only a placeholder, and the synchronized wrapper
     * covers put and remove coming from different threads.
     */
    protected final Map<Listener, Boolean> listeners = Collections.synchronizedMap(new WeakHashMap<Listener, Boolean>());
    
    /**
     * Dispatch loops iterate this copy rather than the live map, so a listener that registers or
     * unregisters during a notification changes listeners without disturbing the loop in progress.
     */
    protected Set<Listener> aux__copyListeners() {
        return new WeakHashMap<Listener, Boolean>(listeners).keySet();
    }
    
    /**
     * Adds the listener at once but defers its initial callbacks to the handler, so they arrive
     * after the caller returns and in order with notifications already queued.
     */
    public void registerListener(final Listener listener) {
        listeners.put(listener, Boolean.TRUE);
        
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Status is read when the runnable runs, so the replay reflects the shared state
                // at that moment rather than at registration.
                final MusicPlayerStatus playerStatus = RadioactiveAudioStatus.shared.getPlayerStatus();
                final Station currentStation = playerStatus.getSelectedStation();
                final AudioFileInformation nowPlayingAudioFile = playerStatus.getNowPlayingAudioFile();
                // With a proxy in service only onServiceConnected is sent; the song, playback and
                // station replay below runs only while no proxy is set.
                if (service != null) {
                    listener.RadioactiveService__onServiceConnected();
                } else {
                    // replay the current state to the new listener
                    listener.RadioactiveService__onSongUpdate(RadioactiveAudioStatus.shared.currentMeta);
                    // Example: a paused audio file yields onStartPlayback(file) then
                    // onPauseAudioFilePlayback; a playing station yields onStartPlayback(station);
                    // when stopped, onStationChanged receives the selected station.
                    if (playerStatus.isPlaybackStarted()) {
                        if (nowPlayingAudioFile != null) {
                            listener.RadioactiveService__onStartPlayback(nowPlayingAudioFile);
                            if (playerStatus.isPlaybackPaused()) {
                                listener.RadioactiveService__onPauseAudioFilePlayback();
                            }
                        } else {
                            listener.RadioactiveService__onStartPlayback(currentStation);
                        }
                    } else {
                        listener.RadioactiveService__onStationChanged(currentStation);
                    }
                } // else
                // Sent in both branches, so each new listener gets the current status text and
                // buffer fill.
                listener.RadioactiveService__onMusicStatusUpdate(RadioactiveAudioStatus.shared.audioStringStatus.resId, RadioactiveAudioStatus.shared.audioStringStatus.paramCanBeNull);
                listener.RadioactiveService__onMusicBufferStatusUpdate(RadioactiveAudioStatus.shared.bufferPercentFilled);
            }
        });
    }
    
    /**
     * Each notification snapshots listeners only when its runnable runs, so a listener removed on
     * the handler's thread gets no further callbacks, even from runnables queued before removal.
     */
    public void unregisterListener(final Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Converts the error name with CriticalError.valueOf on the handler's thread; an unknown name
     * or an activity that is not a RadioactiveActivity throws inside the try, and the error is
     * dropped. Only the activity is told, not the listeners.
     */
    public void onCriticalError(final String error) throws android.os.RemoteException {
        handler.post(new Runnable() {
            public void run() {
                if (application != null) {
                    try {
                        ((RadioactiveActivity) application).RadioactiveService__onCriticalError(RadioactiveService.CriticalError.valueOf(error));
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            }
        });
    }
    
    /**
     * Deserializes the station only to read its id and returns what RadioactivePrefs.stationsById
     * holds for that id, so listeners and saved prefs get the app's own station objects; if
     * deserialization gives null, null is returned.
     */
    private Station parseCurrentStation(byte[] musicStation) {
        Station station = (Station) MiscUtils.bytesToObject(musicStation);
        if (station != null) {
            station = RadioactivePrefs.shared().stationsById.get(station.id);
        }
        return station;
    }
    
    /**
     * Wraps any JSON or constructor failure in a RuntimeException, so a malformed status string
     * aborts the calling callback before shared status is updated or listeners are notified.
     */
    private MusicPlayerStatus parseSerializedMusicPlayerStatus(String serializedMusicPlayerStatus) {
        try {
            return new MusicPlayerStatus(new JSONObject(serializedMusicPlayerStatus));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Completes the connection begun in onServiceConnected. Song and player status are stored at
     * once, but only the posted runnable publishes the proxy into service, so commands keep being
     * reported as disconnected until listeners are told onServiceConnected.
     */
    public void onInit(String serializedMusicPlayerStatus, byte[] currentMusicMeta) {
        RadioactiveAudioStatus.shared.currentMeta = (Song) MiscUtils.bytesToObject(currentMusicMeta);
        RadioactiveAudioStatus.shared.updatePlayerStatus(parseSerializedMusicPlayerStatus(serializedMusicPlayerStatus));
        RadioactivePrefs.shared().saveLastPlayedStationToPrefs(RadioactiveAudioStatus.shared.currentStation);        
        
        handler.post(new Runnable() {
            public void run() {
                // Runs on the handler's thread, so this change to service is ordered with
                // onServiceDisconnected's notifications and with registerListener's check of
                // service.
                service = serviceWaitingInit;
                serviceWaitingInit = null;
                for(Listener listener: aux__copyListeners())
                    listener.RadioactiveService__onServiceConnected();
            }
        });
    }
    
    /**
     * Stores the value before posting, and the runnable rereads the shared field, so when several
     * updates queue up each runnable delivers the newest value; for example, updates of 40 then 60
     * arriving before either runs notify 60 twice.
     */
    public void onMusicBufferStatusUpdate(int percentFilled) {
        RadioactiveAudioStatus.shared.bufferPercentFilled = percentFilled;
        handler.post(new Runnable() {
            public void run() {
                final int percentFilled = RadioactiveAudioStatus.shared.bufferPercentFilled;
                for(Listener listener: aux__copyListeners())
                    listener.RadioactiveService__onMusicBufferStatusUpdate(percentFilled);
            }
        });
    }
    
    /**
     * Position and duration are not stored in RadioactiveAudioStatus; the value is captured by the
     * runnable, so each update is delivered as sent and is not replayed to listeners registered
     * later.
     */
    public void onMusicCurrentPositionUpdate(final int currentPosition) {
        handler.post(new Runnable() {
            public void run() {
                for(Listener listener: aux__copyListeners())
                    listener.RadioactiveService__onMusicPlayerCurrentPositionUpdate(currentPosition);
            }
        });
    }

    public void onMusicTotalDurationUpdate(final int totalDuration) {
        handler.post(new Runnable() {
            public void run() {
                for(Listener listener: aux__copyListeners())
                    listener.RadioactiveService__onMusicTotalDurationUpdate(totalDuration);
            }
        });
    }
    
    /**
     * Parses the ad on the calling thread, so a malformed payload is logged and dropped without
     * posting anything; only a successfully built OblenoParserResult reaches listeners.
     */
    public void onObleNoAdUpdate(String serializedAdInfo) {
        try {
            final OblenoParserResult parserResult = new OblenoParserResult(new JSONObject(serializedAdInfo));
            
            handler.post(new Runnable() {
                public void run() {
                    for (Listener listener : aux__copyListeners())
                        listener.RadioactiveService__onObleNoAdAvailable(parserResult);
                }
            });
        } catch (OblenoParserException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same store-then-reread pattern as onMusicBufferStatusUpdate: listeners get the song that is
     * current when the runnable runs.
     */
    public void onSongUpdate(byte[] metadataBytes) {
        RadioactiveAudioStatus.shared.currentMeta = (Song) MiscUtils.bytesToObject(metadataBytes);
        handler.post(new Runnable() {
            public void run() {
                final Song currentMeta = RadioactiveAudioStatus.shared.currentMeta;
                for(Listener listener: aux__copyListeners())
                    listener.RadioactiveService__onSongUpdate(currentMeta);
            }
        });
    }

    /**
     * Replaces the StringStatus as a whole, so resId and its parameter are always read as a pair,
     * both here and in registerListener's replay.
     */
    public void onMusicStatusUpdate(int statusStringResId, String parameterCanBeNull) {
        RadioactiveAudioStatus.shared.audioStringStatus = new RadioactiveAudioStatus.StringStatus(statusStringResId, parameterCanBeNull);
        handler.post(new Runnable() {
            public void run() {
                final RadioactiveAudioStatus.StringStatus stringStatus = RadioactiveAudioStatus.shared.audioStringStatus;
                for(Listener listener: aux__copyListeners())
                    listener.RadioactiveService__onMusicStatusUpdate(stringStatus.resId, stringStatus.paramCanBeNull);
            }
        });
    }

    /**
     * The station is resolved through prefs before it is stored and saved, so currentStation and
     * the saved last station are the prefs instance.
     */
    public void onStationChanged(byte[] musicStation) {
        RadioactiveAudioStatus.shared.currentStation = parseCurrentStation(musicStation);
        RadioactivePrefs.shared().saveLastPlayedStationToPrefs(RadioactiveAudioStatus.shared.currentStation);
        handler.post(new Runnable() {
            public void run() {
                final Station currentStation = RadioactiveAudioStatus.shared.currentStation;
                for(Listener listener: aux__copyListeners())
                    listener.RadioactiveService__onStationChanged(currentStation);
            }
        });
    }

    /**
     * Stores the new status first so getPlayerStatus in the runnable sees it; an audio file in the
     * status takes precedence over the selected station, the same choice registerListener's replay
     * makes. The station is saved to prefs only when non-null.
     */
    public void onStartPlayback(String serializedMusicPlayerStatus) {
        RadioactiveAudioStatus.shared.updatePlayerStatus(parseSerializedMusicPlayerStatus(serializedMusicPlayerStatus));
        if (RadioactiveAudioStatus.shared.currentStation != null) {
            RadioactivePrefs.shared().saveLastPlayedStationToPrefs(RadioactiveAudioStatus.shared.currentStation);
        }
        handler.post(new Runnable() {
            public void run() {
                final MusicPlayerStatus playerStatus = RadioactiveAudioStatus.shared.getPlayerStatus(); 
                final AudioFileInformation nowPlayingAudioFile = playerStatus.getNowPlayingAudioFile();
                if (nowPlayingAudioFile != null) {
                    for(Listener listener: aux__copyListeners())
                        listener.RadioactiveService__onStartPlayback(nowPlayingAudioFile);
                }
                else {
                    final Station currentStation = playerStatus.getSelectedStation();
                    for(Listener listener: aux__copyListeners())
                        listener.RadioactiveService__onStartPlayback(currentStation);
                }
            }
        });
    }

    public void onStopPlayback(String serializedMusicPlayerStatus) {
        // Read before updatePlayerStatus replaces the status, because it must describe the
        // playback that is ending; for file playback each listener gets onStopPlayback followed by
        // onStopAudioFilePlayback, for a station only the first.
        final boolean isAudioFilePlaybackStarted = RadioactiveAudioStatus.shared.getPlayerStatus().isPlayingFile();
        RadioactiveAudioStatus.shared.updatePlayerStatus(parseSerializedMusicPlayerStatus(serializedMusicPlayerStatus));
        handler.post(new Runnable() {
            public void run() {
                for(Listener listener: aux__copyListeners()) {
                    listener.RadioactiveService__onStopPlayback();
                    if (isAudioFilePlaybackStarted) {
                        listener.RadioactiveService__onStopAudioFilePlayback();
                    }
                }
            }
        });
    }
   
	/**
	 * The listener callback carries no arguments; the paused state is available only through the
	 * status stored first.
	 */
	@Override
	public void onPauseAudioFilePlayback(String serializedMusicPlayerStatus) {
		RadioactiveAudioStatus.shared.updatePlayerStatus(parseSerializedMusicPlayerStatus(serializedMusicPlayerStatus));
    	handler.post(new Runnable() {
            public void run() {
                for(Listener listener: aux__copyListeners()) {
                	listener.RadioactiveService__onPauseAudioFilePlayback();
                }
            }
        });
	}
	
	/**
	 * Mirrors onPauseAudioFilePlayback: the status is stored, then a no-argument notification is
	 * posted.
	 */
	@Override
	public void onResumeAudioFilePlayback(String serializedMusicPlayerStatus) {
		RadioactiveAudioStatus.shared.updatePlayerStatus(parseSerializedMusicPlayerStatus(serializedMusicPlayerStatus));
    	handler.post(new Runnable() {
            public void run() {
                for(Listener listener: aux__copyListeners()) {
                	listener.RadioactiveService__onResumeAudioFilePlayback();
                }
            }
        });
	}

    /**
     * Carries no state and stores none, so it is not replayed to listeners registered later.
     */
    public void onStopTimerActivated() {
        handler.post(new Runnable() {
            public void run() {
                for(Listener listener: aux__copyListeners())
                    listener.RadioactiveService__onStopTimerActivated();
            }
        });
    }

    /**
     * The station is resolved on the calling thread and captured by the runnable; this event is
     * not written to shared state, and oldEvent passes through unchanged.
     */
    public void onAudioStreamStart(boolean oldEvent, byte[] musicStation) {
        final boolean fOldEvent = oldEvent;
        final Station station = parseCurrentStation(musicStation);
        handler.post(new Runnable() {
            public void run() {
                for(Listener listener: aux__copyListeners())
                    listener.RadioactiveService__onAudioStreamStart(fOldEvent, station);
            }
        });
    }

    /**
     * Like onAudioStreamStart, plus the duration in seconds passed through as given.
     */
    public void onAudioStreamStop(boolean oldEvent, byte[] musicStation, int streamDurationSeconds) {
        final boolean fOldEvent = oldEvent;
        final Station station = parseCurrentStation(musicStation);
        final int fStreamDurationSeconds = streamDurationSeconds;
        handler.post(new Runnable() {
            public void run() {
                for(Listener listener: aux__copyListeners())
                    listener.RadioactiveService__onAudioStreamStop(fOldEvent, station, fStreamDurationSeconds);
            }
        });
    }

    /**
     * Also called locally by doDownloadAndStoreToCache to report a failed request, so listeners
     * see the same event whether the failure came from the service or from the connection.
     */
    public void onFileDownloadOperationCompleted(final String url, final boolean bCompletedWithError) {
        handler.post(new Runnable() {
            public void run() {
                for(Listener listener: aux__copyListeners()) {
                    listener.RadioactiveService__onFileDownloadOperationCompleted(url, bCompletedWithError);
                }
            }
        });
    }
    
    // service connection stuff
    
    @Override
    public void onServiceConnected(final ComponentName name, IBinder _service) {
        // The proxy is held as pending and registerCallback is posted to the handler; service
        // stays unset until onInit runs.
        serviceWaitingInit = IRadioactiveService.Stub.asInterface(_service);
        
        handler.post(new Runnable() {
            public void run() {
                try {
                    // Taken just before registration; aux__close turns it into the seconds
                    // reported to unregisterCallback.
                    timeRegistered = System.currentTimeMillis(); 
                    serviceWaitingInit.registerCallback(RadioactiveServiceConnection.this);
                } catch (RemoteException e) {
                    Log.e(RadioactiveApp.LOG_TAG, "Cant register callback : " + StringUtils.EmptyIfNull(e.getMessage()));
                    // A failed registration is reported like a disconnection, so listeners get
                    // onServiceDisconnected.
                    onServiceDisconnected(null);
                }
            }
        });
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Cleared at once on the calling thread, so later commands find no proxy and report a
        // disconnection again, while listeners hear about it on the handler's thread. This class
        // also calls it with a null name when a command finds no proxy.
        service = null;
        handler.post(new Runnable() {
            public void run() {
                for(Listener listener: aux__copyListeners())
                    listener.RadioactiveService__onServiceDisconnected();
            }
        });
    }
    
    /**
     * True only after onInit's posted runnable has run and before the next onServiceDisconnected.
     */
    public boolean bIsServiceSupposinglyConnected() {
        return service != null;
    }
    
    /**
     * close unbinds and leaves the started service running; forceQuit also stops it.
     */
    public void close() {
        aux__close(false);
    }
    
    public void forceQuit() {
        aux__close(true);
    }
    
    /**
     * Unregisters the callback only when a proxy is set, stops the service only when asked, and
     * always unbinds.
     */
    private void aux__close(boolean bStopService) {
        if (service != null) {
            try {
                int timeCallbackRegistered = 0;
                if (timeRegistered != 0) {
                    // The cast applies to the millisecond difference and the division is then
                    // integer division, so the result is truncated whole seconds: a registration
                    // 125,400 ms earlier gives 125.
                    timeCallbackRegistered = (int) (System.currentTimeMillis() - timeRegistered) / 1000;
                }
                service.unregisterCallback(this, timeCallbackRegistered);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        
        // Stopping uses the same service class as the constructor's start; an
        // IllegalArgumentException is logged, and unbinding still proceeds.
        if (bStopService) {
            try {
                Intent intent = new Intent(applicationContext, ((RadioactiveApp) applicationContext).app__getRadioactiveServiceClass());
                applicationContext.stopService(intent);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        applicationContext.unbindService(this);
    }
    
    /**
     * Asks the service to quit but does not unbind; with no proxy, the NullPointerException is
     * turned into a disconnection notice.
     */
    public void doQuit() {
        try {
            service.doQuit();
        } catch (NullPointerException e) {
            onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Works on a copy of the station: each stream in the copy's array is replaced by a new Stream
     * whose url has gone through RadioactiveApp.prepareUrl, keeping format and content type.
     */
    private Station prepareStation(Station musicStation) {
    	Station station = new Station(musicStation); // clone station object first
    	for(int i=0; i<station.streams.length; i++) { // update urls for all streams
    		Stream stream = station.streams[i];
    		station.streams[i] = new Stream(RadioactiveApp.shared.prepareUrl(stream.url), stream.format, stream.contentType);
    	}
    	return station;
    }

    /**
     * A null station is ignored; the prepared copy is sent as serialized bytes, the same form the
     * service sends back in onStationChanged.
     */
    public void doChangeStation(Station musicStation) {
        if (musicStation != null) {
            try {
                service.doChangeStation(MiscUtils.objectToBytes(prepareStation(musicStation)));
            } catch (NullPointerException e) {
                onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Same preparation as doChangeStation, but sent to the service's start-playback call.
     */
    public void doStartPlaybackWithStation(Station musicStation) {
        if (musicStation != null) {
            try {
                service.doStartPlaybackWithStation(MiscUtils.objectToBytes(prepareStation(musicStation)));
            } catch (NullPointerException e) {
                onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
	/**
	 * Only non-null, valid files are sent, as a JSON string; the playback mode crosses the binder
	 * as its enum name.
	 */
	public void doStartPlaybackWithAudioFile(AudioFileInformation audioFileInfo, boolean bStartNewList, MusicPlayerStatus.PlaybackMode playbackMode) {
		if (audioFileInfo != null && audioFileInfo.isValid()) {
			try {
				String serializedAudioFileInfo = audioFileInfo.toJSON().toString();
				service.doStartPlaybackWithAudioFile(serializedAudioFileInfo, bStartNewList, playbackMode.name());
			} catch (NullPointerException e) {
				onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike the single-file variant, the list gets no checks; it is sent as one JSON array, and
	 * selectedAudioFileIndex refers to a position in it, so 2 selects the third file.
	 */
	public void doStartPlaybackWithAudioFilesList(ArrayList<AudioFileInformation> audioFilesList, int selectedAudioFileIndex, MusicPlayerStatus.PlaybackMode playbackMode) {
		try {
			String serializedAudioFileInfoJsonArray = JSONUtils.toJSON(audioFilesList).toString();
			service.doStartPlaybackWithAudioFilesList(serializedAudioFileInfoJsonArray, selectedAudioFileIndex, playbackMode.name());
		} catch (NullPointerException e) {
			onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends one file as JSON for queuing; null or invalid files are ignored.
	 */
	public void doQueueAudioFileForPlayback(AudioFileInformation audioFileInfo) {
		if (audioFileInfo != null && audioFileInfo.isValid()) {
			try {
				String serializedAudioFileInfo = audioFileInfo.toJSON().toString();
				service.doQueueAudioFileForPlayback(serializedAudioFileInfo);
			} catch (NullPointerException e) {
				onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * List counterpart of doQueueAudioFileForPlayback, sent as one JSON array without per-file
	 * checks.
	 */
	public void doQueueAudioFilesListForPlayback(ArrayList<AudioFileInformation> audioFilesList) {
		try {
			String serializedAudioFileInfoJsonArray = JSONUtils.toJSON(audioFilesList).toString();
			service.doQueueAudioFilesListForPlayback(serializedAudioFileInfoJsonArray);
		} catch (NullPointerException e) {
			onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null mode is ignored; otherwise it is sent by enum name, like the playback start calls.
	 */
	public void doSetAudioFilePlaybackMode(MusicPlayerStatus.PlaybackMode playbackMode) {
		if (playbackMode != null) {
			try {
				service.doSetAudioFilePlaybackMode(playbackMode.name());
			} catch (NullPointerException e) {
				onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Like the other commands, a missing proxy surfaces as a NullPointerException that is reported
	 * as a disconnection, and a RemoteException is only logged.
	 */
	public void doStartPlaybackWithSelectedAudioFile() {
    	try {
    		service.doStartPlaybackWithSelectedAudioFile();
		} catch (NullPointerException e) {
            onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void doStartPlaybackWithNextAudioFile() {
        try {
            service.doStartPlaybackWithNextAudioFile();
        } catch (NullPointerException e) {
            onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
        
	public void doStartPlaybackWithPreviousAudioFile() {
    	try {
    		service.doStartPlaybackWithPreviousAudioFile();
		} catch (NullPointerException e) {
            onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing. Ads reach listeners through onObleNoAdUpdate instead.
     */
    public void onObleNoAdAvailable(OblenoProcessor obleNoInfo) {
    }
        
    public void doStartPlayback() {
        try {
            service.doStartPlayback();
        } catch (NullPointerException e) {
            onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public void doStopPlayback() {
        try {
            service.doStopPlayback();
        } catch (NullPointerException e) {
            onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
	public void doPauseAudioFilePlayback() {
        try {
            service.doPauseAudioFilePlayback();
        } catch (NullPointerException e) {
            onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

	public void doResumeAudioFilePlayback() {
        try {
            service.doResumeAudioFilePlayback();
        } catch (NullPointerException e) {
            onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The duration is passed in milliseconds.
     */
    public void activateStopPlaybackTimer(long durationInMillis) {
        try {
            service.activateStopPlaybackTimer(durationInMillis);
        } catch (NullPointerException e) {
            onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public void deactivateStopPlaybackTimer() {
        try {
            service.deactivateStopPlaybackTimer();
        } catch (NullPointerException e) {
            onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A null or empty url is ignored without any completion event. On either failure listeners
     * still receive onFileDownloadOperationCompleted with the error flag set; with no proxy they
     * then also get a disconnection notice, in that order, since both are posted.
     */
    public void doDownloadAndStoreToCache(String url, boolean bUseCache) {
        if (!StringUtils.IsNullOrEmpty(url)) {
            try {
                service.doDownloadAndStoreToCache(url, bUseCache);
            } catch (NullPointerException e) {
                e.printStackTrace();
                onFileDownloadOperationCompleted(url, /*bCompletedWithError*/ true);
                onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
            } catch (RemoteException e) {
                e.printStackTrace();
                onFileDownloadOperationCompleted(url, /*bCompletedWithError*/ true);
            }
        }
    }
    
    /**
     * A RemoteException here is dropped without logging; the same holds for the two obleno
     * methods below.
     */
    public void doPingUrl(String url) {
        // A null url is skipped; an empty one is still sent.
        if (url != null) {
            try {
                service.doPingUrl(url);
            } catch (NullPointerException e) {
                onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
            } catch (RemoteException e) {
            }
        }
    }
    
    public void doUpdateOblenoUrlParam(String oblenoUrlParam) {
        try {
            // A null parameter is sent as an empty string.
            service.updateOblenoUrlParams(StringUtils.EmptyIfNull(oblenoUrlParam));
        } catch (NullPointerException e) {
            onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
        } catch (RemoteException e) {
        }
    }
    
    /**
     * Passes the base url and the four zone ids, preroll and midroll for image and text, through
     * unchanged.
     */
    public void enableObleNoParsing(String obleNoBaseUrl, int prerollZoneIdForImage, int midrollZoneIdForImage,
            int prerollZoneIdForText, int midrollZoneIdForText) {
        try {
            service.enableObleNoParsing(obleNoBaseUrl, prerollZoneIdForImage, midrollZoneIdForImage, 
                    prerollZoneIdForText, midrollZoneIdForText);
        } catch (NullPointerException e) {
            onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
        } catch (RemoteException e) {
        }
    }

    /**
     * Only the order of the catch clauses differs from the other commands; the outcome is the
     * same.
     */
    public void doUpdateMediaPlayerProgress(int progress) {
        try {
            service.updateMediaPlayerProgress(progress);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
        }
    }
    
    /**
     * A null key is ignored; a null value is passed on to the service.
     */
    public void Session__setValue(String key, String value) {
        if (key != null) {
            try {
                service.Session__setValue(key, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
            }
        }
    }

    /**
     * Returns null when the key is null, when no proxy is set or when the remote call fails, so
     * callers cannot tell a missing value from a failed call.
     */
    public String Session__getValue(String key) {
        String result = null;
        if (key != null) {
            try {
                result = service.Session__getValue(key);
            } catch (NullPointerException e) {
                onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Always returns null, whatever the service does.
     */
    public String Session__reset() {
        try {
            service.Session__reset();
        } catch (NullPointerException e) {
            onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns null when no proxy is set or the call fails; type is passed through without a null
     * check.
     */
    public DataUsage DataCounter__getDataUsage(String type) {
        DataUsage result = null;
        try {
            result = service.DataCounter__getDataUsage(type);
        } catch (NullPointerException e) {
            onServiceDisconnected(null); // handle case where service was unexpectedly destroyed
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }
}
