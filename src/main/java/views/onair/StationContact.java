package views.onair;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import net.misalia.XMainActivity;
import net.misalia.XMainViewController;

import sg.vallavio.analytics.Analytics;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.Station;
import sg.vallavio.utils.IntentSupport;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewItem;

/**
 * This class captures the details of a station contact.
 * It encapsulates actions to deal with the contact details of a radio station.
 *
 */
public class StationContact implements ListViewItem
{

	/**
	 * Defines the main activity of the application.
	 */
	private final RadioactiveActivity activity;

	/**
	 * Initialises the station contact view item for the given parent activity.
	 *
	 * @param activity The parent activity.
	 */
	public StationContact(RadioactiveActivity activity) {
		this.activity = activity;
	}

	/**
	 * Creates the station contact view item.
	 *
	 * @return The layout containing the station contact view.
	 */
	@Override
	public View createView() {
		// The layout is inflated with no parent, so the list adapter attaches the view itself.
		View view = LayoutInflater.from(activity).inflate(
				RadioactiveApp.shared.getLayoutIdForName("station_contact"), null);

		StationContactViewHolder viewHolder = new StationContactViewHolder();
		viewHolder.setImageButtonCall(RadioactiveViewController.findImageButtonByName(view, "station_contact__btn_call"));
		viewHolder.setImageButtonEmail(RadioactiveViewController.findImageButtonByName(view, "station_contact__btn_email"));
		// The SMS setter receives the twitter button, and the twitter branch below reads it back
		// through getImageButtonTwitter.
		viewHolder.setImageButtonSMS(RadioactiveViewController.findImageButtonByName(view, "station_contact__btn_twitter"));
		viewHolder.setTextViewCall(RadioactiveViewController.findTextViewByName(view, "station_contact__lbl_call"));
		viewHolder.setTextViewEmail(RadioactiveViewController.findTextViewByName(view, "station_contact__lbl_email"));
		// Every find result goes through a setter that throws on null, so the layout must contain
		// all six named views.
		viewHolder.setTextViewSMS(RadioactiveViewController.findTextViewByName(view, "station_contact__lbl_twitter"));
		setValueToItemViewHolder(viewHolder);
		// The holder is stored as the tag, so convertView can reuse it and isConvertable can
		// recognise the view.
		view.setTag(viewHolder);
		return view;
	}

	/**
	 * Converts the given view item to an item view holder.
	 *
	 * @param view The view item to be converted.
	 */
	@Override
	public void convertView(View view) {
		// Callers must check isConvertable first; otherwise this cast fails.
		StationContactViewHolder viewHolder = (StationContactViewHolder) view.getTag();
		setValueToItemViewHolder(viewHolder);
	}

	@Override
	public boolean isConvertable(View view) {
		return (view.getTag() instanceof StationContactViewHolder);
	}

	/**
	 * Sets the image and text labels to the buttons of the station contact view item.
	 *
	 * @param viewHolder The station contact view holder.
	 */
	private void setValueToItemViewHolder(StationContactViewHolder viewHolder) {
		if (viewHolder.getImageButtonCall() != null) {
			viewHolder.getImageButtonCall().setImageDrawable(activity.themesManager.getButtonDrawable("btn__contact_call"));
			viewHolder.getImageButtonCall().setOnClickListener(new View.OnClickListener() {
				/**
				 * Performs a call to the last played station.
				 * @param clickedView The clicked view.
				 */
				@Override
				public void onClick(View clickedView) {
					// The station is read when the button is tapped, not when the view is bound,
					// so the action follows the last played station. The cast assumes the activity
					// is an XMainActivity.
					String stationId = ((XMainActivity)StationContact.this.activity).readFromSharedPrefs("last.played.station.id");
					// With no stored station id or no matching station, the tap does nothing.
					if (!StringUtils.IsNullOrEmpty(stationId)) {
						Station currentStation = RadioactivePrefs.shared().getStationOrDefault(stationId);
						if (currentStation != null){
							doCallStation(currentStation, StationContact.this.activity);
						}
					}
				}
			});
		}

		if (viewHolder.getImageButtonEmail() != null) {
			viewHolder.getImageButtonEmail().setImageDrawable(activity.themesManager.getButtonDrawable("btn__contact_mail"));
			viewHolder.getImageButtonEmail().setOnClickListener(new View.OnClickListener() {
				/**
				 * Performs a email to the last played station.
				 * @param clickedView The clicked view.
				 */
				@Override
				public void onClick(View clickedView) {
					String stationId = ((XMainActivity)StationContact.this.activity).readFromSharedPrefs("last.played.station.id");
					if (!StringUtils.IsNullOrEmpty(stationId)) {
						Station currentStation = RadioactivePrefs.shared().getStationOrDefault(stationId);
						if (currentStation != null){
							doEmail(currentStation, StationContact.this.activity);
						}
					}
				}
			});
		}



		// This button opens the twitter chat page inside the app rather than starting an SMS.
		if (viewHolder.getImageButtonTwitter() != null) {
			viewHolder.getImageButtonTwitter().setImageDrawable(activity.themesManager.getButtonDrawable("sharing__btn_twitter"));
			viewHolder.getImageButtonTwitter().setOnClickListener(new View.OnClickListener() {
				/**
				 * Navigates to the twitter chat page.
				 * @param clickedView The clicked view.
				 */
				@Override
				public void onClick(View clickedView) {
					((XMainViewController) (StationContact.this.activity.view_main)).doNavigation(((XMainViewController) (StationContact.this.activity.view_main)).APP_PAGE_CHAT_TWITTER);
				}
			});
		}

		if (viewHolder.getTextViewCall() != null) {
			// Label text comes from the theme and is restyled on every bind, so a reused row
			// follows theme changes.
			viewHolder.getTextViewCall().setText(activity.themesManager.getText("lbl_contact_call"));
			activity.themesManager.themeTextLabel(viewHolder.getTextViewCall(), "lbl_common_text_white");
		}

		if (viewHolder.getTextViewEmail() != null) {
			viewHolder.getTextViewEmail().setText(activity.themesManager.getText("lbl_contact_email"));
			activity.themesManager.themeTextLabel(viewHolder.getTextViewEmail(), "lbl_common_text_white");
		}


		if (viewHolder.getTextViewSMS() != null) {
			viewHolder.getTextViewSMS().setText(activity.themesManager.getText("lbl_contact_twitter"));
			activity.themesManager.themeTextLabel(viewHolder.getTextViewSMS(), "lbl_common_text_white");
		}
	}

