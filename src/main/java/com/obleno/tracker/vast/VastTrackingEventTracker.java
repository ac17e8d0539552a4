package com.obleno.tracker.vast;

import com.obleno.tracker.Tracker;

/**
 * Tracker for a VAST Tracking URL of a creative's TrackingEvents (start, quartiles, complete, ...).
 */
public class VastTrackingEventTracker extends Tracker
{
  public VastTrackingEventTracker(String trackUrl, String trackId) {
    super(trackUrl, trackId);
  }
}
