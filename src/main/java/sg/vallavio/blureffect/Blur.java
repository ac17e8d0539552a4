package sg.vallavio.blureffect;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Software blur for the list backgrounds; it runs on worker threads and needs no context.
 */
public class Blur {

	/**
	 * Returns a new ARGB_8888 bitmap: src blurred with a tent (triangle) kernel reaching radius
	 * pixels on each side, made of two box passes of radius/2 per direction. Edge pixels are
	 * repeated beyond the border. src is left as it is; a radius below 2 returns a plain copy.
	 * ctx is not used and may be null.
	 */
	public static Bitmap fastblur(Context ctx, Bitmap src, int radius) {
		final int w = src.getWidth();
		final int h = src.getHeight();
		final int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);

		final int boxRadius = radius / 2;
		if (boxRadius > 0) {
			final int[] tmp = new int[w * h];
			for (int pass = 0; pass < 2; pass++) {
				// horizontal into tmp, then vertical back into pixels
				boxBlur(pixels, tmp, w, h, boxRadius, 1, w);
				boxBlur(tmp, pixels, h, w, boxRadius, w, 1);
			}
		}

		final Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * One box pass along lines of length len: element i of line l is at l*lineStep + i*step. Each
	 * output pixel is the mean, per channel, of the 2r+1 pixels around it, kept as running sums.
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
		final int div = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			final int base = l * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -r; i <= r; i++) {
				final int p = in[base + clamp(i, len) * step];
				sa += (p >>> 24);
				sr += (p >> 16) & 0xFF;
				sg += (p >> 8) & 0xFF;
				sb += p & 0xFF;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				// slide the window: drop the pixel at i - r, take the one at i + r + 1
				final int pOut = in[base + clamp(i - r, len) * step];
				final int pIn = in[base + clamp(i + r + 1, len) * step];
				sa += (pIn >>> 24) - (pOut >>> 24);
				sr += ((pIn >> 16) & 0xFF) - ((pOut >> 16) & 0xFF);
				sg += ((pIn >> 8) & 0xFF) - ((pOut >> 8) & 0xFF);
				sb += (pIn & 0xFF) - (pOut & 0xFF);
			}
		}
	}

	private static int clamp(int i, int len) {
		return (i < 0) ? 0 : ((i >= len) ? len - 1 : i);
	}
}
