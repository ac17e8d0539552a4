package com.tornerix.android.adm;

/**
 * Told when the tracker's audience segments have been loaded, from the cache or the network.
 */
public interface SegmentsChangeListener {
    public void onSegmentsChange();
}
