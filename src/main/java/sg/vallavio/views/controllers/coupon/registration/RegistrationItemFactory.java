/*
 * Maps a field's numeric type to the matching RegistrationItem subclass and builds its view,
 * passing the first-row flag only for position 0. An unknown type gives null. A type-5 field that
 * is not a ListCouponField throws ClassCastException, which is caught and also returns null, so
 * callers must handle a null item.
 */
package sg.vallavio.views.controllers.coupon.registration;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.views.controllers.coupon.registration.fields.CouponField;
import sg.vallavio.views.controllers.coupon.registration.fields.ListCouponField;

public class RegistrationItemFactory {
	/**
	 * The constructor is private because the class only offers a static method.
	 */
	private RegistrationItemFactory() {

	}

	public static RegistrationItem getRegistrationItem(RadioactiveActivity _activity, CouponField _field, int position) {
		try {
			RegistrationItem item = null;
			// field types: 1 string, 2 text, 3 boolean, 4 date, 5 list
			switch (_field.getType()) {
			case 1: {
				item = new StringRegistrationItem(_field, StringRegistrationItem.createView(_activity, _field, position==0?true:false));
			}
				break;
			case 2: {
				item = new TextRegistrationItem(_field, TextRegistrationItem.createView(_activity, _field, position==0?true:false));
			}
				break;
			case 3: {
				item = new BooleanRegistrationItem(_field, BooleanRegistrationItem.createView(_activity, _field, position==0?true:false));
			}
				break;
			case 4: {
				item = new DateRegistrationItem(_field, DateRegistrationItem.createView(_activity, _field, position==0?true:false));
			}
				break;
			case 5: {
				item = new ListRegistrationItem(_field, ListRegistrationItem.createView(_activity,
						(ListCouponField) _field, position==0?true:false));
			}
				break;
			// Unknown type codes fall through to the final return with item still null.
			default:
				break;
			}
			return item;
		}
		catch (ClassCastException e) {
			e.printStackTrace();
			return null;
		}
	}
}
