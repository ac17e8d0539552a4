package net.misalia;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/** A device's Visualizer reports its capture range and rate (the host leaves these natives unanswered). */
@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {

	@Implementation
	protected static int[] getCaptureSizeRange() {
		return new int[] {128, 1024};
	}

	@Implementation
	protected static int getMaxCaptureRate() {
		return 20000;
	}
}
