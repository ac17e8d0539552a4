// Stand-in for the InMobi SDK 4 (com.inmobi.monetization.IMNativeListener): outcome of a native ad request.
package com.inmobi.monetization;

public interface IMNativeListener {
	void onNativeRequestSucceeded(IMNative nativeAd);

	void onNativeRequestFailed(IMErrorCode errorCode);
}
