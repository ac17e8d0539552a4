/*
 * A registration row that offers a field's list values in a Spinner. createView needs the
 * ListCouponField subtype to read getListValues, and it builds a simple string adapter with the
 * platform's spinner layouts. getValue reads the selected entry back from the stored view.
 */
package sg.vallavio.views.controllers.coupon.registration;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import sg.vallavio.R;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.coupon.registration.fields.CouponField;
import sg.vallavio.views.controllers.coupon.registration.fields.ListCouponField;

public class ListRegistrationItem extends RegistrationItem {
	public ListRegistrationItem(CouponField _field, View _view) {
		super(_field, _view);
	}

	@Override
	public String getValue() {
		Spinner s = (Spinner) view.findViewById(R.id.registration_list_spinner);
		// an empty list has no selected item
		Object selected = s.getSelectedItem();
		// EmptyIfNull also turns an item whose toString is null into "", so callers only ever see
		// a string.
		return selected == null ? "" : StringUtils.EmptyIfNull(selected.toString());
	}

	/**
	 * The factory casts the field before calling this, so a mismatched type surfaces there as a
	 * ClassCastException.
	 */
	public static View createView(RadioactiveActivity mainActivity, ListCouponField field, boolean isFirst) {
		View v = LayoutInflater.from(mainActivity).inflate(
				RadioactiveApp.shared.getLayoutIdForName("registration_list"), null);
		((TextView) v.findViewById(R.id.registration_list_label)).setText(field.getLabel());
		ImageView iv = (ImageView) v.findViewById(R.id.registration_img_mandatory);

		// INVISIBLE keeps the marker's space so optional rows stay aligned with mandatory ones.
		if (field.isOptional())
			iv.setVisibility(View.INVISIBLE);
		else {
			iv.setImageDrawable(mainActivity.themesManager.getImageDrawable("coupon_ppup_img_mandatory_ico"));
			iv.setVisibility(View.VISIBLE);
		}

		((ImageView)v.findViewById(R.id.registration_bg)).setImageDrawable(mainActivity.themesManager
				.getImageDrawable("coupon_ppup_img_base_2" + (isFirst ? "b" : "a")));

		Spinner s = (Spinner) v.findViewById(R.id.registration_list_spinner);
		// A Spinner with a non-empty adapter selects the first entry by default, so getValue
		// returns "" only when the list has no values.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity,
				android.R.layout.simple_spinner_item, field.getListValues());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
		return v;
	}
}
