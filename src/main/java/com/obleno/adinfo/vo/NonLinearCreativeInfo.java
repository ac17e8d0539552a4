/*
 * Non-linear creative with its media info, resource and click-through; its constructor sets
 * isLinear to false.
 */
package com.obleno.adinfo.vo;

public class NonLinearCreativeInfo extends CreativeInfo{

	public NonLinearMediaInfo nonLinearMediaInfo;
	public String resource;
	public String nonLinearClickThrough;
	public String nonLinearType;

	public NonLinearCreativeInfo() {

		this.isLinear = false;
	}

}
