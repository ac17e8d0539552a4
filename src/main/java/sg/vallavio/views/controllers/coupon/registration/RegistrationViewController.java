package sg.vallavio.views.controllers.coupon.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.net.URLEncoder;
import java.util.ArrayList;

import sg.vallavio.R;
import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.utils.Base64Coder;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.common.LoadingViewController;
import sg.vallavio.views.controllers.coupon.Coupon;
import sg.vallavio.views.controllers.coupon.CouponManager;
import sg.vallavio.views.controllers.coupon.CouponResponse;
import sg.vallavio.views.controllers.coupon.registration.fields.CouponField;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;

public class RegistrationViewController extends TitleViewController {

	public static interface IRegistrationListener {
		public void onRegistrationCompleted(Coupon coupon);
		public void onRegistrationCanceled(Coupon coupon);
	}

	protected ArrayList<RegistrationItem> registrationItems = new ArrayList<RegistrationItem>();

	protected LoadingViewController	view_loading = null;
	protected ViewGroup				view_content = null;

	protected ProgressDialog progressDlg = null;
	
	protected IRegistrationListener registrationListener = null;

	protected final ImageButton		btn_submit;

	protected Coupon coupon;

	protected CouponManager	couponMgr;

	private class SendInformationTask extends AsyncTask<Void, Void, CouponResponse> {

		@Override
		protected CouponResponse doInBackground(Void... params) {
			String fullUrl = new StringBuilder(String.valueOf(couponMgr.getApiUrl())).append(mainActivity.themesManager.getText("coupon_register_url")).toString();
			
			CouponResponse response;
			String fields = "";
			String value;
			for(RegistrationItem item : registrationItems) {
				value = item.getValue();
				// a missing mandatory value aborts with error code 230
				if(coupon.registration_required && !item.field.isOptional() && StringUtils.IsEmpty(value))
					return new CouponResponse(230, null, null, false);
				if(!StringUtils.IsEmpty(value)) {
					if("password".equals(item.getCouponField().getId()))
						fields += "&password=" + StringUtils.URLEncode(Base64Coder.encodeString(value));
					else if("email".equals(item.getCouponField().getId()))
						fields += "&email=" + StringUtils.URLEncode(value);
					else if("gender".equals(item.getCouponField().getId()))
						fields += "&f_gender=" + ("0".equals(value) ? 1 : 2);
					else fields += "&f_" + item.getCouponField().getId() + "=" + URLEncoder.encode(value);
				}
			}

			response = CouponResponse.getResponse(coupon.prepareAPIUrl(fullUrl).replace("+FIELDS",
					fields));
			return response;
		}

		@Override
		protected void onPostExecute(CouponResponse response) {
			if(progressDlg != null)
				progressDlg.dismiss();
			if(response == null) {
				showDialog(mainActivity.themesManager.getText("coupon_error"));
			} else if(response.getErrorCode() == 0) {
				if(response.getData() != null)
					coupon.update(response.getData().optJSONObject("coupon"));
				if(registrationListener != null)
					registrationListener.onRegistrationCompleted(coupon);
				
			} else {
				showDialog(mainActivity.themesManager.getText("coupon_error_"
						+ response.getErrorCode() + "." + coupon.type));
			}
		}

	}

	public RegistrationViewController(RadioactiveActivity activity,
			View _controllerView,
			IRadioactiveViewListener _listener,
			TitleBar _title,
			Coupon _coupon,
			CouponManager _couponMgr) {
		super("couponregistration", activity, _controllerView, _listener, _title);

		coupon = _coupon;
		couponMgr = _couponMgr;

		btn_viewClose = (ImageButton)findViewById(R.id.coupon_registration_btn_cancel);
		btn_submit = (ImageButton)findViewById(R.id.coupon_registration_btn_submit);
		img_bg = (ImageView)findViewById(R.id.coupon_registration_bg);

		LayoutInflater inflater = LayoutInflater.from(mainActivity);
		view_loading = new LoadingViewController(
				mainActivity,
				inflater.inflate(RadioactiveApp.shared.getLayoutIdForName("common_loading"),
						(ViewGroup)findViewByName("coupons__loading")),
				this, true);
		view_content = (ViewGroup)findViewById(R.id.coupon_registration_content_layout);
		initFields(_coupon.registration_required_fields);

		setOnClickListener(btn_submit,
				btn_viewClose);
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		btn_viewClose.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_ppup_btn_cancel"));
		btn_submit.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_ppup_btn_submit"));
		img_bg.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_ppup_information_img_bg"));
	}
	
	public void initFields(CouponField[] _couponFields) {
		view_content.removeAllViews();
		registrationItems.clear();
		if(_couponFields != null) {
			CouponField field;
			RegistrationItem item;
			for(int i = 0; i < _couponFields.length; i++) {
				field = _couponFields[i];
				item = RegistrationItemFactory.getRegistrationItem(mainActivity, field, i);
				if(item == null)
					continue;
				registrationItems.add(item);
				view_content.addView(item.getView());
			}
		}
		if(view_loading != null) {
			view_loading.deflate();
			view_loading = null;
		}
	}

	@Override
	public void onClick(View v) {
		if(v == btn_submit) {
			progressDlg = new ProgressDialog(mainActivity);
			progressDlg.setMessage(mainActivity.themesManager.getText("coupon_inProgress"));
			progressDlg.show();
			new SendInformationTask().execute();
		}
		else if(v == btn_viewClose && registrationListener != null)
			registrationListener.onRegistrationCanceled(coupon);
	}

	public void setRegistrationListener(IRegistrationListener _registrationListener) {
		registrationListener = _registrationListener;
	}

	protected void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(mainActivity.themesManager.getText("common_btn_ok"),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
