/*
 * Plays raw 16-bit PCM through an AudioTrack, with a circular byte buffer between the caller and a
 * playback thread. writeToPCMBuffer copies data in on the caller's thread and waits while the
 * buffer is full. The thread started by the constructor runs a Looper whose handler moves frames
 * to the track every 25 ms and reports the fill level every 750 ms. Playback holds off until the
 * buffer fills completely and pauses again whenever it drains, so bIsBuffering passes control back
 * and forth between writer and reader. The PCMPlayer monitor guards buffer access and that flag;
 * die quits the looper, after which the thread stops and releases the track.
 */
package sg.vallavio.audio.pcm;

import static sg.vallavio.app.common.RadioactiveApp.LOG_TAG;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import sg.vallavio.app.common.RadioactiveApp.StringRes;
import sg.vallavio.audio.AudioCoreEventsManager;
import sg.vallavio.utils.CircularByteBuffer;
import sg.vallavio.utils.MiscUtils;
import sg.vallavio.utils.ShutdownUtils;

public final class PCMPlayer implements IPCMPlayer, Runnable {
	final static boolean LOG_FRAMES_TIMES = false;

	final ShutdownUtils shutdown_utils = new ShutdownUtils();

	final long listenerInstanceCode;

	/**
	 * Smallest buffer the AudioTrack accepts for this rate and channel layout; it is also the
	 * largest chunk moved to the track per frame.
	 */
	final int AUDIO_TRACK_BUFFER_SIZE;//We'll not be needing a bigger buffer since we won't use static buffering with the Audio Track.
	/**
	 * Capacity of the circular buffer, 75 track buffers; for example, a 4096-byte track buffer
	 * gives 307200 bytes.
	 */
	final int AUDIO_BUFFER_SIZE;

	final AudioTrack audio_track;
	final CircularByteBuffer audio_buffer;
	final InputStream audio_is;
	final OutputStream audio_os;
	final byte audio_read_buffer[];

	/**
	 * True while the reader must not play; it is set at start and whenever the circular buffer
	 * empties, and cleared when the writer fills it.
	 */
	boolean bIsBuffering = true;

	//Debug Variables
	long log_frame_last_write = System.currentTimeMillis(), log_frame_last_read = System.currentTimeMillis(), log_frame_writeBytesTemp = 0, log_frame_readBytesTemp = 0;

	//Handler variables
	Looper mLooper;
	Handler mHandler = null;
	final OpReadNextFrame opReadNextFrame = new OpReadNextFrame();
	final OpUpdateBufferStatus opUpdateBufferStatus = new OpUpdateBufferStatus();

	/**
	 * Latest fill percentage, written under the lock by both sides and read without it by the
	 * periodic status report.
	 */
	int bufferStatus;

	public PCMPlayer(int sampleRateInHz, int channels, long _listenerInstanceCode) {
		listenerInstanceCode = _listenerInstanceCode;

		// Any channel count other than 2 is played as mono.
		int chanConfig = channels == 2 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;

		AUDIO_TRACK_BUFFER_SIZE 	= AudioTrack.getMinBufferSize(sampleRateInHz, chanConfig, AudioFormat.ENCODING_PCM_16BIT);
		AUDIO_BUFFER_SIZE			= AUDIO_TRACK_BUFFER_SIZE * 75;
		audio_track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, chanConfig, AudioFormat.ENCODING_PCM_16BIT, AUDIO_TRACK_BUFFER_SIZE, AudioTrack.MODE_STREAM);
		audio_buffer = new CircularByteBuffer(AUDIO_BUFFER_SIZE, false);
		audio_is = audio_buffer.getInputStream();
		audio_os = audio_buffer.getOutputStream();
		audio_read_buffer = new byte[AUDIO_TRACK_BUFFER_SIZE];

