package sg.vallavio.views.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sg.vallavio.utils.IntentSupport;

public class RadioactiveWebClient {

	public interface Listener {
		void Web__onJSAlert(WebView view, String msg);
		void Web__pageLoading(WebView view, int progress);
		void Web__pageStarted(WebView view, String url);
		void Web__pageError(WebView view, int errorCode);
		void Web__pageLoadFinished(WebView view, String url);
		void Web__onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
		boolean Web__handleUrl(WebView view, String url);
	}
	
	private final ChromeClient				chromeClient	= new ChromeClient(); 
	private final ViewClient				viewClient		= new ViewClient();
	
	protected final Listener	 			listener;
	
	private RadioactiveWebClient(WebView mWebView, Listener _listener) {
		listener 					= _listener;
		mWebView.setWebChromeClient(chromeClient);
        mWebView.setWebViewClient(viewClient);
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
            		switch (event.getAction()) {
            			case MotionEvent.ACTION_DOWN:
            			case MotionEvent.ACTION_UP:
            				if (!v.hasFocus()) {
            					v.requestFocus();
            				}
            				break;
            		}
                 return false;
             }
        });		
	}

	public static void TrackWebViewEvents(WebView mWebView, Listener listener) {
		new RadioactiveWebClient(mWebView, listener);
	}
	
	public class ChromeClient extends WebChromeClient {
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			if (listener != null) {
				listener.Web__onJSAlert(view, message);
			}
			result.confirm();
			return true;
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (listener != null) {
				listener.Web__pageLoading(view, newProgress);
			}
		}
		
	}
	
	public static void prepareWebViewSettings(WebView webview) {
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieSyncManager.getInstance().sync();
		webview.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
           		switch (event.getAction()) {
           			case MotionEvent.ACTION_DOWN:
           			case MotionEvent.ACTION_UP:
           				if (!v.hasFocus()) {
           					v.requestFocus();
           				}
           				break;
           		}
                return false;
            }
        });		
		
		// Settings that may not exist on every platform version are applied via reflection
		Class<?> clazz = webSettings.getClass();
		Method method = null;
		try {
			Class[] par = { Boolean.TYPE };
			method = clazz.getMethod("setFlashPlayerEnabled", par);
			method.invoke(webSettings, true);
		}
		catch (InvocationTargetException e) { e.printStackTrace(); }
		catch (IllegalAccessException e) { e.printStackTrace(); }
		catch (Exception e) { }
		try {
			Class pluginState = Class.forName("android.webkit.WebSettings.PluginState");
			Class[] par = { pluginState };
			Object value = Enum.valueOf(pluginState, "ON");
			method = clazz.getMethod("setPluginState", par);
			method.invoke(webSettings, value);
		}
		catch (InvocationTargetException e) { e.printStackTrace(); }
		catch (IllegalAccessException e) { e.printStackTrace(); }
		catch (Exception e) { }
		try {
			Class[] par = {Boolean.TYPE};
			method = clazz.getMethod("setDomStorageEnabled", par);
			method.invoke(webSettings, true);
		} 
		catch (InvocationTargetException e) { e.printStackTrace(); }
		catch (IllegalAccessException e) { e.printStackTrace(); }
		catch (Exception e) { }
		
	}
	
	public class ViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean bHandled = false;
			if (listener != null) {
				bHandled = listener.Web__handleUrl(view, url);
			}
			if (!bHandled) {
				bHandled = IntentSupport.launchSpecialActivityFromUrl(url, view.getContext());
			}
			return bHandled;
			
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			String mUrl = view.getOriginalUrl();
			if ((mUrl != null) && mUrl.equals(failingUrl)) {
				if (listener != null) {
					listener.Web__pageError(view, errorCode);
				}
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (listener != null) {
				listener.Web__pageStarted(view, url);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if (listener != null) {
				listener.Web__pageLoadFinished(view, url);
			}
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			if (listener != null) {
				listener.Web__onReceivedSslError(view, handler, error);
			}
		}
		
	}
	
}
