/*
 * Plain data holder for a companion ad's resource type, id, creative type, size, expanded size and
 * API framework.
 */
package com.obleno.adinfo.vo;

public class CompanionMediaInfo {
	 
	 
	 public String resourceType;
	   
	  public String id;
	  public String creativeType;
	  public int width;
	  public int height;
	  public String apiFramework;
	  public int expandedWidth;
	  public int expandedHeight;
}
