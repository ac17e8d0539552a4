// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.WeiboAuthListener): login outcome.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onWeiboException(WeiboException e);

	void onCancel();
}
