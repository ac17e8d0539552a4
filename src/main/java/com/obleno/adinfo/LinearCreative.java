/*
 * Linear creative base whose media-file accessors only log an error; the getters return null and
 * the setter stores nothing.
 */
package com.obleno.adinfo;

import com.obleno.adinfo.vo.MediaFile;
import com.obleno.debug.Awp;

import java.util.ArrayList;

public class LinearCreative extends Creative {
	public MediaFile getMediaFile() {
		Awp.error("28 Override");
		return null;
	}

	public void setMediaFile(MediaFile mediaFile) {
		Awp.error("37 Override");
	}
	
	public ArrayList<MediaFile> getMediaFiles() {
		Awp.error("45 Override");
		return null;
	}
}
