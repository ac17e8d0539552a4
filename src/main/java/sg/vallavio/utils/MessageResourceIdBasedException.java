/*
 * Checked exception carrying a RadioactiveApp.StringRes in place of a message text; super()
 * receives no text, so getMessage returns null.
 */
package sg.vallavio.utils;

import sg.vallavio.app.common.RadioactiveApp;

public class MessageResourceIdBasedException extends Exception {
	private static final long serialVersionUID = -6729633235147324043L;

	public final RadioactiveApp.StringRes stringMessageResId;

	public MessageResourceIdBasedException(RadioactiveApp.StringRes stringResId) {
		super();
		this.stringMessageResId = stringResId;
	}
}
