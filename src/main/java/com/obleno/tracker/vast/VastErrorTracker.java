package com.obleno.tracker.vast;

import com.obleno.tracker.Tracker;

/**
 * Tracker for a VAST Error URL, of an inline ad or of a wrapper around it.
 */
public class VastErrorTracker extends Tracker
{
  /**
   * True when the URL comes from a Wrapper ad.
   */
  public final boolean isWrapper;

  public VastErrorTracker(String trackUrl, String trackId) {
    this(trackUrl, trackId, false);
  }

  public VastErrorTracker(String trackUrl, String trackId, boolean isWrapper) {
    super(trackUrl, trackId);
    this.isWrapper = isWrapper;
  }
}
