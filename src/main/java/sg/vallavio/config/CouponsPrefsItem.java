/*
 * Holds a coupon service's settings read from JSON: endpoint, app, client and support strings plus
 * a set of allowed integer type codes. An entry counts as valid only when it has an id, the URL,
 * app and client checks pass, and at least one type is listed.
 */
package sg.vallavio.config;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.JSONUtils;

public class CouponsPrefsItem extends ConfigItem {
    private static final long serialVersionUID = 2517145187617982040L;

    public final HashSet<Integer> available_types = new HashSet<Integer>();
    public String apiUrl;
    public String app;
    public String client;
    public String support;

    public CouponsPrefsItem(JSONObject _json) {
        super(_json);

        // Reads "api-url" first and "apiUrl" second; toJSON writes "api-url", which this reads
        // back.
        apiUrl = optString("api-url", "apiUrl");
        app = optString("app");
        client = optString("client");
        support = optString("support");

        JSONArray typesJson = optJSONArray("available_types");
        if (typesJson != null) {
            // optInt turns non-numeric elements into 0, and duplicate codes collapse in the set.
            for (int i = 0; i < typesJson.length(); ++i)
                available_types.add(typesJson.optInt(i));
        }

        // makeId runs even when these fields are null, so with all three missing the id becomes
        // "CouponsPrefsItem>:null:null:null" and still passes the id check.
        if (itemId == null)
            itemId = makeId(apiUrl, app, client);
    }

    public CouponsPrefsItem(CouponsPrefsItem ref) {
        super(ref);

        apiUrl = ref.apiUrl;
        app = ref.app;
        client = ref.client;
        support = ref.support;
        available_types.addAll(ref.available_types);
    }


    @Override
    public boolean isValid() {
        return super.isValid() && !StringUtils.IsNullOrEmpty(apiUrl, app, client) && !available_types.isEmpty();
    }

    @Override
    public JSONObject toJSON() {
        JSONObject _json = super.toJSON();
        try {
            _json.put("api-url", JSONUtils.toJSON(apiUrl));
            _json.put("app", JSONUtils.toJSON(app));
            _json.put("client", JSONUtils.toJSON(client));
            _json.put("support", JSONUtils.toJSON(support));
            _json.put("available_types", JSONUtils.toJSON(available_types));
        } catch (Throwable ignored) {
        }
        return _json;
    }
}
