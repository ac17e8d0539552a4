package sg.vallavio.obleno;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client for the web view that shows an Obleno ad's HTML: a link tapped in the ad (its
 * click-through) opens outside the small ad panel, in the app that views such links.
 */
public class OblenoViewWebClient extends WebViewClient {
	protected final Context context;
	
	public OblenoViewWebClient(Context context) {
		this.context = context;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			// Nothing views this link, so it loads in the panel
			return false;
		}
	}
}
