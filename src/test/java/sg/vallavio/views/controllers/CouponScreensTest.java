package sg.vallavio.views.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import net.misalia.AppHarness;
import net.misalia.R;
import net.misalia.XMainViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.views.controllers.common.MainViewController.ShowType;
import sg.vallavio.views.controllers.coupon.CouponsViewController;

/**
 * The coupons screen opened from the running app's main view controller, with the coupons of the backend stand-in:
 * the coupon list and detail, then register, reserve and redeem (with a PIN) as a user taps through them.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponScreensTest {

	private static CouponsViewController openCoupons(XMainViewController main, int type) {
		CouponsViewController coupons = new CouponsViewController(main.mainActivity, AppHarness.inflate(main, "coupons"), main, null,
				RadioactivePrefs.shared().couponMgr, type);
		main.showView(coupons, ShowType.STACK_ADD);
		AppHarness.waitFor(() -> AppHarness.screenText(coupons.controllerView).contains("Ex:"), 15000);
		return coupons;
	}

	/** The OK of the dialog on screen, tapped once it shows a new message (not the progress of the request); returns the message. */
	private static String tapOkOnDialog(AlertDialog before) {
		AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 15000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		String message = String.valueOf(shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idleFor(300);
		return message;
	}

	private static List<EditText> editTexts(View v, List<EditText> found) {
		if (v instanceof EditText) {
			found.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				editTexts(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}

	@Test
	public void couponIsReservedThenRedeemedWithItsPin() throws Exception {
		XMainViewController main = AppHarness.openMain();
		CouponsViewController coupons = openCoupons(main, 1);
		assertTrue(AppHarness.screenText(coupons.controllerView).contains("Free coffee"));

		coupons.findViewByName("coupons__btn_redeem").performClick();
		assertEquals("Show this screen at the kiosk.", tapOkOnDialog(null));
		AlertDialog reserved = ShadowAlertDialog.getLatestAlertDialog();
		AppHarness.waitFor(() -> AppHarness.screenText(coupons.findViewByName("coupons__txt_reserved")).trim().equals("1"), 10000);
		coupons.findViewByName("coupons__btn_redeem").performClick();
		assertEquals(main.mainActivity.themesManager.getText("coupon_redeemed.1"), tapOkOnDialog(reserved));
		assertTrue(AppHarness.waitFor(() -> AppHarness.screenText(coupons.findViewByName("coupons__txt_redeemed")).trim().equals("1"), 10000));
	}

	@Test
	public void contestRegistrationLeadsToTheRedeemFormAndItsPinRedeems() throws Exception {
		XMainViewController main = AppHarness.openMain();
		CouponsViewController coupons = openCoupons(main, 2);
		assertTrue(AppHarness.screenText(coupons.controllerView).contains("Concert tickets"));
		ViewGroup stack = (ViewGroup) coupons.findViewByName("coupon_stack");

		coupons.findViewByName("coupons__btn_redeem").performClick();
		AppHarness.idleFor(300);
		List<EditText> fields = editTexts(stack, new ArrayList<>());
		assertEquals(3, fields.size());
		fields.get(0).setText("fan@example.com");
		fields.get(1).setText("secret");
		fields.get(2).setText("+6512345678");
		stack.findViewById(R.id.coupon_registration_btn_submit).performClick();

		// registered: the form goes and the redeem form asks for the PIN
		assertTrue(AppHarness.waitFor(() -> stack.findViewById(R.id.coupon_registration_edit_password) != null, 15000));
		assertEquals(1, stack.getChildCount());
		assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("cancelled"));
		// a PIN other than the coupon's is refused and the form stays for another try
		((EditText) stack.findViewById(R.id.coupon_registration_edit_password)).setText("0000");
		stack.findViewById(R.id.coupon_registration_btn_submit).performClick();
		assertEquals(main.mainActivity.themesManager.getText("coupon_error_801.2"), tapOkOnDialog(null));
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, stack.getChildCount());
		((EditText) stack.findViewById(R.id.coupon_registration_edit_password)).setText("4321");
		stack.findViewById(R.id.coupon_registration_btn_submit).performClick();
		assertEquals(main.mainActivity.themesManager.getText("coupon_redeemed.2"), tapOkOnDialog(refused));
		assertEquals(0, stack.getChildCount());
	}
}
