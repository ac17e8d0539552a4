/*
 * Callback a view invokes when its Twitter contact button is clicked.
 */
package views.listeners;

import sg.vallavio.app.common.IRadioactiveViewListener;

public interface ContactTwitterButtonListener extends IRadioactiveViewListener{
	 void ContactButtonListener__onTwitterButtonClicked();
}
