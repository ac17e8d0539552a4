package sg.vallavio.audio.aac;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.utils.MessageResourceIdBasedException;

/**
 * This exception is thrown during error conditions in the AAC decoder core
 * 
 */
public class AACDecoderException extends MessageResourceIdBasedException {
	private static final long serialVersionUID = -8839143871322847198L;

	/**
	 * The resource id is kept so the player can pass it to the shutdown notification.
	 */
	public AACDecoderException(RadioactiveApp.StringRes appErrjniinit) {
		super(appErrjniinit);
	}
}
