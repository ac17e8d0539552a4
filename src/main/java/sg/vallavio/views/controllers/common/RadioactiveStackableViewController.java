/*
 * Keeps a stack of child view controllers inside this controller's ViewGroup and displays only the
 * top one. push adds an entry and re-shows the top. pop closes the removed child, then either
 * shows the new top or, when the stack is empty, clears the view and asks its own listener to
 * close it. openNewStack closes every child and replaces the stack with one entry. A child asking
 * to close reaches View__closeChild, which pops the top entry.
 */
package sg.vallavio.views.controllers.common;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveViewController;

public class RadioactiveStackableViewController extends RadioactiveViewController
{
    /**
     * The last element is the top, which is the only child whose view is attached to
     * controllerView.
     */
    public final ArrayList<RadioactiveStackedViewControllerInfo> stack = new ArrayList<RadioactiveStackedViewControllerInfo>();
    
    public RadioactiveStackableViewController(RadioactiveActivity activity, View _controllerView, IRadioactiveViewListener _listener)
    {
        super("stack", activity, _controllerView, _listener);
    }

    private void clearView()
    {
        ((ViewGroup)controllerView).removeAllViewsInLayout();
    }
    
    public void clearStack()
    {
        // Calls onClose on every non-null child controller before the list is emptied, so each
        // child is told it is closing once per stack reset.
        synchronized (stack)
        {
            for(RadioactiveStackedViewControllerInfo stackedView : stack)
            {
                if ((stackedView != null) && (stackedView.viewController != null))
                {
                    stackedView.viewController.onClose();
                }
            }
        }        
        
        stack.clear();
    }
    
    public RadioactiveViewController getTopController()
    {
        final RadioactiveStackedViewControllerInfo inf = getTop();
        
        return (inf != null) ? inf.viewController : null;
    }
    
    public RadioactiveStackedViewControllerInfo getTop()
    {
        // Null when the stack is empty, otherwise the last element.
        return (stack.isEmpty()) ? null : stack.get(stack.size()-1); 
    }

    public void showTopController(boolean bAnimated)
    {
        clearView();
        
        if (!stack.isEmpty())
        {
            final RadioactiveStackedViewControllerInfo topController = stack.get(stack.size()-1);        
            final View mView = topController.viewController.controllerView;        
            final ViewGroup mControllerView = (ViewGroup) controllerView;
            
            // addView throws IllegalStateException for a view that already has a parent, so the
            // child's view is detached from any previous parent first.
            final ViewParent parentView = mView.getParent();
            if ((parentView != null) && (parentView instanceof ViewGroup))
            {
                ((ViewGroup)parentView).removeView(mView);
            }
            
            mControllerView.addView(mView);
            
            mControllerView.bringChildToFront(mView);
        }
    }
    
    public void pushController(RadioactiveViewController controller)
    {
        push(
                new RadioactiveStackedViewControllerInfo(controller)
        );
    }
    
    public void push(RadioactiveStackedViewControllerInfo inf)
    {
        stack.add(inf);
        showTopController(true);
    }
    
    public RadioactiveViewController popController()
    {
        final RadioactiveStackedViewControllerInfo inf = pop();
        
        return (inf == null) ? null : inf.viewController;
    }
    
    public RadioactiveStackedViewControllerInfo pop()
    {
        RadioactiveStackedViewControllerInfo ret = null;
        
        // This runs before any check, so it happens even when the stack is already empty.
        stopSpecialMediaPlaybackIfNeeded();
        
        if (!stack.isEmpty())
        {
            ret = stack.remove(stack.size()-1);
            ret.viewController.onClose();
            
            // Popping the last child leaves nothing to show, so this controller clears its view
            // and requests its own close; a stack of one entry ends here.
            if (stack.isEmpty())
            {
                clearView();
                onCloseRequired();
            }
            else
            {
                showTopController(false);            
            }
        }
        
        return ret;
    }    
    
    public void openNewStack(RadioactiveStackedViewControllerInfo topControllerInfo)
    {
        stopSpecialMediaPlaybackIfNeeded();
        
        clearView();
        // clearView runs before clearStack, so every child's view is detached before its
        // controller's onClose is called.
        clearStack();
        
        push(topControllerInfo);
    }
    
    public void openNewStack(RadioactiveViewController topController)
    {
        stopSpecialMediaPlaybackIfNeeded();
        
        clearView();
        clearStack();
        
        pushController(topController);        
    }

    @Override
    public void View__closeChild(RadioactiveViewController child)
    {
        popController();
    }
}
