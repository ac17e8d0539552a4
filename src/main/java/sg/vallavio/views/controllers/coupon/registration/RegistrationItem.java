/*
 * Pairs one coupon registration field with the view built for it. Subclasses read the user's
 * current input back from that view as a string in getValue.
 */
package sg.vallavio.views.controllers.coupon.registration;

import android.view.View;

import sg.vallavio.views.controllers.coupon.registration.fields.CouponField;

public abstract class RegistrationItem {
	protected CouponField field;
	protected View view;

	public RegistrationItem(CouponField _field, View _view) {
		this.field = _field;
		this.view = _view;
	}

	public CouponField getCouponField() {
		return this.field;
	}

	public View getView() {
		return this.view;
	}

	public abstract String getValue();
}
