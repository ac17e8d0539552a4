/*
 * Shows the coupons of one type in a gallery strip, with a detail view for the selected coupon.
 * The constructor registers with the coupon manager and the service, then starts an UpdateTask
 * that calls updateCoupons in the background. The task's own result is discarded: the gallery and
 * detail view change only when the manager calls couponsUpdated or couponUpdated, and only for a
 * matching coupon type. Each list update selects a coupon, starts thumbnail downloads, and removes
 * the loading overlay once. Download completions for URLs in the shared static set then redraw the
 * gallery.
 */
package sg.vallavio.views.controllers.coupon;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;

import sg.vallavio.R;
import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.service.RadioactiveServiceConnection;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.common.LoadingViewController;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;
import sg.vallavio.views.controllers.web.WebContentViewController;

public class CouponsViewController extends TitleViewController implements CouponManager.ICouponsListener {
	/**
	 * Static, so it is shared by every instance and collects thumbnail URLs across all coupon
	 * types; nothing here removes entries, and it only filters which download completions trigger
	 * a redraw.
	 */
	protected static HashSet<String> couponDownloadingUrls = new HashSet<String>();
	protected Coupon selectedCoupon = null;
	protected CouponManager couponMgr = null;
	protected LoadingViewController view_loading = null;
	protected CouponViewController view_coupon = null;
	/**
	 * Field initializers run after the superclass constructor, which is what lets this read
	 * mainActivity here.
	 */
	protected ProgressDialog progressDlg = new ProgressDialog(mainActivity);
	/**
	 * Filters incoming manager callbacks and is appended to themed text keys, so type 2 reads keys
	 * such as "coupon_empty.2".
	 */
	protected int couponType;

	protected final Gallery gallery_coupon;
	protected final ImageButton btn_faq;
	protected final ImageButton btn_refresh;

