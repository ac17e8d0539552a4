/*
 * Pairs an ad-system name with a version; the constructor stores its url argument as the name.
 */
package com.obleno.adinfo.vo;

public class AdSystem {
	
	public String name;
	public String version;
	
	public AdSystem(String url, String version){
		this.name = url;
		this.version=version;
		
	}
	
	public boolean getIsLegacy(){
		
		// True only when name matches ignoring case; a null name throws NullPointerException.
		return this.name.equalsIgnoreCase("obleno system");
	}
	

}
