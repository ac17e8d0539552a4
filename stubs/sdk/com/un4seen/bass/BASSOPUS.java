/*
 * Stand-in for the BASSOPUS add-on of the BASS audio library (un4seen; native bassopus), which is
 * not available to this build. Like the BASS stand-in it decodes nothing: the stream is opened and
 * read (with its ICY metadata) by BASS's own URL stream code.
 */
package com.un4seen.bass;

public class BASSOPUS {

	public static int BASS_OPUS_StreamCreateURL(String url, int offset, int flags, BASS.DOWNLOADPROC proc, Object user) {
		return BASS.createURLStream(url, offset, flags, proc, user);
	}
}