	/**
	 * Performs a phone call to the given station.
	 *
	 * @param station The station which we want to call.
	 * @param mainActivity The main activity of the Radioactive application.
	 */
	public static void doCallStation(Station station, RadioactiveActivity mainActivity) {
		//Add Analytics Station Contact
		Analytics.ReportStationContact(station.id, "call");
		// The address dialog is shown only when the dialer cannot be launched. The analytics event
		// is reported before the attempt, so failed attempts are counted too.
		if (!IntentSupport.launchDialActivity(station.tel, mainActivity)) {
			// Show address dialog
			ShowAddressDialog("Call", station.tel, mainActivity);
		}
	}

	/**
	 * Composes an sms to the given station.
	 *
	 * @param station The station which we want to send a sms to.
	 * @param mainActivity The main activity of the Radioactive application.
	 */
	public static void doSMSStation(Station station, RadioactiveActivity mainActivity) {
		//Add Analytics Station Contact
		Analytics.ReportStationContact(station.id, "sms");
		// Same fallback as calling: if no SMS app can be launched, the number is shown in a dialog
		// instead.
		if (!IntentSupport.launchSMSActivity(station.sms, mainActivity)) {
			// Show address dialog
			ShowAddressDialog("SMS", station.sms, mainActivity);
		}
	}

	/**
	 * Composes an email to the given station.
	 *
	 * @param station The station which we want to send a email to.
	 * @param mainActivity The main activity of the Radioactive application.
	 */
	public static void doEmail(Station station, RadioactiveActivity mainActivity) {
		//Add Analytics Station Contact
		Analytics.ReportStationContact(station.id, "email");
		// If no email client can be launched, the address is shown in a dialog.
		if (!IntentSupport.launchEmailActivity(station.email, mainActivity)) {
			// Show address dialog
			ShowAddressDialog("Email", station.email, mainActivity);
		}
	}

	/**
	 * Generates an Alert dialog box when the action could not be launched.
	 *
	 * @param type The type of the dialog box. Eg. email, sms, etc.
	 * @param address The station's address.
	 * @param c The main activity of the Radioactive application.
	 */
	public static void ShowAddressDialog(String type, String address, RadioactiveActivity c) {
		// Initialize default station
		Station station = RadioactivePrefs.shared().getStationOrDefault(null);

		AlertDialog dialogBox = new AlertDialog.Builder(c).create();
		String text = c.themesManager.getText("Stations__contactDlg_title");
		// The title uses the default station, not the station passed to the caller. With no
		// station, the placeholder becomes empty.
		dialogBox.setTitle(text.replace("{STATION}", station == null ? "" : station.name));

		text = c.themesManager.getText("Stations__contactDlg_msg");
		// In the message, a missing station becomes the word "us" instead of a station name.
		text = text.replace("{STATION}", station == null ? "us" : station.name);
		text = text.replace("{TYPE}", type);
		// String.replace throws on a null address, so the station's contact field must be set.
		text = text.replace("{ADDRESS}", address);
		dialogBox.setMessage(text);
		// The OK button only closes the dialog; the listener does nothing else.
		dialogBox.setButton(c.themesManager.getText("common_btn_ok"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				//just kill the dialog
			}
		});
		dialogBox.show();
	}
}
