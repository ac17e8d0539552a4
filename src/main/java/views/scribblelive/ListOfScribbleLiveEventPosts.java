/*
 * Parses a live event's JSON into its title and a list of posts, keeping only posts whose own
 * validity check passes, and can write itself back out as JSON.
 */
package views.scribblelive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class ListOfScribbleLiveEventPosts implements IJSONifyableObject{

	private String eventTitle = null;
	private final ArrayList<ScribbleLiveEventPost> listOfPosts = new ArrayList<ScribbleLiveEventPost>();
	private final SimpleDateFormat format= new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	
	/**
	 * A null JSON object gives a null title and an empty list. Entries that are not objects and
	 * posts that fail isValid are dropped. For example, three entries, one a plain string and one
	 * with no Content, give a single post.
	 */
	public ListOfScribbleLiveEventPosts(JSONObject json){
		if(json != null){
			eventTitle = !json.isNull("Title")? json.optString("Title"):null;
			//init list
			if(json.has("Posts")){
				final JSONArray json_array = json.optJSONArray("Posts");
				if(json_array != null){
					final int json_len = json_array.length();
					for(int i=0; i<json_len;i++){
						final JSONObject json_post = json_array.optJSONObject(i);
						if(json_post != null){
							final ScribbleLiveEventPost post = new ScribbleLiveEventPost(json_post);
							if(post.isValid()){
								listOfPosts.add(post);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * False whenever every post was dropped during parsing or none were given.
	 */
	public boolean isValid(){
		return !listOfPosts.isEmpty();
	}
	
	public String getEventTitle(){
		return eventTitle;
	}
	
	public ArrayList<ScribbleLiveEventPost> getListsOfPost(){
		return listOfPosts;
	}
	
	@Override
	public String toString() {
		return toJSON().toString();
	}

	@Override
	public JSONObject toJSON() {
		final JSONObject json = new JSONObject();
		try{
			json.put("eventTitle", JSONUtils.toJSON(this.eventTitle));
			json.put("listOfPosts", JSONUtils.toJSON(this.listOfPosts));
		}catch(JSONException e){
			
		}
		return json;
	}
}
