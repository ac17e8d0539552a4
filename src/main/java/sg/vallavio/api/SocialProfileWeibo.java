/*
 * Reads a Weibo user JSON into typed fields, taking the id from idstr, building a full profile
 * URL, and mapping gender codes "f" and "m" to the base class constants.
 */
package sg.vallavio.api;

import org.json.JSONObject;

import sg.vallavio.utils.DataUtils;
import sg.vallavio.utils.StringUtils;

public class SocialProfileWeibo extends SocialProfile {
  public final String id = StringUtils.NullIfEmpty(this.json.optString("idstr"));
  public final String name = StringUtils.NullIfEmpty(this.json.optString("name"));
  public final String screen_name = StringUtils.NullIfEmpty(this.json.optString("screen_name"));
  public final String profileUrl;
  public final int gender;
  public final boolean verified;

  public SocialProfileWeibo(JSONObject _json) {
    super(_json);

    // Escaped slashes are unescaped first, and an empty value becomes null so the id fallback
    // below can apply.
    String s_profileUrl = StringUtils.NullIfEmpty(StringUtils.EmptyIfNull(this.json.optString("profile_url")).replace("\\/", "/"));
    if (s_profileUrl != null) {
      // The "http" prefix check also accepts https URLs. Relative values get the host prepended,
      // with a slash inserted when missing, so "abc" and "/abc" give the same result.
      if (!s_profileUrl.startsWith("http")) {
        StringBuilder sb = new StringBuilder("http://weibo.com");
        if (!s_profileUrl.startsWith("/")) sb.append("/");
        sb.append(s_profileUrl);
        s_profileUrl = sb.toString();
      }
    } else if (this.id != null) {
      s_profileUrl = "http://weibo.com/u/" + this.id;
    }

    this.profileUrl = s_profileUrl;

    String sGender = (this.json.has("gender") ? this.json.optString("gender") : "unknown");
    if ("f".equalsIgnoreCase(sGender)) {
      this.gender = GENDER_FEMALE;
    } else if ("m".equalsIgnoreCase(sGender)) {
      this.gender = GENDER_MALE;
    } else {
      this.gender = GENDER_UNKNOWN;
    }

    // verified comes from the text value through DataUtils, as in the Facebook profile.
    this.verified = DataUtils.getBoolValue(StringUtils.NullIfEmpty(this.json.optString("verified")));
  }

  @Override
  public String toString() {
    return this.toJSON().toString();
  }

  @Override
  public JSONObject toJSON() {
    return this.json;
  }

}
