package sg.vallavio.views.controllers.coupon;

import android.os.Handler;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.config.CouponsPrefsItem;

/**
 * for getting list of coupon and promo, available type
 */

public class CouponManager implements Coupon.ICouponListener {
    public interface ICouponsListener {
        public void couponsUpdated(Coupon[] _coupons, int type_of_coupons);

        public void couponUpdated(Coupon _coupon);
    }

    /** always set to 1.0.0 */
    public static final String API_VERSION = "1.0.0";
    protected String url;
    protected String appName;
    protected String clientName;
    /** common session for all coupons */
    protected String curSessionId;
    /**
     * The customer support URL passed in as a string for Coupon Support.
     */
    protected String supportUrl = null;
    /**
     * available coupons & contests type e.g: 1=coupons, 2=contests
     */
    protected final HashSet<Integer> availableTypes = new HashSet<Integer>();

    protected HashMap<Integer, Coupon[]> allCoupons = new HashMap<Integer, Coupon[]>();

    public static final String kPrefsCouponsViewed = "coupons.viewed";
    /*
     * used to store coupons.viewed
     */
    protected HashSet<String> viewedCoupons = new HashSet<String>();

    protected static Handler mHandler;

    protected final Map<ICouponsListener, Boolean> listeners = Collections.synchronizedMap(new WeakHashMap<ICouponsListener, Boolean>());

    public boolean showRegister = true;

    public CouponManager(CouponsPrefsItem prefs) {
        url = prefs.apiUrl;
        appName = prefs.app;
        clientName = prefs.client;
        this.supportUrl = prefs.support;

        availableTypes.addAll(prefs.available_types);

        mHandler = new Handler(RadioactiveApp.shared.getMainLooper());

        __loadCouponsViewed();
    }

    public void syncCouponManager(final CouponManager mgr) {
        if (mgr == null) {
            return;
        }

        // only accept manager supplied url, supportUrl & types
        url = mgr.getApiUrl();
        supportUrl = mgr.getSupportUrl();

        availableTypes.clear();
        availableTypes.addAll(mgr.getAvailableTypes());

        // refresh allCoupons only if client or app changed
        boolean changed = (clientName.equals(mgr.getClientName()) == false)
                || appName.equals(mgr.getAppName()) == false;

        clientName = mgr.getClientName();
        appName = mgr.getAppName();

        if (changed) {
            updateAllCoupons();
        }
    }

    /*
     * Helpers
     */
    protected Set<ICouponsListener> aux__copyListeners() {
        return (new WeakHashMap<ICouponsListener, Boolean>(listeners)).keySet();
    }

    /*
     * returns the cached coupons of the given type, fetching them first if
     * there are none yet
     */
    public Coupon[] getCoupons(int type) {
        if (allCoupons.get(type) == null) {
            updateCoupons(type);
        }

        return allCoupons.get(type);
    }

    public void updateAllCoupons() {
        for (Integer ctype : allCoupons.keySet()) {
            updateCoupons(ctype);
        }
    }

    /**
     * @param type the coupon type
     * @return the updated coupons; this does a network request, so calling it
     * on the UI thread will produce a NetworkOnMainThreadException
     */
    public Coupon[] updateCoupons(final int type) {
        JSONObject jsonData = getCouponListData(type);

        if (jsonData != null) {
            allCoupons.put(type, Coupon.createAllCouponFromJSON(jsonData, this, this));

            for (final ICouponsListener listener : aux__copyListeners()) {
                if (listeners.get(listener)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.couponsUpdated(allCoupons.get(type), type);
                        }
                    });
                } else {
                    listener.couponsUpdated(allCoupons.get(type), type);
                }

            }
        }

        return allCoupons.get(type);
    }

    public JSONObject getCouponListData(int type) {
        JSONObject jsonData = null;
        String url = new StringBuilder(String.valueOf(this.url)).append("/coupons/list.php?app=")
                .append(appName).append("&client=").append(clientName).append("&deviceId=")
                .append(RadioactiveApp.DEVICE_ID).append("&deviceType=android").append("&type=")
                .append(type).toString();

        CouponResponse res = CouponResponse.getResponse(url);

        if (res != null) {
            if (res.getErrorCode() == CouponResponse.CR_NO_ERROR) {
                jsonData = res.getData();

                if (jsonData != null) {
                    curSessionId = jsonData.optString("sess");
                }
                
                this.showRegister = res.getShowRegister();
            }
        }
        return jsonData;
    }

    public String getSessionId() {
        return curSessionId;
    }
    
    public void setSessionId(String _sessionId){
        curSessionId = _sessionId;
    }

    public String getAppName() {
        return appName;
    }

    public String getClientName() {
        return clientName;
    }

    public String getApiUrl() {
        return url;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public HashSet<Integer> getAvailableTypes() {
        return availableTypes;
    }

    public boolean checkAvailable(final int ctype) {
        return availableTypes.contains(ctype);
    }

    /**
     * replaces the old object in allCoupons and notifies the listeners
     * @param coupon the updated coupon
     */
    @Override
    public void couponUpdated(final Coupon coupon) {
        Coupon[] coupons = allCoupons.get(coupon.type);
        if (coupons != null) {
            for (int i = 0; i < coupons.length; i++) {
                if (coupons[i] != null && coupon.id != null && coupon.id.equals(coupons[i].id)) {
                    coupons[i] = coupon;
                    break;
                }
            }
        }

        for (final ICouponsListener listener : aux__copyListeners()) {
            if (listeners.get(listener)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.couponUpdated(coupon);
                    }
                });
            } else {
                listener.couponUpdated(coupon);
            }
        }
    }

    public void registerListener(final ICouponsListener _listener) {
        registerListener(_listener, true);
    }

    public void registerListener(final ICouponsListener _listener, final boolean isUIUpdate) {
        listeners.put(_listener, isUIUpdate);
    }

    public void deRegisterListener(final ICouponsListener _listener) {
        listeners.remove(_listener);
    }

    /* ---------------------- seen or not ------------------------------- */
    public boolean isCouponViewed(String couponId) {
        return viewedCoupons.contains(couponId);
    }

    public void addCouponViewed(String couponId) {
        if (viewedCoupons.add(couponId)) {
            // only write to storage when we add new item
            __saveCouponsViewed();
        }
    }

    private void __saveCouponsViewed() {
        RadioactivePrefs.storeObjectToPrefs(kPrefsCouponsViewed, viewedCoupons);
    }

    public Set<String> getCouponsViewed() {
        return viewedCoupons;
    }

    @SuppressWarnings("unchecked")
    private void __loadCouponsViewed() {
        viewedCoupons.clear();

        Object obj = RadioactivePrefs.loadObjectFromPrefs(kPrefsCouponsViewed);
        if (obj != null) {
            viewedCoupons.addAll((Set<String>) obj);
        }
    }

    public void syncCouponViewed(final Coupon[] _coupons) {
        HashSet<String> syncedViewedCoupon = new HashSet<String>();

        for (Coupon coupon : _coupons) {
            if (viewedCoupons.contains(coupon.id)) {
                syncedViewedCoupon.add(coupon.id);
            }
        }

        viewedCoupons = syncedViewedCoupon;
        __saveCouponsViewed();
    }
}
