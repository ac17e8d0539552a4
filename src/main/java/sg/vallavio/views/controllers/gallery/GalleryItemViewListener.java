/*
 * Callback for a gallery item's share button, which receives the item and the view controller that
 * raised the click.
 */
package sg.vallavio.views.controllers.gallery;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.config.GalleryItem;

public interface GalleryItemViewListener extends IRadioactiveViewListener
{
    public void GalleryItem__onBtnClickedShare(final GalleryItem item, final RadioactiveViewController viewController);
}
