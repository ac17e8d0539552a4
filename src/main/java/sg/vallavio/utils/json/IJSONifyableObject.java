package sg.vallavio.utils.json;

import org.json.JSONObject;

/**
 * An object that can write itself as JSON, see JSONUtils.toJSON.
 */
public interface IJSONifyableObject {
	public JSONObject toJSON();
}
