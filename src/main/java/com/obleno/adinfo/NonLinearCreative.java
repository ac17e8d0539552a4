/*
 * Non-linear creative base: getNonLinearType returns the stored type, while the click-through,
 * media-info and resource getters only log an error and return null.
 */
package com.obleno.adinfo;

import com.obleno.adinfo.vo.NonLinearMediaInfo;
import com.obleno.debug.Awp;

public class NonLinearCreative extends Creative {

	public String getNonLinearType() {
		return _nonLinearType;
	}
	
	public String getNonLinearClickThrough(){
		Awp.error("27 Override");
		return null;
	}
	
	public NonLinearMediaInfo getNonLinearMediaInfo() {
		Awp.error("33 Override");
		return null;
	}
	
	public String getResource()	{
		Awp.error("39 Override");
		return null;
	}


}
