/*
 * A yes/no registration row made of two image buttons that act as a radio pair. createView
 * inflates and themes the row, marks it mandatory unless the field is optional, and chooses the
 * "b" background for the first row and "a" for the others. getValue later finds the same buttons
 * by id in the stored view and turns their selected state into a string.
 */
package sg.vallavio.views.controllers.coupon.registration;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import sg.vallavio.R;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.views.controllers.coupon.registration.fields.CouponField;

public class BooleanRegistrationItem extends RegistrationItem {
	public BooleanRegistrationItem(CouponField _field, View _view) {
		super(_field, _view);
	}

	@Override
	public String getValue() {
		ImageButton btn_yes = (ImageButton) view.findViewById(R.id.registration_boolean_btn_yes);
		ImageButton btn_no = (ImageButton) view.findViewById(R.id.registration_boolean_btn_no);

		// Returns "true" or "false" for the chosen button, and "" while neither has been tapped,
		// which is how the row starts.
		return btn_yes.isSelected() ? "true" : (btn_no.isSelected() ? "false" : "");
	}

	public static View createView(final RadioactiveActivity mainActivity, CouponField field, boolean isFirst) {
		View v = LayoutInflater.from(mainActivity).inflate(
				RadioactiveApp.shared.getLayoutIdForName("registration_boolean"), null);

		TextView tv = (TextView) v.findViewById(R.id.registration_boolean_label);
		tv.setText(field.getLabel());
		// Lets the label itself take focus in touch mode.
		tv.setFocusableInTouchMode(true);

		final ImageButton btn_yes = (ImageButton) v.findViewById(R.id.registration_boolean_btn_yes);
		btn_yes.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_ppup_btn_yes"));
		final ImageButton btn_no = (ImageButton) v.findViewById(R.id.registration_boolean_btn_no);
		btn_no.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_ppup_btn_no"));
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				// Clearing the other button first keeps at most one of the pair selected, so
				// getValue never sees both set.
				btn_no.setSelected(false);
				btn_yes.setSelected(true);
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				btn_yes.setSelected(false);
				btn_no.setSelected(true);
			}
		});

		ImageView iv = (ImageView) v.findViewById(R.id.registration_img_mandatory);

		// INVISIBLE rather than GONE keeps the icon's space, so optional and mandatory rows stay
		// aligned.
		if (field.isOptional())
			iv.setVisibility(View.INVISIBLE);
		else {
			iv.setImageDrawable(mainActivity.themesManager.getImageDrawable("coupon_ppup_img_mandatory_ico"));
			iv.setVisibility(View.VISIBLE);
		}

		((ImageView) v.findViewById(R.id.registration_bg)).setImageDrawable(mainActivity.themesManager
				.getImageDrawable("coupon_ppup_img_base_2" + (isFirst ? "b" : "a")));
		return v;
	}
}
