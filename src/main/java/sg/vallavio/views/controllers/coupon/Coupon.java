package sg.vallavio.views.controllers.coupon;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.R;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.utils.Base64Coder;
import sg.vallavio.utils.DateUtils;
import sg.vallavio.utils.ResourceFile;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.JSONUtils;
import sg.vallavio.views.controllers.coupon.registration.fields.CouponField;

public class Coupon {
    /** use for getNextAction */
    public static final int ACTION_NONE     = 0;
    /** use for getNextAction */    
    public static final int ACTION_REGISTER = 1;
    /** use for getNextAction */
    public static final int ACTION_RESERVE  = 2;
    /** use for getNextAction */    
    public static final int ACTION_REDEEM   = 4;
    
    public static final int COUPON_STATUS_OPEN             = 1;
    public static final int COUPON_STATUS_FULLY_RESERVED   = 2;
    public static final int COUPON_STATUS_FULLY_REDEEMED   = 3;
    
    public static final int TYPE_COUPON = 1;
    public static final int TYPE_CONTEST = 2;
    public static final int TYPE_SURVEY = 3;


    public static final String FASTEST_FINGER_JSON = "fastest_fingers";
    public static final String FIRST_COME_FIRST_FIRST_JSON = "first_come_first_served";
    public static final String OPEN_BAR_JSON = "openbar";

    public static final int MODE_FASTEST_FINGER = 1;
    public static final int MODE_FIRST_COME_FIRST_SERVE = 2;
    public static final int MODE_OPENBAR = 3;
    
    public static final int USER_STATUS_NEW                = 1;
    public static final int USER_STATUS_RESERVED           = 2;
    public static final int USER_STATUS_REDEEMED           = 3;
    
    public static final String RECORDSTORE_KEY = "coupon_registered";
    
    
    
    /* ----------------- class definition and supporters --------------------- */
    /**
     * Interface that define the object who listen to update event
     */
    public static interface ICouponListener {
        public void couponUpdated(Coupon coupon);
    }
    
    /** 
     * class instance factory method
     *  @return Coupon instance if sucess or null (e.g: if exception occur in parse json)
     */
    public static Coupon createCouponFromJSON(JSONObject jsonData, CouponManager _couponMgr, ICouponListener listener) {
        if(jsonData == null) return null;
        Coupon ret = null;
        
        try {
            String tmpStr = "";
            // redemption mode
            int redemption_mode = MODE_FASTEST_FINGER; // default = 1
            tmpStr = JSONUtils.getNullableString(jsonData, "redemption_mode");
            if(FASTEST_FINGER_JSON.equals(tmpStr)){
                redemption_mode = MODE_FASTEST_FINGER;
            }else if(FIRST_COME_FIRST_FIRST_JSON.equals(tmpStr)){
                redemption_mode = MODE_FIRST_COME_FIRST_SERVE;
            }else if(OPEN_BAR_JSON.equals(tmpStr)){
                redemption_mode = MODE_OPENBAR;
            }
            else return null;
            
            // registration
            boolean registration_required = jsonData.optBoolean("registration_required");
            CouponField[] registration_required_fields = null;
            if(registration_required == true)
                registration_required_fields = CouponField.createAllCouponFieldFromJSON(jsonData);
            // start and end
            Date start = null;
            Date end = null;
            tmpStr = JSONUtils.getNullableString(jsonData, "start");
            start = DateUtils.ParseSQLTime(tmpStr);
            tmpStr = JSONUtils.optNullableString(jsonData, "end");
            if(!StringUtils.IsNullOrEmpty(tmpStr)) end = DateUtils.ParseSQLTime(tmpStr);
            // userState
            int userStatus = 0; // invalid
            tmpStr = JSONUtils.optNullableString(jsonData, "user");
            if(StringUtils.IsNullOrEmpty(tmpStr)) userStatus = USER_STATUS_NEW;
            else if(tmpStr.equals("reserved")) userStatus = USER_STATUS_RESERVED;
            else if(tmpStr.equals("redeemed")) userStatus = USER_STATUS_REDEEMED;
            else return null; // invalid userState
            // couponStatus;
            int couponStatus = 0; // invalid
            tmpStr = JSONUtils.optNullableString(jsonData, "status");
            if(tmpStr.equals("open")) couponStatus=COUPON_STATUS_OPEN;
            else if(tmpStr.equals("fully_reserved")) couponStatus=COUPON_STATUS_FULLY_RESERVED;
            else if(tmpStr.equals("fully_redeemed")) couponStatus=COUPON_STATUS_FULLY_REDEEMED;
            else return null; // invalid couponStatus
            
            
            
            ret = new Coupon(JSONUtils.getNullableString(jsonData, "id"), 
                                JSONUtils.getNullableString(jsonData, "title"), 
                                JSONUtils.getNullableString(jsonData, "description"), 
                                JSONUtils.getNullableString(jsonData, "banner_url"), 
                                JSONUtils.getNullableString(jsonData, "thumbnail_url"), 
                                redemption_mode,
                                registration_required,
                                registration_required_fields,
                                JSONUtils.getNullableString(jsonData, "tos_url"),
                                start, end,
                                jsonData.getInt("activation_threshold"),
                                jsonData.getInt("initial_units"),
                                jsonData.getInt("max_reserved_units"),
                                jsonData.getInt("reserved_units"),
                                jsonData.getInt("consumed_units"),
                                jsonData.getBoolean("reserved_means_confirmed"),
                                JSONUtils.optNullableString(jsonData, "confirmation_pin"), // confirmation_pin
                                userStatus,
                                couponStatus,
                                JSONUtils.optNullableString(jsonData, "reservation_message"),
                                jsonData.getInt("type"),
                                jsonData.optJSONObject("extras"),
                                _couponMgr,
                                new Date(),
                                listener);

        }catch (Exception e) {
            e.printStackTrace();
        } 
        
        return ret;
    }
    
