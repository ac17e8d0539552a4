/*
 * Base for screens that have an optional title bar. The constructor finds the bar's views by name,
 * hides the bar when no TitleBar is given, and registers click handling; applyTheme then shows the
 * title image, the text and the buttons according to the TitleBar flags. A click on close calls
 * onCloseRequired and a click on refresh calls onRefresh, which subclasses override. Background
 * images go to img_bg when the layout has one, and to the superclass otherwise.
 */
package sg.vallavio.views.controllers.title;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;

public class TitleViewController extends RadioactiveViewController {
    
    protected boolean isRefreshing = false;
    protected ImageView img_bg = null;
    protected TitleBar title;
    protected ImageButton btn_viewClose = null;
    protected ImageView img_viewTitle = null;
    protected TextView lbl_viewTitle = null;
    protected ImageView img_viewBanner = null;
    /**
     * Null when the layout has no "title_bar"; then the refresh button is null and every other
     * title view stays null.
     */
    public final View view_title_bar;
    protected final ImageButton btn_viewRefresh;

    public TitleViewController(String _controllerId, RadioactiveActivity activity, View _controllerView,
            IRadioactiveViewListener _listener, TitleBar _title) {
        // Java requires a final field such as btn_viewRefresh to be assigned exactly once on every
        // path, so each branch below assigns it, null included.
        super(_controllerId, activity, _controllerView, _listener);

        this.title = _title;
        
        this.img_bg = this.findImageViewByName("view__bg");
        
        this.view_title_bar = this.findViewByName("title_bar");
        if (this.view_title_bar != null) {
            if (this.title != null) {
                this.img_viewTitle = this.findImageViewByName("titlebar__img_title");
                this.lbl_viewTitle = this.findTextViewByName("titlebar__lbl_title");
                this.mainActivity.themesManager.themeTextLabel(this.lbl_viewTitle, "titlebar__lbl_title");
                
                this.btn_viewClose = this.findImageButtonByName("titlebar__btn_close");
                this.btn_viewRefresh = this.findImageButtonByName("titlebar__btn_refresh");
                this.img_viewBanner = this.findImageViewByName("titlebar__img_banner");
            } else {
                // Without a TitleBar the bar is hidden and its child views are never looked up.
                this.btn_viewRefresh = null;
                
                this.view_title_bar.setVisibility(View.GONE);
            }
            
            // In the no-title branch all four arguments are still null here.
            this.setOnClickListener(this.btn_viewClose, this.btn_viewRefresh, this.img_viewTitle, this.lbl_viewTitle);
        } else {
            this.btn_viewRefresh = null;
        }
    }
    
    /**
     * Refresh hook; a refresh click calls it, and here it does nothing.
     */
    protected void onRefresh() {
        // do nothing
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        
        // Compares view identity, so only the exact button instances found in the constructor
        // match.
        if (v == this.btn_viewClose) {
            this.onCloseRequired();
        } else if (v == this.btn_viewRefresh) {
            onRefresh();
        }
    }
    
    @Override
    public void setBackgroundDrawable(Drawable image) {
        // A null image hides the background view instead of clearing its drawable.
        if (this.img_bg != null) {
            if (image != null) {
                this.img_bg.setImageDrawable(image);
                this.img_bg.setVisibility(View.VISIBLE);
            } else {
                this.img_bg.setVisibility(View.GONE);
            }
        } else {
            super.setBackgroundDrawable(image);
        }
    }
    
    @Override
    public void applyTheme() {
        super.applyTheme();
        
        if (this.title != null) {
            // Everything is hidden first and then shown according to the flags, so reapplying
            // after the flags change leaves nothing stale on screen.
            if (this.img_viewTitle != null) {
                this.img_viewTitle.setVisibility(View.GONE);
            }
            if (this.lbl_viewTitle != null) {
                this.lbl_viewTitle.setVisibility(View.GONE);
            }
            
            // A resource image takes precedence over a cached one: with 0x06 only the resource
            // image is used.
            if ((this.title.getDisplayType() & TitleBar.DISPLAY_IMAGE_FROM_RES) == TitleBar.DISPLAY_IMAGE_FROM_RES) {
                if (this.img_viewTitle != null) {
                    this.img_viewTitle.setImageDrawable(this.mainActivity.themesManager.getImageDrawable(this.title
                            .getTitleImageId()));
                    this.img_viewTitle.setVisibility(View.VISIBLE);
                }
            } else if ((this.title.getDisplayType() & TitleBar.DISPLAY_IMAGE_FROM_CACHE) == TitleBar.DISPLAY_IMAGE_FROM_CACHE) {
                if (this.img_viewTitle != null) {
                    final Drawable img = RadioactiveCacheManager.GetFileDrawable(this.title.getTitleImageId(), true);
                    
                    // If the cached file yields no drawable, the title image stays hidden.
                    if (img != null) {
                        this.img_viewTitle.setImageDrawable(img);
                        this.img_viewTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
            
            // Text is checked on its own, so 0x03 shows both the text and the resource image.
            if ((this.title.getDisplayType() & TitleBar.DISPLAY_TEXT) == TitleBar.DISPLAY_TEXT) {
                if (this.lbl_viewTitle != null) {
                    // The label is re-themed on each apply, so a theme change reaches it.
                    this.mainActivity.themesManager.themeTextLabel(this.lbl_viewTitle, "titlebar__lbl_title");
                    
                    this.lbl_viewTitle.setText(this.title.getTitle());
                    this.lbl_viewTitle.setVisibility(View.VISIBLE);
                }
            }
            
            if (this.btn_viewRefresh != null) {
                this.btn_viewRefresh.setVisibility(View.GONE);
            }
            
            if (this.btn_viewClose != null) {
                this.btn_viewClose.setVisibility(View.GONE);
            }
            
            // The banner is shown whenever its view exists and a title is set, whatever the flags
            // say.
            if (this.img_viewBanner != null) {
                this.img_viewBanner.setImageDrawable(this.mainActivity.themesManager.getImageDrawable("titlebar__img_banner"));
                this.img_viewBanner.setVisibility(View.VISIBLE);
            }
            
            // With 0x03 both buttons get their themed images and become visible; with 0x00 both
            // stay hidden.
            if (this.title.getButtonFunction() != TitleBar.BUTTON_FUNC_NONE) {
                if ((this.title.getButtonFunction() & TitleBar.BUTTON_FUNC_REFRESH) == TitleBar.BUTTON_FUNC_REFRESH) {
                    if (this.btn_viewRefresh != null) {
                        this.btn_viewRefresh.setImageDrawable(this.mainActivity.themesManager.getButtonDrawable(this.title.getButtonRefreshImageId()));
                        this.btn_viewRefresh.setVisibility(View.VISIBLE);
                    }
                }
                
                if ((this.title.getButtonFunction() & TitleBar.BUTTON_FUNC_CLOSE) == TitleBar.BUTTON_FUNC_CLOSE) {
                    if (this.btn_viewClose != null) {
                        this.btn_viewClose.setImageDrawable(this.mainActivity.themesManager.getButtonDrawable(this.title.getButtonCloseImageId()));
                        this.btn_viewClose.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
