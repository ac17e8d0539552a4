/*
 * A popup where the user enters a PIN to redeem one coupon. Submit shows a progress dialog and
 * runs PerformRedeemTask. The task calls redeemAndUpdate off the UI thread and turns the returned
 * code into a themed, non-cancelable message dialog. Cancel, and the OK of most result dialogs,
 * report onRedeemCanceled to the listener set through setRedeemListener, which lets the host close
 * the popup. With no listener set, nothing is reported.
 */
package sg.vallavio.views.controllers.coupon.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import sg.vallavio.R;
import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.views.controllers.coupon.Coupon;
import sg.vallavio.views.controllers.coupon.CouponManager;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class RedeemViewController extends TitleViewController {
	protected Drawable background_image = null;
	protected Coupon coupon;
	protected CouponManager couponMgr;

	protected final ImageButton btn_submit;
	protected final EditText edit_pin;

	/**
	 * Shown on submit and dismissed in PerformRedeemTask.onPostExecute.
	 */
	protected ProgressDialog progressDlg = new ProgressDialog(mainActivity);

	public interface IRedeemListener extends IRadioactiveViewListener {
		public void onRedeemCompleted(Coupon _coupon);

		public void onRedeemCanceled(Coupon _coupon);
	}

	protected IRedeemListener redeemListener = null;

	public RedeemViewController(RadioactiveActivity activity, View _controllerView,
			IRadioactiveViewListener _listener, TitleBar _title, Coupon _coupon, CouponManager _couponMgr) {
		super("couponredeem", activity, _controllerView, _listener, _title);
		coupon = _coupon;
		couponMgr = _couponMgr;

		this.btn_viewClose = (ImageButton) findViewById(R.id.coupon_registration_btn_cancel);
		this.btn_submit = (ImageButton) findViewById(R.id.coupon_registration_btn_submit);
		this.edit_pin = (EditText) findViewById(R.id.coupon_registration_edit_password);

		// Asks for the soft keyboard each time the PIN field gains focus, so the user can type
		// without tapping again.
		this.edit_pin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager mgr = (InputMethodManager) mainActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(edit_pin, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
		this.img_bg = (ImageView) findViewById(R.id.coupon_registration_bg);
		this.setOnClickListener(this.btn_submit, this.btn_viewClose);
	}

	@Override
	public void applyTheme() {
		super.applyTheme();

		this.img_bg.setImageDrawable(mainActivity.themesManager
				.getImageDrawable("coupon_ppup_confirmation_img_bg"));
		this.btn_viewClose.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_ppup_btn_cancel"));
		this.btn_submit.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_ppup_btn_submit"));
	}

	@Override
	public void onClick(View v) {
		if (v == this.btn_submit) {
			progressDlg.setMessage(mainActivity.themesManager.getText("coupon_inProgress"));
			progressDlg.show();
			String pin = this.edit_pin.getText().toString();
			(new PerformRedeemTask()).execute(pin);
		}
		else if (v == this.btn_viewClose) {
			if (redeemListener != null)
				redeemListener.onRedeemCanceled(coupon);
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so OK is the only way out. toClose decides whether OK also
	 * reports onRedeemCanceled to the listener.
	 */
	public void showDialog(String message, final boolean toClose) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(mainActivity.themesManager.getText("common_btn_ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if(toClose && redeemListener != null)
							redeemListener.onRedeemCanceled(coupon);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void setRedeemListener(IRedeemListener _redeemListener) {
		this.redeemListener = _redeemListener;
	}

	private class PerformRedeemTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// Returns -1 without calling the service when no coupon was given.
			return coupon == null ? -1 : coupon.redeemAndUpdate(params[0]);
		}

		@Override
		protected void onPostExecute(Integer errorCode) {
			if (progressDlg.isShowing()) {
				progressDlg.dismiss();
			}
			Log.d(RadioactiveApp.LOG_TAG, " Redeem CouponResponse: " + errorCode + " for coupon:" + coupon.id);
			// Code 0 shows "coupon_redeemed.<type>" and closes. Code 801 shows its error text and
			// keeps the popup open. Any other code shows its error text and closes; for example,
			// code 802 on a type 1 coupon reads "coupon_error_802.1".
			if (errorCode == 0) {
				showDialog(mainActivity.themesManager.getText("coupon_redeemed." + coupon.type), true);		
			} else if(errorCode == 801) {
				showDialog(mainActivity.themesManager.getText("coupon_error_" + errorCode + "."
						+ coupon.type), false);
			} else {
				showDialog(mainActivity.themesManager.getText("coupon_error_" + errorCode + "."
						+ coupon.type), true);
			}
		}
	}
}
