/*
 * Checked exception for invalid arguments; the constructors that take a cause copy its message
 * into this exception's own.
 */
package sg.vallavio.utils;

public class RadioactiveIllegalArgumentException extends Exception {
	private static final long serialVersionUID = 3366848222499034782L;

	public RadioactiveIllegalArgumentException(String string) {
		super (string);
	}

	public RadioactiveIllegalArgumentException(String message, Throwable cause) {
		// Both texts are joined with ">", e.g. "bad id" and a cause saying "parse error" give "bad
		// id>parse error"; a null cause throws NullPointerException.
		super (StringUtils.EmptyIfNull(message) + ">" + StringUtils.EmptyIfNull(cause.getMessage()), cause);
	}

	public RadioactiveIllegalArgumentException(Throwable cause) {
		super (cause.getMessage(), cause);
	}

	public RadioactiveIllegalArgumentException() {
		super ();
	}
}
