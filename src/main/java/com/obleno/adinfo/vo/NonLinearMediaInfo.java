/*
 * Data holder for a non-linear ad's resource, sizes, minimum suggested duration and display flags.
 */
package com.obleno.adinfo.vo;

public class NonLinearMediaInfo {

	public String id;
	public String resourceType;
	public int expandedWidth;
	public int expandedHeight;
	public String creativeType;
	public int width;
	public int height;
	public int minSuggestedDuration;
	/**
	 * Scaling flags start true and filled starts false until a caller sets them.
	 */
	public boolean scalable=true; 
	public boolean maintainAspectRatio=true;
	public boolean filled = false;
	public String apiFramework;
}
