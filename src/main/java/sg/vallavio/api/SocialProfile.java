/*
 * Base for social-network profiles wrapping a JSON object, substituting an empty object for null
 * so subclasses read fields without null checks.
 */
package sg.vallavio.api;

import org.json.JSONObject;

import sg.vallavio.utils.json.IJSONifyableObject;

public abstract class SocialProfile implements IJSONifyableObject {
  public static int GENDER_UNKNOWN = 0;
  public static int GENDER_MALE = 1;
  public static int GENDER_FEMALE = 2;

  public final JSONObject json;

  public SocialProfile(JSONObject _json) {
    this.json = (_json == null ? new JSONObject(): _json);
  }

  @Override
  public String toString() {
    return this.toJSON().toString();
  }

  @Override
  public JSONObject toJSON() {
    // Returns the wrapped object itself, not a copy, so changes to it show through toJSON.
    return this.json;
  }
}
