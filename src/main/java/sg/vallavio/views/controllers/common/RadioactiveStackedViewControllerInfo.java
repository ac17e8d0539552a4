/*
 * Pairs a stacked view controller with an isFullscreen flag; the one-argument constructor sets the
 * flag to false. Both fields are final, so an entry stays the same after it is pushed.
 */
package sg.vallavio.views.controllers.common;

import sg.vallavio.app.common.RadioactiveViewController;

public class RadioactiveStackedViewControllerInfo 
{
    public final RadioactiveViewController viewController;
    public final boolean isFullscreen;
    
    public RadioactiveStackedViewControllerInfo(RadioactiveViewController _viewController, boolean _isFullscreen)
    { 
        viewController = _viewController;
        isFullscreen = _isFullscreen;
    }    
    
    public RadioactiveStackedViewControllerInfo(RadioactiveViewController _viewController)
    {
        this(_viewController, false);
    }
}