    /**
     * construct list of Coupon instances from JSON
     */
    public static Coupon[] createAllCouponFromJSON(JSONObject jsonData, CouponManager _couponMgr, ICouponListener listener) {
        if(jsonData == null) return null;
        Coupon[] ret = new Coupon[0];;
        
        try {
            JSONArray jsonArrayCoupons = jsonData.getJSONArray("coupons");
            ret = new Coupon[jsonArrayCoupons.length()];
            
            for(int i=0; i<ret.length; i++)
                ret[i] = Coupon.createCouponFromJSON(jsonArrayCoupons.getJSONObject(i), _couponMgr, listener);
            
        }catch (JSONException e) {
            e.printStackTrace();
        }
        
        return ret;
    }
    
    /* ----------------------------- instance variable ----------------------------------- */
    /** coupon id */
    public String id;
    /** coupon title */
    public String title;
    /** coupon description */
    public String description;
    /** url of banner */
    private String banner_url;
    /** url of thumbnail */
    private String thumbnail_url;
    
    /** the redemption_mode */
    public int redemption_mode;
    /** the coupon require registration (for both reservation and redemption) */
    public boolean registration_required;
    /** registration fields (for both reservation and redemption) */
    public CouponField[] registration_required_fields;
    /** url to the terms of service */
    public String tos_url;
    /** the month, date and year of registration start time */
    public Date start;
    /** the month, date and year of registration end time */
    public Date end;
    /** number of coupons required for activation of instant coupon */
    public int activation_threshold;
    /** number of unredeemed coupons to be made available for redemption */
    public int initial_units;
    /** amount of coupons that can be reserved from before redemption */
    public int max_reserved_units;
    /** amount of coupons that has currently been reserved but not redeemed */
    public int reserved_units;
    /** amount of coupons that has been redeemed */
    public int consumed_units;
    /** whether a reserved coupon means user can directly redeem the coupon without an additional step */
    public boolean reserved_means_confirmed;
    /** pin number for confirmation */
    public String confirmation_pin;
    /** status of the user in relation to this coupon */
    public int userStatus;
    /** current status of the coupon */
    public int couponStatus;
    /** the reservation message */
    public String reservation_message;
    /** type of the coupon or contest */
    public int type; 
    /** extra data (JSON format) */
    public JSONObject extra;
    /** the couponmgr has it */
    private CouponManager couponMgr;
    /** last date it got updated */
    public Date lastUpdateTime;
    /** listener who want to know if we have been update */
    private ICouponListener listener;
    
    /** 
     * constructor<br>
     * will be init all var 
     */
    public Coupon(String _id, String _title, String _description, String _banner_url, String _thumbnail_url, 
            int _redemption_mode,
            boolean _registration_required, CouponField[] _registration_required_fields, String _tos_url,
            Date _start, Date _end, int _activation_threshold, int _initial_units, int _max_reserved_units, int _reserved_units,
            int _consumed_units, boolean _reserved_means_confirmed, String _confirmation_pin,
            int _userStatus, int _couponStatus, String _reservation_message, int _type,JSONObject _extra, CouponManager _manager, Date _lastUpdateTime, ICouponListener _listener) {
        this.id = _id;
        this.title = _title;
        this.description = _description;
        this.banner_url        = _banner_url;
        this.thumbnail_url       = _thumbnail_url;
        this.redemption_mode         = _redemption_mode;
        this.registration_required = _registration_required;
        this.registration_required_fields = _registration_required_fields;
        this.tos_url = _tos_url;
        this.start = _start;
        this.end = _end;
        this.activation_threshold = _activation_threshold;
        this.initial_units = _initial_units;
        this.max_reserved_units = _max_reserved_units;
        this.reserved_units = _reserved_units;
        this.consumed_units = _consumed_units;
        this.reserved_means_confirmed = _reserved_means_confirmed;
        this.confirmation_pin = _confirmation_pin;
        this.userStatus = _userStatus;
        this.couponStatus = _couponStatus;
        this.reservation_message = _reservation_message;
        this.type = _type;
        this.extra = _extra;    
        this.couponMgr = _manager;
        this.lastUpdateTime = _lastUpdateTime;
        this.listener = _listener;
    } 
    
