/*
 * Linear creative carrying one media file; its constructor sets isLinear to true.
 */
package com.obleno.adinfo.vo;

public class LinearCreativeInfo extends CreativeInfo{ 

	
	public MediaFile mediaFile;
	
	public LinearCreativeInfo(){
		
		this.isLinear=true;
		
	}

}
