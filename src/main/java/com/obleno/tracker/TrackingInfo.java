/*
 * Plain holder of an ad's tracking URLs, grouped into per-kind Tracker lists plus trackingEvents,
 * which maps lowercase event names to Tracker lists.
 */
package com.obleno.tracker;

import java.util.ArrayList;
import java.util.HashMap;

public class TrackingInfo {
    public String clickThroughDestination;
    public String viewKey;
    public String zone;
    public String adId;
    public HashMap<String, Object> trackingEvents;
    public ArrayList<Tracker> impressions;
    public ArrayList<Tracker> eTagImpressions;
    public ArrayList<Tracker> errors;
    public ArrayList<Tracker> clickTracking;
    public ArrayList customClicks;
}
