package visualizer;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import renderer.BarGraphRenderer;

/**
 * Shows the audio being played: an audiofx Visualizer captures its FFT and every added renderer
 * draws the latest capture.
 */
public class VisualizerView extends View {
	private final List<BarGraphRenderer> renderers = new ArrayList<BarGraphRenderer>();
	private final Rect rect = new Rect();
	private Visualizer visualizer;
	private byte[] fftBytes;
	
	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Starts capturing the player's audio session, releasing any earlier capture. A null player
	 * (the live stream plays inside the service) captures the output mix, session 0, which needs
	 * the RECORD_AUDIO and MODIFY_AUDIO_SETTINGS permissions; when no capture can be made the view
	 * draws nothing and getVisualizer returns null.
	 */
	public void link(MediaPlayer player) {
		if (visualizer != null) {
			visualizer.release();
			visualizer = null;
		}
		fftBytes = null;
		
		try {
			visualizer = new Visualizer((player != null) ? player.getAudioSessionId() : 0);
		} catch (RuntimeException e) {
			return;
		}
		visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			@Override
			public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
			}
			
			@Override
			public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
				fftBytes = fft;
				invalidate();
			}
		}, Visualizer.getMaxCaptureRate() / 2, false, true);
		visualizer.setEnabled(true);
	}
	
	public void addRenderer(BarGraphRenderer renderer) {
		renderers.add(renderer);
	}
	
	public Visualizer getVisualizer() {
		return visualizer;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (fftBytes == null) {
			return;
		}
		rect.set(0, 0, getWidth(), getHeight());
		for (BarGraphRenderer renderer : renderers) {
			renderer.render(canvas, fftBytes, rect);
		}
	}
}
