/*
 * Carries a string resource id for the message of a playback failure, such as an invalid stream or
 * a decoding error, raised by MusicPlayer.
 */
package sg.vallavio.audio;

import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.utils.MessageResourceIdBasedException;

public class MusicPlayerException extends MessageResourceIdBasedException
{
	private static final long serialVersionUID = -6729633235147324043L;
	
	public MusicPlayerException(final RadioactiveApp.StringRes _stringErrorResId)
	{
		super(_stringErrorResId);
	}
}
