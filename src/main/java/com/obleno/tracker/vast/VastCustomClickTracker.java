package com.obleno.tracker.vast;

import com.obleno.tracker.Tracker;

/**
 * Tracker for a VAST CustomClick URL (VideoClicks), fired on a custom click.
 */
public class VastCustomClickTracker extends Tracker
{
  public VastCustomClickTracker(String trackUrl, String trackId) {
    super(trackUrl, trackId);
  }
}
