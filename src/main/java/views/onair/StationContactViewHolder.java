package views.onair;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * This class represents the communication method allowing
 * the users to connect with the currently playing station.
 *
 */
public class StationContactViewHolder {

	/**
	 * The button holding the text to make a call to the station number.
	 */
	private ImageButton btn_call;

	/**
	 * The button holding the text to email the station.
	 */
	private ImageButton btn_email;

	/**
	 * The button holding the text to post to the station twitter.
	 */
	private ImageButton btn_sms;

	/**
	 * The text contained within the call button.
	 */
	private TextView lbl_call;

	/**
	 * The text contained within the email button.
	 */
	private TextView lbl_email;

	/**
	 * The text contained within the twitter button.
	 */
	private TextView lbl_sms;


	public ImageButton getImageButtonCall() {
		return btn_call;
	}

	/**
	 * Sets the image button of the call method.
	 */
	public void setImageButtonCall(ImageButton view) {
		// Each setter rejects null, so once set, a getter never returns null. The null checks in
		// StationContact only matter for fields whose setter was never called.
		if (view == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		btn_call = view;
		btn_call.setSelected(true);
		btn_call.setVisibility(View.VISIBLE);
	}

	public ImageButton getImageButtonEmail() {
		return btn_email;
	}

	/**
	 * Sets the image button of the email method.
	 */
	public void setImageButtonEmail(ImageButton view) {
		if (view == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		btn_email = view;
		btn_email.setSelected(true);
		btn_email.setVisibility(View.VISIBLE);
	}

	/**
	 * The getter name says twitter but the field is btn_sms; setImageButtonSMS fills it.
	 */
	public ImageButton getImageButtonTwitter() {
		return btn_sms;
	}

	/**
	 * Sets the image button of the SMS method.
	 */
	public void setImageButtonSMS(ImageButton view) {
		if (view == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		btn_sms = view;
		btn_sms.setSelected(true);
		btn_sms.setVisibility(View.VISIBLE);
	}

	public TextView getTextViewCall() {
		return lbl_call;
	}

	/**
	 * Sets the text associated with the call button.
	 */
	public void setTextViewCall(TextView view) {
		if (view == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		lbl_call = view;
		lbl_call.setSelected(true);
		lbl_call.setVisibility(View.VISIBLE);
	}

	public TextView getTextViewEmail() {
		return lbl_email;
	}

	/**
	 * Sets the text label of the email method.
	 */
	public void setTextViewEmail(TextView view) {
		if (view == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		lbl_email = view;
		lbl_email.setSelected(true);
		lbl_email.setVisibility(View.VISIBLE);
	}

	public TextView getTextViewSMS() {
		return lbl_sms;
	}

	/**
	 * Sets the text label of the twitter method.
	 */
	public void setTextViewSMS(TextView view) {
		if (view == null) {
			throw new IllegalArgumentException("cannot pass null params to view holder");
		}
		lbl_sms = view;
		lbl_sms.setSelected(true);
		lbl_sms.setVisibility(View.VISIBLE);
	}
}
