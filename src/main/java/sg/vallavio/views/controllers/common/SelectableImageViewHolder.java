/*
 * View holder for selectable items that adds an image field, which the constructor leaves unset;
 * the selection background lookup is inherited.
 */
package sg.vallavio.views.controllers.common;

import android.view.View;
import android.widget.ImageView;

public class SelectableImageViewHolder extends SelectableViewHolder
{
    ImageView image;
    
    public SelectableImageViewHolder(View _view)
    {
        super(_view);    
    }
}
