/*
 * Callback reporting the outcome of a Facebook login as a boolean.
 */
package views.listeners;

import sg.vallavio.app.common.IRadioactiveViewListener;

public interface FacebookLoginListener extends IRadioactiveViewListener{
	 void FacebookLoginListener__onLoggedIn(boolean logInStatus);
}
