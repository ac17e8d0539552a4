package views.onair;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Holds the text box and the cancel and submit buttons of a posting row.
 */
public class FacebookPostingViewHolder {

	/*
	 * ============================================================================
	 * PROPERTIES
	 * ============================================================================
	 */

	/**
	 * edit text : to post
	 */
	private EditText txt_postMsg;

	/**
	 * cancel button
	 */
	private ImageButton btn_cancel;

	/**
	 * submit button
	 */
	private ImageButton btn_submit;

	/*
	 * ============================================================================
	 * ViewHolder Members
	 * ============================================================================
	 */

	/**
	 * @return the EditTextPostMsg
	 */
	public EditText getEditTextPostMsg() {
		return txt_postMsg;
	}

	/**
	 * @param editText
	 *            the edit text field to set
	 */
	public void setEditTextPostMsg(EditText editText) {
		// Null is rejected so the click listeners can use the text box without checks.
		if (editText == null) throw new IllegalArgumentException("cannot pass null params to view holder");
		txt_postMsg = editText;
		txt_postMsg.setSelected(true);
		txt_postMsg.setVisibility(View.VISIBLE);
	}

	/**
	 * @return btn_cancel
	 */
	public ImageButton getImageButtonCancel() {
		return btn_cancel;
	}

	/**
	 * @param imageButton
	 *            the image button to set
	 */
	public void setImageButtonCancel(ImageButton imageButton) {
		// Rejects null so a stored cancel button is always usable.
		if (imageButton == null) throw new IllegalArgumentException("cannot pass null params to view holder");
		btn_cancel = imageButton;
		btn_cancel.setSelected(true);
		btn_cancel.setVisibility(View.VISIBLE);
	}

	/**
	 * @return the btn_submit
	 */
	public ImageButton getImageButtonSubmit() {
		return btn_submit;
	}

	/**
	 * @param imageButton
	 *            the image button to set
	 */
	public void setImageButtonSubmit(ImageButton imageButton) {
		// Rejects null so a stored submit button is always usable.
		if (imageButton == null) throw new IllegalArgumentException("cannot pass null params to view holder");
		btn_submit = imageButton;
		btn_submit.setSelected(true);
		btn_submit.setVisibility(View.VISIBLE);
	}
}