		// The thread starts last so that every final field is set before run uses it.
		new Thread(this).start();
	}

	@Override
	public void die() {
		// Pending callbacks are removed before the looper quits, so no frame read or status report
		// runs after shutdown starts.
		shutdown_utils.requestShutdown(false);
		synchronized (this) {
			if(mHandler!=null){
				mHandler.removeCallbacks(opReadNextFrame);
				mHandler.removeCallbacks(opUpdateBufferStatus);
				mLooper.quit();
			}	
		}
	}

	@Override
	public void run() {
		//Setup
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		// Looper.prepare must run before the Handler is created, because a Handler binds to the
		// current thread's looper.
		Looper.prepare();

		synchronized (this) {
			this.mHandler = new Handler();
			mLooper = Looper.myLooper();
			mHandler.post(opUpdateBufferStatus);
		}
		// Blocks here, running posted operations, until die quits the looper; the track is then
		// stopped and released on this same thread.
		Looper.loop();

		//on Looper.quit()
		aux__audioTrackPlay(false);
		audio_track.release();
		shutdown_utils.setShutdownDone();
	}

	public void writeToPCMBuffer(byte[] buffer) {
		writeToPCMBuffer(buffer, 0, buffer.length);
	}

	/* (non-Javadoc)
	 * @see sg.vallavio.audio.pcm.IPCMPlayer#writeToPCMBuffer(byte[], int, int)
	 */
	@Override
	public void writeToPCMBuffer(byte[] buffer, int offset, int max_len) {
		int m_offset = offset;
		int total_to_write = max_len;
		int to_write;

		if(LOG_FRAMES_TIMES)
			log_frame_last_write = System.currentTimeMillis();

		while(total_to_write > 0) {
			to_write = total_to_write;

			// When the buffer is full, the writer polls every millisecond for the reader to free
			// space, and returns with the rest unwritten if shutdown is requested.
			if(audio_buffer.getSpaceLeft() == 0) {
				if(shutdown_utils.isShutdownRequested())
					return;
				//Wait to make space
				MiscUtils.Sleep(1);//TODO Optimise this
				continue;
			}

			synchronized(this) {
				// Each write is capped at the free space; for example, 5000 bytes with 3000 free
				// go in as 3000 now and 2000 once the reader makes room.
				if(to_write > audio_buffer.getSpaceLeft()) {
					//Write only what we can
					to_write = audio_buffer.getSpaceLeft();
				}

				try {
					audio_os.write(buffer, m_offset, to_write);
				}catch(IOException e) {
					e.printStackTrace();
				}

				m_offset += to_write;
				total_to_write -= to_write;

				bufferStatus = aux__getBufferStatus();
				if(bIsBuffering) {
					AudioCoreEventsManager.updateAudioBufferStatus(listenerInstanceCode, bufferStatus);

					// When the buffer fills completely while buffering, buffering ends and the
					// reader loop is posted to the playback thread.
					if(audio_buffer.getSpaceLeft() == 0) {//We are ready !
						bIsBuffering = false;
						mHandler.post(opReadNextFrame);
					}

					if(bIsBuffering)
						AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, StringRes.Audio__Buffering, ""+bufferStatus);
					else
						AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, 0);
				}
			}
		}

		if(LOG_FRAMES_TIMES) {
			long log_cur_write = System.currentTimeMillis();
			long time_since_last_write  = log_cur_write - log_frame_last_write;
			log_frame_writeBytesTemp+= max_len;

			if(time_since_last_write >= 1000) {
				Log.i(LOG_TAG, "#LOG_FRAME_TIMES:: Wrote "  + log_frame_writeBytesTemp + " bytes last second");

				log_frame_last_write = log_cur_write;
				log_frame_writeBytesTemp = 0;
			}
		}
	}

	class OpReadNextFrame implements Runnable {
		//Reader Variables
		long last_buffer_status_update = 0;
		int to_write, written, total_written;

		public void run() {
			if(!bIsBuffering) {
				if(shutdown_utils.isShutdownRequested()){
					aux__audioTrackPlay(false);
					return;
				}
				if(audio_buffer.getAvailable() > 0) {
					aux__audioTrackPlay(true);

					if(LOG_FRAMES_TIMES)
						log_frame_last_read = System.currentTimeMillis();

					synchronized(PCMPlayer.this) {
						// At most one track buffer is taken per frame, or less if less is
						// available.
						to_write = Math.min( AUDIO_TRACK_BUFFER_SIZE, audio_buffer.getAvailable() );
						total_written = 0;
						//Read this frame, push off the lock and push it to the player
						try {
							audio_is.read(audio_read_buffer, 0, to_write);
						} catch (IOException e) {
							e.printStackTrace();
						}

						//Buffering consists of simply receiving data without playing anything
						bufferStatus = aux__getBufferStatus();

						// Draining the buffer switches back to buffering; this run still plays
						// what it read, but the next run stops the track and does not repost
						// itself.
						if(audio_buffer.getAvailable() == 0) {
							bIsBuffering = true;
							AudioCoreEventsManager.updateAppStatus(listenerInstanceCode, StringRes.Audio__Buffering, "0");
						}
					}

					if(	shutdown_utils.isShutdownRequested() ) {
						return;
					}

					// The track write runs outside the lock so the writer is not blocked while
					// AudioTrack takes the data, and it repeats until the whole chunk is written
					// or shutdown is requested.
					do
					{
						written = audio_track.write(audio_read_buffer, total_written, to_write - total_written);
						total_written += written;

						// Error codes are negative; breaking before it would corrupt the total
						// is not possible since it was already added, but the reader stops
						// immediately.
						if (written < 0)
						{
							Log.e(LOG_TAG, "Error writing to audio track - error code " + written);
							AudioCoreEventsManager.forcedShutdownNotify(listenerInstanceCode, StringRes.Audio__errWritingPCMBuffer);
							return;
						}
					}while( (total_written < to_write) && !shutdown_utils.isShutdownRequested());

					if(LOG_FRAMES_TIMES) {
						long log_cur_read = System.currentTimeMillis();
						long time_since_last_read  = log_cur_read - log_frame_last_read;
						log_frame_readBytesTemp += to_write;

						if(time_since_last_read >= 1000) {
							Log.i(LOG_TAG, "#LOG_FRAME_TIMES:: Read "  + log_frame_readBytesTemp + " bytes last second");

							log_frame_last_read = log_cur_read;
							log_frame_readBytesTemp = 0;
						}

					}
				}//Read and write audio data

				// Reschedules itself every 25 ms while not buffering; with nothing available it
				// simply polls again.
				mHandler.postDelayed(this, 25);
			}
			else {
				// While buffering the reader stops the track and does not reschedule itself; only
				// the writer posts it again.
				aux__audioTrackPlay(false);
			}
		}
	}

	void aux__audioTrackPlay(boolean bDoPlay) {
		try {
			if(bDoPlay && audio_track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
				audio_track.play();//Throws IllegalStateException
			}
			else if(!bDoPlay && audio_track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				audio_track.stop();
			}
		}catch(IllegalStateException ex) {
			ex.printStackTrace();
		}
	}


	int aux__getBufferStatus() {
		// Fill percentage, rounded up: with a capacity of 307200 and 1000 bytes available,
		// 100000/307200 is about 0.33, giving 1; a full buffer gives 100.
		return (int) Math.ceil( ((float)audio_buffer.getAvailable() * 100f) / (1.0f * AUDIO_BUFFER_SIZE) );
	}

	class OpUpdateBufferStatus implements Runnable {
		public void run() {
			AudioCoreEventsManager.updateAudioBufferStatus(listenerInstanceCode, bufferStatus);
			// Reposts itself indefinitely; only die removes it.
			mHandler.postDelayed(this, 750);
		}
	}
}
