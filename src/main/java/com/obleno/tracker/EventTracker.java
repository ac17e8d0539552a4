/*
 * Routes ad lifecycle events to the Tracker lists in a TrackingInfo and fires each Tracker in list
 * order. Most events are looked up by a lowercase name in the trackingEvents map, while
 * impressions, clicks, custom clicks and errors also use dedicated lists. Impression, start,
 * close, the three quartiles and completion fire at most once per instance, guarded by the tracked
 * map; other handlers keep no such record. Every public method is synchronized on the instance,
 * and trackers send their HTTP requests synchronously, so one slow event blocks the others.
 */
package com.obleno.tracker;

import com.obleno.debug.Awp;

import java.util.ArrayList;
import java.util.HashMap;

public class EventTracker
{
  private boolean _ismuted;
  public TrackingInfo _trackingInfo;
  /**
   * Keyed by handler method name; an entry set to true makes that handler log an error and skip,
   * and nothing clears it, so tracking those events again needs a new EventTracker.
   */
  private HashMap<String, Boolean> tracked = new HashMap<String, Boolean>();

  public EventTracker(TrackingInfo trackingInfo) {
    this._trackingInfo = trackingInfo;
  }

  /**
   * Raw list so both typed lists and untyped map values fit; null elements are skipped and every
   * other element must be a Tracker, or the cast throws ClassCastException.
   */
  private void executeOnCollection(AdEvent e, ArrayList collection) {
    int size = collection.size();
    Awp.debug("tracking event:" + e.getType() + " found " + size + " mathces");
    for (int i = 0; i < size; i++) {
      Tracker tracker = (Tracker)collection.get(i);
      if (tracker != null) {
        Awp.debug("executing tracking event:" + e.getType());
        tracker.execute(e, _trackingInfo);
      }
    }
  }

  public synchronized void trackImpression(AdEvent e) {
    if ((tracked.get("trackImpression") != null) && (tracked.get("trackImpression").equals(true))) {
      Awp.error("already tracked the impression");
    }
    else {
      // Marked before any tracker runs, so if a tracker throws, the impression still counts as
      // tracked.
      tracked.put("trackImpression", true);
      // impressions is dereferenced unconditionally, so it must not be null, unlike
      // eTagImpressions.
      if (_trackingInfo.impressions.size() > 0) {
        Awp.debug("track impressions, number of impression urls: " + _trackingInfo.impressions.size());
      }
      else {
        Awp.debug("track impressions, number of impression urls urls: " + 0);
      }

      // Order is plain impressions, then e-tag impressions when present, then the "impression"
      // entries from trackingEvents.
      executeOnCollection(e, _trackingInfo.impressions);

      if (_trackingInfo.eTagImpressions != null) {
        Awp.debug("track e tag impressions, number of e tag impression urls: " + _trackingInfo.eTagImpressions.size());
      }
      else {
        Awp.debug("track e tag impressions, number of e tag impression urls: " + 0);
      }

      if (_trackingInfo.eTagImpressions != null) {
        executeOnCollection(e, _trackingInfo.eTagImpressions);
      }
      executeOnCollection(e, getTrackingEventArray("impression"));
    }
  }

  public synchronized void onClickTracking(AdEvent e) {
    Awp.info();
    executeOnCollection(e, _trackingInfo.clickTracking);
  }

  public synchronized void onCustomClick(AdEvent e) {
    Awp.info();
    // Custom clicks fire both the customClicks list and the "customclick" map entries, on every
    // call.
    executeOnCollection(e, _trackingInfo.customClicks);
    executeOnCollection(e, getTrackingEventArray("customclick"));
  }

  private synchronized ArrayList getTrackingEventArray(String eventName) {
    ArrayList<Tracker> trackingEvents = new ArrayList<Tracker>();
    // Returns the stored list itself, not a copy; when the map or key is missing, a new empty list
    // is returned so callers loop zero times.
    if ((_trackingInfo.trackingEvents != null) && (_trackingInfo.trackingEvents.get(eventName) != null)) {
      trackingEvents = (ArrayList)_trackingInfo.trackingEvents.get(eventName);
    }
    else {
      Awp.debug("No tracking events found! for: " + eventName);
    }
    return trackingEvents;
  }