    /**
     * copy from newest coupon
     * note that we don't change id, reservation_message, couponMgr, type & listener
     */
    public void update(JSONObject json) {

        if(json != null) {
            
            Coupon _c = createCouponFromJSON(json, couponMgr, listener);
            if(_c == null) return;
            this.title = _c.title;
            this.description = _c.description;
            if(this.banner_url == null ? _c.banner_url != null : this.banner_url.equals(_c.banner_url) == false){
                this.banner_url = _c.banner_url;
                ResourceFile tmp = new ResourceFile(this.banner_url, true);
                tmp.delete();
            }
            if(this.thumbnail_url == null ? _c.thumbnail_url != null : this.thumbnail_url.equals(_c.thumbnail_url) == false){
                this.thumbnail_url = _c.thumbnail_url;
                ResourceFile tmp = new ResourceFile(this.thumbnail_url, true);
                tmp.delete();
            }
            this.redemption_mode = _c.redemption_mode;
            this.registration_required = _c.registration_required;
            this.registration_required_fields = _c.registration_required_fields;
            this.tos_url = _c.tos_url;
            this.start = _c.start;
            this.end = _c.end;
            this.activation_threshold = _c.activation_threshold;
            this.initial_units = _c.initial_units;
            this.max_reserved_units = _c.max_reserved_units;
            this.reserved_units = _c.reserved_units;
            this.consumed_units = _c.consumed_units;
            this.reserved_means_confirmed = _c.reserved_means_confirmed;
            this.confirmation_pin = _c.confirmation_pin;
            this.userStatus = _c.userStatus;
            this.couponStatus = _c.couponStatus;
            this.extra = _c.extra;
            this.lastUpdateTime = new Date();
            
            triggerListener();
        }
    }

    /*****************************************************/
    // Helper
    /*****************************************************/
    /** fills in the API version, session token and coupon id placeholders of the url */
    public String prepareAPIUrl(String url) {
        return url.replace("API", couponMgr.API_VERSION)
                .replace("SESSION_TOKEN", couponMgr.getSessionId())
                .replace("COUPON_ID", id);
    }

    /*****************************************************/
    // Coupon
    /*****************************************************/
    public CouponResponse reserve() {

        CouponResponse res;

        if (userStatus != USER_STATUS_NEW) {
            res = new CouponResponse(CouponResponse.CR_ALREADY_RESERVED, null, null, false);
        }else if ((max_reserved_units > 0 && reserved_units >= max_reserved_units) || isValid() == false) { // Only if >0 enforce the limit
                                            // due to fact of 0 == no-limit
            res = new CouponResponse(CouponResponse.CR_NOT_AVAILABLE, null, null, false);
        } else {
            String url = new StringBuilder(String.valueOf(couponMgr.getApiUrl())).append(
                    RadioactiveApp.shared.getString(R.string.coupon_reservation_url)).toString();
            url = prepareAPIUrl(url);
            res = CouponResponse.getResponse(url);
            
        }
        return res;
    }

    public int reserveAndUpdate() {
        return reserveAndUpdate(false);
    }

    private int reserveAndUpdate(boolean _isSync) {
        CouponResponse res = reserve();
        if (res == null) {
            return -1;
        } else {
            if (res.getErrorCode() == CouponResponse.CR_NO_ERROR) {
                update(res.getData().optJSONObject("coupon"));
            } else if (res.getErrorCode() == CouponResponse.CR_EXPIRED_SESSION_TOKEN && _isSync == false) {
                // refresh the session, then retry once
                couponMgr.getCouponListData(this.type);
                return reserveAndUpdate(true);
            }
        }

        return res.getErrorCode();
    }
    
