/*
 * Callback handing the StationPodcastCategoryItem clicked in a podcast category list to its
 * listener.
 */
package views.listeners;

import net.misalia.api.StationPodcastCategoryItem;

import sg.vallavio.app.common.IRadioactiveViewListener;

public interface PodcastCategoryItemListener extends IRadioactiveViewListener {
	
	void PodcastCategoryItem__onItemClicked(StationPodcastCategoryItem item);

}
