package sg.vallavio.views.controllers.web;

import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import java.lang.reflect.Method;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.common.LoadingViewController;
import sg.vallavio.views.web.RadioactiveWebClient;

public class WebViewController extends RadioactiveViewController implements RadioactiveWebClient.Listener {

	public static final String kUserAgent_iPhone 	= "Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3";
	public static final String kUserAgent_Android 	= "Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17";
	
	public final WebView		view_web;
	public LoadingViewController 	view_loading 	= null;	

	public WebViewController(RadioactiveActivity activity, View _controllerView, IRadioactiveViewListener _listener, String startUrl, String userAgentString) {
		super("web", activity, _controllerView, _listener);
		view_web = (WebView)findViewByName("common_view_web");
		view_web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		{
			View m_loadingView = findViewByName("common_view_loading");
			int loading_layout_id = RadioactiveApp.shared.getLayoutIdForName("common_loading");
			if ((m_loadingView != null) && (m_loadingView instanceof ViewGroup) && (loading_layout_id != 0)) {
				LayoutInflater inflater = LayoutInflater.from(mainActivity);
				view_loading = new LoadingViewController(mainActivity,
					inflater.inflate(loading_layout_id, (ViewGroup)m_loadingView),
					this,
					true
				);
				view_loading.setVisibility(View.VISIBLE);
				view_web.setVisibility(View.GONE);
			}
			else {
				view_loading = null;
				view_web.setVisibility(View.VISIBLE);
			}
		}
		RadioactiveWebClient.prepareWebViewSettings(view_web);
		RadioactiveWebClient.TrackWebViewEvents(view_web, this);
		if (!StringUtils.IsNullOrEmpty(userAgentString)) {
			view_web.getSettings().setUserAgentString(userAgentString);
		}
		if (!StringUtils.IsNullOrEmpty(startUrl)) {
			view_web.loadUrl(RadioactiveApp.shared.prepareUrl(startUrl));
		}
		
		RadioactiveWebClient.prepareWebViewSettings(view_web);
	}
    
    public WebViewController(RadioactiveActivity activity, View _controllerView, IRadioactiveViewListener _listener, String startUrl) {
    	this(activity, _controllerView, _listener, startUrl, null);
    }
	
	public void loadData(String data, String mimeType, String encoding) {
		view_web.loadData(data, mimeType, encoding);
	}
	
	public void loadDataWithBaseUrl(String data, String mimeType, String encoding, String baseUrl) {
		view_web.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, "");
	}
	
	public void reload() {
		view_web.reload();
	}

	protected void destroy() {
		if (view_web != null) {
			view_web.clearView();
			view_web.clearCache(true);
			try {
				final Method freeMemoryMethod = WebView.class.getMethod("freeMemory");
				if (freeMemoryMethod != null) {
					freeMemoryMethod.invoke(view_web);
				}
			}
			catch (Exception e) { }
		}
	}

	public void stopLoading() {
		Web__pageLoading(view_web, 100);
	}

	@Override
	public void Web__onJSAlert(WebView view, String message) {
		super.showToast(message);
	}
	
	@Override
	public void Web__pageLoading(WebView view, int progress) {
		if (view_loading != null) {
			view_loading.onProgressUpdated(progress);
			if (progress >= 100) {
				view_web.setVisibility(View.VISIBLE);
				view_loading.deflate();
				view_loading = null;
				view_web.refreshDrawableState();
			}
		}
	}

	@Override
	public void Web__pageStarted(WebView view, String url) {
		
	}
	
	@Override
	public void Web__pageError(WebView view, int errorCode) {
		if (view_loading != null) {
			view_loading.onErrorLoading(getParameterizedString(mainActivity.themesManager.getText("web_loadingError"), errorCode+""));
		}
	}
	@Override
	public void Web__pageLoadFinished(WebView view, String url) {
		
	}
	
	@Override
	public void Web__onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		
	}
	
	@Override
	public boolean onBackButtonPressed() {
		boolean result;
		if (view_web.canGoBack()) {
			view_web.goBack();
			result = true;
		}
		else {
			result = super.onBackButtonPressed();
		}
		return result;
	}
	
	@Override
	public boolean Web__handleUrl(WebView view, String url) {
		if (url.contains("youtube") ||
			(
				url.contains("3gp") && RadioactiveAudioStatus.shared.bPlaybackStarted
			)) {
			mainActivity.service.doStopPlayback();
		}
		return false;
	}
	
}
