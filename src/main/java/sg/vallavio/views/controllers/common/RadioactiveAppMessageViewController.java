/*
 * Builds a message panel that fills a title, a message text and an image from the given resource
 * ids, and shows a close button only after a fixed delay. The constructor does all of the wiring.
 * Title and content pass through StringUtils.EmptyIfNull before being set. The button starts
 * invisible, and a Runnable posted on mHandler makes it visible after the delay. Clicks on that
 * button go through onClick to the inherited onCloseRequired.
 */
package sg.vallavio.views.controllers.common;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.utils.StringUtils;

public class RadioactiveAppMessageViewController extends RadioactiveViewController
{
    /**
     * Seconds before the close button appears; postDelayed takes milliseconds, so 3 becomes 3000
     * ms.
     */
    public static final int kNoCloseDurationSeconds = 3;
    
    protected final Button btn_close;
    public final Handler mHandler = new Handler();
    
    public RadioactiveAppMessageViewController(RadioactiveActivity activity, View _controllerView, int res_lbl_title, int res_lbl_message, int res_btn_close, int res_img, Drawable img_drawable, IRadioactiveViewListener _listener, String title, String content)
    {
        super("appmessage", activity, _controllerView, _listener);
    
        ((TextView)findViewById(res_lbl_title)).setText(StringUtils.EmptyIfNull(title));        
        ((TextView)findViewById(res_lbl_message)).setText(StringUtils.EmptyIfNull(content));
        ((ImageView)findViewById(res_img)).setImageDrawable(img_drawable);
        
        btn_close = (Button)findViewById(res_btn_close);
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the panel does not
        // shift when the button appears.
        btn_close.setVisibility(View.INVISIBLE);
        btn_close.setText(mainActivity.themesManager.getText("app_msg_dismissText"));
        setOnClickListener(btn_close);
        
        // The close button only appears after a short delay
        mHandler.postDelayed(
            new Runnable()
            {
                @Override
                public void run()
                {
                    btn_close.setVisibility(View.VISIBLE);
                }
            }
        , 
        kNoCloseDurationSeconds*1000);        
    }
    
    @Override
    public void onClick(View v)
    {
        // Only the close button reacts here; clicks from any other view sent to this listener are
        // ignored.
        if (v == btn_close)
        {
            onCloseRequired();
        }
    }
}
