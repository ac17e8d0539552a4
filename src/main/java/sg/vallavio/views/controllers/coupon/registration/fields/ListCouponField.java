package sg.vallavio.views.controllers.coupon.registration.fields;

public class ListCouponField extends CouponField {

	protected String[] values;

	public ListCouponField(String _id, String _label, int _type,
			int _maxlen, boolean _optional, int _kind, String[] _values) {
		super(_id, _label, _type, _maxlen, _optional, _kind);
		values = _values;
	}

	public String[] getListValues() {
		return values;
	}
}
