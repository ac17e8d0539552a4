package sg.vallavio.views.controllers.coupon;

import org.json.JSONObject;

import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.http.HttpUtils;

public class CouponResponse {
    public static final int CR_NO_ERROR = 0;
    public static final int CR_DATA_NOT_FOUND = 404;
    public static final int CR_MAINTENANCE = 101;
    public static final int CR_UNAUTHROIZED_TRANSC_SESSION = 110;
    public static final int CR_UNAUTHROIZED_TRANSC_PASSWORD = 120;

    public static final int CR_INVALID_REQUEST_PAYLOAD = 201;
    public static final int CR_INVALID_RESPONSE = 202;
    public static final int CR_INTERNAL_ERROR = 500;
    public static final int CR_SERVER_BUSY = 501;
    public static final int CR_INVALID_PARAM_API_METHOD = 210;
    public static final int CR_INVALID_PARAM_API_TYPE = 211;
    public static final int CR_INVALID_PARAM_APP = 240;
    public static final int CR_INVALID_PARAM_DEVICE = 250;
    public static final int CR_INVALID_PARAM_CLIENT = 260;
    public static final int CR_INVALID_PARAM_PASSWORD = 270;
    public static final int CR_INVALID_PARAM_TYPE = 280;
    public static final int CR_INVALID_PARAM_COUPON = 230;
    public static final int CR_INVALID_SESSION_TOKEN = 220;

    public static final int CR_EXPIRED_SESSION_TOKEN = 221; // caller refreshes the session and retries
    public static final int CR_INVALID_PIN = 801; // empty pin
    public static final int CR_NOT_AVAILABLE = 800; // limit reached or outside the valid period
    public static final int CR_THRESHOLD_NOT_REACHED = 802; // threshold
    // coupon
    public static final int CR_ALREADY_RESERVED = 700;
    public static final int CR_ALREADY_REDEEMED = 701;
    public static final int CR_MUST_RESERVE_FIRST = 702;

    public static final int CR_REGISTRATION_REQUIRED = 900;
    public static final int CR_INVALID_REGISTRATION_FIELD = 901;

    public static final int UNKNOWN_ERROR = -1;

    protected int errorCode;
    protected JSONObject data;
    protected JSONObject errorContext;
    protected boolean showRegister;

    public CouponResponse(int _errorCode, JSONObject _data, JSONObject _errorContext,
            boolean _showRegister) {
        errorCode = _errorCode;
        data = _data;
        errorContext = _errorContext;
        showRegister = _showRegister;
    }

    public static CouponResponse getResponse(String url) {
        CouponResponse ret = null;

        if (!StringUtils.IsNullOrEmpty(url)) {
            try {
                String strJSON = HttpUtils.GET(url, false).contentToString();

                JSONObject json = new JSONObject(strJSON);
                JSONObject jsonData = json.optJSONObject("data");
                
                // only an empty "user_emailpasswordprovided" hides the registration form
                String strShowRegister = json.optString("user_emailpasswordprovided", null);
                boolean showRegisterFlag = true;
                if(strShowRegister != null && strShowRegister.equals("")){
                    showRegisterFlag = false;
                }
                
                ret = new CouponResponse(json.getInt("error"), jsonData,
                        json.optJSONObject("errorContext"), showRegisterFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(this.errorCode)).append(":")
                .append(errorContext)
                .append(data == null ? "" : "," + data.toString()).toString();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public JSONObject getData() {
        return data;
    }

    public JSONObject getErrorContext() {
        return errorContext;
    }
    
    /**
     * check if the caller want to show the registration form or not
     * @return true if the registration form should be shown
     */
    public boolean getShowRegister(){
        return showRegister;
    }
}
