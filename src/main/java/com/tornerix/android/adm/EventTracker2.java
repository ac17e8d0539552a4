/*
 * Contract for trackers linked in a chain through addTracker and getNextTracker, with page-view,
 * event and stop calls.
 */
package com.tornerix.android.adm;

import android.os.Bundle;

public interface EventTracker2 {
    public void addTracker(EventTracker2 tracker);
    public EventTracker2 getNextTracker();
    public void onStop();

    public boolean trackPageView(String screenId, Bundle pageParams,
                                 Bundle userParams);

    public boolean fireEvent(String eventKey, Bundle parameters);

}
