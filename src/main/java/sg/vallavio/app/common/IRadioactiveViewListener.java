package sg.vallavio.app.common;

import android.view.View;

/**
 * Parent side of a view controller: hears the clicks of its child controllers and their requests
 * to be closed.
 */
public interface IRadioactiveViewListener {
	public void View__viewClicked(RadioactiveViewController controller, View v);

	public void View__closeChild(RadioactiveViewController child);
}
