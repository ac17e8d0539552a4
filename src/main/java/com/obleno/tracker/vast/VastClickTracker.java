package com.obleno.tracker.vast;

import com.obleno.tracker.Tracker;

/**
 * Tracker for a VAST ClickTracking URL (VideoClicks), fired when the ad is clicked.
 */
public class VastClickTracker extends Tracker
{
  public VastClickTracker(String trackUrl, String trackId) {
    super(trackUrl, trackId);
  }
}