	public CouponsViewController(RadioactiveActivity activity, View _controllerView, IRadioactiveViewListener _listener,
			TitleBar _title, CouponManager _couponMgr, int _couponType) {
		super("coupons", activity, _controllerView, _listener, _title);

		this.couponMgr = _couponMgr;
		this.couponMgr.registerListener(this);
		this.couponType = _couponType;

		LayoutInflater inflater = LayoutInflater.from(mainActivity);
		// The loading overlay fills the coupons__loading container until the first coupon list
		// arrives in update(Coupon[]).
		this.view_loading = new LoadingViewController(mainActivity, inflater.inflate(
				RadioactiveApp.shared.getLayoutIdForName("common_loading"),
				(ViewGroup) findViewByName("coupons__loading")), this, true);

		// The detail view is built on the same controller view, so both controllers find their
		// widgets in one layout.
		this.view_coupon = new CouponViewController(mainActivity, controllerView, this, null, null, _couponMgr);

		gallery_coupon = (Gallery) findViewById(R.id.coupons__gallery);
		gallery_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				CouponsListAdapter madapter = (CouponsListAdapter) gallery_coupon.getAdapter();
				// A null item for the tapped position leaves the current selection as it was, but
				// the gallery is redrawn either way.
				Coupon item = madapter.getSelectedItem(pos);
				madapter.notifyDataSetChanged();
				if (item != null) {
					CouponsViewController.this.selectedCoupon = item;
					CouponsViewController.this.view_coupon.updateCoupon(item);
				}
			}
		});
		gallery_coupon.setAdapter(new CouponsListAdapter(mainActivity, couponMgr, couponType));

		this.btn_viewClose = (ImageButton) findViewById(R.id.coupons__btn_back);
		this.btn_faq = (ImageButton) findViewById(R.id.coupons__btn_faq);
		this.btn_refresh = (ImageButton) findViewById(R.id.coupons__btn_refresh);
		this.setOnClickListener(this.btn_viewClose, this.btn_faq, this.btn_refresh);

		// Without this registration, RadioactiveService__onFileDownloadOperationCompleted is never
		// called and thumbnails would not appear until some other redraw.
		mainActivity.service.registerListener(this);

		(new UpdateTask()).execute();
	} // constructor

	@Override
	public void applyTheme() {
		super.applyTheme();

		ImageView viewFrameBtm = (ImageView) findViewById(R.id.coupons__img_frame_btm);
		// A layout without a separate bottom frame image uses one full frame plus a themed
		// background image; the split layout uses top and bottom frame images over a flat grey
		// background.
		if ( viewFrameBtm == null ) {
			((ImageView)findViewById(R.id.coupons__img_frame)).setImageDrawable(mainActivity.themesManager.getImageDrawable("coupon_frame_bg"));
			((ImageView)findViewById(R.id.coupons__img_bg)).setImageDrawable(mainActivity.themesManager.getImageDrawable("coupon_bg"));	
		} else {
			((ImageView)findViewById(R.id.coupons__img_frame)).setImageDrawable(mainActivity.themesManager.getImageDrawable("coupon_frame_top"));
			viewFrameBtm.setImageDrawable(mainActivity.themesManager.getImageDrawable("coupon_frame_bottom"));
			((ImageView)findViewById(R.id.coupons__img_frame_btm)).setImageDrawable(mainActivity.themesManager.getImageDrawable("coupon_frame_bottom"));
			((ImageView)findViewById(R.id.coupons__img_bg)).setBackgroundColor(Color.parseColor("#ececec"));
		}

		// The reserved and redeemed titles are themed per coupon type, e.g.
		// "coupons_lbl_reservedTitle.1" for type 1.
		mainActivity.themesManager.themeTextLabel((TextView) findViewById(R.id.coupons__lbl_reservedTitle),
				"coupons_lbl_reservedTitle." + this.couponType);
		mainActivity.themesManager.themeTextLabel((TextView) findViewById(R.id.coupons__lbl_redeemedTitle),
				"coupons_lbl_redeemedTitle." + this.couponType);

		this.btn_viewClose.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_btn_back"));
		this.btn_faq.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_btn_faq"));
		this.btn_refresh.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_btn_refresh"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The FAQ page is pushed onto the detail controller's stack, so the back button, which is
		// delegated to view_coupon, pops it.
		if (v == this.btn_faq) {
			view_coupon.addViewOnStack(new WebContentViewController(
					mainActivity, this, null, this.couponMgr.supportUrl));
		}
		else if (v == this.btn_refresh) {
			// The dialog shown here is dismissed by UpdateTask.onPostExecute when updateCoupons
			// returns.
			progressDlg.setMessage(mainActivity.themesManager.getText("coupon_inProgress"));
			progressDlg.show();
			(new UpdateTask()).execute();
		}
	}

	/**
	 * The selection keeps the previous coupon by id, else takes the first coupon not yet viewed,
	 * else the first coupon. Example: the previous selection is B and the list is [A (unviewed),
	 * B]. A becomes newCoupon, but the loop continues because a selection exists. B then matches,
	 * so selectedCoupon becomes the fresh B object. With no previous selection, the loop stops at
	 * the first unviewed coupon.
	 */
	public void update(Coupon[] _coupons) {
		if (_coupons.length > 0) {
			Coupon newCoupon = null;
			boolean isFound = false;
			for (Coupon coupon : _coupons) {
				// The id match is tested before the unviewed check, so a still-present selection
				// always wins over an unviewed coupon found earlier.
				if (this.selectedCoupon != null && coupon.id.equals(this.selectedCoupon.id)) {
					this.selectedCoupon = coupon;
					isFound = true;
					break;
				}
				if(newCoupon == null && !couponMgr.isCouponViewed(coupon.id)) {
					newCoupon = coupon;
					if(this.selectedCoupon == null) {
						break;
					}
				}
			}
			if (!isFound) {
				if(newCoupon != null) {
					this.selectedCoupon = newCoupon;
				} else {
					// Every coupon has been viewed and the old selection is gone, so the first
					// coupon is shown.
					this.selectedCoupon = _coupons[0];
				}
			}
			this.view_coupon.updateCoupon(this.selectedCoupon);
			((CouponsListAdapter) gallery_coupon.getAdapter()).setSelectedCoupon(this.selectedCoupon);
			downloadImages(_coupons, mainActivity.service);
		}
		else {
			// An empty list shows a type-specific message and closes this screen instead of
			// showing an empty gallery.
			this.showToast(mainActivity.themesManager.getText("coupon_empty." + this.couponType));
			this.onCloseRequired();
		}
		((CouponsListAdapter) gallery_coupon.getAdapter()).notifyDataSetChanged();
		// Nulling the field makes this a one-time step, so later updates do not deflate the
		// overlay again.
		if(this.view_loading != null)
		{
			this.view_loading.deflate();
			this.view_loading = null;
		}
	}

	public void update(Coupon _coupon) {
		// A single-coupon update refreshes the detail view only when it is the selected coupon;
		// the gallery is redrawn regardless so its entry shows the new state.
		if (this.selectedCoupon != null && _coupon.id.equals(this.selectedCoupon.id)) {
			this.view_coupon.updateCoupon(_coupon);
		}
		((CouponsListAdapter) gallery_coupon.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Download all the images(thumbnail) for all the coupon
	 * 
	 * @param coupons
	 *            the coupons to download image for
	 * @param serviceConnection
	 */
	public static void downloadImages(Coupon[] coupons, RadioactiveServiceConnection serviceConnection) {
		// Coupons with a null or empty thumbnail URL are skipped. The set ignores duplicate URLs,
		// but each call still asks the service to download again.
		for (Coupon coupon : coupons) {
			if (!StringUtils.IsNullOrEmpty(coupon.getUrl_thumbnail())) {
				couponDownloadingUrls.add(coupon.getUrl_thumbnail());
				serviceConnection.doDownloadAndStoreToCache(coupon.getUrl_thumbnail(), true);
			}
		}
	}

	// IRadioactiveServiceConnectionListener

	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl,
			boolean bCompletedWithError) {
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);

		// Failed downloads and URLs not in the shared set are ignored. Because the set is static,
		// a thumbnail requested by another instance also triggers a redraw here.
		if (!bCompletedWithError && couponDownloadingUrls.contains(fileUrl)) {
			((CouponsListAdapter) gallery_coupon.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void couponUpdated(Coupon coupon) {
		// Updates for other coupon types are dropped, so several instances for different types can
		// listen to the same manager.
		if(coupon != null && coupon.type == this.couponType){
		this.update(coupon);
		}
	}

	@Override
	public void couponsUpdated(Coupon[] coupons, int type) {
		if ( type == this.couponType) {
			this.update(coupons);
		}
	}

	@Override
	public boolean onBackButtonPressed() {
		// Back handling is left to the detail controller, which also holds the stack that the FAQ
		// page is pushed on.
		return view_coupon.onBackButtonPressed();
	}

	/**
	 * Runs the manager's network update off the UI thread; the returned array is not used because
	 * results arrive through the listener callbacks.
	 */
	private class UpdateTask extends AsyncTask<Void, Void, Coupon[]> {
		@Override
		protected Coupon[] doInBackground(Void... params) {
			return couponMgr.updateCoupons(couponType);
		}

		@Override
		protected void onPostExecute(Coupon[] coupons) {
			// The first update started by the constructor runs with no dialog shown, so dismissing
			// only when showing covers both that case and the refresh case.
			if (progressDlg.isShowing()) {
				progressDlg.dismiss();
			}
		}
	}
}
