/*
 * Reads one live event's id, image URL, page URL and name from JSON and can write them back out as
 * JSON.
 */
package views.scribblelive;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class ScribbleLiveEvent implements IJSONifyableObject {

	private String eventId = null;
	private String eventImageUrl = null;
	private String eventUrl = null;
	private String eventName = null;
	
	public ScribbleLiveEvent(JSONObject json){
		// json must not be null. A key that is missing or set to JSON null leaves its field null.
		eventId = !json.isNull("id")?json.optString("id"):null;
		eventImageUrl = !json.isNull("image")?json.optString("image"):null;
		eventUrl = !json.isNull("url")?json.optString("url"):null;
		eventName = !json.isNull("name")?json.optString("name"):null;
	}
	
	public String getEventId(){
		return eventId;
	}
	public String getEventImageUrl(){
		return eventImageUrl;
	}
	public String getEventUrl(){
		return eventUrl;
	}
	public String getEventName(){
		return eventName;
	}
	
	@Override
	public String toString() {
		return toJSON().toString();
	}

	@Override
	public JSONObject toJSON() {
		final JSONObject json = new JSONObject();
		try{
			json.put("eventId", JSONUtils.toJSON(this.eventId));
			json.put("eventImageUrl", JSONUtils.toJSON(this.eventImageUrl));
			json.put("eventUrl", JSONUtils.toJSON(this.eventUrl));
			json.put("eventName", JSONUtils.toJSON(this.eventName));
		}catch(JSONException e){
			
		}
		return json;
	}

}
