package renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws an FFT capture as vertical bars rising from the bottom edge, one bar for every
 * {@code divisions} frequency bins, each as tall as its bin's level in dB.
 */
public class BarGraphRenderer {
	/** Level of the loudest bin: 10 * log10(128 * 128 * 2). */
	private static final float MAX_DB = 45.2f;
	
	private final int divisions;
	private final Paint paint;
	private float[] points;
	
	public BarGraphRenderer(int divisions, Paint paint) {
		this.divisions = divisions;
		this.paint = paint;
	}
	
	/**
	 * @param fft bytes as Visualizer.getFft gives them: the real parts of bin 0 and of the last
	 *            bin, then the real and imaginary part of each bin from 1 up
	 */
	public void render(Canvas canvas, byte[] fft, Rect rect) {
		final int bins = fft.length / 2;
		final int bars = (bins - 1) / divisions;
		if (points == null || points.length != bars * 4) {
			points = new float[bars * 4];
		}
		
		for (int i = 0; i < bars; i++) {
			final int bin = 1 + i * divisions;
			final int re = fft[bin * 2];
			final int im = fft[bin * 2 + 1];
			final int magnitude = re * re + im * im;
			final float db = (magnitude > 0) ? (float) (10 * Math.log10(magnitude)) : 0;
			final float x = rect.left + rect.width() * (i + 0.5f) / bars;
			
			points[i * 4] = x;
			points[i * 4 + 1] = rect.bottom;
			points[i * 4 + 2] = x;
			points[i * 4 + 3] = rect.bottom - rect.height() * db / MAX_DB;
		}
		canvas.drawLines(points, paint);
	}
}
