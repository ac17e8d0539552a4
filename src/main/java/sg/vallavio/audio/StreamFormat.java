package sg.vallavio.audio;

/**
 * Streaming Formats Supported
 */
public enum StreamFormat {
	/**
	 * Constant names are stored in JSON through name() and read back with valueOf, so renaming a
	 * constant breaks saved data.
	 */
	NATIVE_HTTP,
	AAC,
	OPUS,
	MMS,
	MMSH
}
