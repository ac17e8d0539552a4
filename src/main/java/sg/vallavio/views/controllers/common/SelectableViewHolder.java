/*
 * Holds a list item's view and its optional selection background image, which is looked up by the
 * resource name image_bg_selected each time setView is called.
 */
package sg.vallavio.views.controllers.common;

import android.view.View;
import android.widget.ImageView;

import sg.vallavio.app.common.RadioactiveApp;

public class SelectableViewHolder
{
    public ImageView image_bg_selected;
    
    public View view = null;

    public SelectableViewHolder(View _view)
    {
        setView(_view);
    }
    
    public void setView(View _view)
    {
        view = _view;
        
        if (view == null)
        {
            image_bg_selected = null;
        }
        else 
        {
            View v = view.findViewById(
                    RadioactiveApp.shared.getViewIdForName("image_bg_selected")
            );
            // Null when the view has no such child or the child is not an ImageView, so callers
            // must check before using it.
            image_bg_selected = ((v != null) && (v instanceof ImageView)) ? (ImageView)v : null;
        }
    }
}
