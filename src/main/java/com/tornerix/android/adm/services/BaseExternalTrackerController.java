package com.tornerix.android.adm.services;

import android.os.Bundle;

import com.tornerix.android.adm.EventTracker2;

public abstract class BaseExternalTrackerController implements EventTracker2
{
    private EventTracker2 nextTracker;

    @Override
    public void addTracker(EventTracker2 tracker)
    {
        if (this.nextTracker != null && tracker != null) {
            this.nextTracker.addTracker(tracker);
        } else {
            this.nextTracker = tracker;
        }
    }

    protected abstract boolean handleFireEvent(String eventType, Bundle params);

    protected abstract boolean handleTrackPageView(String pageName, Bundle systemParams, Bundle extraParams);

    @Override
    public boolean fireEvent(String eventType, Bundle params)
    {
        if (this.nextTracker != null) {
            this.nextTracker.fireEvent(eventType, params);
        }

        return handleFireEvent(eventType, params);
    }

    @Override
    public EventTracker2 getNextTracker()
    {
        return this.nextTracker;
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public boolean trackPageView(String pageName, Bundle systemParams, Bundle extraParams)
    {
        if (this.nextTracker != null) {
            this.nextTracker.trackPageView(pageName, systemParams, extraParams);
        }

        return handleTrackPageView(pageName, systemParams, extraParams);
    }
}
