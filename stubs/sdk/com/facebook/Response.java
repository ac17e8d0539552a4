// Stand-in for the Facebook Android SDK 3 (com.facebook.Response): the reply of a stand-in Request, built locally.
package com.facebook;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Response {
	private final JsonGraphObject graphObject;

	/** json null: the request was refused (no open session), so there is no graph object. */
	Response(JSONObject json) {
		graphObject = json == null ? null : new JsonGraphObject(json);
	}

	public com.facebook.model.GraphObject getGraphObject() {
		return graphObject;
	}

	static class JsonGraphObject implements GraphUser {
		private final JSONObject json;

		JsonGraphObject(JSONObject json) {
			this.json = json;
		}

		@Override
		public Object getProperty(String propertyName) {
			return json.opt(propertyName);
		}

		@Override
		public JSONObject getInnerJSONObject() {
			return json;
		}
	}
}
