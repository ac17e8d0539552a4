/*
 * Builds the contact screen for one station. The constructor looks up each contact button and its
 * caption by resource name, fills the captions from the matching station fields, and hides any
 * found button whose field is null or empty. applyTheme then sets drawables on the station image,
 * the background and the buttons. onClick hands each button to a static helper that other code can
 * also call with any station and activity. The dial, SMS and email helpers fall back to
 * ShowAddressDialog when launching an app returns false; the URL helpers have no fallback.
 */
package sg.vallavio.views.controllers.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.analytics.Analytics;
import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.audio.Station;
import sg.vallavio.utils.IntentSupport;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class ContactViewController extends TitleViewController {

	protected final ImageView img_station;
	/**
	 * All these view fields are final, so every path through the constructor must assign each of
	 * them exactly once. That is why each else branch writes null explicitly; a new branch that
	 * skips one will not compile.
	 */
	protected final ImageButton btn_call, btn_sms, btn_website, btn_email, btn_facebook, btn_twitter; 
	protected final TextView lbl_callDesc, lbl_smsDesc, lbl_websiteDesc, lbl_emailDesc, lbl_facebookDesc, lbl_twitterDesc, lbl_stationName, lbl_stationDesc; 
	/**
	 * Read by the constructor, applyTheme and every click helper. Its contact fields decide which
	 * buttons may ever be visible.
	 */
	protected final Station station;
	
	public ContactViewController(RadioactiveActivity activity, View _controllerView, IRadioactiveViewListener _listener, TitleBar _title, Station _station) {
		super("contact", activity, _controllerView, _listener, _title);
		this.station = _station;
		
		// With no shared app instance, no views are looked up and every button, caption and the
		// station image stay null. applyTheme and onClick then skip them through their null
		// checks.
		if (RadioactiveApp.shared != null) {
			this.img_bg = this.findImageViewByName("contact__bg", "contact__img_bg");
			this.img_station = this.findImageViewByName("contact__img_station");
			this.btn_call = this.findImageButtonByName("btn_contact_call");
			// This block is repeated for every contact channel. A missing button leaves its
			// caption null. An empty field hides the button. A present field with a missing
			// caption view keeps the button visible with no caption.
			if (btn_call != null) {
				if (StringUtils.IsNullOrEmpty(station.tel) == false) {
					this.lbl_callDesc = this.findTextViewByName("lbl_contact_call_desc");
					if (lbl_callDesc != null) {
						this.mainActivity.themesManager.themeTextLabel(lbl_callDesc, "lbl_contact_call_desc");
						lbl_callDesc.setText(station.tel);
						// Marquee text in a TextView only scrolls while the view is selected, so
						// selecting it starts the scroll for labels whose layout uses marquee
						// ellipsizing.
						if (lbl_callDesc.getEllipsize() == TextUtils.TruncateAt.MARQUEE) lbl_callDesc.setSelected( true );
					}
				} else {
					// Hiding the button here is not enough on its own; applyTheme checks the same
					// field again so a later theme pass cannot show it.
					btn_call.setVisibility(View.GONE);
					this.lbl_callDesc = null;
				}
			} else this.lbl_callDesc = null;
			
			this.btn_sms = this.findImageButtonByName("btn_contact_sms");
			if (btn_sms != null) {
				if (StringUtils.IsNullOrEmpty(station.sms) == false) {
					this.lbl_smsDesc = this.findTextViewByName("lbl_contact_sms_desc");
					if (lbl_smsDesc != null) {
						this.mainActivity.themesManager.themeTextLabel(lbl_smsDesc, "lbl_contact_sms_desc");
						lbl_smsDesc.setText(station.sms);
						if (lbl_smsDesc.getEllipsize() == TextUtils.TruncateAt.MARQUEE) lbl_smsDesc.setSelected( true );
					}
				} else {
					btn_sms.setVisibility(View.GONE);
					this.lbl_smsDesc = null;
				}

			} else this.lbl_smsDesc = null;
			
			this.btn_website = this.findImageButtonByName("btn_contact_website");
			if (btn_website != null) {
				if (StringUtils.IsNullOrEmpty(station.websiteUrl) == false) {
					this.lbl_websiteDesc = this.findTextViewByName("lbl_contact_website_desc");
					if (lbl_websiteDesc != null) {
						this.mainActivity.themesManager.themeTextLabel(lbl_websiteDesc, "lbl_contact_website_desc");
						lbl_websiteDesc.setText(station.websiteUrl);
						if (lbl_websiteDesc.getEllipsize() == TextUtils.TruncateAt.MARQUEE) lbl_websiteDesc.setSelected( true );
					}
				} else {
					btn_website.setVisibility(View.GONE);
					this.lbl_websiteDesc = null;
				}
			} else this.lbl_websiteDesc = null;
			
			this.btn_email = this.findImageButtonByName("btn_contact_email");
			if (btn_email != null) {
				if (StringUtils.IsNullOrEmpty(station.email) == false) {
					this.lbl_emailDesc = this.findTextViewByName("lbl_contact_email_desc");
					if (lbl_emailDesc != null) {
						this.mainActivity.themesManager.themeTextLabel(lbl_emailDesc, "lbl_contact_email_desc");
						lbl_emailDesc.setText(station.email);
						if (lbl_emailDesc.getEllipsize() == TextUtils.TruncateAt.MARQUEE) lbl_emailDesc.setSelected( true );
					}
				} else {
					btn_email.setVisibility(View.GONE);
					this.lbl_emailDesc = null;
				}
			} else this.lbl_emailDesc = null;
			
			this.btn_facebook = this.findImageButtonByName("btn_contact_facebook");
			if (btn_facebook != null) {
				if (StringUtils.IsNullOrEmpty(station.facebookUrl) == false) {
					this.lbl_facebookDesc = this.findTextViewByName("lbl_contact_facebook_desc");
					if (lbl_facebookDesc != null) {
						this.mainActivity.themesManager.themeTextLabel(lbl_facebookDesc, "lbl_contact_facebook_desc");
						lbl_facebookDesc.setText(station.facebookUrl);
						if (lbl_facebookDesc.getEllipsize() == TextUtils.TruncateAt.MARQUEE) lbl_facebookDesc.setSelected( true );
					}
				} else {
					btn_facebook.setVisibility(View.GONE);
					this.lbl_facebookDesc = null;
				}
			} else this.lbl_facebookDesc = null;
			
			this.btn_twitter = this.findImageButtonByName("btn_contact_twitter");
			if (btn_twitter != null) {
				if (StringUtils.IsNullOrEmpty(station.twitterUrl) == false) {
					this.lbl_twitterDesc = this.findTextViewByName("lbl_contact_twitter_desc");
					if (lbl_twitterDesc != null) {
						this.mainActivity.themesManager.themeTextLabel(lbl_twitterDesc, "lbl_contact_twitter_desc");
						lbl_twitterDesc.setText(station.twitterUrl);
						if (lbl_twitterDesc.getEllipsize() == TextUtils.TruncateAt.MARQUEE) lbl_twitterDesc.setSelected( true );
					}
				} else {
					btn_twitter.setVisibility(View.GONE);
					this.lbl_twitterDesc = null;
				}
			} else this.lbl_twitterDesc = null;
			
			// Unlike the contact captions, these two labels have no button gating them. When the
			// field is empty, the label is never looked up and keeps whatever the layout gave it.
			if (StringUtils.IsNullOrEmpty(station.name) == false) {
				this.lbl_stationName = this.findTextViewByName("lbl_contact_station_name");
				if (lbl_stationName != null) {
					this.mainActivity.themesManager.themeTextLabel(lbl_stationName, "lbl_contact_station_name");
					lbl_stationName.setText(station.name);
					if (lbl_stationName.getEllipsize() == TextUtils.TruncateAt.MARQUEE) lbl_stationName.setSelected( true );
				}
			} else this.lbl_stationName = null;
			
			if (StringUtils.IsNullOrEmpty(station.description) == false) {
				this.lbl_stationDesc = this.findTextViewByName("lbl_contact_station_desc");
				if (lbl_stationDesc != null) {
					this.mainActivity.themesManager.themeTextLabel(lbl_stationDesc, "lbl_contact_station_desc");
					lbl_stationDesc.setText(station.description);
					if (lbl_stationDesc.getEllipsize() == TextUtils.TruncateAt.MARQUEE) lbl_stationDesc.setSelected( true );
				}
			} else this.lbl_stationDesc = null;
			
			// Every button is registered, including ones hidden above. onClick matches the clicked
			// view by identity, so the order of arguments here does not matter.
			this.setOnClickListener(this.btn_call, this.btn_website, this.btn_sms, this.btn_email, this.btn_facebook, this.btn_twitter);
		} else {
			this.img_station = null;
			this.btn_call = this.btn_sms = this.btn_email = this.btn_website = this.btn_facebook = this.btn_twitter = null;
			this.lbl_callDesc = this.lbl_smsDesc = this.lbl_websiteDesc = this.lbl_emailDesc = this.lbl_facebookDesc = this.lbl_twitterDesc = this.lbl_stationName = this.lbl_stationDesc = null;
		}
	}


	@Override
	public void applyTheme() {
		super.applyTheme();
		
		if (this.img_station != null) {
			// The station-specific image is tried first. The generic "contact__station" image is
			// only used when the theme has none for this station id. If neither exists, the image
			// view is hidden rather than left showing a stale drawable.
			Drawable img = this.mainActivity.themesManager.getImageDrawable(RadioactiveApp.getStationImageResFromStationId(station.id, "contact__station"));
			if (img == null) img = this.mainActivity.themesManager.getImageDrawable("contact__station");
			if (img != null) {
				this.img_station.setImageDrawable(img);
				this.img_station.setVisibility(View.VISIBLE);
			} else this.img_station.setVisibility(View.GONE);
		}
		
		if (this.img_bg != null) {
			final Drawable img = this.mainActivity.themesManager.getImageDrawable("contact__bg");
			if (img != null) {
				this.img_bg.setImageDrawable(img);
				this.img_bg.setVisibility(View.VISIBLE);
			} else this.img_bg.setVisibility(View.GONE);
		}
		
		if (this.btn_sms != null) {
			Drawable img = this.mainActivity.themesManager.getButtonDrawable("contact__btn_sms");
			// Both conditions must hold. If the theme lacks the drawable, or the station has no
			// SMS value, the button is hidden. This keeps the constructor's empty-field hiding in
			// force across theme changes. The same rule holds for each button below.
			if (img != null && !StringUtils.IsNullOrEmpty(station.sms)) {
				this.btn_sms.setImageDrawable(img);
				this.btn_sms.setVisibility(View.VISIBLE);
			} else this.btn_sms.setVisibility(View.GONE);
		}
		
		if (this.btn_call != null) {
			Drawable img = this.mainActivity.themesManager.getButtonDrawable("contact__btn_call");
			if (img != null && !StringUtils.IsNullOrEmpty(station.tel)) {
				this.btn_call.setImageDrawable(img);
				this.btn_call.setVisibility(View.VISIBLE);
			} else this.btn_call.setVisibility(View.GONE);
		}
		
		if (this.btn_website != null) {
			Drawable img = this.mainActivity.themesManager.getButtonDrawable("contact__btn_website");
			if (img != null && !StringUtils.IsNullOrEmpty(station.websiteUrl)) {
				this.btn_website.setImageDrawable(img);
				this.btn_website.setVisibility(View.VISIBLE);
			} else this.btn_website.setVisibility(View.GONE);
		}
		
		if (this.btn_facebook != null) {
			Drawable img = this.mainActivity.themesManager.getButtonDrawable("contact__btn_facebook");
			if (img != null && !StringUtils.IsNullOrEmpty(station.facebookUrl)) {
				this.btn_facebook.setImageDrawable(img);
				this.btn_facebook.setVisibility(View.VISIBLE);
			} else this.btn_facebook.setVisibility(View.GONE);
		}
		if (this.btn_twitter != null) {
			Drawable img = this.mainActivity.themesManager.getButtonDrawable("contact__btn_twitter");
			if (img != null && !StringUtils.IsNullOrEmpty(station.twitterUrl)) {
				this.btn_twitter.setImageDrawable(img);
				this.btn_twitter.setVisibility(View.VISIBLE);
			} else this.btn_twitter.setVisibility(View.GONE);
		}
		if (this.btn_email != null) {
			Drawable img = this.mainActivity.themesManager.getButtonDrawable("contact__btn_email");
			if (img != null && !StringUtils.IsNullOrEmpty(station.email)) {
				this.btn_email.setImageDrawable(img);
				this.btn_email.setVisibility(View.VISIBLE);
			} else this.btn_email.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The base handler runs first for every click, so clicks on views the base class owns
		// still reach it. The chain below then matches only this screen's buttons. Null fields
		// never equal a real clicked view.
		super.onClick(v);
		if (v == this.btn_call) {
			this.doCallStation();
		} else if (v == this.btn_website) {
			this.doShowWebsite();
		} else if (v == this.btn_email) {
			this.doEmail();
		} else if (v == this.btn_sms) {
			this.doSMSStation();
		} else if (v == this.btn_twitter) {
			this.doShowTwitter();
		} else if (v == this.btn_facebook) {
			this.doShowFacebook();
		}
	}
	
	/**
	 * These private wrappers pass this screen's station and activity to the public static helpers
	 * of the same name, so the behaviour stays in one place.
	 */
	private void doCallStation() {
		ContactViewController.doCallStation(this.station, this.mainActivity);
	}

	private void doSMSStation() {
		ContactViewController.doSMSStation(this.station, this.mainActivity);
	}
	
	private void doShowWebsite() {
		ContactViewController.doShowWebsite(this.station, this.mainActivity);
	}
	private void doShowFacebook() {
		ContactViewController.doShowFacebook(this.station, this.mainActivity);
	}
	
	private void doShowTwitter() {
		ContactViewController.doShowTwitter(this.station, this.mainActivity);
	}
	
	private void doEmail() {
		ContactViewController.doEmail(this.station, this.mainActivity);
	}
	
	
	
	
	
	/**
	 * The contact is reported to analytics before the dial attempt, so it is counted even when no
	 * app can handle it.
	 */
	public static void doCallStation(final Station station, final RadioactiveActivity mainActivity ) {
		Analytics.ReportStationContact(station.id, "call");
		// When the dial launch reports false, the user still gets the number, shown in a dialog
		// with the type label "Call".
		if ( IntentSupport.launchDialActivity(station.tel, mainActivity) ==false ) {
			ShowAddressDialog("Call", station.tel, mainActivity);
		}
	}

	public static void doSMSStation(final Station station, final RadioactiveActivity mainActivity ) {
		Analytics.ReportStationContact(station.id, "sms");
		if ( IntentSupport.launchSMSActivity(station.sms, mainActivity) == false ) {
			ShowAddressDialog("SMS", station.sms, mainActivity);
		}
	}

	/**
	 * The URL actions report a view-opened event with a fixed name instead of a per-station
	 * contact event. They ignore the launch result, so nothing is shown to the user if no browser
	 * or app handles the URL.
	 */
	public static void doShowWebsite(final Station station, final RadioactiveActivity mainActivity ) {
		Analytics.ReportViewOpened("station.web");
		IntentSupport.launchActivityFromUrl(station.websiteUrl, mainActivity);
	}
	
	public static void doShowFacebook(final Station station, final RadioactiveActivity mainActivity ) {
		Analytics.ReportViewOpened("station.fb");
		IntentSupport.launchActivityFromUrl(station.facebookUrl, mainActivity);
	}
	
	public static void doShowTwitter(final Station station, final RadioactiveActivity mainActivity ) {
		Analytics.ReportViewOpened("station.twitter");
		IntentSupport.launchActivityFromUrl(station.twitterUrl, mainActivity);
	}
	
	public static void doEmail(final Station station, final RadioactiveActivity mainActivity ) {
		Analytics.ReportStationContact(station.id, "email");
		// Same fallback as dial and SMS: a false launch shows the email address in the dialog with
		// type "Email".
		if ( IntentSupport.launchEmailActivity(station.email, mainActivity) == false ) {
			ShowAddressDialog("Email", station.email, mainActivity);
		}
	}
	
	// Shown when no app on the device can handle the contact action
	public static void ShowAddressDialog(final String type, final String address, final RadioactiveActivity c) {
		// The station named in the dialog comes from saved preferences, not from the station whose
		// address is passed in. Both title and message handle a null result.
		final Station defaultStation = RadioactivePrefs.shared().getStationOrDefault(null);
		
		final AlertDialog alertDialog = new AlertDialog.Builder(c).create();
		String title = c.themesManager.getText("Stations__contactDlg_title");
		// With no stored station, the placeholder becomes an empty string, so a title text
		// "Contact {STATION}" shows as "Contact ".
		alertDialog.setTitle(title.replace("{STATION}", (defaultStation==null) ? "" : defaultStation.name));

		String msg = c.themesManager.getText("Stations__contactDlg_msg");
		// The message uses "us" instead of an empty name when there is no stored station. For
		// example, "Please {TYPE} {STATION} at {ADDRESS}" with type "SMS" and address "12345"
		// becomes "Please SMS us at 12345". Each replace call swaps every occurrence of its
		// placeholder.
		msg = msg.replace("{STATION}", (defaultStation==null) ? "us" : defaultStation.name);
		msg = msg.replace("{TYPE}", type);
		msg = msg.replace("{ADDRESS}", address);
		alertDialog.setMessage(msg);
		
		// The listener does nothing. Pressing OK only closes the dialog through AlertDialog's
		// default button handling.
		alertDialog.setButton(c.themesManager.getText("common_btn_ok"), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {} });
		// The icon is fetched through the shared app instance, so this method needs
		// RadioactiveApp.shared to be set when it is called, even from other screens.
		alertDialog.setIcon(RadioactiveApp.shared.getDrawableForName("common__icon"));
		alertDialog.show();
	}
}
