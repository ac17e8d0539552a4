/*
 * Handles the config response: stores the parsed config on the tracker, loads segments, then
 * copies the tracker's dry-run flag into the network receiver's flush flag.
 */
package com.tornerix.android.adm;

import com.tornerix.android.adm.parser.ConfigParser;
import com.tornerix.android.adm.request.RequestCallback;

import org.json.JSONObject;

class ConfigListener implements RequestCallback{


        final KruxTracker tracker;

        ConfigListener(KruxTracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public void handleResponse(JSONObject response) {

            tracker.config = ConfigParser.parseConfig(response);

            // Must come after the assignment above, because the segment URL is built from the new
            // config.
            tracker.loadSegments();

            tracker.networkReceiver.setFlushOnConnect(tracker.dryRun);
        }
    }
