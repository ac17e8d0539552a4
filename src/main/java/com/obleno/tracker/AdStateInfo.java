/*
 * Mutable snapshot of an ad's playback and display state, carried inside events to trackers;
 * public fields are set directly, while duration, display time, linearity and delta time go
 * through accessors.
 */
package com.obleno.tracker;

public class AdStateInfo {
    public String adUrl = "";
    public int percentageShown = 0;
    /**
     * EventTracker treats 0 as mute.
     */
    public int volume;
    public boolean expanded;
    public boolean playerHandles;
    /**
     * Click coordinates; Tracker fills clickx and clicky only when these are zero or more, so the
     * default 0 is substituted.
     */
    public int x;
    public int y;
    public String changeReasonMessage;
    /**
     * Starts at 0; Tracker substitutes it for the deltatime placeholder only when it is not
     * negative.
     */
    private long _deltaTime;
    private int _displayTime;
    private int _duration;
    private boolean _isLinear;

    public AdStateInfo(int duration, boolean isLinear, int displayTime) {
        _displayTime = displayTime;
        _duration = duration;
        _isLinear = isLinear;
    }

    public AdStateInfo() {
        // Defaults to a linear ad with zero duration and zero display time.
        this(0, true, 0);
    }

    @Override
    public String toString() {
        return
                "AdStateInfo::[" +
                        "duration=" + this.getDuration() + " " +
                        "percentageShown=" + this.percentageShown + " " +
                        "displayTime=" + this.getDisplayTime() + " " +
                        "deltaTime=" + this.getDeltaTime() + " " +
                        "volume=" + this.volume + " " +
                        "percentageShown=" + this.percentageShown + " " +
                        "]";
    }

    public int getDisplayTime() {
        return _displayTime;
    }

    public void setDisplayTime(int value) {
        _displayTime = value;
    }

    public int getDuration() {
        return _duration;
    }

    public void setDuration(int value) {
        _duration = value;
    }

    public boolean getIsLinear() {
        return _isLinear;
    }

    public void setIsLinear(boolean value) {
        _isLinear = value;
    }

    public long getDeltaTime() {
        return _deltaTime;
    }

    public void setDeltaTime(long value) {
        _deltaTime = value;
    }

}
