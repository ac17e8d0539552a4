/*
 * Handles the segment response: stores the parsed array on the tracker, persists it through
 * PreferencesHelper, logs it in debug mode and notifies the tracker's segments listener if one is
 * set.
 */
package com.tornerix.android.adm;

import com.tornerix.android.adm.parser.SegmentParser;
import com.tornerix.android.adm.request.RequestCallback;
import com.tornerix.android.adm.utils.LogUtils;
import com.tornerix.android.adm.utils.PreferencesHelper;

import org.json.JSONObject;

class SegmentListener implements RequestCallback{

    final KruxTracker tracker;
    SegmentListener(KruxTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void handleResponse(JSONObject response) {
        LogUtils.i("Krux Segment result: " + response);

        // The parser returns an empty array rather than null, so the debug log below needs no null
        // check.
        tracker.segments = SegmentParser.parseSegments(response);

        PreferencesHelper.setSegments(tracker.segments, 14400000L, tracker.context);

        if (tracker.debug) {
            LogUtils.i("Krux SDK Segments " + tracker.segments.toString());
        }

        if (tracker.segmentsListener != null) {
            tracker.segmentsListener.onSegmentsChange();
        }

    }
}
