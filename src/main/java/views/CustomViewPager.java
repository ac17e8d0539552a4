package views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The main page pager; swiping between pages can be turned off while a detail page is shown.
 */
public class CustomViewPager extends ViewPager {
	private boolean pagingEnabled = true;
	
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}
}
