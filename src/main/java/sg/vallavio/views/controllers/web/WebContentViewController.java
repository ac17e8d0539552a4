package sg.vallavio.views.controllers.web;

import android.view.LayoutInflater;
import android.widget.Toast;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class WebContentViewController extends TitleViewController {
	
	public final String 		websiteUrl;
	
	protected WebViewController view_item = null;
	
	public WebContentViewController(RadioactiveActivity activity, IRadioactiveViewListener _listener, TitleBar _title, String _websiteUrl, String userAgentString) {
		super("web", activity, LayoutInflater.from(activity).inflate(RadioactiveApp.shared.getLayoutIdForName("web_content"), null), _listener, _title);
		
		websiteUrl = _websiteUrl;

		view_item = new WebViewController(activity, findViewByName("view_item"), this, websiteUrl, userAgentString);
		img_bg = findImageViewByName("web__img_bg");
		setOnClickListener(btn_viewClose, btn_viewRefresh);
		activity.service.registerListener(this);
	}
	
	public WebContentViewController(RadioactiveActivity activity, IRadioactiveViewListener _listener, TitleBar _title, String _websiteUrl) {
		this(activity, _listener, _title, _websiteUrl, null);
	}
	
	public void stopLoading() {
		if (view_item != null) {
			view_item.stopLoading();
		}
	}
	
	public void reload() {
		if (view_item != null) {
			view_item.reload();
		}
	}
		
	@Override
	public boolean onClose() {
		if (bDeflateOnClose) {
			view_item.destroy();
			view_item = null;
		}
		return super.onClose();
	}
	
	@Override
	public boolean onBackButtonPressed() {
		return view_item.onBackButtonPressed();
	}
	
	@Override
	protected void onRefresh() {
		super.onRefresh();
		if (!isRefreshing) {
			Toast.makeText(mainActivity, "Refreshing", Toast.LENGTH_SHORT).show();
			view_item.reload();
		}
	}
	
}
