package sg.vallavio.views.controllers.coupon.registration.fields;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.app.common.RadioactiveApp;

public class CouponField {

	public static final int KIND_PROFILE = 1;
	public static final int KIND_CUSTOM = 2;

	public static final int TYPE_STRING = 1;
	public static final int TYPE_TEXT = 2;
	public static final int TYPE_BOOLEAN = 3;
	public static final int TYPE_DATE = 4;
	public static final int TYPE_LIST = 5;

	protected String id;
	protected String label;
	protected int type;
	protected boolean optional;
	protected int maxlen;
	protected int kind;

	public CouponField(String _id, String _label, int _type, int _maxlen, boolean _optional, int _kind) {
		id = _id;
		label = _label;
		type = _type;
		optional = _optional;
		maxlen = _maxlen;
		kind = _kind;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public boolean isOptional() {
		return optional;
	}

	public int getType() {
		return type;
	}

	public int getMaxLen() {
		return maxlen;
	}

	public int getKind() {
		return kind;
	}

	public static CouponField[] createAllCouponFieldFromJSON(JSONObject parent) {
		CouponField[] couponFields = null;
		try {
			if(parent != null) {
				JSONArray jCouponFields = parent.getJSONArray("registration_required_fields");
				if(jCouponFields.length() == 0) // no field found: the coupon has no field
					return null;
				couponFields = new CouponField[jCouponFields.length()];
				for(int i = 0; i < couponFields.length; i++) {
					couponFields[i] = CouponFieldFactory.getCouponField(jCouponFields.getJSONObject(i));
				}
			}
		} catch(JSONException je) {
			Log.w(RadioactiveApp.LOG_TAG, je.getMessage());
		}

		return couponFields;
	}
}
