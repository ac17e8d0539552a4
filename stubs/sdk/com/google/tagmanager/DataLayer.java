// Stand-in for Google Tag Manager v3 (com.google.tagmanager.DataLayer): records every map pushed, in a public list for
// tests to read; nothing is uploaded.
package com.google.tagmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {
	public static final List<Map<Object, Object>> pushed = Collections.synchronizedList(new ArrayList<Map<Object, Object>>());

	DataLayer() {
	}

	public void push(Map<Object, Object> update) {
		pushed.add(new HashMap<Object, Object>(update));
	}
}
