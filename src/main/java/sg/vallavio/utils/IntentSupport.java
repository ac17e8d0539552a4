/*
 * Turns URLs and contact details into Android activity launches for dialing, calling, SMS
 * composing, email composing and generic viewing. launchSpecialActivityFromUrl picks a launcher
 * from the URL's scheme or host. Each launcher returns true only when startActivity did not throw
 * ActivityNotFoundException. Phone actions are skipped unless RadioactiveApp.hasPhone is set, and
 * mailto URLs are parsed with MailTo before an ACTION_SEND intent is built.
 */
package sg.vallavio.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.util.Log;

import com.crittercism.app.Crittercism;

import sg.vallavio.app.common.RadioactiveApp;

public final class IntentSupport {
	/**
	 * Tests run in order: "tel:", then "sms:", then "mailto", then any URL containing
	 * "youtube.com"; anything else returns false and no activity is started. For "tel: 555 1234"
	 * the prefix is stripped and the rest trimmed to "555 1234" before dialing. "mailto" is
	 * matched without its colon, which launchEmailActivity adds when it is absent.
	 */
	public static boolean launchSpecialActivityFromUrl(String url, Context c) {
    	return
    		url.startsWith("tel:")
    		? launchDialActivity (url.substring("tel:".length()).trim(), c)
    		:
				url.startsWith("sms:")
				? launchSMSActivity(url.substring("sms:".length()).trim(), c)
				:
					url.startsWith("mailto")
					? launchEmailActivity(url, c)
					:
						url.contains("youtube.com")
						? launchActivityFromUrl(url, c)
						:
							false;
	}

	public static boolean launchActivityFromUrl(String url, Context c) {
		boolean Ok = false;
		try {
			// The URL goes through RadioactiveApp.shared.prepareUrl before parsing; only a missing
			// handler is caught, so other exceptions reach the caller.
			c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RadioactiveApp.shared.prepareUrl (url))));
			Ok = true;
		} catch (ActivityNotFoundException e) {
			if (RadioactiveApp.hasCrittercism) Crittercism.logHandledException(e);
			Log.w(RadioactiveApp.LOG_TAG, e.getMessage());
		}
		return Ok;
	}

	public static boolean launchDialActivity(String phoneNumber, Context c) {
		if (RadioactiveApp.hasPhone) {
			try {
				// ACTION_DIAL opens the dialer with the number filled in; Uri.encode escapes
				// characters such as spaces or '#' so they stay part of the tel: URI.
				c.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", Uri.encode(phoneNumber)))));
				return true;
			} catch (ActivityNotFoundException e) {
				Log.w(RadioactiveApp.LOG_TAG, e.getMessage());
			}
		}
		return false;
	}

	public static boolean launchCallActivity(String phoneNumber, Context c) {
		if (RadioactiveApp.hasPhone) {
			try {
				// ACTION_CALL starts the call at once, unlike the dialer launch above.
				c.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s", Uri.encode(phoneNumber)))));
				return true;
			} catch (ActivityNotFoundException e) {
				Log.w(RadioactiveApp.LOG_TAG, e.getMessage());
			}
		}
		return false;
	}

    public static boolean launchSMSActivity(String _phoneNumber, Context c) {
    	boolean Ok = false;

    	String phoneNumber = _phoneNumber;
    	if (!StringUtils.IsNullOrEmpty(phoneNumber)) {
	    	if (RadioactiveApp.hasPhone) {
	    		// Prepare num.
	    		if (phoneNumber.startsWith("sms:")) {
	    			phoneNumber = phoneNumber.substring("sms:".length()).trim();
	    		}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The number goes in the "address" extra and the messaging MIME type selects the
				// compose screen; no URI is set on this intent.
				intent.putExtra("address", phoneNumber);
				intent.setType("vnd.android-dir/mms-sms");
    			try {
    				c.startActivity(intent);
    				Ok = true;
    			} catch (ActivityNotFoundException e) {
    				Log.w(RadioactiveApp.LOG_TAG, e.getMessage());
    			}
	    	}
    	}
    	return Ok;
    }

    public static boolean launchEmailActivity(String _mailtoUrl, Context c) {
    	String mailtoUrl = _mailtoUrl;
		if (!mailtoUrl.startsWith("mailto:")) mailtoUrl = "mailto:" + _mailtoUrl;
		MailTo mt = MailTo.parse(mailtoUrl);
    	return launchEmailActivity(mt.getTo(), mt.getCc(), mt.getSubject(), mt.getBody(), c);
    }

    public static boolean launchEmailActivity(String to, String cc, String subject, String body, Context c) {
    	boolean Ok = true;
    	try {
    		// The single recipient is wrapped in an array because EXTRA_EMAIL takes a String[].
    		launchEmailActivity(new String[] {to}, cc, subject, body, c);
		} catch (ActivityNotFoundException e) {
			Log.w(RadioactiveApp.LOG_TAG, e.getMessage());
			Ok = false;
		}
    	return Ok;
    }

    public static boolean launchEmailActivity(String[] to, String cc, String subject, String body, Context c) {
    	final Intent emailIntent = new Intent(Intent.ACTION_SEND);
    	// Extras are added only when present, so null fields leave the matching parts of the
    	// message unset.
    	if ((to != null) && (to.length > 0)) emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
    	if (body != null) emailIntent.putExtra(Intent.EXTRA_TEXT, body);
    	if (subject != null) emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    	if (cc != null) emailIntent.putExtra(Intent.EXTRA_CC, cc);
    	// The "message/rfc822" type limits matching handlers to apps that accept email messages.
    	emailIntent.setType("message/rfc822");
    	boolean Ok = false;
    	try {
    		c.startActivity(emailIntent);
        	Ok = true;
    	} catch (ActivityNotFoundException e) {
    		Log.w(RadioactiveApp.LOG_TAG, e.getMessage());
    	}
    	return Ok;
    }
}
