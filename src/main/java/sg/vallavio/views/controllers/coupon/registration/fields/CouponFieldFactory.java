package sg.vallavio.views.controllers.coupon.registration.fields;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.app.common.RadioactiveApp;

public class CouponFieldFactory {

	private CouponFieldFactory() {

	}

	public static CouponField getCouponField(JSONObject parent) {
		if(parent == null)
			return null;
		try {
			int type;
			String strType = parent.getString("type");
			if("string".equals(strType))
				type = CouponField.TYPE_STRING;
			else if("text".equals(strType))
				type = CouponField.TYPE_TEXT;
			else if("bool".equals(strType))
				type = CouponField.TYPE_BOOLEAN;
			else if("date".equals(strType))
				type = CouponField.TYPE_DATE;
			else if("list".equals(strType))
				type = CouponField.TYPE_LIST;
			else return null;

			int kind;
			String strKind = parent.getString("kind");
			if("profile".equals(strKind))
				kind = CouponField.KIND_PROFILE;
			else if("custom".equals(strKind))
				kind = CouponField.KIND_CUSTOM;
			else return null;

			switch(type) {
			case CouponField.TYPE_STRING:
			case CouponField.TYPE_TEXT:
			case CouponField.TYPE_BOOLEAN:
			case CouponField.TYPE_DATE:
				return new CouponField(parent.getString("id"),
						parent.getString("label"), type, parent.getInt("maxlen"), parent.getBoolean("optional"), kind);

			case CouponField.TYPE_LIST:
				JSONArray jValues = parent.getJSONArray("values");
				if(jValues.length() == 0)
					return null;
				String[] values = new String[jValues.length()];
				for(int i = 0; i < jValues.length(); i++) {
					values[i] = jValues.getString(i);
				}
				return new ListCouponField(parent.getString("id"),
						parent.getString("label"), type, parent.getInt("maxlen"), parent.getBoolean("optional"), kind, values);

			default :
				return null;
			}
		} catch(JSONException je) {
			Log.w(RadioactiveApp.LOG_TAG, je.getMessage());
		}
		return null;
	}
}
