/*
 * Callback handing the StationEventPhoto clicked in a photo feed to its listener.
 */
package views.listeners;

import net.misalia.api.StationEventPhoto;

import sg.vallavio.app.common.IRadioactiveViewListener;

public interface PhotoFeedItemListener extends IRadioactiveViewListener {
	
	void PhotoFeedItem__onItemClicked(StationEventPhoto item);

}
