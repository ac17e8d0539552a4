/*
 * Shows one coupon's details (banner, progress bars, texts, expiry) and drives the coupon flow
 * behind a single action button. The coupon's next action picks registration, reservation or
 * redemption. Registration and PIN entry run as child controllers pushed onto a stack whose top
 * view fills a container. Reservation and redemption with a known PIN run as background tasks that
 * show the result in a dialog. updateCoupon stores the coupon in the field that the click
 * handlers, tasks and theme logic all read, so it must run before any of them.
 */
package sg.vallavio.views.controllers.coupon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import sg.vallavio.R;
import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveCacheManager;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.views.controllers.coupon.registration.RedeemViewController;
import sg.vallavio.views.controllers.coupon.registration.RegistrationViewController;
import sg.vallavio.views.controllers.title.TitleBar;
import sg.vallavio.views.controllers.title.TitleViewController;
import sg.vallavio.views.controllers.web.WebContentViewController;

public class CouponViewController extends TitleViewController implements
		RegistrationViewController.IRegistrationListener, RedeemViewController.IRedeemListener {
	/**
	 * Pattern for expiry and last-update texts: abbreviated month, two-digit day, four-digit year
	 * and a 12-hour clock with an AM/PM marker.
	 */
	public static final String DISPLAY_DATE_FORMAT_STRING = "MMM dd, yyyy hh:mm aa";

	/**
	 * Child controllers in push order; the last element is the top, and only its view is attached
	 * to view_stack.
	 */
	public final ArrayList<RadioactiveViewController> stack = new ArrayList<RadioactiveViewController>();
	public final View view_stack;
	public final ProgressBar bar_redeemed;
	public final ProgressBar bar_reserved;
	public final ImageButton btn_redeem;
	public final ImageButton btn_terms;
	public final ImageView img_banner;
	public final TextView txt_title;
	public final TextView txt_description;
	public final TextView txt_reserved;
	public final TextView txt_redeemed;
	public final TextView txt_expiry;
	public final TextView txt_update;

	protected final CouponManager couponMgr;

	protected Coupon coupon;
	/**
	 * Field initialisers run after the superclass constructor returns, so mainActivity is already
	 * set when this dialog is built.
	 */
	protected ProgressDialog progressDlg = new ProgressDialog(mainActivity);

	/**
	 * Constructor
	 * 
	 * @param _mainActivity
	 *            mainactivity reference
	 * @param _controllerView
	 *            view of this controller activity
	 * @param _listener
	 *            listener for events going out of this scope
	 */
	public CouponViewController(RadioactiveActivity _mainActivity, View _controllerView, IRadioactiveViewListener _listener, TitleBar _title, Coupon _coupon, CouponManager _couponMgr) {
		super("coupon", _mainActivity, _controllerView, _listener, _title);

		couponMgr = _couponMgr;

		this.view_stack = findViewByName("coupon_stack");
		this.bar_redeemed = (ProgressBar) findViewByName("coupons__bar_redeemed");
		this.bar_reserved = (ProgressBar) findViewByName("coupons__bar_reserved");
		this.btn_redeem = findImageButtonByName("coupons__btn_redeem");
		this.btn_terms = findImageButtonByName("coupons__btn_terms");
		this.img_banner = findImageViewByName("coupons__img_banner");
		this.txt_title = findTextViewByName("coupons__txt_title");
		this.txt_description = findTextViewByName("coupons__txt_desc");
		this.txt_reserved = findTextViewByName("coupons__txt_reserved");
		this.txt_redeemed = findTextViewByName("coupons__txt_redeemed");
		this.txt_expiry = findTextViewByName("coupons__txt_expiry");
		this.txt_update = findTextViewByName("coupons__txt_update");

		setOnClickListener(btn_redeem, btn_terms);

		// Registers this controller with the activity's service; the download-completed override
		// below uses that to refresh the banner requested in updateCoupon.
		mainActivity.service.registerListener(this);

		// Runs last so every view field is looked up before the coupon is rendered and themed.
		updateCoupon(_coupon);
	}

	/**
	 * Implementation of {@link android.view.View.OnClickListener#onClick(View)}
	 * for button events and table row item selection.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == btn_redeem) {
			performNextAction(this.coupon);
		} else if (v == btn_terms) {
			// Pushes a web page for the coupon's terms URL; applyTheme enables btn_terms only when
			// that URL is non-empty.
			addViewOnStack(new WebContentViewController(mainActivity, this, null, coupon.tos_url));
		}
	}

	/**
	 * Called on button action
	 * 
	 * @param _coupon
	 */
	protected void performNextAction(Coupon _coupon) {
		// 1 - registration, 2 - reservation, 4 - redemption
		switch (_coupon.getNextAction()) {
		// Each code maps to one flow; any other value from getNextAction leaves the button press
		// with no effect.
		case 1:
			doRegistration(_coupon);
			break;
		case 2:
			doReservation(_coupon);
			break;
		case 4:
			doRedemption(_coupon);
			break;
		default:
			// Nothing to do
		}
	}

	/**
	 * Display registration view.
	 * 
	 * @param _coupon
	 */
	public void doRegistration(Coupon _coupon) {
		RegistrationViewController registView = new RegistrationViewController(mainActivity,
		LayoutInflater.from(mainActivity).inflate(R.layout.coupon_registration, null), this, title, _coupon, couponMgr);

		registView.setRegistrationListener(this);
		addViewOnStack(registView);
	}

	/**
	 * Add view to the stack
	 * 
	 * @param viewController
	 */
	public void addViewOnStack(RadioactiveViewController viewController) {
		// Push then redraw, so the new controller's view replaces whatever was shown.
		stack.add(viewController);
		showViewOnStack(viewController);
	}

	/**
	 * Show the view controller's content on the stack.
	 * 
	 * @param viewController
	 *            view controller
	 */
	public void showViewOnStack(RadioactiveViewController viewController) {
		((ViewGroup) view_stack).removeAllViewsInLayout();
		// Always shows the current top of the stack rather than the argument. After a pop, this
		// reveals the entry below, or leaves the container empty when the stack is empty.
		if (!stack.isEmpty()) {
			RadioactiveViewController topController = stack.get(stack.size() - 1);
			((ViewGroup) view_stack).addView(topController.controllerView);
			((ViewGroup) view_stack).bringChildToFront(topController.controllerView);
		}
	}

	/**
	 * Show a progress dialog and reserve the coupon in the background.
	 * 
	 * @param _coupon
	 */
	public void doReservation(Coupon _coupon) {
		// The dialog stays up until PerformReserveTask's onPostExecute dismisses it on the UI
		// thread.
		progressDlg.setMessage("Reserving coupon...");
		progressDlg.show();
		new PerformReserveTask().execute(_coupon);
	}

	/**
	 * Tell the user if more reservations are needed, otherwise show the redeem
	 * view, or redeem directly when a confirmation pin is already known.
	 * 
	 * @param _coupon
	 */
	public void doRedemption(Coupon _coupon) {
		// Reads the stored coupon, not the argument. For example, threshold 10 and 7 reserved
		// units give 3, which replaces "NUM" in the themed message, and no redemption starts.
		int numMoreNeeded = this.coupon.activation_threshold - this.coupon.reserved_units;
		if (numMoreNeeded > 0) {
			String message = mainActivity.themesManager.getText("coupon_threshold_not_reached." + coupon.type).replace("NUM", String.valueOf(numMoreNeeded));
			showDialog(message);
		} else {

			// Without a stored confirmation PIN, the user enters one in a pushed
			// RedeemViewController. Otherwise the stored PIN is sent straight to
			// PerformRedeemTask.
			if (StringUtils.IsNullOrEmpty(_coupon.confirmation_pin)) {
				RedeemViewController view = new RedeemViewController(
						mainActivity,
						LayoutInflater.from(mainActivity).inflate(
								R.layout.redeem, null), this, title, _coupon,
						couponMgr);

				view.setRedeemListener(this);
				addViewOnStack(view);
			} else {
				new PerformRedeemTask().execute(_coupon.confirmation_pin);
			}

		}
	}

	/**
	 * Perform task for coupon reservation and return error code
	 */
	private class PerformReserveTask extends AsyncTask<Coupon, Void, Integer> {

		@Override
		protected Integer doInBackground(Coupon... params) {
			// An empty call yields -1, which onPostExecute turns into the "coupon_error_-1.<type>"
			// text.
			if (params == null || params.length == 0) {
				return -1;
			} else {
				// Runs off the UI thread; the returned code is 0 on success and is used in a text
				// key otherwise.
				return params[0].reserveAndUpdate();
			}
		}

		// can use UI thread here

		@Override
		protected void onPostExecute(Integer errorCode) {
			// dismiss progressDlg

			if (progressDlg.isShowing()) {
				progressDlg.dismiss();
			}
			// On success, a server-supplied reservation message takes precedence over the themed
			// "coupon_reserved.<type>" text.
			if (errorCode == 0) {
				if (!StringUtils.IsNullOrEmpty(coupon.reservation_message)) {
					showDialog(coupon.reservation_message);
				} else {
					showDialog(mainActivity.themesManager.getText("coupon_reserved." + coupon.type));
				}
			} else {
				// The key combines code and coupon type, for example code 5 on type 2 gives
				// "coupon_error_5.2".
				showDialog(mainActivity.themesManager.getText("coupon_error_" + errorCode + "." + coupon.type));
			}

		}
	}

	/**
	 * Perform task for coupon redemption and return error code
	 */
	private class PerformRedeemTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// params[0] is the confirmation PIN. Without a stored coupon, the task returns -1
			// instead of calling the server.
			return coupon == null ? -1 : coupon.redeemAndUpdate(params[0]);
		}

		// can use UI thread here

		@Override
		protected void onPostExecute(Integer errorCode) {
			// dismiss progressDlg

			if (progressDlg.isShowing()) {
				// The isShowing check is needed because the direct-PIN path in doRedemption starts
				// this task without showing the dialog.
				progressDlg.dismiss();
			}
			Log.d(RadioactiveApp.LOG_TAG, " Redeem CouponResponse: " + errorCode + " for coupon:" + coupon.id);

			// Success shows "coupon_redeemed.<type>"; any other code is looked up as
			// "coupon_error_<code>.<type>".
			if (errorCode == 0) {
				showDialog(mainActivity.themesManager.getText("coupon_redeemed." + coupon.type));
			} else {
				if (errorCode == 801) {
					showDialog(mainActivity.themesManager.getText("coupon_error_" + errorCode + "." + coupon.type));
				} else {
					showDialog(mainActivity.themesManager.getText("coupon_error_" + errorCode + "." + coupon.type));
				}
			}

		}
	}

	/**
	 * Implementation of
	 * {@link RadioactiveViewController#onBackButtonPressed()}.
	 * <br>
	 * <br>
	 * If the stack is not empty, pops the last item and returns true.<br>
	 * Otherwise it calls super implementation.
	 */
	@Override
	public boolean onBackButtonPressed() {
		if (stack.isEmpty()) {
			return super.onBackButtonPressed();
		} else {
			// Removes the top child, lets it release its resources through onClose, then redraws
			// whatever is now on top.
			RadioactiveViewController poppedViewController = stack.remove(stack.size() - 1);
			poppedViewController.onClose();
			showViewOnStack(poppedViewController);

			// True tells the caller the back press was consumed by closing a child view.
			return true;
		}
	}

	/**
	 * Pops the last view controller from the stack. The remaining last view
	 * controller's content is shown. If there is no other view to show, then
	 * the entire stack view is removed and the activity is closed.<br>
	 * <br>
	 * If the stack is empty, nothing happens.
	 */
	public RadioactiveViewController popController() {
		RadioactiveViewController poppedViewController = null;
		// Runs even when the stack is empty, before the pop.
		stopSpecialMediaPlaybackIfNeeded();

		if (!stack.isEmpty()) {
			poppedViewController = stack.remove(stack.size() - 1);
			poppedViewController.onClose();
			// Popping the last child clears the container and asks for this whole controller to
			// close. Otherwise the new top is shown.
			if (stack.isEmpty()) {
				((ViewGroup) view_stack).removeAllViewsInLayout();
				onCloseRequired();
			} else {
				showViewOnStack(stack.get(stack.size() - 1));
			}

		}

		// Null when the stack was already empty.
		return poppedViewController;
	}

	/**
	 * Update view components
	 * 
	 * @param _coupon
	 *            coupon
	 */
	public void updateCoupon(Coupon _coupon) {
		// A null coupon is ignored, so the previous coupon and its display stay unchanged.
		if (_coupon != null) {
			this.coupon = _coupon;

			// update image
			mainActivity.service.doDownloadAndStoreToCache(this.coupon.getUrl_Banner(), true);

			// With no initial units, both bars are hidden, and no bar gets a zero maximum.
			if (this.coupon.initial_units == 0) {
				if (this.bar_redeemed != null) {
					this.bar_redeemed.setVisibility(View.INVISIBLE);
				}
				if (this.bar_reserved != null) {
					this.bar_reserved.setVisibility(View.INVISIBLE);
				}
			} else {
				// update
				if (this.bar_redeemed != null) {
					// Example: 100 initial units and 40 consumed fill the bar to 40 percent.
					this.bar_redeemed.setMax(this.coupon.initial_units);
					this.bar_redeemed.setProgress(this.coupon.consumed_units);
					this.bar_redeemed.setVisibility(View.VISIBLE);
				}
				if (this.bar_reserved != null) {
					// When a reservation already counts as confirmed, the reserved bar and count
					// are hidden since they carry no separate meaning.
					if (this.coupon.reserved_means_confirmed) {
						this.bar_reserved.setVisibility(View.INVISIBLE);
					} else {
						this.bar_reserved.setMax(this.coupon.max_reserved_units);
						this.bar_reserved.setProgress(this.coupon.reserved_units);
						this.bar_reserved.setVisibility(View.VISIBLE);
					}
				}
			}

			// update title
			if (this.txt_title != null) {
				this.txt_title.setText(StringUtils.IsNullOrEmpty(this.coupon.title) ? "" : this.coupon.title);
			}

			// update description
			if (this.txt_description != null) {
				this.txt_description.setText(StringUtils.IsNullOrEmpty(this.coupon.description) ? "" : this.coupon.description);
			}

			// update labels
			if (this.txt_redeemed != null) {
				this.txt_redeemed.setText(String.valueOf(this.coupon.consumed_units));
			}
			if (this.txt_reserved != null) {
				if (this.coupon.reserved_means_confirmed) {
					this.txt_reserved.setText("");
				} else {
					this.txt_reserved.setText(String.valueOf(this.coupon.reserved_units));
				}
			}
			if (txt_expiry != null && this.coupon.end != null) {
				txt_expiry.setText("Ex:" + new SimpleDateFormat(DISPLAY_DATE_FORMAT_STRING).format(this.coupon.end));
			}
			if (this.txt_update != null) {
				// The "DATE" placeholder in the themed text is replaced by the formatted
				// last-update time.
				this.txt_update.setText(mainActivity.themesManager.getText("coupon_txt_update").replace("DATE", new SimpleDateFormat(DISPLAY_DATE_FORMAT_STRING).format(this.coupon.lastUpdateTime)));
			}
			// Order matters: applyTheme resets the banner to the loading image, so
			// updateItemPicture must come after it to show the cached banner.
			applyTheme();
			updateItemPicture();

			// Forces a redraw of the whole controller view after all child views changed.
			this.controllerView.invalidate();
		}
	}

	/**
	 * Set to empty Coupon
	 * 
	 * @param type
	 */
	public void setCouponToEmpty(int type) {
		// The stored coupon field is left as is, so applyTheme below still styles the button from
		// any previous coupon. The banner keeps the loading image applyTheme sets.
		if (this.bar_redeemed != null) {
			this.bar_redeemed.setVisibility(View.INVISIBLE);
		}
		if (this.bar_reserved != null) {
			this.bar_reserved.setVisibility(View.INVISIBLE);
		}
		if (this.txt_title != null) {
			this.txt_title.setText(mainActivity.themesManager.getText("coupon_empty." + type));
		}
		if (this.txt_description != null) {
			this.txt_description.setText("");
		}
		// update labels
		if (this.txt_redeemed != null) {
			this.txt_redeemed.setText("");
		}
		if (this.txt_reserved != null) {
			this.txt_reserved.setText("");
		}
		if (this.txt_expiry != null) {
			this.txt_expiry.setText("");
		}
		if (this.txt_update != null) {
			this.txt_update.setText("");
		}
		applyTheme();
		this.controllerView.invalidate();
	}

	/**
	 * Apply theme
	 */
	@Override
	public void applyTheme() {
		super.applyTheme();

		if (img_banner != null) {
			// A placeholder only; updateItemPicture replaces it with the cached banner or the
			// plain default.
			img_banner.setImageDrawable(mainActivity.themesManager.getImageDrawable("coupon_banner_loading_default"));
		}

		if (btn_redeem != null) {
			if (this.coupon == null) {
				btn_redeem.setVisibility(View.INVISIBLE);
			} else {
				// Re-enabled on each call so a disable from a previous coupon state does not
				// persist. Only the branches below disable it again.
				btn_redeem.setEnabled(true);

				// With couponStatus 1, user status 1 shows reserve (or redeem when reservation
				// counts as confirmed), 2 shows redeem, and 3 shows a disabled redeemed image.
				if (coupon.couponStatus == 1) {
					if (coupon.userStatus == 1) {
						if (coupon.reserved_means_confirmed) {
							btn_redeem.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_btn_redeem_" + coupon.type));
						} else {
							btn_redeem.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_btn_reserve_" + coupon.type));
						}
					} else if (coupon.userStatus == 2) {
						btn_redeem.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_btn_redeem_" + coupon.type));
					} else if (coupon.userStatus == 3) {
						btn_redeem.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_img_redeemed_" + coupon.type));
						btn_redeem.setEnabled(false);
					}
				} else if (coupon.couponStatus == 2) {

					// With couponStatus 2, a user who has not reserved sees a disabled
					// fully-reserved image, while a reserved user can still redeem.
					if (coupon.userStatus == 2) {
						btn_redeem.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_btn_redeem_" + coupon.type));
					} else if (coupon.userStatus == 3) {
						btn_redeem.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_img_redeemed_" + coupon.type));
						btn_redeem.setEnabled(false);
					} else {
						btn_redeem.setImageDrawable(mainActivity.themesManager
								.getButtonDrawable("coupon_img_fullyreserved_" + coupon.type));
						btn_redeem.setEnabled(false);
					}

				} else if (coupon.couponStatus == 3) {
					// With couponStatus 3, the button is always disabled, showing either this
					// user's redeemed image or the fully-redeemed image. Status values outside 1
					// to 3 keep the previous image with the button enabled.
					btn_redeem.setEnabled(false);
					if (coupon.userStatus == 3) {
						btn_redeem.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_img_redeemed_" + coupon.type));
					} else {
						btn_redeem.setImageDrawable(mainActivity.themesManager
								.getButtonDrawable("coupon_img_fullyredeemed_" + coupon.type));
					}
				}

				btn_redeem.setVisibility(View.VISIBLE);
			}
		}
		if (btn_terms != null) {
			btn_terms.setImageDrawable(mainActivity.themesManager.getButtonDrawable("coupon_btn_terms"));
			if (this.coupon != null) {
				btn_terms.setEnabled(!StringUtils.IsNullOrEmpty(coupon.tos_url));
			} else {
				btn_terms.setEnabled(false);
			}
		}
		// Label styles are keyed per coupon type, for example "coupon_txt_title.<type>".
		if (this.coupon != null) {
			mainActivity.themesManager.themeTextLabel(txt_title, "coupon_txt_title." + coupon.type);
			mainActivity.themesManager.themeTextLabel(txt_description, "coupon_txt_desc." + coupon.type);
			mainActivity.themesManager.themeTextLabel(txt_reserved, "coupon_txt_reserved." + coupon.type);
			mainActivity.themesManager.themeTextLabel(txt_redeemed, "coupon_txt_redeemed." + coupon.type);
			mainActivity.themesManager.themeTextLabel(txt_expiry, "coupon_txt_expiry." + coupon.type);
			mainActivity.themesManager.themeTextLabel(txt_update, "coupon_txt_update." + coupon.type);
		}
	}

	@Override
	public void onRedeemCompleted(Coupon coupon) {
	}

	@Override
	public void onRedeemCanceled(Coupon coupon) {
		// Closes the PIN entry view by popping it from the stack.
		onBackButtonPressed();
	}

	protected void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		// Not cancelable, so only the OK button, whose text comes from the theme, closes the
		// dialog.
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(mainActivity.themesManager.getText("common_btn_ok"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void updateItemPicture() {
		// Reads the banner from the local cache file for its URL. If the file is not there yet,
		// the themed default image is shown until the download callback calls this again.
		Drawable d = RadioactiveCacheManager.GetFileDrawable(RadioactiveCacheManager.GetAbsoluteFilenameFromUrl(coupon
				.getUrl_Banner()), true);
		if (img_banner != null) {
			if (d != null) {
				img_banner.setImageDrawable(d);
			} else {
				img_banner.setImageDrawable(mainActivity.themesManager.getImageDrawable("coupon_banner_default"));
			}
		}
	}

	@Override
	public void RadioactiveService__onFileDownloadOperationCompleted(String fileUrl, boolean bCompletedWithError) {
		super.RadioactiveService__onFileDownloadOperationCompleted(fileUrl, bCompletedWithError);

		// Only a successful download of this coupon's own banner URL triggers a refresh; other
		// files and failures are ignored.
		if (bCompletedWithError == false && this.coupon != null && fileUrl.equals(this.coupon.getUrl_Banner())) {
			updateItemPicture();
		}
	}

	@Override
	public void onRegistrationCompleted(Coupon _coupon) {
		// the registration form is done with
		onBackButtonPressed();
		// The registration view is popped first. The next step then follows the stored coupon's
		// user status: 1 reserves, or redeems when a reservation counts as confirmed, and 2
		// redeems. Other statuses stop here.
		if (this.coupon.userStatus == 1) {
			if (this.coupon.reserved_means_confirmed) {
				doRedemption(_coupon);
			} else {
				doReservation(_coupon);
			}
		} else if (this.coupon.userStatus == 2) {
			doRedemption(_coupon);
		}
	}

	@Override
	public void onRegistrationCanceled(Coupon _coupon) {
		// The toast text is fixed rather than themed, and the registration view is then popped.
		showToast("Registration cancelled");
		onBackButtonPressed();
	}
}
