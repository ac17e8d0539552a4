package sg.vallavio.audio;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.DataUtils;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class AudioFileInformation implements IJSONifyableObject {

    /**
     * persisted keys
     */
    private static final String JSON_KEY_AUDIOFILEURL = "audioFileUrl";
    private String audioFileUrl;
    private static final String JSON_KEY_METADATA = "metadata";
    private JSONObject metadata;
    private static final String JSON_KEY_REQUIRESDELETAGETTOFETCHFILEURL = "requiresDelegateToFetchFileUrl";
    private final boolean requiresDelegateToFetchFileUrl;

    public AudioFileInformation(String audioFileUrl, JSONObject object, boolean requiresDelegateToFetchFileUrl) {
	this.audioFileUrl = StringUtils.EmptyIfNull(audioFileUrl);
	this.requiresDelegateToFetchFileUrl = requiresDelegateToFetchFileUrl;
	this.metadata = object == null ? new JSONObject() : object;
    }

    public AudioFileInformation(JSONObject json) {
	this.audioFileUrl = json.optString(AudioFileInformation.JSON_KEY_AUDIOFILEURL);
	this.metadata = json.optJSONObject(AudioFileInformation.JSON_KEY_METADATA);
	this.requiresDelegateToFetchFileUrl = DataUtils.getBoolValue(json.opt(AudioFileInformation.JSON_KEY_REQUIRESDELETAGETTOFETCHFILEURL));
    }

    public void setAudioFileUrl(String _audioFileUrl) {
	this.audioFileUrl = _audioFileUrl;
    }

    public String getAudioFileUrl() {
	return audioFileUrl;
    }

    public JSONObject getMetadata() {
	return this.metadata;
    }

    public void replaceMetadata(JSONObject value) {
	this.metadata = value;
    }

    public boolean isValid() {
	return this.requiresDelegateToFetchFileUrl || !StringUtils.IsNullOrEmpty(audioFileUrl);
    }

    public boolean isRequiresDelegateToFetchFileUrl() {
	return this.requiresDelegateToFetchFileUrl;
    }

    @Override
    public String toString() {
	return this.toJSON().toString();
    }

    @Override
    public JSONObject toJSON() {
	JSONObject json = new JSONObject();
	try {
	    json.put(AudioFileInformation.JSON_KEY_AUDIOFILEURL, JSONUtils.toJSON(audioFileUrl));
	    json.put(AudioFileInformation.JSON_KEY_METADATA, metadata);
	    json.put(AudioFileInformation.JSON_KEY_REQUIRESDELETAGETTOFETCHFILEURL,
		    JSONUtils.toJSON(Boolean.valueOf(this.requiresDelegateToFetchFileUrl)));
	} catch (JSONException e) {
	}

	return json;
    }
}
