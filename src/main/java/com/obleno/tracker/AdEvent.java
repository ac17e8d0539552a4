package com.obleno.tracker;

/**
 * An ad event handed to the trackers: its type (e.g. "AdImpression", "AdCustomClick") and, for
 * events that fill URL macros, the ad state.
 */
public class AdEvent
{
  private String _type;
  private AdStateInfo _data;

  public AdEvent(String type) {
    this(type, null);
  }

  public AdEvent(String type, AdStateInfo data) {
    _type = type;
    _data = data;
  }

  /**
   * Returns the very string given to the constructor (Tracker compares it with ==).
   */
  public String getType() {
    return _type;
  }

  /**
   * Null when the event was made without ad state.
   */
  public AdStateInfo getData() {
    return _data;
  }
}
