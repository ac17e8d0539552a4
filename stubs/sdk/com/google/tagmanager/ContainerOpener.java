// Stand-in for Google Tag Manager v3 (com.google.tagmanager.ContainerOpener): hands the notifier an empty Container for
// the id asked, later on the main thread as a real open would; nothing is downloaded.
package com.google.tagmanager;

import android.os.Handler;
import android.os.Looper;

public class ContainerOpener {

	public enum OpenType {
		PREFER_NON_DEFAULT
	}

	public interface Notifier {
		void containerAvailable(Container container);
	}

	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** timeoutMillis: how long to wait for a saved container; null for no limit. The stand-in never waits. */
	public static void openContainer(TagManager tagManager, final String containerId, OpenType openType, Long timeoutMillis,
			final Notifier notifier) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (notifier != null) {
					notifier.containerAvailable(new Container(containerId));
				}
			}
		});
	}
}
