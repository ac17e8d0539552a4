/*
 * Callback a view invokes when its Twitter login button is clicked.
 */
package views.listeners;

import sg.vallavio.app.common.IRadioactiveViewListener;

public interface TwitterLoginButtonListener extends IRadioactiveViewListener{
	 void TwitterLogin__onLoginButtonClicked();
}
