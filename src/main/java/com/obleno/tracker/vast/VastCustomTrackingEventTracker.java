package com.obleno.tracker.vast;

import com.obleno.tracker.Tracker;

/**
 * Tracker for a Tracking URL from a CustomTracking extension, fired with the standard tracking events of the same name.
 */
public class VastCustomTrackingEventTracker extends Tracker
{
  public VastCustomTrackingEventTracker(String trackUrl, String trackId) {
    super(trackUrl, trackId);
  }
}
