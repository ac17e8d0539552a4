/*
 * Reads a Facebook user JSON into typed fields and builds a semicolon-separated parameter string
 * from them. The field initializers run after the superclass constructor has set json, so they can
 * read it. Empty strings become null, and escaped slashes in link and birthday are unescaped.
 * Gender maps "female" and "male" case-insensitively to the base class codes, and anything else to
 * unknown.
 */
package sg.vallavio.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import sg.vallavio.utils.DataUtils;
import sg.vallavio.utils.StringUtils;

public class SocialProfileFacebook extends SocialProfile {
  public final String id = StringUtils.NullIfEmpty(this.json.optString("id"));
  public final String name = StringUtils.NullIfEmpty(this.json.optString("name"));
  public final String email = StringUtils.NullIfEmpty(this.json.optString("email"));
  public final String first_name = StringUtils.NullIfEmpty(this.json.optString("first_name"));
  public final String last_name = StringUtils.NullIfEmpty(this.json.optString("last_name"));
  public final String profileUrl = StringUtils.NullIfEmpty(StringUtils.EmptyIfNull(this.json.optString("link")).replace("\\/", "/"));
  public final String birthdate = StringUtils.NullIfEmpty(StringUtils.EmptyIfNull(this.json.optString("birthday")).replace("\\/", "/"));
  public final int gender;
  public final boolean verified;

  public SocialProfileFacebook(JSONObject _json) {
    super(_json);

    String sGender = (this.json.has("gender") ? this.json.optString("gender") : "unknown");
    if ("female".equalsIgnoreCase(sGender)) {
      this.gender = GENDER_FEMALE;
    } else if ("male".equalsIgnoreCase(sGender)) {
      this.gender = GENDER_MALE;
    } else {
      this.gender = GENDER_UNKNOWN;
    }

    // verified is read as text and converted by DataUtils; a missing key reaches it as null.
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
  
  /**
   * The gender code is always present, while dob_iso and first_name appear only when available.
   * For example, gender 2, birthday 05/30/2013 and first name Sam give
   * "gender:2;dob_iso:2013-05-30;first_name:Sam;".
   */
  public String getAWSParamsFromFacebookProfile() {
    String separator = ";";
    StringBuilder awsParams = new StringBuilder();

    awsParams.append("gender:").append(this.gender).append(separator);

    // Parse Facebook US date and convert to ISO format
    if (!StringUtils.IsNullOrEmpty(this.birthdate)) {
      try {
        // Parsed as US month/day/year and rewritten as year-month-day; a birthday that fails to
        // parse is left out, and only a stack trace is printed.
        Date date = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).parse(this.birthdate);
        String newBDFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
        awsParams.append("dob_iso:").append(newBDFormat).append(separator);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }

    if (!StringUtils.IsNullOrEmpty(this.first_name)) {
      awsParams.append("first_name:").append(this.first_name).append(separator);
    }
    
    // Params string in the format "gender:1;dob_iso:2013-05-30;", values separated by ";"

    return awsParams.toString();
  }
}
