package sg.vallavio.views.controllers.coupon;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import sg.vallavio.R;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.utils.StringUtils;

/**
 * Implementation of {@link android.widget.ListAdapter} for coupon.
 */
public class CouponsListAdapter extends BaseAdapter {
	RadioactiveActivity mainActivity;
	private LayoutInflater mInflater;
	private CouponManager couponMgr;
	private String selectedCouponId = null;
	/**
	 * Static, so every adapter instance shares the drawable most recently loaded by any
	 * constructor.
	 */
	private static Drawable selectedImage;
	private int couponType;

	/**
	 * Constructor
	 * 
	 * @param _mainActivity
	 *            main activity
	 * @param _couponMgr
	 *            coupon manager
	 * @param _type
	 *            type of the coupons listed
	 */
	public CouponsListAdapter(RadioactiveActivity _mainActivity, CouponManager _couponMgr, int _type) {
		super();
		this.mainActivity = _mainActivity;
		mInflater = LayoutInflater.from(_mainActivity);
		this.couponMgr = _couponMgr;
		this.couponType = _type;

		selectedImage = mainActivity.themesManager.getImageDrawable("coupon_thumbnail_overlay_selector");
	}

	@Override
	public int getCount() {
		// A null array from the manager is shown as an empty list; only the coupons already
		// fetched (by the screen's UpdateTask) are read here, so the UI thread does no request.
		return couponMgr.allCoupons.get(couponType) != null ? couponMgr.allCoupons.get(couponType).length : 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAtPosition(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Bounds-checked so out-of-range positions return null; a null array from the manager is not
	 * handled here and would throw.
	 */
	private synchronized Object getItemAtPosition(int position) {
		Coupon[] coupons = couponMgr.allCoupons.get(couponType);
		return position >= 0 && position < coupons.length ? coupons[position] : null;
	}

	/**
	 * Check if the row item at the position is enabled or not.
	 * 
	 * @param position
	 * @return true if the element is {@link Coupon}.
	 */
	@Override
	public boolean isEnabled(int position) {
		Object obj = getItemAtPosition(position);
		return obj == null ? false : obj instanceof Coupon;
	}

	/**
	 * Implementation of {@link android.widget.ListAdapter#getView(int, View, ViewGroup)}.<br>
	 * <br>
	 * The row view is recycled using {@link ItemViewHolder}.
	 * 
	 * @param position
	 * @param _convertView
	 * @param parent
	 */
	@Override
	public View getView(int position, View _convertView, ViewGroup parent) {

		Coupon coupon = (Coupon) getItemAtPosition(position);

		if (coupon == null) {
			// Returning null from getView breaks the ListView contract; this only happens when the
			// manager's list shrinks without the adapter being notified.
			return null;
		}

		View convertView = _convertView;

		// A recycled row whose tag is not an ItemViewHolder is treated as absent and inflated
		// again.
		if (convertView == null || !(convertView.getTag() instanceof ItemViewHolder)) {
			convertView = null;
		}

		// A ViewHolder keeps references to children views to avoid
		// unneccessary
		// calls
		// to findViewById() on each row.
		ItemViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is
		// no need
		// to re-inflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null) {
			// The new holder is never stored as the view's tag, so later recycled rows fail the
			// check above and are inflated every time.
			convertView = mInflater.inflate(R.layout.coupon_list_item, null);

			// Creates a ViewHolder and store references.
			holder = new ItemViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.coupon_item_thumbnail);
			holder.overlay = (ImageView) convertView.findViewById(R.id.coupon_item_overlay);
			holder.selected = (ImageView) convertView.findViewById(R.id.coupon_item_selected_overlay);

		} else {
			// Get the ViewHolder back to get fast access to the sContent
			// itemview.
			holder = (ItemViewHolder) convertView.getTag();
		}

		Drawable img = null;

		// A non-empty thumbnail URL with no cache file name gets the default thumbnail; an empty
		// URL or an uncached file gets the loading image.
		if (!StringUtils.IsNullOrEmpty(coupon.getUrl_thumbnail())) {
			String fileName = RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(coupon.getUrl_thumbnail());
			if (!StringUtils.IsNullOrEmpty(fileName)) {
				img = RadioactiveCacheManager.GetFileDrawable(fileName, true);
			} else {
				img = mainActivity.themesManager.getImageDrawable("coupon_thumbnail_default");
			}
		}

		if (img == null) {
			holder.thumbnail.setImageDrawable(mainActivity.themesManager.getImageDrawable("coupon_thumbnail_loading_default"));
		} else {
			holder.thumbnail.setImageDrawable(img);
		}

		if (coupon.userStatus == 3) {
			holder.overlay.setImageDrawable(mainActivity.themesManager.getImageDrawable("coupon_thumbnail_overlay_redeemed_" + coupon.type));
		} else if (coupon.userStatus == 2) {
			holder.overlay.setImageDrawable(mainActivity.themesManager.getImageDrawable("coupon_thumbnail_overlay_reserved_" + coupon.type));
		} else {
			// Viewed coupons that are neither reserved nor redeemed get no overlay change, so a
			// recycled row can keep a stale overlay.
			if (couponMgr.isCouponViewed(coupon.id) == false) {
				holder.overlay.setImageDrawable(mainActivity.themesManager.getImageDrawable("coupon_thumbnail_overlay_new"));
			}
		}

		// Should highlight selected item?
		if (coupon.id.equals(this.selectedCouponId)) {
			holder.selected.setImageDrawable(selectedImage);
			holder.selected.setVisibility(View.VISIBLE);
		} else {
			holder.selected.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Called when the {@link CouponManager} has updated the coupon info.
	 */
	public synchronized void onDataSetUpdated() {
		notifyDataSetChanged();

	}

	/**
	 * Get the {@link Coupon} at specified position and marks the {@link Coupon}
	 * selected.
	 * 
	 * @param position
	 * @return the selected info object
	 */
	public final Coupon getSelectedItem(int position) {
		Coupon selectedCoupon = null;
		Object obj = getItemAtPosition(position);
		// Rows that are not coupons return null and leave the current selection unchanged.
		if (obj != null && obj instanceof Coupon) {
			selectedCoupon = (Coupon) obj;
			setSelectedCoupon(selectedCoupon);
		}

		return selectedCoupon;
	}

	/**
	 * Marks the {@link Coupon} as viewed and selected.
	 * 
	 * @param _item
	 */
	public void setSelectedCoupon(Coupon _item) {
		if (_item != null) {
			// Selecting a coupon also records it as viewed, which removes its "new" overlay on the
			// next redraw.
			couponMgr.addCouponViewed(_item.id);
			selectedCouponId = _item.id;
			notifyDataSetChanged();
		}
	}

	static class ItemViewHolder {
		ImageView thumbnail;
		ImageView overlay;
		ImageView selected;
	}
}
