// Stand-in for the Lotame Crowd Control SDK (com.lotame.android.CrowdControl): collects the behaviours added and, on
// bcpAsync(), records them as one line in a public list for tests to read; nothing is uploaded.
package com.lotame.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrowdControl {
	/** One line per call: "startSession CLIENT_ID", and per bcpAsync "bcp CLIENT_ID key=value&key=value". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private final int clientId;
	private final StringBuilder pending = new StringBuilder();

	public CrowdControl(Context context, int clientId) {
		this.clientId = clientId;
	}

	public void startSession() {
		events.add("startSession " + clientId);
	}

	public synchronized void add(String type, String value) {
		if (pending.length() > 0) pending.append('&');
		pending.append(type).append('=').append(value);
	}

	/** Sends (here: records) what was added since the last send. */
	public synchronized void bcpAsync() {
		events.add("bcp " + clientId + " " + pending);
		pending.setLength(0);
	}
}
