// Stand-in for the Facebook Android SDK 3 (com.facebook.model.GraphObject): a Graph API reply held as JSON.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	Object getProperty(String propertyName);

	JSONObject getInnerJSONObject();
}
