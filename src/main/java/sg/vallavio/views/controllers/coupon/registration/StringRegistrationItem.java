package sg.vallavio.views.controllers.coupon.registration;

import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.R;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.coupon.registration.fields.CouponField;

public class StringRegistrationItem extends RegistrationItem {

	public StringRegistrationItem(CouponField _field, View _view) {
		super(_field, _view);
	}

	@Override
	public String getValue() {
		EditText et = (EditText)view.findViewById(R.id.registration_string_txt);
			if("password".equals(field.getId())) {
				String pw = et.getText().toString();

				if(!StringUtils.IsNullOrEmpty(pw))
					return StringUtils.MD5Hash(pw);
			}

		return et.getText().toString();
	}

	public static View createView(RadioactiveActivity mainActivity, CouponField field, boolean isFirst) {
		View v = LayoutInflater.from(mainActivity).inflate(
				RadioactiveApp.shared.getLayoutIdForName("registration_string"), null);
		TextView tv = (TextView)v.
				findViewById(R.id.registration_string_label);
		tv.setText(field.getLabel());
		EditText et = (EditText)v.findViewById(R.id.registration_string_txt);
		et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(field.getMaxLen())});
		if("password".equals(field.getId()))
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		else if("email".equals(field.getId()))
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		ImageView iv = (ImageView)v.findViewById(R.id.registration_img_mandatory);
		if(field.isOptional())
			iv.setVisibility(View.INVISIBLE);
		else {
			iv.setImageDrawable(mainActivity.themesManager.getImageDrawable("coupon_ppup_img_mandatory_ico"));
			iv.setVisibility(View.VISIBLE);
		}
		ImageView bg = (ImageView)v.findViewById(R.id.registration_bg);
		bg.setImageDrawable(mainActivity.themesManager.getImageDrawable("coupon_ppup_img_base_2" + (isFirst ? "b" : "a")));

		return v;
	}
}
