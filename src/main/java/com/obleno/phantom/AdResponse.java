package com.obleno.phantom;

import com.obleno.adinfo.vo.MediaFile;
import com.obleno.tracker.EventTracker;

public class AdResponse {
	
	public int duration;
	public String clickThru;
	public String context;

	/**
	 * Protected so subclasses can fill it; null until then.
	 */
	protected EventTracker eventTracker;

	/** Mediafile object with information about the ad. */
	public MediaFile mediaFile;

	/** Returns the event tracker object with events of the current ad. */
	public EventTracker getEventTracker() {
		return eventTracker;
	}

}
