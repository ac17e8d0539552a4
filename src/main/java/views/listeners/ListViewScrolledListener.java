/*
 * Two list callbacks: one reports whether the list scrolled, the other whether it reached the top.
 */
package views.listeners;

import sg.vallavio.app.common.IRadioactiveViewListener;

public interface ListViewScrolledListener extends IRadioactiveViewListener {
	void ListView__onScrolled(boolean scrolled);
	
	void ListView__scrolledToTop(boolean scrolledTop);
}