  public synchronized void onCreativeView(AdEvent e) {
    executeOnCollection(e, getTrackingEventArray("creativeview"));
  }

  public synchronized void onVideoStart(AdEvent e) {
    Awp.info();
    if ((tracked.get("onVideoStart") != null) && (tracked.get("onVideoStart").equals(true))) {
      Awp.error("already tracked the onVideoStart");
    }
    else {
      tracked.put("onVideoStart", true);
      executeOnCollection(e, getTrackingEventArray("start"));
    }
  }

  public synchronized void onClose(AdEvent e) {
    Awp.info();
    if ((tracked.get("onClose") != null) && (tracked.get("onClose").equals(true))) {
      Awp.error("already tracked the onClose");
    }
    else {
      tracked.put("onClose", true);
      executeOnCollection(e, getTrackingEventArray("close"));
    }
  }

  public synchronized void onVolumeChange(AdEvent e) {
    Awp.info();
    // Every change to volume 0 fires mute, even when already muted, while unmute fires only after
    // a mute; for volumes 50, 0, 0, 40, 60 that is nothing, mute, mute, unmute, nothing.
    if (e.getData().volume == 0) {
      executeOnCollection(e, getTrackingEventArray("mute"));
      _ismuted = true;
    }
    else if (_ismuted) {
      executeOnCollection(e, getTrackingEventArray("unmute"));
      _ismuted = false;
    }
  }


  public synchronized void onAcceptInvitation(AdEvent e) {
    Awp.info();
    executeOnCollection(e, getTrackingEventArray("acceptinvitation"));
  }

  public synchronized void onPause(AdEvent e) {
    Awp.info();
    executeOnCollection(e, getTrackingEventArray("pause"));
  }

  public synchronized void onResume(AdEvent e) {
    Awp.info();
    executeOnCollection(e, getTrackingEventArray("resume"));
  }

  public synchronized void onExpandedChange(AdEvent e) {
    Awp.info();
    // expanded true fires "expand", false fires "collapse", on every call.
    if (e.getData().expanded)
      executeOnCollection(e, getTrackingEventArray("expand"));
    else {
      executeOnCollection(e, getTrackingEventArray("collapse"));
    }
  }

  public synchronized void onVideoFirstQuartile(AdEvent e) {
    Awp.info();
    if ((tracked.get("onVideoFirstQuartile") != null) && (tracked.get("onVideoFirstQuartile").equals(true))) {
      Awp.error("already tracked the onVideoFirstQuartile");
    }
    else {
      tracked.put("onVideoFirstQuartile", true);
      executeOnCollection(e, getTrackingEventArray("firstquartile"));
    }
  }

  public synchronized void onVideoMidPoint(AdEvent e) {
    Awp.info();
    if ((tracked.get("onVideoMidPoint") != null) && (tracked.get("onVideoMidPoint").equals(true))) {
      Awp.error("already tracked the onVideoMidPoint");
    }
    else {
      tracked.put("onVideoMidPoint", true);
      executeOnCollection(e, getTrackingEventArray("midpoint"));
    }
  }

  public synchronized void onVideoThirdQuartile(AdEvent e) {
    Awp.info();
    if ((tracked.get("onVideoThirdQuartile") != null) && (tracked.get("onVideoThirdQuartile").equals(true))) {
      Awp.error("already tracked the onVideoThirdQuartile");
    }
    else {
      tracked.put("onVideoThirdQuartile", true);
      executeOnCollection(e, getTrackingEventArray("thirdquartile"));
    }
  }

  public synchronized void onAdReport(AdEvent e) {
    Awp.info();
    // Ad reports map to the "5seconds" tracking entry.
    executeOnCollection(e, getTrackingEventArray("5seconds"));
  }

  public synchronized void onVideoComplete(AdEvent e) {
    Awp.info();
    if ((tracked.get("onVideoComplete") != null) && (tracked.get("onVideoComplete").equals(true))) {
      Awp.error("already tracked the onVideoComplete");
    }
    else {
      tracked.put("onVideoComplete", true);
      executeOnCollection(e, getTrackingEventArray("complete"));
    }
  }

  public synchronized void onAdError(AdEvent e) {
    // errors goes straight to executeOnCollection, so it must be non-null.
    executeOnCollection(e, _trackingInfo.errors);
  }
}
