package sg.vallavio.audio.pcm;

import android.os.Handler;
import android.os.Looper;
import android.util.FloatMath;
import android.util.Log;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_AAC;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.obleno.OblenoProcessor;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.audio.AudioCoreEventsManager;
import sg.vallavio.audio.MetaFetcher;
import sg.vallavio.audio.Song;
import sg.vallavio.utils.ShutdownUtils;
import sg.vallavio.utils.StringUtils;

public final class PCMPlayerB implements IPCMPlayer, Runnable {
	protected boolean bIsPlaying;			// TODO: We should aim to get rid of this an uniformly use bIsBuffering to 
	protected boolean bIsBuffering;			// determine whether to drop PCM buffers or not.
	protected int 	audioOutStream;
	
	protected long	time_last_read;
	protected long	time_last_write;
	
	protected long  last_buffer_status_update;
	protected boolean bStreamShutdownRequested;
	
    protected boolean bPitch;
    protected int flanger, reverb, phaser;
	
	public static final int AUDIO_INIT_BUFFER_SIZE = 5 * 44100 * 2 * 2;	// = 16 bit stereo sampled at 44100 Hz with a 5 second buffer.  
	public static final int AUDIO_MAX_BUFFER_SIZE = 15 * 44100 * 2 * 2; // Grow the buffer to 3 times = 15 seconds.
	public static final int AUDIO_BUFFER_MS = 5000; // Assume the buffer is made up of 5 seconds or 5000 milliseconds.
	public static final int AUDIO_MIN_BUFFER_LEVEL = 1024*16; // If buffer level falls lower  than this (16K right now), just start buffering!	
	public static final int AUDIO_UPDATE_PERIOD = 100;	// X milliseconds = try read PCM every 100 milliseconds.
	public static final int AUDIO_UPDATE_SIZE = 8192;	// Try to read 2048 16 bit stereo PCM frames from buffer at one shot.
	public static final int BUFFER_STATUS_UPDATE = 10;	// Lets keep audio buffer status requests at minimum of 10ms 
	public static final int MAX_AUDIO_FRAME_SIZE = 8192;
	final long listenerInstanceCode;
	
	////
	public static final int kBufferingTooLongTimerInterval = 10*1000;
	Handler mHandler = null;
	Runnable onTimerBufferingTooLong = new Runnable(){
		@Override
		public void run() {
			Log.d(RadioactiveApp.LOG_TAG, "PCM Player > Buffering too long, force shutdown");
			AudioCoreEventsManager.forcedShutdownNotify(listenerInstanceCode, RadioactiveApp.StringRes.Audio__errWritingPCMBuffer);
		}
	}; 
	////
	final sg.vallavio.utils.ShutdownUtils shutdown_utils = new ShutdownUtils();
		
	public PCMPlayerB(String shoutcast_url, int sampleRateInHz, int channelConfig, long _listenerInstanceCode){
		listenerInstanceCode = _listenerInstanceCode;
		bIsPlaying = false;
		bIsBuffering = true;
		time_last_read = 0;
		time_last_write   = 0;
		last_buffer_status_update = 0;
		bStreamShutdownRequested = false;

		// try create stream using AAC_Stream and if it fails then create normal stream
		audioOutStream=BASS_AAC.BASS_AAC_StreamCreateURL(shoutcast_url, 0, BASS.BASS_STREAM_STATUS, StreamDownloadCallback, null);
		// A zero handle means the AAC decoder rejected the URL; retry with the generic stream
		// creator before treating it as a failure.
		if (audioOutStream == 0) {
			Log.d("FUL", "AAC Init did not produce stream");
			audioOutStream=BASS.BASS_StreamCreateURL(shoutcast_url, 0, BASS.BASS_STREAM_STATUS, StreamDownloadCallback, null);
		}		
		
		bPitch = false;
		flanger = 0;
		reverb= 0;
		phaser = 0;
        // Setup continues after this error, so the play and sync calls below run on a zero handle
        // and fail inside BASS.
        if (audioOutStream == 0) {
        	// Error check
	        int init_err_code = BASS.BASS_ErrorGetCode();
			
			switch (init_err_code) {
			case BASS.BASS_ERROR_INIT:			Log.e(RadioactiveApp.LOG_TAG, "Audio > Need Init Audio");		break;
			case BASS.BASS_ERROR_SPEAKER:		Log.e(RadioactiveApp.LOG_TAG, "Audio > Invalid Speakers");		break;
			case BASS.BASS_ERROR_FORMAT:		Log.e(RadioactiveApp.LOG_TAG, "Audio > Invalid Format");		break;
			case BASS.BASS_ERROR_MEM:			Log.e(RadioactiveApp.LOG_TAG, "Audio > Memory Error");			break;
			default:							Log.e(RadioactiveApp.LOG_TAG, "Audio > Unknown Error");			break;
			}
			
			AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, RadioactiveApp.StringRes.Audio_PCM__errSetupPlayer);
	    }
        
        BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_AGENT, 
        		RadioactiveApp.shared.getAppName() + "/" + RadioactiveApp.APP_VERSION);
        
        // Start playing the stream
        BASS.BASS_ChannelPlay(audioOutStream, false);
        
        // Attach Sync Callback to catch Meta info
        BASS.BASS_ChannelSetSync(audioOutStream, BASS.BASS_SYNC_META, 0, StreamSyncCallback, null);
        // Called once by hand so meta already present at connect time is parsed without waiting
        // for the first change event.
        StreamSyncCallback.SYNCPROC(audioOutStream, 0, 0, null);
		
        // Start the thread whose Looper hosts mHandler for the buffering timer.
        new Thread(this).start();
	}
	
	public static boolean LoadBASSLibrary(){
		boolean ret = true;
		if (!BASS.BASS_Init(-1,44100,0))
		{
			// Error check
	        int bass_err_code = BASS.BASS_ErrorGetCode();

			switch (bass_err_code) {
			case BASS.BASS_ERROR_DEVICE:		Log.e(RadioactiveApp.LOG_TAG, "Audio > Invalid Device");			break;
			case BASS.BASS_ERROR_DRIVER:		Log.e(RadioactiveApp.LOG_TAG, "Audio > Missing Device Driver");		break;
			case BASS.BASS_ERROR_FORMAT:		Log.e(RadioactiveApp.LOG_TAG, "Audio > Not Supported Format");		break;
			// An already initialised library counts as success and keeps the earlier config.
			case BASS.BASS_ERROR_ALREADY:		Log.e(RadioactiveApp.LOG_TAG, "Audio > Already Initialized");		return ret;
			case BASS.BASS_ERROR_MEM:			Log.e(RadioactiveApp.LOG_TAG, "Audio > Insufficient Memory");		break;
			case BASS.BASS_ERROR_NO3D:			Log.e(RadioactiveApp.LOG_TAG, "Audio > Missing 3D Support");		break;
			case BASS.BASS_ERROR_DX:			Log.e(RadioactiveApp.LOG_TAG, "Audio > Missing DX or ALSA");		break;
			default:							Log.e(RadioactiveApp.LOG_TAG, "Audio > Unknown Error");				break;
			}
			
			return false;
		}
		else {
			BASS.BASS_INFO info = new BASS.BASS_INFO();
			BASS.BASS_GetInfo(info);
			
			// set the update period: 100ms
			BASS.BASS_SetConfig(BASS.BASS_CONFIG_UPDATEPERIOD, 100);
			// no pre-buffering of internet streams
			BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, 0);
			
			// BASS buffer length in milliseconds; 5000 ms matches the 5 s AUDIO_INIT_BUFFER_SIZE.
			BASS.BASS_SetConfig(BASS.BASS_CONFIG_BUFFER, AUDIO_BUFFER_MS);
		}
		return ret;
	}
	public static void FreeResources(){
		BASS.BASS_Free();
	}
	public void die() {
		shutdown_utils.requestShutdown(false);
		bStreamShutdownRequested = true;
		bIsPlaying = false;
		
		BASS.BASS_ChannelPause(audioOutStream);
		BASS.BASS_ChannelStop(audioOutStream);
		BASS.BASS_StreamFree(audioOutStream);
		
		stopBufferingTimer();

		// Quit the worker thread's Looper, if it has been created
		if (mHandler!=null)
			mHandler.getLooper().quit();
	}
	
	protected void finalize() throws Throwable{
        BASS.BASS_ChannelStop(audioOutStream);
        BASS.BASS_StreamFree(audioOutStream);
		super.finalize();
	}
	
	public final void writeToPCMBuffer(byte[] audioData) {
		writeToPCMBuffer(audioData, 0, audioData.length);
	}
	
	public final void writeToPCMBuffer(byte[] audioData, int offsetInBytes, int sizeInBytes){
		
		if (time_last_write == 0) time_last_write   = System.currentTimeMillis();
		
		if (sizeInBytes > 0 && !bStreamShutdownRequested) {
			
			int cur_buffer_status = aux__getBufferStatus(); // Get raw buffer level in bytes
			
			// Buffering behaviour determination: These ifs are executed in sequence.
			if (bIsBuffering) {
				// CASE: Already buffering, nothing to change here.
			}
			else if (cur_buffer_status <= AUDIO_MIN_BUFFER_LEVEL){
				// CASE: Buffer status has went beyond our tolerable level, go back into
				// buffering mode!
				bIsBuffering = true;
				aux__audioTrackPlay(false);
				startBufferingTimer();
			}

			// Write Bytes to Audio output buffer.
			int writtenBytes = BASS.BASS_StreamPutData(audioOutStream, ByteBuffer.wrap(Arrays.copyOfRange(audioData, offsetInBytes, offsetInBytes + sizeInBytes)), sizeInBytes);
			updateBufferStatusIfNeeded(bIsBuffering);
			
			// If we have buffer more than a low of data, start playing.
			if (bIsBuffering && 
				(writtenBytes >= AUDIO_INIT_BUFFER_SIZE)){
				bIsBuffering = false;
				stopBufferingTimer();
				aux__audioTrackPlay(true); // setup output to original state
			}			
		}
	}
	
	void aux__audioTrackPlay(boolean bDoPlay){
		if (bDoPlay && !bIsPlaying) {
			
			Object ptr = BASS.BASS_ChannelGetTags(audioOutStream, BASS.BASS_TAG_META);
			
			if (ptr==null) ptr = BASS.BASS_ChannelGetTags(audioOutStream, BASS.BASS_TAG_ICY);
			
			if (ptr!=null) Log.d("FUL", ptr.toString());
			
			// Output is resumed only when not already playing; a failure forces shutdown rather
			// than retrying.
			if (BASS.BASS_ChannelPlay(audioOutStream, false)) {
				bIsPlaying = true;
				
				// Might not need to do this -- the calling method should do it.
				// But it doesn't hurt doing this either, just that we need to know
				// if the calling thread is handling updateAppStatus itself (CASE: Classes that
				// extend RadioactiveAudioCoreListener
				AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, 0);
			}
			else {
				AudioCoreEventsManager.forcedShutdownNotify(listenerInstanceCode, RadioactiveApp.StringRes.Audio_PCM__errPlayFail);
				
				int xcode=BASS.BASS_ErrorGetCode();
				String errCode = "Unknown Error";			
				
				switch (xcode) {
				case BASS.BASS_ERROR_BUFLOST:	errCode = "Init Error"; 				break;
				case BASS.BASS_ERROR_START:		errCode = "Output is paused/stopped"; 	break;
				case BASS.BASS_ERROR_DECODE:	errCode = "Unplayable Decoding Channel";break;
				case BASS.BASS_ERROR_HANDLE:	errCode = "Invalid Channel";			break;
				case BASS.BASS_ERROR_NOHW:		errCode = "No Hardware Voices";			break;
				}
				Log.e(RadioactiveApp.LOG_TAG, "BASS > Couldnt start Audio output. Error code=" + xcode);								
				Log.e(RadioactiveApp.LOG_TAG, "Audio > " + errCode);
			}			
		}
		else if (!bDoPlay && bIsPlaying) {
			// bIsPlaying stays true when pause fails, so a later pause request will try again.
			if (BASS.BASS_ChannelPause(audioOutStream)) {
				bIsPlaying = false;
			}
			else {
				int xcode=BASS.BASS_ErrorGetCode();
				Log.w(RadioactiveApp.LOG_TAG, "BASS > Couldnt pause Audio output. Error code=" + xcode);
			}
		}
	}
	
	int aux__getBufferStatus() {
		// The level is the bytes buffered; progress is worked out but not used.
		float filled=BASS.BASS_StreamGetFilePosition(audioOutStream, BASS.BASS_FILEPOS_END);		// file length
		float buffered=BASS.BASS_StreamGetFilePosition(audioOutStream, BASS.BASS_FILEPOS_BUFFER);	// bytes buffered
		float progress = buffered*100/filled;

		// A zero-length put is only for push streams; this stream is created from a URL.
		int pushQBuf = BASS.BASS_StreamPutData(audioOutStream, ByteBuffer.allocate(1), 0);
		return (int) buffered;
	}
	
    private final BASS.SYNCPROC StreamSyncCallback = new BASS.SYNCPROC() {
		public void SYNCPROC(int handle, int channel, int data, Object user) {
			// BASS_SYNC_META is triggered on meta changes of SHOUTcast streams
			Object text = BASS.BASS_ChannelGetTags(audioOutStream, BASS.BASS_TAG_META);
        	if (text instanceof String) {
        		String meta_text = (String)text;
        		Log.i("Stream",meta_text);
        		// Short meta strings are ignored; splitting on ';' needs at least a second field,
        		// which must be the StreamUrl part.
        		if (meta_text.length() > 15) {
	        		String[] xmeta = meta_text.split(";");
	        		if (xmeta.length < 2) return;
	        		// StreamUrl carries JSON song info.
	        		if (xmeta[1].startsWith(STREAM_URL_JSON) &&
	        			(meta_text.contains(STREAM_OBLENO) || !meta_text.contains(STREAM_OBLENO))) {      			
	        			
	        			JSONObject newMeta = new JSONObject();
	
	            		if (!StringUtils.IsNullOrEmpty(xmeta[1]) && xmeta[1].startsWith(STREAM_URL)) {
	            			String StreamUrl = StringUtils.URLDecode(xmeta[1]).replace("'", "").replace(STREAM_URL, "");
	
	            			JSONObject jsData;
							
							try {
								// On a parse failure newMeta stays empty and an empty Song is
								// still sent.
								jsData = new JSONObject(StreamUrl).getJSONObject("current_song");
								newMeta.put("id",       StringUtils.NullIfEmpty(jsData.optString("id")));
								newMeta.put("coverUrl", StringUtils.NullIfEmpty(jsData.optString("coverUrl")));
								newMeta.put("track",    StringUtils.NullIfEmpty(jsData.optString("track")));
								newMeta.put("artist",   StringUtils.NullIfEmpty(jsData.optString("artist")));
								newMeta.put("ithos_id", StringUtils.NullIfEmpty(jsData.optString("ithos_id")));
							} catch (JSONException e) {
								e.printStackTrace();
							}
	            			
							Song newSong = new Song(newMeta);
	            			
	            			AudioCoreEventsManager.updateMetaData(listenerInstanceCode ,newSong);
	            		}
	        			
	        			initiateObleno(meta_text);
	        		}
	            	// Obleno meta without JSON song info.
	            	else if (!xmeta[1].startsWith(STREAM_URL_JSON) && 
	            			(meta_text.contains(STREAM_OBLENO))) {
	            		initiateObleno(meta_text);
	            	}
        		}
        	}
		}
	};
    private final BASS.DOWNLOADPROC StreamDownloadCallback = new BASS.DOWNLOADPROC() {
        public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {
        	
        	// Fall back to counting downloaded bytes when no buffer level is reported
        	long buffer_status = aux__getBufferStatus();
        	// A zero or negative level is read as "no level reported", so the raw downloaded
        	// length is accumulated instead; a real level overwrites that running count.
        	if (buffer_status <= 0) {
        		bytesInBuffer += length;
        	}
        	else {
        		bytesInBuffer = buffer_status;
        	}

        	if (time_last_write == 0) time_last_write   = System.currentTimeMillis();
        	
        	if (!bStreamShutdownRequested) {
	        	// Entering buffering here only flags the state and starts the timeout; unlike
	        	// writeToPCMBuffer, output is not paused.
	        	if (!bIsBuffering && bytesInBuffer <= AUDIO_MIN_BUFFER_LEVEL){
	        		bIsBuffering = true;
					updateBufferStatusIfNeeded(bIsBuffering);
					startBufferingTimer();
				}
	
	        	// update buffer status text all the time we are outside of playing mode
	        	updateBufferStatusIfNeeded(bIsBuffering);
				
				// If we have buffer more than a low of data, start playing.
				if (bIsBuffering && 
					(bytesInBuffer >= AUDIO_INIT_BUFFER_SIZE)){
					bIsBuffering = false;
					stopBufferingTimer();
				}
        	}
        }
    };
    
    private final BASS.STREAMPROC StreamCallback = new BASS.STREAMPROC() {
        public int STREAMPROC(int handle, ByteBuffer buffer, int length, Object user) {
            return BASS.BASS_StreamPutData(audioOutStream, buffer, length);
        }
    };    
    
	long currentTime;
	private MetaFetcher sharedMetaFetcher;
	public static final String STREAM_TITLE = "StreamTitle=";
    public static final String STREAM_URL = "StreamUrl=";
    public static final String STREAM_URL_JSON = "StreamUrl='%7B";	// '%7B = {
    public static final String STREAM_OBLENO = "adw_ad='true'";
    protected long bytesInBuffer = 0;
	
	
	private void updateBufferStatusIfNeeded(boolean bUpdateStringStatus){
		// Limits status callbacks to one per 10 ms, however often buffers arrive.
		if (System.currentTimeMillis() - last_buffer_status_update >= BUFFER_STATUS_UPDATE) {
			// Percent of the 5 s target, rounded up, e.g. 441000 queued bytes * 100 / 882000 = 50;
			// values can exceed 100 when more than the target is queued.
			int bufferPercentFilled = (int)android.util.FloatMath.ceil(aux__getBufferStatus() * 100.0f / AUDIO_INIT_BUFFER_SIZE);
			if (bUpdateStringStatus) {
				AudioCoreEventsManager.updateAudioBufferStatus(listenerInstanceCode,bufferPercentFilled);
				if (bIsBuffering) {
					AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, RadioactiveApp.StringRes.Audio__Buffering, ""+bufferPercentFilled);
				}
				else {	// manually reset buffering display
					AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, 0);
				}
			}
			// The timestamp advances even when no status text is sent, so a call with false still
			// delays the next update.
			last_buffer_status_update = System.currentTimeMillis();
		}
	}
	
	private void stopBufferingTimer() {
		if (mHandler != null) {
			mHandler.removeCallbacks(onTimerBufferingTooLong);
		}
	}

	private void startBufferingTimer() {
		// Cancel any pending timeout first so only one "buffering too long" callback is ever
		// queued and the 10 second window restarts from now.
		stopBufferingTimer();
		
		// Throws if called before run() has created the Handler on the worker thread; the
		// constructor starts that thread last, so a buffering event arriving early can hit a null
		// mHandler.
		mHandler.postDelayed(onTimerBufferingTooLong, kBufferingTooLongTimerInterval);
	}
	
	public void run() {
		// This thread exists only to own a Looper, so mHandler runs its timer callbacks here
		// rather than on a BASS callback thread.
		Looper.prepare();
		mHandler = new Handler();
		Looper.loop();
		// Reached only after Looper.loop() returns, which happens when this thread's Looper is
		// quit; only then is shutdown marked done.
		shutdown_utils.setShutdownDone();
	}
	
	private void initiateObleno(String meta){
		OblenoProcessor.parseIcyMeta(meta, listenerInstanceCode, mHandler);
	}
}