    public CouponResponse redeem(String confirmationCode) {
        CouponResponse res;
       
        if(StringUtils.IsNullOrEmpty(confirmationCode)) res = new CouponResponse(CouponResponse.CR_INVALID_PIN, null, null, false);
        else if (userStatus == USER_STATUS_RESERVED || (userStatus == USER_STATUS_NEW && reserved_means_confirmed == true) ) {
            if( (initial_units > 0 && consumed_units >= initial_units) || this.isValid()==false )
                res = new CouponResponse(CouponResponse.CR_NOT_AVAILABLE, null, null, false); // because we enforced limit
            else {
                String url = new StringBuilder(String.valueOf(couponMgr.getApiUrl())).append(
                        RadioactiveApp.shared.getString(R.string.coupon_redemption_url)).toString();
                url = prepareAPIUrl(url);
                url = url.replace("CONFIRMATION_PIN", confirmationCode);
                res = CouponResponse.getResponse(url);
            }
        } else {
            res = new CouponResponse(CouponResponse.CR_ALREADY_REDEEMED, null, null, false);
        }
        
        return res;
    }
    
    public int redeemAndUpdate(String confirm_pin) {
        return redeemAndUpdate(confirm_pin, false);
    }
    
    private int redeemAndUpdate(String confirm_pin, boolean _isSync) {
        CouponResponse res = redeem(confirm_pin);
        if (res == null) {
            return -1;
        } else {
            if (res.getErrorCode() == CouponResponse.CR_NO_ERROR) {
                update(res.getData().optJSONObject("coupon"));
            } else if (res.getErrorCode() == CouponResponse.CR_EXPIRED_SESSION_TOKEN && _isSync == false) {
                // refresh the session, then retry once
                couponMgr.getCouponListData(this.type);
                return redeemAndUpdate(confirm_pin, true);
            }
        }

        return res.getErrorCode();
    }

    public int register(String[] fieldValue) {
        return register(fieldValue, false);
    }
    
    public int register(String[] fieldValue, boolean _isSync) {
        if(registration_required_fields == null) return 0; // no registration required, proceed

        StringBuffer url = new StringBuffer(couponMgr.getApiUrl());
        url.append("/users/register.php?api=").append(couponMgr.API_VERSION)
            .append("&sess=").append(StringUtils.URLEncode(couponMgr.getSessionId()));
        
        
        for(int i=0; i<registration_required_fields.length; i++){
            if("password".equals(registration_required_fields[i].getId()))
                url.append("&password=").append(StringUtils.URLEncode(Base64Coder.encodeString(fieldValue[i])));
            else if("email".equals(registration_required_fields[i].getId())){
                url.append("&email=").append(StringUtils.URLEncode(fieldValue[i]));
            }else if("gender".equals(registration_required_fields[i].getId())){
                url.append("&f_gender=").append(("0".equals(fieldValue[i]))?1:2);
            }else{
                url.append("&f_").append(registration_required_fields[i].getId()).append("=")
                   .append(StringUtils.URLEncode(fieldValue[i]));
            }   
        }            
        
        CouponResponse res = CouponResponse.getResponse(url.toString());
        if(res == null) return -1;
        else{
            if(res.errorCode == CouponResponse.CR_NO_ERROR){
                update(res.data.optJSONObject("coupon"));    
                triggerListener();
            }else if (res.getErrorCode() == CouponResponse.CR_EXPIRED_SESSION_TOKEN && _isSync == false) {
                triggerListener();
                return register(fieldValue, true);
            }
            return res.errorCode;
        }
    }
    
    /**
     * valid mean the current time is in between of the registration start & end time
     */
    private boolean isValid(){
        Calendar gregTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar timeStart = Calendar.getInstance();
        timeStart.setTime(this.start);
        if(timeStart.after(gregTime) ) return false; // unable ifStartTime greater today
        
        if(this.end != null){
            Calendar timeEnd = Calendar.getInstance();
            timeEnd.setTime(this.end);
            if(timeEnd.before(gregTime) ) return false; // unable ifEndTime lesser than today
        }
        
        
        return true;
    }

    private void triggerListener(){
        if(listener != null)
            listener.couponUpdated(this);
    }
    
    public String getUrl_thumbnail(){
        return thumbnail_url;
    }
    @Deprecated
    public void setUrl_thumbnail_size(String thumbik_dimension){        
    }
    
    public String getUrl_Banner(){
        return banner_url;
    }
    @Deprecated
    public void setUrl_banner_size(String thumbik_dimension){        
    }
    
    public int getNextAction(){
        int ret = ACTION_NONE;
        if(this.userStatus == USER_STATUS_NEW){
            if(this.registration_required == true && this.registration_required_fields != null && this.registration_required_fields.length > 0){
                ret = ACTION_REGISTER;
            }else{
                ret = (this.reserved_means_confirmed == true)? ACTION_REDEEM : ACTION_RESERVE;
            }
        }else if(this.userStatus == USER_STATUS_RESERVED){
            if(this.registration_required == true && this.registration_required_fields != null && this.registration_required_fields.length > 0){
                ret = ACTION_REGISTER;
            }else{
                ret = ACTION_REDEEM;
            }
        }
        
        return ret;
    }


}
