package com.obleno.tracker.vast;

import com.obleno.tracker.Tracker;

/**
 * Tracker for a VAST Impression URL, fired once when the ad is shown.
 */
public class VastImpressionTracker extends Tracker
{
  public VastImpressionTracker(String trackUrl, String trackId) {
    super(trackUrl, trackId);
  }
}
