/*
 * A date registration row built around a DatePicker. createView sets the label and mandatory
 * marker and uses the "coupon_ppup_img_base_1" background family, unlike the "base_2" rows.
 * getValue reads the picker back from the stored view.
 */
package sg.vallavio.views.controllers.coupon.registration;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.GregorianCalendar;

import sg.vallavio.R;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.utils.DateUtils;
import sg.vallavio.views.controllers.coupon.registration.fields.CouponField;

public class DateRegistrationItem extends RegistrationItem {
	public DateRegistrationItem(CouponField _field, View _view) {
		super(_field, _view);
	}

	@Override
	public String getValue() {
		DatePicker dp = (DatePicker) view.findViewById(R.id.registration_date_picker);
		// DatePicker months are zero-based like GregorianCalendar's, so they pass through
		// unchanged; the time of day is midnight in the default time zone.
		Date dt = (new GregorianCalendar(dp.getYear(), dp.getMonth(), dp.getDayOfMonth())).getTime();
		// The picker always holds a date, so this row never returns an empty value, even when the
		// user did not touch it.
		return DateUtils.MakeSQLTime(dt);
	}

	public static View createView(RadioactiveActivity mainActivity, CouponField field, boolean isFirst) {
		View v = LayoutInflater.from(mainActivity).inflate(
				RadioactiveApp.shared.getLayoutIdForName("registration_date"), null);
		((TextView) v.findViewById(R.id.registration_date_label)).setText(field.getLabel());

		ImageView iv = (ImageView) v.findViewById(R.id.registration_img_mandatory);

		// INVISIBLE keeps the marker's space so the row lines up with mandatory rows.
		if (field.isOptional())
			iv.setVisibility(View.INVISIBLE);
		else {
			iv.setImageDrawable(mainActivity.themesManager.getImageDrawable("coupon_ppup_img_mandatory_ico"));
			iv.setVisibility(View.VISIBLE);
		}

		((ImageView)v.findViewById(R.id.registration_bg)).setImageDrawable(mainActivity.themesManager
				.getImageDrawable("coupon_ppup_img_base_1" + (isFirst ? "b" : "a")));
		return v;
	}
}
