/*
 * Stand-in for the BASS_AAC add-on of the BASS audio library (un4seen; native bass_aac), which is
 * not available to this build. Like the BASS stand-in it decodes nothing: the stream is opened and
 * read (with its ICY metadata) by BASS's own URL stream code.
 */
package com.un4seen.bass;

public class BASS_AAC {

	public static int BASS_AAC_StreamCreateURL(String url, int offset, int flags, BASS.DOWNLOADPROC proc, Object user) {
		return BASS.createURLStream(url, offset, flags, proc, user);
	}
}
