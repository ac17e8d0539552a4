/*
 * Reads one live-event post from JSON: its id, creation date, content, and creator name and
 * avatar. It has a validity check that its list uses to drop posts, and it can write itself back
 * out as JSON.
 */
package views.scribblelive;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class ScribbleLiveEventPost implements IJSONifyableObject{

	private final SimpleDateFormat format= new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	private int postId = 0;
	private String postDate = null;
	private String postContent = null;
	private String postCreatorName = null;
	private String postCreatorThumbnail = null;
	
	public ScribbleLiveEventPost(JSONObject json){
		// json must not be null. A missing or null Id gives 0, and optInt also gives 0 for a value
		// that is not a number. Created is kept as the raw string and is not parsed here.
		postId = !json.isNull("Id")? json.optInt("Id"):0;
		postDate = !json.isNull("Created")?json.optString("Created"):null;
		postContent = !json.isNull("Content")?json.optString("Content"):null;
		//init creator
		if(json.optJSONObject("Creator") != null){
			// Only reached when "Creator" is an object, so json_creator is not null.
			final JSONObject json_creator = json.optJSONObject("Creator");
			postCreatorName = !json_creator.isNull("Name")?json_creator.optString("Name"):null;
			postCreatorThumbnail = !json_creator.isNull("Avatar")?json_creator.optString("Avatar"):null;
		}else{
			// When Creator is missing or not an object, the name and avatar are null, which
			// affects isValid through the name.
			postCreatorName = null;
			postCreatorThumbnail = null;
		}
	}
	
	public boolean isValid(){
		 // Validity rests on the content and creator name passing StringUtils.IsNullOrEmpty, so a
		 // post without a Creator object can fail.
		 return !StringUtils.IsNullOrEmpty(postContent, postCreatorName);
	}
	
	public int getPostId(){
		return postId;
	}
	
	public String getPostDate(){
		return postDate;
	}
	
	public String getPostContent(){
		return postContent;
	}
	
	public String getPostCreatorName(){
		return postCreatorName;
	}
	
	public String getPostCreatorThumbnail(){
		return postCreatorThumbnail;
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}

	@Override
	public JSONObject toJSON() {
		final JSONObject json = new JSONObject();
		try{
			json.put("postId", JSONUtils.toJSON(this.postId));
			json.put("postDate", JSONUtils.toJSON(this.postDate));
			json.put("postContent", JSONUtils.toJSON(this.postContent));
			json.put("postCreatorName", JSONUtils.toJSON(this.postCreatorName));
			json.put("postCreatorThumbnail", JSONUtils.toJSON(this.postCreatorThumbnail));
		}catch(JSONException e){
			
		}
		return json;
	}
	

}
