// Stand-in for the InMobi SDK 4 (com.inmobi.monetization.IMNative): serves no native ad; loadAd reports NO_FILL to the
// listener on the main thread and getContent stays null.
package com.inmobi.monetization;

import android.os.Handler;
import android.os.Looper;

public class IMNative {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private final IMNativeListener listener;

	public IMNative(IMNativeListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onNativeRequestFailed(IMErrorCode.NO_FILL);
				}
			}
		});
	}

	/** The ad's JSON content; null, as no ad is ever loaded. */
	public String getContent() {
		return null;
	}
}
