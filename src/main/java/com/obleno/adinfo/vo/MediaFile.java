/*
 * Describes one playable media file (source, type, delivery, size, bitrate and scaling flags),
 * with a toString for logging.
 */
package com.obleno.adinfo.vo;

public class MediaFile {
 
	public String source;
	public String id;
	public String type;
	public String delivery; 
	public int width;
	public int height;
	/**
	 * Both scaling flags default to true and stay so unless a caller clears them.
	 */
	public boolean scalable=true; 
	public boolean maintainAspectRatio=true;
	public String apiFramework; 
	public int bitrate;
	
	 public String toString(){
		 
		 // Null string fields print as the text null.
		 return "MediaFile [" + " source=" + this.source + " id=" + this.id + " type=" + this.type + " delivery=" + this.delivery + " width=" + this.width + " height=" + this.height + " scalable=" + this.scalable + " maintainAspectRatio=" + this.maintainAspectRatio + " apiFramework=" + this.apiFramework + " bitrate=" + this.bitrate+"]";
	 }
}
