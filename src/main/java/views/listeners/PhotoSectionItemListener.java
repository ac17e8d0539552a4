/*
 * Callback handing the PhotoSection clicked in a photo section list to its listener.
 */
package views.listeners;

import net.misalia.api.PhotoSection;

import sg.vallavio.app.common.IRadioactiveViewListener;

public interface PhotoSectionItemListener extends IRadioactiveViewListener {
	
	void PhotoSectionItem__onItemClicked(PhotoSection item);

}
